/*
 * Shows a weather forecast tile for the location held in the device's infoName: today plus up to
 * six more days, each with a temperature, a day label and an icon. The constructor binds the
 * widgets, colors the day panels, hides the days the tile width cannot fit and, when a location is
 * set, URL-encodes it into cityQuery. That key is looked up in DataCache: a hit sets forecast and
 * renders at once, while a miss starts fetchForecast, whose reply reaches onResult and then
 * refreshLayout. cityQuery and forecast are the state shared between these steps, and
 * refreshLayout reads forecast only when cityQuery is non-empty.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.objects.AccountResponse;
import com.jalvador.hawes.utils.ColorUtils;

public class WeatherView extends DeviceView implements RequestListener
{
    /**
     * Stays empty when the device has no infoName; a forecast is looked up or fetched only when
     * this is non-empty.
     */
    String location = "";

    LinearLayout day6Layout = null;
    LinearLayout day5Layout = null;
    LinearLayout day4Layout = null;
    LinearLayout day3Layout = null;
    LinearLayout day2Layout = null;
    LinearLayout day1Layout = null;
    LinearLayout todayLayout = null;
    LinearLayout day0Layout = null;
    RelativeLayout emptyLayout = null;

    /**
     * Both formats use the default locale: dateFormat gives the first day a label such as "Mon
     * 05", and dayFormat gives the later days just "Mon".
     */
    java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("EEE dd");
    java.text.SimpleDateFormat dayFormat = new java.text.SimpleDateFormat("EEE");

    TextView locationText = null;
    TextView locationDescText = null;

    /**
     * The URL-encoded location, used both as the request parameter and as the DataCache key.
     */
    String cityQuery = "";

    TextView day0Temp = null;
    TextView day0Desc = null;

    TextView day1Temp = null;
    TextView day1Desc = null;

    TextView day2Temp = null;
    TextView day2Desc = null;

    TextView day3Temp = null;
    TextView day3Desc = null;

    TextView day4Temp = null;
    TextView day4Desc = null;

    TextView day5Temp = null;
    TextView day5Desc = null;

    TextView day6Temp = null;
    TextView day6Desc = null;

    com.jalvador.hawes.data.objects.ModuleDisplay weatherInfo = null;

    private View rootView;


    android.widget.ImageView icon0 = null;
    android.widget.ImageView icon1 = null;
    android.widget.ImageView icon2 = null;
    android.widget.ImageView icon3 = null;
    android.widget.ImageView icon4 = null;
    android.widget.ImageView icon5 = null;
    android.widget.ImageView icon6 = null;

    public WeatherView(Context context, Fragment fragment, com.jalvador.hawes.data.objects.ModuleDisplay measurement)
    {
        super(context, fragment, measurement);

        weatherInfo = measurement;

        rootView = inflate(context, R.layout.view_weather, null);

        todayLayout = (LinearLayout)rootView.findViewById(R.id.today);
        day6Layout = (LinearLayout)rootView.findViewById(R.id.day6);
        day5Layout = (LinearLayout)rootView.findViewById(R.id.day5);
        day4Layout = (LinearLayout)rootView.findViewById(R.id.day4);
        day3Layout = (LinearLayout)rootView.findViewById(R.id.day3);
        day2Layout = (LinearLayout)rootView.findViewById(R.id.day2);
        day1Layout = (LinearLayout)rootView.findViewById(R.id.day1);
        day0Layout = (LinearLayout)rootView.findViewById(R.id.day0);

        emptyLayout = (RelativeLayout)rootView.findViewById(R.id.emptyweather);

        // The today and day0 panels share the today color; each later day gets its own color.
        todayLayout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_today)));
        day0Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_today)));
        day6Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day6)));
        day5Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day5)));
        day4Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day4)));
        day3Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day3)));
        day2Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day2)));
        day1Layout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day1)));
        // The empty-location panel reuses the day2 color.
        emptyLayout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_weather_day2)));

        day6Desc = (TextView)rootView.findViewById(R.id.day6_desc);
        day6Temp = (TextView)rootView.findViewById(R.id.day6_temp);

        day5Desc = (TextView)rootView.findViewById(R.id.day5_desc);
        day5Temp = (TextView)rootView.findViewById(R.id.day5_temp);

        day4Desc = (TextView)rootView.findViewById(R.id.day4_desc);
        day4Temp = (TextView)rootView.findViewById(R.id.day4_temp);

        day3Desc = (TextView)rootView.findViewById(R.id.day3_desc);
        day3Temp = (TextView)rootView.findViewById(R.id.day3_temp);

        day2Desc = (TextView)rootView.findViewById(R.id.day2_desc);
        day2Temp = (TextView)rootView.findViewById(R.id.day2_temp);

        day1Desc = (TextView)rootView.findViewById(R.id.day1_desc);
        day1Temp = (TextView)rootView.findViewById(R.id.day1_temp);

        day0Desc = (TextView)rootView.findViewById(R.id.day0_desc);
        day0Temp = (TextView)rootView.findViewById(R.id.day0_temp);

        icon0 = (android.widget.ImageView)rootView.findViewById(R.id.weather_image0);
        icon1 = (android.widget.ImageView)rootView.findViewById(R.id.weather_image1);
        icon2 = (android.widget.ImageView)rootView.findViewById(R.id.weather_image2);
        icon3 = (android.widget.ImageView)rootView.findViewById(R.id.weather_image3);
        icon4 = (android.widget.ImageView)rootView.findViewById(R.id.weather_image4);
        icon5 = (android.widget.ImageView)rootView.findViewById(R.id.weather_image5);
        icon6 = (android.widget.ImageView)rootView.findViewById(R.id.weather_image6);

        locationText = (TextView)rootView.findViewById(R.id.location);
        locationDescText = (TextView)rootView.findViewById(R.id.location_desc);

        // When infoName is null, neither branch runs, so location stays "" and emptyLayout keeps
        // the visibility set in the layout file.
        if (device.infoName != null)
        {
            if (!device.infoName.isEmpty())
            {
                location = device.infoName;
                locationText.setText(location);
                emptyLayout.setVisibility(View.GONE);
            } else
            {
                location = "";
                locationText.setText(location);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        // narrower tiles show fewer forecast days
        if (device.width <= 4)
        {
            day6Layout.setVisibility(View.GONE);
            day5Layout.setVisibility(View.GONE);
        }

        // The width checks add up: a width of 5 or more shows every day, 4 hides days 5 and 6, 3
        // also hides days 3 and 4, and 2 or less leaves only the today and day0 panels.
        if (device.width <= 3)
        {
            day4Layout.setVisibility(View.GONE);
            day3Layout.setVisibility(View.GONE);
        }

        if (device.width <= 2)
        {
            day2Layout.setVisibility(View.GONE);
            day1Layout.setVisibility(View.GONE);
        }

        rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        ((RelativeLayout) contentView).addView(rootView);

        if (!location.isEmpty())
        {
            cityQuery = location;

            try {
                // URLEncoder turns "New York" into "New+York"; if encoding throws, cityQuery keeps
                // the raw location assigned just above.
                cityQuery = java.net.URLEncoder.encode(location, "UTF-8");
            } catch (Exception e)
            {

            }

            // A tile created after the same encoded city is already cached reuses that entry
            // instead of sending a new request.
            if (!com.jalvador.hawes.data.DataCache.containsModuleName(cityQuery))
            {
                fetchForecast();
            } else
            {
                forecast = com.jalvador.hawes.data.DataCache.getModuleByName(cityQuery);
                // refreshLayout needs forecast to be set first; on a cache miss it runs later,
                // from onResult.
                refreshLayout();
            }
        }
    }

    public void refresh()
    {
        String s = location;
    }

    @Override
    public void onResult(Object data, int userCode)
    {
        // A null result is ignored, and the tile keeps what it already shows.
        if (data != null)
        {
            // The cast requires the request task to deliver a HawesResponseHandler as data.
            HawesResponseHandler res = (HawesResponseHandler)data;
            switch (userCode)
            {
                case 1:
                {
                    // The result is cached under cityQuery, and then forecast is set from
                    // res.accountResponse directly, which replaces the value just read back from the
                    // cache.
                    com.jalvador.hawes.data.DataCache.setModuleName(res, cityQuery);

                    forecast = com.jalvador.hawes.data.DataCache.getModuleByName(cityQuery);
                    forecast = res.accountResponse;

                    refreshLayout();

                    break;
                }
            }
        }
    }


    AccountResponse forecast;

    /**
     * Builds the forecast request for cityQuery, allows redirects and sets both timeouts to 3500.
     * The task is given userCode 1, the only code that onResult acts on, so its reply reaches the
     * case that caches and renders it.
     */
    public void fetchForecast()
    {
        BaseRequest request = ApiRequests.weatherForecastRequest(cityQuery);
        request.allowRedirects = true;
        request.readTimeout = 3500;
        request.connectTimeout = 3500;

        RequestTask rt = new RequestTask(request, this, 1, true);
        rt.start("");
    }

    public void refreshLayout()  {

        // An empty cityQuery means no location was set and forecast was never loaded, so nothing
        // is drawn.
        if (!cityQuery.isEmpty())
        {
            // Indexes 0 to 6 are read without a size check, so forecast.items must hold at least
            // seven entries. Item 0's tag becomes the location subtitle, and only day0 gets "°C":
            // an amountText of "21" shows as "21°C" for day0 and "21°" for the other days.
            locationDescText.setText(forecast.items.get(0).tag);
            day0Temp.setText(forecast.items.get(0).amountText + "°C");
            day1Temp.setText(forecast.items.get(1).amountText + "°");
            day2Temp.setText(forecast.items.get(2).amountText + "°");
            day3Temp.setText(forecast.items.get(3).amountText + "°");
            day4Temp.setText(forecast.items.get(4).amountText + "°");
            day5Temp.setText(forecast.items.get(5).amountText + "°");
            day6Temp.setText(forecast.items.get(6).amountText + "°");


            // If formatting any date fails, that label and all later ones keep their previous
            // text, while the temperatures set above already show.
            try {
                day0Desc.setText(dateFormat.format(forecast.items.get(0).date));
                day1Desc.setText(dayFormat.format(forecast.items.get(1).date));
                day2Desc.setText(dayFormat.format(forecast.items.get(2).date));
                day3Desc.setText(dayFormat.format(forecast.items.get(3).date));
                day4Desc.setText(dayFormat.format(forecast.items.get(4).date));
                day5Desc.setText(dayFormat.format(forecast.items.get(5).date));
                day6Desc.setText(dayFormat.format(forecast.items.get(6).date));
            } catch (Exception e)
            {

            }

            // The icon is looked up by name as "w" plus the item's label, so a label "3" looks up
            // drawable "w3"; getIdentifier returns 0 when no drawable with that name exists in the
            // package.
            int resId0 = getResources().getIdentifier("w" +  forecast.items.get(0).label, "drawable", "com.jalvador.hawes");
            icon0.setImageResource(resId0);

            int resId1 = getResources().getIdentifier("w" +  forecast.items.get(1).label, "drawable", "com.jalvador.hawes");
            icon1.setImageResource(resId1);

            int resId2 = getResources().getIdentifier("w" +  forecast.items.get(2).label, "drawable", "com.jalvador.hawes");
            icon2.setImageResource(resId2);

            int resId3 = getResources().getIdentifier("w" +  forecast.items.get(3).label, "drawable", "com.jalvador.hawes");
            icon3.setImageResource(resId3);

            int resId4 = getResources().getIdentifier("w" +  forecast.items.get(4).label, "drawable", "com.jalvador.hawes");
            icon4.setImageResource(resId4);

            int resId5 = getResources().getIdentifier("w" +  forecast.items.get(5).label, "drawable", "com.jalvador.hawes");
            icon5.setImageResource(resId5);

            int resId6 = getResources().getIdentifier("w" +  forecast.items.get(6).label, "drawable", "com.jalvador.hawes");
            icon6.setImageResource(resId6);
        }
    }

    /**
     * Request errors are ignored, so the tile keeps whatever it showed before.
     */
    @Override
    public void onError(int userCode) {

    }

    /**
     * Supplies the default item layout id to the DeviceView base class.
     */
    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }
}
