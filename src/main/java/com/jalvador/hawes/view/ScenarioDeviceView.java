/*
 * Shows a scenario tile that sends the command "ON" for its device code when tapped. If the
 * scenario has requirePasscode set, the tap instead opens PasscodeActivity with the code, the
 * command, the expected passcode and the type of the calling activity; otherwise it calls
 * execute() directly. The constructor builds the label and its style, then refresh() installs the
 * tap handler. Replies lead only to the empty refreshLayout().
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.PasscodeActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;

public class ScenarioDeviceView extends  BaseItemView {
	private View rootView = null;
	private TextView descriptionView;
	RelativeLayout innerLayout;	
	Context context;
	
	public ScenarioDeviceView(Context context, ModuleDisplay module, Device sitem) {
		super(context);
		
		this.currentItem = sitem;
		this.context = context;
		
		rootView = inflate(context, R.layout.view_scenariodevice, null);	
		descriptionView = (TextView) rootView.findViewById(R.id.scenariodeviceview_description);  
		innerLayout = (RelativeLayout) rootView.findViewById(R.id.innerview);   
		
		innerLayout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_scenario))); 

		if (!module.infoName.isEmpty()) {
			descriptionView.setText(module.infoName);
		} else {
			descriptionView.setText(currentItem.name);
		}	
		
		if (HawesSettings.isModuleTextBackgrounds()) {
			descriptionView.setBackgroundColor(getResources().getColor(R.color.command_black));
		} else {
			descriptionView.setBackgroundColor(getResources().getColor(R.color.transparent));
		}		
		 
		if (HawesSettings.isModuleTextBold()) {
			descriptionView.setTypeface(null, Typeface.BOLD);
		} else {
			descriptionView.setTypeface(null, Typeface.NORMAL);
		}
		
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));	
			
		addView(rootView);
		
		// The click listener is attached only in refresh(), so without this call the tile ignores
		// taps.
		refresh();		
	}

	@Override
	protected void refresh() {

		rootView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentItem.requirePasscode == true) {
					// ask for the passcode first; the passcode screen sends the command
					Intent intent = new Intent(context, PasscodeActivity.class); 	
			    			
				   // This flag, together with overridePendingTransition(0,0) after startActivity,
				   // opens the passcode screen without a transition.
				   intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				   
				   intent.putExtra(PasscodeActivity.EXTRA_CASE, "scenario");
				   intent.putExtra(PasscodeActivity.EXTRA_DEVICE_CODE, currentItem.code);
				   intent.putExtra(PasscodeActivity.EXTRA_COMMAND, "ON");
				   intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, currentItem.passcode);
				   
				   // EXTRA_CONTEXT names the calling activity type; any other context leaves it
				   // unset.
				   if (context instanceof MainActivity) {
					   intent.putExtra(PasscodeActivity.EXTRA_CONTEXT, "MAINACTIVITY");		
				   } else if (context instanceof OfflineActivity) {
					   intent.putExtra(PasscodeActivity.EXTRA_CONTEXT, "OFFLINEACTIVITY");   
				   }
				   	
				   context.startActivity(intent);
				   
					if (context instanceof MainActivity) {
								((MainActivity)context).overridePendingTransition(0,0);	
					} else if (context instanceof OfflineActivity) {
								((OfflineActivity)context).overridePendingTransition(0,0);	
					}
				   
				} else {
					execute();
				}
				
			
			}
		});
	}
	
	public void execute() {
		// Sends "ON" with request id 1 and useCache set on the request. A reply reaches onResult,
		// and errors are dropped by the empty onError.
		BaseRequest request = ApiRequests.deviceValueOfflineAwareRequest(context, currentItem.code, "ON");
		request.useCache = true;
		
		new RequestTask(request, this, 1, true).start("");
	}		
	
	@Override
	public void onResult(Object res, int requestId) {
		// Only id 1, the scenario command, passes here. Since refreshLayout() is empty, a reply
		// changes nothing on screen.
		if (requestId != 1) {
			return;
		}		
		
		refreshLayout();		
	}

	@Override
	public void onError(int requestId) {
		
	}

	@Override
	public void refreshLayout() {
		
	}

}
