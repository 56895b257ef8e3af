/*
 * Lists users with a name, a photo and a checkbox bound to each user's locked flag, so ticking a
 * box writes straight into that UserData object. Photos load through ImageLoader from a path
 * tagged "70x70". A bundled placeholder is used when there is no path.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;

public class UserAdapter2 extends ArrayAdapter<UserData> {

	private ArrayList<UserData> users;
	private Context context;
	
	public UserAdapter2(Context context, ArrayList<UserData> list) {
		super(context, R.layout.listitem_user, list);

		this.users = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rows are inflated from listitem_msguser here, not from the layout id passed to the
			// superclass.
			view = vi.inflate(R.layout.listitem_msguser, parent, false);
		}
		view.setClickable(true);
		final UserData user = users.get(position);
		
		if (user != null) {

			// View formation...
			TextView userTextView = (TextView) view.findViewById(R.id.userTextView);
			ImageView user_image = (ImageView) view.findViewById(R.id.user_image);
			final CheckBox usercheckbox = (CheckBox) view.findViewById(R.id.usercheckbox);
			
			// Detaching the old listener first matters for recycled rows: otherwise setChecked
			// would fire the previous user's listener and copy this user's state onto that user.
			usercheckbox.setOnCheckedChangeListener(null);
			usercheckbox.setChecked(user.locked);

			usercheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					user.locked = usercheckbox.isChecked();
				}
			});
			
			userTextView.setText(user.userName);
			
			// User Image
			if(user.userImagePath != null && !user.userImagePath.trim().isEmpty()) {
				String url = ColorUtils.insertBeforeExtension(user.userImagePath, "70x70");
				// Cleared first so a recycled row does not show the previous user's photo while
				// the new one loads.
				user_image.setImageBitmap(null);
				ImageLoader imageLoader = ImageLoader.initInstance(getContext());
				imageLoader.display(user_image, null, url);
			} else { // default user image
				user_image.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.emptyphoto));
			}
		}
		return view;
	}
}
