/*
 * Shows a phone tile that places a call when tapped. The constructor inflates the phone layout
 * into the base class's content view, tints it, and splits the module's infoExtra into a label and
 * a number kept in callNumber. The root view's click listener then hands callNumber to dial().
 * Label background and boldness follow the module text settings, read once at construction. The
 * request callbacks do nothing.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.net.RequestListener;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;

public class PhoneDeviceView extends GridItemView implements RequestListener{
	
	ModuleDisplay device = null;
	TextView descriptionView = null;
	private View rootView;
	RelativeLayout innerLayout;
	/**
	 * Number used by dial(); set only in the constructor.
	 */
	String callNumber;
	
	public PhoneDeviceView(Context context, Fragment fragment, ModuleDisplay sitem) {
		super(context, fragment, sitem);	
		this.device = sitem;
		rootView = inflate(context, R.layout.view_phone, null);	
		innerLayout = (RelativeLayout) rootView.findViewById(R.id.innerview);		
		innerLayout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_phone)));
		
		descriptionView = (TextView) rootView.findViewById(R.id.phoneview_description); 
		
		// infoExtra is expected as "description|number"; the number follows the separator
		if (!device.infoName.isEmpty()) {
			descriptionView.setText(device.infoName);
		
			try {
				// The number is the part after the separator; for "Office|123" it is "123". With no
				// separator the whole infoExtra is the number.
				this.callNumber = this.device.infoExtra.substring(this.device.infoExtra.indexOf("|") + 1, this.device.infoExtra.length());
			} catch (Exception ex) {
				this.callNumber = this.device.infoExtra;
			}
		} else {
			try {
				descriptionView.setText(this.device.infoExtra.substring(0, this.device.infoExtra.indexOf("|")));					
				this.callNumber = this.device.infoExtra.substring(this.device.infoExtra.indexOf("|") + 1, this.device.infoExtra.length());	
			} catch (Exception ex) {
				descriptionView.setText(device.infoName);	
				this.callNumber = this.device.infoExtra;
			}	
		}
		
		rootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dial();					
						}		
					});
		
		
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

		((RelativeLayout) this.contentView).addView(rootView);		
	}

	@Override
	public void onResult(Object res, int requestId) {
		
		
	}

	@Override
	public void onError(int requestId) {
		
	}
	
	@Override
	protected int getContentResourceId() {
		return R.layout.view_defaultitem;
	}	
	
	public void dial() {
		 // ACTION_CALL asks the system to place the call directly rather than opening the dialer
		 // with the number filled in.
		 Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+callNumber));
		 context.startActivity(callIntent);
	 }

}
