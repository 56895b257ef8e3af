/*
 * Builds a weather grid tile for the location named in module.infoName and fills it with a
 * forecast of today plus six more days. The constructor inflates the layout, colours each day
 * column, hides the columns that do not fit the module width and then either takes the forecast
 * from DataCache or starts a request. When the request finishes, onResult caches the response
 * under the URL-encoded location and calls bindForecast, which fills temperatures, day labels and
 * icons. A tap opens or edits the module through the hosting activity.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.AccountResponse;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;

/**
 * Grid tile showing today plus up to six forecast days for the location in module.infoName. It
 * fetches the forecast once per location and reuses it from DataCache afterwards.
 */
public class WeatherView extends GridItemView implements RequestListener {
	/**
	 * Stays empty when the module has no usable infoName; an empty value skips both the fetch and
	 * the forecast binding.
	 */
	String location = "";
	LinearLayout day6Layout=null;
	LinearLayout day5Layout=null;
	LinearLayout day4Layout=null;
	LinearLayout day3Layout=null;
	LinearLayout day2Layout=null;
	LinearLayout day1Layout=null;
	LinearLayout todayLayout=null;
	LinearLayout day0Layout=null;
	RelativeLayout emptyWeatherLayout = null;
	/**
	 * Only item 0 shows the day of month (for example "Mon 05"); the later days show the weekday
	 * alone. Both formats use the default locale.
	 */
	SimpleDateFormat dayFormat=new SimpleDateFormat("EEE dd"); 
	SimpleDateFormat weekdayFormat=new SimpleDateFormat("EEE"); 
	TextView locationView=null;
	TextView locationDescView=null;
	/**
	 * Used both as the request parameter and as the DataCache key, so cache reads and writes must
	 * go through this same encoded form.
	 */
	String encodedLocation = "";
	TextView day0TempView=null;
	TextView day0DescView=null;
	TextView day1TempView=null;
	TextView day1DescView=null;
	TextView day2TempView=null;
	TextView day2DescView=null;
	TextView day3TempView=null;
	TextView day3DescView=null;
	TextView day4TempView=null;
	TextView day4DescView=null;
	TextView day5TempView=null;
	TextView day5DescView=null;
	TextView day6TempView=null;
	TextView day6DescView=null;
	ModuleDisplay module=null;
	ImageView weatherImage0=null;
	ImageView weatherImage1=null;
	ImageView weatherImage2=null;
	ImageView weatherImage3=null;
	ImageView weatherImage4=null;
	ImageView weatherImage5=null;
	ImageView weatherImage6=null;
	
	/**
	 * Comes either from DataCache or from the request response; bindForecast reads its items at
	 * indexes 0 to 6.
	 */
	AccountResponse forecast;
	
	private View rootView;
	
	public WeatherView(Context context, Fragment fragment, ModuleDisplay item) {
		super(context, fragment, item);
		
		module = item;
		rootView = inflate(context, R.layout.view_weather, null);
		
		todayLayout = (LinearLayout)rootView.findViewById(R.id.today);
		day6Layout = (LinearLayout)rootView.findViewById(R.id.day6);
		day5Layout = (LinearLayout)rootView.findViewById(R.id.day5);
		day4Layout = (LinearLayout)rootView.findViewById(R.id.day4);
		day3Layout = (LinearLayout)rootView.findViewById(R.id.day3);
		day2Layout = (LinearLayout)rootView.findViewById(R.id.day2);
		day1Layout = (LinearLayout)rootView.findViewById(R.id.day1); 
		day0Layout = (LinearLayout)rootView.findViewById(R.id.day0);
		emptyWeatherLayout = (RelativeLayout)rootView.findViewById(R.id.emptyweather);
		
		// Today and day0 share one colour, and the empty-state panel reuses the day2 colour.
		todayLayout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_today)));
		day0Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_today)));
		day6Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day6)));
		day5Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day5)));
		day4Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day4)));
		day3Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day3)));
		day2Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day2)));
		day1Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day1)));
		emptyWeatherLayout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day2)));
		day6DescView = (TextView)rootView.findViewById(R.id.day6_desc);
		day6TempView = (TextView)rootView.findViewById(R.id.day6_temp);
		day5DescView = (TextView)rootView.findViewById(R.id.day5_desc);
		day5TempView = (TextView)rootView.findViewById(R.id.day5_temp);
		day4DescView = (TextView)rootView.findViewById(R.id.day4_desc);
		day4TempView = (TextView)rootView.findViewById(R.id.day4_temp);
		day3DescView = (TextView)rootView.findViewById(R.id.day3_desc);
		day3TempView = (TextView)rootView.findViewById(R.id.day3_temp);
		day2DescView = (TextView)rootView.findViewById(R.id.day2_desc);
		day2TempView = (TextView)rootView.findViewById(R.id.day2_temp);
		day1DescView = (TextView)rootView.findViewById(R.id.day1_desc);
		day1TempView = (TextView)rootView.findViewById(R.id.day1_temp);
		day0DescView = (TextView)rootView.findViewById(R.id.day0_desc);
		day0TempView = (TextView)rootView.findViewById(R.id.day0_temp);
		weatherImage0 = (ImageView)rootView.findViewById(R.id.weather_image0);
		weatherImage1 = (ImageView)rootView.findViewById(R.id.weather_image1);
		weatherImage2 = (ImageView)rootView.findViewById(R.id.weather_image2);
		weatherImage3 = (ImageView)rootView.findViewById(R.id.weather_image3);
		weatherImage4 = (ImageView)rootView.findViewById(R.id.weather_image4);
		weatherImage5 = (ImageView)rootView.findViewById(R.id.weather_image5);
		weatherImage6 = (ImageView)rootView.findViewById(R.id.weather_image6);
		locationView = (TextView)rootView.findViewById(R.id.location);
		locationDescView = (TextView)rootView.findViewById(R.id.location_desc);
				
		// A null infoName skips this block, so location stays empty and emptyWeatherLayout keeps
		// whatever visibility the layout file gives it.
		if (module.infoName!=null) {
			if (!module.infoName.isEmpty()) {
				location = module.infoName;
				locationView.setText(location);
				emptyWeatherLayout.setVisibility(View.GONE);
			} else {
				location = "";
				locationView.setText(location);
				emptyWeatherLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// Hide the forecast days that do not fit the module width
		if (module.width <= 4) {
			day6Layout.setVisibility(View.GONE);
			day5Layout.setVisibility(View.GONE);
		}
		// The width checks add up: width 5 or more shows every day, width 4 hides day5 and day6,
		// width 3 also hides day3 and day4, and width 2 or less also hides day1 and day2. Today
		// and day0 are never hidden.
		if (module.width <= 3) {
			day4Layout.setVisibility(View.GONE);
			day3Layout.setVisibility(View.GONE);
		}
		if (module.width <= 2) {
			day2Layout.setVisibility(View.GONE);
			day1Layout.setVisibility(View.GONE);
		}
		
		rootView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDetails();				
			}
		});		
		
		// contentView comes from getContentResourceId's layout and is cast to RelativeLayout, so
		// that layout must provide one.
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		((RelativeLayout)contentView).addView(rootView);
		
		
		
		if (!location.isEmpty()) {
			encodedLocation=location;
			try {
				// If encoding throws, encodedLocation keeps the raw location assigned just above,
				// and that raw text becomes the request parameter and cache key.
				encodedLocation = URLEncoder.encode(location, "UTF-8");
			} catch (Exception ex) {
				
			}
			// Every tile with the same encoded location reuses one cached forecast, so only the
			// first tile for a location sends a request.
			if (!DataCache.containsModuleName(encodedLocation)) {
				loadWeather();
			} else {
				forecast = DataCache.getModuleByName(encodedLocation);		
				bindForecast();
			}
		}
		
	}
	
	
	/**
	 * Edit mode routes the tap to editModule, and normal mode routes it to openModule. Any context
	 * that is not an OfflineActivity is cast to MainActivity, so any other host type throws
	 * ClassCastException.
	 */
	public void openDetails() {
		if (location!=null) {
			
			if (inEditMode) {			
				if (context instanceof OfflineActivity) {
					((OfflineActivity)context).editModule(module);
				} else {
					((MainActivity)context).editModule(module);
				}		
			} else {
				if (context instanceof OfflineActivity) {
					((OfflineActivity)context).openModule(module);
				} else {
					((MainActivity)context).openModule(module);
				}				
			}
            
		}
	}


	@Override
	public void onResult(Object result, int requestId) {
		if (result!=null) {
			HawesResponseHandler response = (HawesResponseHandler) result;
			switch (requestId) {
	                case 1: {
	                    DataCache.setModuleName(response, encodedLocation);
	                    forecast = DataCache.getModuleByName(encodedLocation) ;
	                    // The cache has been written first, so later tiles for this location find
	                    // it. The field itself ends up holding response.accountResponse.
	                    forecast=response.accountResponse;

	        			bindForecast();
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
	
	public void loadWeather() {
		// Allows redirects and caps both connect and read at 3500 ms. Id 1 ties the reply to the
		// case in onResult.
		BaseRequest request = ApiRequests.weatherForecastRequest(encodedLocation);
        request.allowRedirects=true;
		request.readTimeout=3500;
		request.connectTimeout=3500;
		RequestTask task = new RequestTask(request, this, 1, true);
		task.start("");
	}

	public void bindForecast() {
		// Needs forecast to be non-null with at least seven items. All seven columns are filled
		// even when the width checks have hidden some of them.
		if (!encodedLocation.isEmpty()) {
			locationDescView.setText(forecast.items.get(0).tag);
			
			day0TempView.setText(forecast.items.get(0).amountText+"°C");		
			day1TempView.setText(forecast.items.get(1).amountText+"°");
			day2TempView.setText(forecast.items.get(2).amountText+"°");
			day3TempView.setText(forecast.items.get(3).amountText+"°");
			day4TempView.setText(forecast.items.get(4).amountText+"°");
			day5TempView.setText(forecast.items.get(5).amountText+"°");
			day6TempView.setText(forecast.items.get(6).amountText+"°");
			// Any formatting failure jumps out of the block, leaving that day's label and every
			// later one unset while the icons are still bound.
			try {
				day0DescView.setText(dayFormat.format(forecast.items.get(0).date));		
				day1DescView.setText(weekdayFormat.format(forecast.items.get(1).date));
				day2DescView.setText(weekdayFormat.format(forecast.items.get(2).date));
				day3DescView.setText(weekdayFormat.format(forecast.items.get(3).date));
				day4DescView.setText(weekdayFormat.format(forecast.items.get(4).date));
				day5DescView.setText(weekdayFormat.format(forecast.items.get(5).date));
				day6DescView.setText(weekdayFormat.format(forecast.items.get(6).date));
			} catch (Exception e) {
				
			}
			
			// The icon is looked up by name, formed as "w" followed by the item's label, so a
			// label "sun" selects drawable "wsun". A missing drawable makes getIdentifier return
			// 0.
			int drawable0 = getResources().getIdentifier("w"+forecast.items.get(0).label, "drawable", "com.jalvador.hawes");
			weatherImage0.setImageResource(drawable0);
			int drawable1 = getResources().getIdentifier("w"+forecast.items.get(1).label, "drawable", "com.jalvador.hawes");
			weatherImage1.setImageResource(drawable1);
			int drawable2 = getResources().getIdentifier("w"+forecast.items.get(2).label, "drawable", "com.jalvador.hawes");
			weatherImage2.setImageResource(drawable2);
			int drawable3 = getResources().getIdentifier("w"+forecast.items.get(3).label, "drawable", "com.jalvador.hawes");
			weatherImage3.setImageResource(drawable3);
			int drawable4 = getResources().getIdentifier("w"+forecast.items.get(4).label, "drawable", "com.jalvador.hawes");
			weatherImage4.setImageResource(drawable4);
			int drawable5 = getResources().getIdentifier("w"+forecast.items.get(5).label, "drawable", "com.jalvador.hawes");
			weatherImage5.setImageResource(drawable5);
			int drawable6 = getResources().getIdentifier("w"+forecast.items.get(6).label, "drawable", "com.jalvador.hawes");
			weatherImage6.setImageResource(drawable6);
			
		}
	}
}
