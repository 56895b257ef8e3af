/*
 * Shows one on/off device as a tile whose inner view is colored by its state, and toggles the
 * device when tapped. The constructor inflates the layout, sets the label and text style from
 * settings, then calls refresh to color the tile and install the click listener. A tap either
 * sends the opposite value through toggle, whose result with id 1 reaches onResult and flips the
 * local state, or passes the device code, opposite command and passcode to PasscodeActivity. The
 * busy flag ties toggle, refreshLayout and onError together so that one refreshLayout after a
 * toggle started here does not flip the state.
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

public class SplitDeviceView extends BaseItemView {

	private View rootView = null;
	private View innerView = null;

	private TextView descriptionView;

	/**
	 * Set to 1 by toggle and cleared to 0 by onError or by the next refreshLayout, which uses it
	 * to decide whether to flip.
	 */
	int busy = 0;
	Context context;

	public SplitDeviceView(Context context, ModuleDisplay infoItem, Device data) {
		super(context);
		this.context = context;
		
		this.currentItem = data;

		rootView = inflate(context, R.layout.view_splitdevice, null);
		
		innerView = rootView.findViewById(R.id.innerview);
		

		descriptionView = (TextView) rootView.findViewById(R.id.splitdeviceview_description);
		
	// Uses the module's own label when it has one, otherwise the device name; infoName must be
	// non-null because isEmpty is called on it.
	if (!infoItem.infoName.isEmpty())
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
		// A value counts as on if it is "ON" in any case or contains "100", so both "100" and
		// "1000" are on.
		if (currentItem.currentValue.equalsIgnoreCase("ON") || currentItem.currentValue.contains("100") ) {
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_on)));
		} else {
			// Any other value, such as "50", is rewritten to "OFF", so later checks and the
			// passcode command see a plain off state.
			currentItem.currentValue = "OFF";
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_off)));
		}
		
		// The listener is replaced on each refresh and reads currentItem only at click time, so
		// the command always matches the state at that moment.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// need passcode?
				
				
				
				if (!currentItem.requirePasscode) {
					toggle();
				} else {
					Intent intent = new Intent(context, PasscodeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra(PasscodeActivity.EXTRA_CASE, "split");
					intent.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, currentItem.code);
					// The passcode screen gets the command opposite to the current state, using
					// the same on test as toggle.
					if (currentItem.currentValue.equalsIgnoreCase("ON") || currentItem.currentValue.contains("100"))
						intent.putExtra(PasscodeActivity.EXTRA_COMMAND, "OFF");
					else
						intent.putExtra(PasscodeActivity.EXTRA_COMMAND, "ON");
					
					// Tells PasscodeActivity which activity launched it; for any other context no
					// EXTRA_CONTEXT is added.
					if (context instanceof MainActivity)
						intent.putExtra(PasscodeActivity.EXTRA_CONTEXT, "MAINACTIVITY");
					else if (context instanceof OfflineActivity)
						intent.putExtra(PasscodeActivity.EXTRA_CONTEXT, "OFFLINEACTIVITY");
								
					intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, currentItem.passcode);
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
		// Only id 1, the id toggle uses, is handled; the result object itself is not read.
		switch (requestId) {
		case 1: {
			flipState();
			break;
		}
		}
	}

	public void toggle() {
		BaseRequest request;
		// The local state is not changed here; flipState runs only when the request reports a
		// result with id 1.
		if (currentItem.currentValue.equalsIgnoreCase("ON") || currentItem.currentValue.contains("100")) {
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
		// only clears busy, so that refresh does not flip a second time.
		if (busy == 0) {
			flipState();
			return;
		}
		busy = 0;
	}

	@Override
	public void onError(int requestId) {
		// A failed request leaves currentValue and the color unchanged and only clears busy.
		busy = 0;
	}

	public void flipState() {
		// "ON" in any case and "100" count as on here, as they do in refresh() and toggle().
		if (currentItem.currentValue.equalsIgnoreCase("ON") || currentItem.currentValue.contains("100")) {
			currentItem.currentValue = "OFF";
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_off)));
		} else {
			currentItem.currentValue = "ON";
			innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_split_on)));
		}
	}
	
}
