/*
 * Shows a water heating device as a tile colored by its on/off state, and toggles it when tapped.
 * The constructor inflates the layout, sets the label and text style from settings, then calls
 * refresh, which colors the tile and installs the click listener. A tap either sends the opposite
 * value through toggle, where the result with id 1 makes onResult flip the local state, or opens
 * PasscodeActivity with the device code, opposite command and passcode. Through the busy flag, the
 * first refreshLayout after a toggle only clears the flag, while later calls flip the state.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.PasscodeActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestTask;

public class WaterHeatingView extends BaseItemView {

	private View rootView = null;
	private View innerView = null;

	private TextView descriptionView;

	/**
	 * Set to 1 by toggle and reset to 0 by onError or by the next refreshLayout.
	 */
	int busy = 0;
	Context context;

	public WaterHeatingView(Context context, ModuleDisplay infoItem, Device data) {
		super(context);
		this.context = context;
		
		this.currentItem = data;

		rootView = inflate(context, R.layout.view_waterheating, null);
		
		descriptionView = (TextView) rootView.findViewById(R.id.whdeviceview_description);
		
		innerView = rootView.findViewById(R.id.innerview);

		// The module label is used when non-empty, otherwise the device name; infoName must not be
		// null.
		if(!infoItem.infoName.isEmpty())
			descriptionView.setText(infoItem.infoName);
		else
			descriptionView.setText(currentItem.name);

		if (HawesSettings.isModuleTextBackgrounds()) {
			descriptionView.setBackgroundColor(this.getResources().getColor(R.color.command_black));
		}
		else {
			descriptionView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		}
		
		if (HawesSettings.isModuleTextBold()) {
			descriptionView.setTypeface(null, Typeface.BOLD);
		}
		else {
			descriptionView.setTypeface(null, Typeface.NORMAL);
		}
		
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(rootView);

		refresh();
	}

	@Override
	protected void refresh() {
		// currentValue must be non-null here; only "ON", in any case, selects the on color, and
		// the value itself is not changed.
		if (currentItem.currentValue.equalsIgnoreCase("ON")) {
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wh_on)));
		} else {
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wh_off)));
		}
		
		// Rebuilt on each refresh, the listener reads currentItem at click time, so the command
		// matches the current state.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// need passcode?
				if (!currentItem.requirePasscode) {
					toggle();
				} else {
					Intent intent = new Intent(context, PasscodeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra(PasscodeActivity.EXTRA_CASE, "waterheating");
					intent.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, currentItem.code);
					// The passcode screen gets the command opposite to the current state, using
					// the same test as toggle.
					if (currentItem.currentValue.equalsIgnoreCase("ON"))
						intent.putExtra(PasscodeActivity.EXTRA_COMMAND, "OFF");
					else
						intent.putExtra(PasscodeActivity.EXTRA_COMMAND, "ON");
					intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, currentItem.passcode);
					
					// Tells PasscodeActivity which activity launched it; other contexts add no
					// EXTRA_CONTEXT.
					if (context instanceof MainActivity)
						intent.putExtra(PasscodeActivity.EXTRA_CONTEXT, "MAINACTIVITY");
					else if (context instanceof OfflineActivity)
						intent.putExtra(PasscodeActivity.EXTRA_CONTEXT, "OFFLINEACTIVITY");
					
					context.startActivity(intent);
					if (context instanceof MainActivity)
						 ((MainActivity)context).overridePendingTransition(0, 0);
					else if (context instanceof OfflineActivity)
						 ((OfflineActivity)context).overridePendingTransition(0, 0);
				}
			}
		});
	}

	@Override
	public void onResult(Object object, int requestId) {
		// Only id 1, used by toggle, triggers a flip; the result object is ignored.
		switch (requestId) {
		case 1: {
			flipState();
			break;
		}
		}
	}

	public void toggle() {
		BaseRequest request;
		// Any value other than "ON" in any case, for example "OFF" or "0", sends "ON".
		if (currentItem.currentValue.equalsIgnoreCase("ON")) {
			request = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "OFF");
		} else {
			request = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "ON");
		}
		busy = 1;
		new RequestTask(request, this, 1, true).start("");
	}

	@Override
	public void refreshLayout() {
		// With no toggle pending, a layout refresh flips the local state; right after a toggle it
		// only clears busy, which prevents a second flip.
		if (busy == 0) {
			flipState();
			return;
		}
		busy = 0;
	}

	@Override
	public void onError(int requestId) {
		// A failed request leaves the state and color as they were and only clears busy.
		busy = 0;
	}

	public void flipState() {
		// equalsIgnoreCase is used here as in toggle, so a lower-case "on" counts as on in both.
		if (currentItem.currentValue.equalsIgnoreCase("ON")) {
			// Only "ON" or "OFF" is written, so after a flip currentValue is always one of those
			// two.
			currentItem.currentValue = "OFF";
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wh_off)));
		} else {
			currentItem.currentValue = "ON";
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_wh_on)));
		}
	}
	
}
