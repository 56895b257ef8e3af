/*
 * Builds a zone grid tile whose label comes from the module's own infoName or from the zone record
 * matching module.moduleInfoId. The constructor styles the label from the HawesSettings options,
 * then takes the zone from DataCache or requests it. A reply is stored with DataCache.setZones
 * before the zone is looked up again by id and bindDescription runs. Taps reach onZoneClick, which
 * is empty.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ZoneData;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

public class ZoneView extends GridItemView implements RequestListener{

	
	RelativeLayout innerLayout;
	
	ZoneData zone;
	
	ModuleDisplay module = null;
	TextView descriptionView = null;
	
	private View rootView;
	
	public ZoneView(Context context, Fragment fragment, ModuleDisplay item) {
		super(context, fragment, item);
		module=item;
		rootView = inflate(context, R.layout.view_zone, null);
		
		descriptionView = (TextView)rootView.findViewById(R.id.zoneview_description);		
		
		innerLayout = (RelativeLayout)rootView.findViewById(R.id.innerview);
		
		innerLayout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_zone)));
		
			rootView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onZoneClick();				
				}
			});
		
			// Text background and bold weight are read once at construction, so a later settings
			// change shows only on newly built tiles.
			if (HawesSettings.isModuleTextBackgrounds()) {
				descriptionView.setBackgroundColor(getResources().getColor(R.color.command_black));
			} else {
				descriptionView.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			
			if (HawesSettings.isModuleTextBold()) {
				descriptionView.setTypeface(null,Typeface.BOLD);
			} else {
				descriptionView.setTypeface(null,Typeface.NORMAL);
			}
			
			
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		((RelativeLayout)contentView).addView(rootView);
		
		// The cache is keyed by module.moduleInfoId, so tiles for an already cached zone skip the
		// request.
		if (!DataCache.containsZone(module.moduleInfoId)) {
			requestZone();
		} else {
			zone = DataCache.getZone(module.moduleInfoId);		
			bindDescription();
		}
		
	}

	public void requestZone() {
		BaseRequest request = ApiRequests.zoneByIdRequest(module.moduleInfoId);
		// Request id 1 is the only case onResult handles.
		RequestTask task = new RequestTask(request, this, 1, true);
		task.start("");
	}
	
	@Override
	public void onResult(Object result, int requestId) {
		if (result!=null) {
			HawesResponseHandler response = (HawesResponseHandler) result;
			switch (requestId) {
                case 1: {
                    DataCache.setZones(response);
                    // If the stored response holds no zone with this id, zone may be null, and the
                    // label is then set only from a non-empty infoName.
                    zone = DataCache.getZone(module.moduleInfoId) ;
        			bindDescription();
        			break;
                }
			}
		}		
		
	}

	@Override
	public void onError(int requestId) {	
	}


	@Override
	protected int getContentResourceId() {
		return R.layout.view_defaultitem;
	}
	
	public void onZoneClick()
    {

    }
	
	/**
	 * A non-empty infoName on the module takes precedence. The zone's own name is read only when
	 * infoName is empty and the zone was found.
	 */
	public void bindDescription() {
		// infoName must be non-null here, because isEmpty is called on it directly.
		if (!module.infoName.isEmpty()) {
			descriptionView.setText(module.infoName);
		} else if (zone != null) {
			descriptionView.setText(zone.zoneName);	
		}
	}
	

}
