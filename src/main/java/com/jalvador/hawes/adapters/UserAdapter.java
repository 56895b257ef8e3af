/*
 * Lists users with a name, a role name and a photo, and gates actions by the user id and type
 * stored in HawesSettings. A tap on the row opens the user through MainActivity, and a
 * swipe-revealed remove cell confirms and then asks the current UsersFragment to delete that user.
 * The swipe gate is read when the row is bound and the open gate when it is tapped. The context
 * must be a MainActivity, and for delete its current fragment must be a UsersFragment.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.fragments2.UsersFragment;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;

public class UserAdapter extends ArrayAdapter<UserData> {

	private ArrayList<UserData> users;
	private Context activity;

	public UserAdapter(Context a, ArrayList<UserData> users) {

		super(a, R.layout.listitem_user, users);
		this.users = users;
		this.activity = a;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_user, parent,
					false);
		}

		// Rows are marked clickable on each bind, whether new or recycled.
		convertView.setClickable(true);

		final UserData user = users.get(position);
		if (user != null) {
			TextView userName = (TextView) convertView
					.findViewById(R.id.userTextView);
			ImageView userImage = (ImageView) convertView
					.findViewById(R.id.user_image);
			TextView userType = (TextView) convertView
					.findViewById(R.id.userTypeTextView);
			userName.setText(user.userName);

			userType.setText(user.userTypeName);

			// The image is cleared when photoUrl is blank, so a recycled row does not keep the
			// previous user's photo.
			if (user.userImagePath != null && !user.userImagePath.trim().isEmpty()) {

				// The path is passed through ColorUtils.insertBeforeExtension with the 70x70 token
				// before loading.
				ImageLoader.initInstance(getContext()).display(userImage, null,
						ColorUtils.insertBeforeExtension(user.userImagePath, "70x70"));
			} else {
				userImage.setImageDrawable(null);
			}

			((LinearLayout) convertView.findViewById(R.id.view1))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// user type 1 may open any user; others only themselves
							if (HawesSettings.getUserType() == 1)
								((MainActivity) activity).openUser(
										user,
										false);
							else {
								// openUser gets false on the type 1 path and true when a user
								// opens their own row; anyone else tapping another user's row gets
								// no action.
								if (user.userId == HawesSettings.getUserId())
									((MainActivity) activity).openUser(
											user,
											true);
							}

						}
					});

			final SwipeLayout swipeLayout = (SwipeLayout) convertView
					.findViewById(R.id.viewFlipper);
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

			// Swipe, and so deletion, is off on the row whose userId equals
			// HawesSettings.getUserId(); on any other row it is on only when getUserType() is 1.
			// For stored id 5 and type 1, row 5 is off and row 7 is on; for stored type 2, row 7
			// is off.
			swipeLayout.setSwipeEnabled(HawesSettings.getUserId() == user.userId ? false
					: (HawesSettings.getUserType() == 1));

			LinearLayout remove_cell = (LinearLayout) convertView
					.findViewById(R.id.rl_Remove_Cell);
			// Deletion is handed to the current fragment, cast to UsersFragment, only after
			// proceed; cancel just dismisses.
			remove_cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getContext())
							.setMessage(R.string.confirmdeleteuser)
							.setPositiveButton(R.string.proceed,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											((UsersFragment) (((MainActivity) activity)
													.currentFragment()))
													.deleteUser(user);
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			});

			// Registers the remove cell as the view revealed from the right edge.
			swipeLayout.addDrag(SwipeLayout.DragEdge.Right, remove_cell);
			// Every callback is empty, so the swipe itself triggers nothing.
			swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
				@Override
				public void onStartOpen(SwipeLayout layout) {
				}

				@Override
				public void onHandRelease(SwipeLayout layout,
						float leftOffset, float topOffset) {
				}

				@Override
				public void onOpen(SwipeLayout layout) {
				}

				@Override
				public void onStartClose(SwipeLayout layout) {
				}

				@Override
				public void onClose(SwipeLayout layout) {
				}

				@Override
				public void onUpdate(SwipeLayout layout, int left,
						int top) {
				}
			});

		}
		return convertView;
	}
}
