/*
 * Lists users with a name, a photo and a switch that shows each user's enabled flag, and reports
 * switch changes to the SensorNotificationFragment that MainActivity currently shows. The context
 * must be a MainActivity whose current fragment is of that type when a switch is toggled, or the
 * casts in the listener throw ClassCastException. Every bind rebinds the photo, the switch state
 * and its listener, so recycled rows act for their new user.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.fragments2.SensorNotificationFragment;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;

public class GroupPermissionAdapter extends
		ArrayAdapter<UserData> {

	private ArrayList<UserData> users;
	private Context context;

	public GroupPermissionAdapter(Context a,
			ArrayList<UserData> users) {

		super(a, R.layout.listitem_userpermission, users);
		this.users = users;
		this.context = a;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_userpermission,
					parent, false);
		}
		convertView.setClickable(true);

		final UserData user = users.get(position);
		if (user != null) {
			TextView userName = (TextView) convertView
					.findViewById(R.id.userTextView);
			ImageView userImage = (ImageView) convertView
					.findViewById(R.id.user_image);

			Switch switchPermission = (Switch) convertView
					.findViewById(R.id.switchPermission);

			userName.setText(user.userName);

			// A null or blank path falls back to the emptyphoto drawable, so both branches reset
			// the recycled row's picture.
			if (user.userImagePath != null && !user.userImagePath.trim().isEmpty()) {
				userImage.setImageBitmap(null);
				ImageLoader.initInstance(getContext()).display(userImage, null,
						ColorUtils.insertBeforeExtension(user.userImagePath, "70x70"));

			} else {
				userImage.setImageDrawable(ContextCompat.getDrawable(
						getContext(),
						R.drawable.emptyphoto));
			}

			// The listener is removed before setChecked because a recycled row still holds the
			// previous user's listener; without this, setting the state would call
			// setUserPermission for that earlier user.
			switchPermission.setOnCheckedChangeListener(null);

			// Only enabled == 1 shows as on; 0 or any other value shows off.
			switchPermission.setChecked((user.enabled == 1) ? true : false);

			// Attached after setChecked, so it fires only on later user toggles, with this row's
			// user captured.
			switchPermission
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked) {
							((SensorNotificationFragment) ((MainActivity) context)
									.currentFragment())
									.setUserPermission(user,
											isChecked);
						}
					});
		}
		return convertView;
	}
}
