/*
 * Shows a door tile with a fixed door-colored background and the group's info name, or the device
 * name when that is empty. Tapping anywhere on the tile shows a demo message through
 * MainDemoActivity, and the view keeps no on/off state.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.BaseItemView;

public class DoorDeviceView extends BaseItemView {

	Context context;
	private View root = null;
	private TextView descriptionView;
	RelativeLayout innerView;

	public DoorDeviceView(Context context, ModuleDisplay group, Device device) {
		super(context);
		this.currentItem = device;
		this.context = context;
		root = inflate(context, R.layout.view_doordevice, null);
		descriptionView = root.findViewById(R.id.doordeviceview_description);
		this.innerView = root.findViewById(R.id.innerview);
		innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_door)));

		if (!group.infoName.isEmpty()) {
			descriptionView.setText(group.infoName);
		} else {
			descriptionView.setText(currentItem.name);
		}

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rl);
		addView(root);
		refresh();
	}

	@Override
	protected void refresh() {
		// The listener is on the whole inflated root, so any tap on the tile opens the door.
		root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDoor();
			}
		});
	}

	@Override
	public void onResult(Object result, int requestType) {
		// refreshLayout has an empty body, so a type 1 result changes nothing on screen.
		if (requestType == 1)
			refreshLayout();
	}

	public void openDoor() {
		// The cast requires the view's context to be a MainDemoActivity.
		MainDemoActivity ma = (MainDemoActivity) getContext();
		ma.showMessage(R.string.demodoor);
	}

	@Override
	public void refreshLayout() {
	}

	@Override
	public void onError(int type) {

	}
}
