/*
 * Shows an engine tile whose background is the engine on color when currentValue equals "ON" in
 * any case, and the off color otherwise. toggleState flips the value between "ON" and "OFF" and
 * recolors the tile; a type 1 result always flips it. refreshLayout flips it only when tapCount is
 * 0, and otherwise just resets tapCount to 0, which onError also does.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.BaseItemView;

public class EngineDeviceView extends BaseItemView {

	int tapCount = 0;
	private View root = null;
	private TextView descriptionView;
	private View innerView = null;

	public EngineDeviceView(Context context, ModuleDisplay group, Device device) {
		super(context);
		this.currentItem = device;
		root = inflate(context, R.layout.view_engine, null);

		descriptionView = root.findViewById(R.id.enginedeviceview_description);
		this.innerView = root.findViewById(R.id.innerview);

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

		// Uses a case-insensitive equals, while toggleState uses a case-sensitive contains; for
		// example, "on" is drawn as on, but toggleState then sets it to "ON".
		innerView.setBackgroundColor(ColorUtils.applyAlpha(currentItem.currentValue.equalsIgnoreCase("ON") ? getResources().getColor(R.color.template_engine_on) : getResources().getColor(R.color.template_engine_off)));

		root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTapped();
			}
		});
	}

	@Override
	public void onResult(Object result, int requestType) {
		// A successful type 1 request flips the state locally without reading the result.
		switch (requestType) {
			case 1: {
				toggleState();
				break;
			}
		}
	}

	public void onTapped() {

	}

	@Override
	public void refreshLayout() {
		if (tapCount == 0) {
			toggleState();
		} else {
			tapCount = 0;
		}
	}

	@Override
	public void onError(int type) {
		tapCount = 0;
	}

	public void toggleState() {
		// "ON" becomes "OFF"; "OFF" does not contain "ON", so it becomes "ON".
		if (currentItem.currentValue.contains("ON")) {
			currentItem.currentValue = "OFF";
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_engine_off)));
		} else {
			currentItem.currentValue = "ON";
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_engine_on)));
		}
	}
}
