/*
 * Shows a seven-entry forecast (today plus six following days) for the city named in the
 * ModuleDisplay passed as an argument. onViewCreated URL-encodes the city name and uses it as the
 * DataCache key. On a cache hit the cached AccountResponse is shown at once; on a miss,
 * requestWeather starts a RequestTask with event id 1, and onResult stores the reply in the cache
 * before reading it back. showWeather then fills each day's temperatures, cloud and wind text,
 * date and icon from items 0 to 6. cityName is static, so every instance shares it, and it is
 * reset to empty whenever a view is created; an empty name hides the scroll view.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvador.core.ui.BaseActivity;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.AccountResponse;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;

public class WeatherDetailsFragment extends SignInFragment2 implements RequestListener {

    //this is to keep track of incoming info
    public static String ITEM_INFO_KEY = "SELETEDITEMINFO";
    public static String NAVIGATION_MODE_KEY = "NAVIGATIONMODE";
    /**
     * Static, so a value set by one instance is visible to all. showWeather treats an empty value
     * as no data to show.
     */
    public static String cityName = "";
    //content views
    TextView cityNameView = null;
    /**
     * Formats a date as the full weekday name and a two-digit day of the month, in the default
     * locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd");
    TextView todayTemp = null;
    TextView todayDesc = null;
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
    TextView todayNightTemp = null;
    TextView todayCloudWind = null;
    TextView day0NightTemp = null;
    TextView day0CloudWind = null;
    TextView day1NightTemp = null;
    TextView day1CloudWind = null;
    TextView day2NightTemp = null;
    TextView day2CloudWind = null;
    TextView day3NightTemp = null;
    TextView day3CloudWind = null;
    TextView day4NightTemp = null;
    TextView day4CloudWind = null;
    TextView day5NightTemp = null;
    TextView day5CloudWind = null;
    ImageView todayImage = null;
    ImageView day0Image = null;
    ImageView day1Image = null;
    ImageView day2Image = null;
    ImageView day3Image = null;
    ImageView day4Image = null;
    ImageView day5Image = null;
    public boolean loading;
    ScrollView weatherScrollView;
    ProgressBar loadingProgress;
    /**
     * Forecast currently on screen, always taken from DataCache under encodedCity.
     */
    AccountResponse weatherData;
    public ModuleDisplay itemInfo;
    public String navigationMode;
    /**
     * City name after URL encoding; it serves both as the request parameter and as the cache key.
     */
    String encodedCity = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weatherdetails;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        loadingProgress = (ProgressBar) v.findViewById(R.id.loadingWeatherDetails);
        weatherScrollView = (ScrollView) v.findViewById(R.id.sv_weather);
        //set the label
        cityNameView = (TextView) v.findViewById(R.id.cityname);
        // Cleared so that only this fragment's own arguments decide which city is shown.
        cityName = "";
        todayDesc = ((TextView)v.findViewById(R.id.day_desc));
        todayTemp = ((TextView) v.findViewById(R.id.day_temp));
        day5Desc = ((TextView)v.findViewById(R.id.day5_desc));
        day5Temp = ((TextView) v.findViewById(R.id.day5_temp));
        day4Desc = ((TextView)v.findViewById(R.id.day4_desc));
        day4Temp = ((TextView) v.findViewById(R.id.day4_temp));
        day3Desc = ((TextView)v.findViewById(R.id.day3_desc));
        day3Temp = ((TextView) v.findViewById(R.id.day3_temp));
        day2Desc = ((TextView)v.findViewById(R.id.day2_desc));
        day2Temp = ((TextView) v.findViewById(R.id.day2_temp));
        day1Desc = ((TextView)v.findViewById(R.id.day1_desc));
        day1Temp = ((TextView) v.findViewById(R.id.day1_temp));
        day0Desc = ((TextView)v.findViewById(R.id.day0_desc));
        day0Temp = ((TextView) v.findViewById(R.id.day0_temp));
        todayCloudWind = ((TextView)v.findViewById(R.id.day_cloudwinddesc));
        todayNightTemp = ((TextView) v.findViewById(R.id.day_nighttemp));
        day0CloudWind = ((TextView)v.findViewById(R.id.day0_cloudwinddesc));
        day0NightTemp = ((TextView) v.findViewById(R.id.day0_nighttemp));
        day1CloudWind = ((TextView)v.findViewById(R.id.day1_cloudwinddesc));
        day1NightTemp = ((TextView) v.findViewById(R.id.day1_nighttemp));
        day2CloudWind = ((TextView)v.findViewById(R.id.day2_cloudwinddesc));
        day2NightTemp = ((TextView) v.findViewById(R.id.day2_nighttemp));
        day3CloudWind = ((TextView)v.findViewById(R.id.day3_cloudwinddesc));
        day3NightTemp = ((TextView) v.findViewById(R.id.day3_nighttemp));
        day4CloudWind = ((TextView)v.findViewById(R.id.day4_cloudwinddesc));
        day4NightTemp = ((TextView) v.findViewById(R.id.day4_nighttemp));
        day5CloudWind = ((TextView)v.findViewById(R.id.day5_cloudwinddesc));
        day5NightTemp = ((TextView) v.findViewById(R.id.day5_nighttemp));

        //load imageview *Daily*

        day0Image =((ImageView)v.findViewById(R.id.frag_weather_image0));
        day1Image=((ImageView)v.findViewById(R.id.frag_weather_image1));
        day2Image=((ImageView)v.findViewById(R.id.frag_weather_image2));
        day3Image=((ImageView)v.findViewById(R.id.frag_weather_image3));
        day4Image=((ImageView)v.findViewById(R.id.frag_weather_image4));
        day5Image=((ImageView)v.findViewById(R.id.frag_weather_image5));

        todayImage=((ImageView)v.findViewById(R.id.frag_weather_image));


        // When arguments exist they must carry itemInfo, since infoName is read from it without a
        // null check.
        if (this.getArguments() != null)
        {
            this.itemInfo = (ModuleDisplay) this.getArguments().getSerializable(ITEM_INFO_KEY);
            this.navigationMode = (String) this.getArguments().getSerializable(NAVIGATION_MODE_KEY);

            if(itemInfo.infoName!=null && !itemInfo.infoName.isEmpty()){
                cityName = itemInfo.infoName;
                cityNameView.setText(cityName);
            }
        }
        // A name with spaces such as "New York" becomes "New+York". If encoding throws, the raw
        // name stays as the key.
        if(!cityName.isEmpty()){
            encodedCity = cityName;
            try{
                encodedCity = URLEncoder.encode(cityName,"UTF-8");
            }catch (Exception e){

            }
            // A cache hit skips the network entirely and ends loading through onSignInDone.
            if (!DataCache.containsModuleName(encodedCity))
            {
                requestWeather();
            }
            else {
                weatherData = DataCache.getModuleByName(encodedCity);
                showWeather();
                onSignInDone();
            }
        } else {
            // Without a city name there is nothing to show, so the content stays hidden.
            weatherScrollView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The cities action is hidden when the host is OfflineActivity and shown for any other host.
     */
    @Override
    public void prepareMenu(Menu menu)
    {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        if (getActivity() instanceof OfflineActivity) {
            menu.findItem(R.id.action_cities).setVisible(false).setEnabled(false);
        }
        else {
            menu.findItem(R.id.action_cities).setVisible(true).setEnabled(true);
        }
    }

    /**
     * Error responses end loading and show the response's error message resource. Only event 1 is
     * handled, and the cache is written and read only while an activity is attached.
     */
    @Override
    public void onResult(Object tag, int eventId) {

        if (tag != null)
        {
            HawesResponseHandler result = (HawesResponseHandler) tag;
            if (result.hasError())
            {
                onSignInDone();
                if (((BaseActivity)getActivity()) != null)
                    ((BaseActivity)getActivity()).showMessage(result.getErrorResId());
                return;
            }
            else
            {
                switch (eventId) {
                    case 1:
                        if (((BaseActivity)getActivity()) != null) {
                            // The reply goes into the cache under the encoded city. If the cache
                            // still lacks that key afterwards, the city and key are cleared, so
                            // showWeather hides the content instead of reading absent data.
                            DataCache.setModuleName(result, encodedCity);
                            if(DataCache.containsModuleName(encodedCity)){
                                weatherData = DataCache.getModuleByName(encodedCity);
                            }else{
                                cityName = "";
                                encodedCity = "";
                            }
                            showWeather();
                            onSignInDone();
                            // The break sits inside the if, but since case 1 is the only case,
                            // control leaves the switch either way.
                            break;
                        }
                }
            }
        }
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    @Override
    public int getContentPaneId() {
        return R.id.wdcontentPane;
    }

    /**
     * Connection failures also restore the scroll view before the error message is shown.
     */
    @Override
    public void onError(int context) {

        onSignInDone();
        loading = false;
        if (((BaseActivity)getActivity()) != null)
            ((BaseActivity)getActivity()).showMessage(R.string.connectionerror);
    }

    /**
     * Does not show the spinner itself. The reply arrives in onResult under event id 1, where it
     * is cached under the same encodedCity.
     */
    public void requestWeather() {

        BaseRequest r = ApiRequests.weatherForecastRequest(encodedCity);
        RequestTask t = new RequestTask(r, this, 1, true);
        t.start("");
    }
    /**
     * Hands the current item and navigation mode to the host, which must be a MainActivity for the
     * cast to succeed.
     */
    public void showWeatherDetails(){
        ((MainActivity)getActivity()).showWeatherDetails(itemInfo,navigationMode);
    }

    /**
     * The null check skips the view changes when called before onViewCreated has bound the views.
     */
    @Override
    public void onSignInDone() {
        loading = false;
        if (weatherScrollView != null) {
            weatherScrollView.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return this.getActivity();
    }

    /**
     * Needs at least seven items in weatherData: index 0 is today and indices 1 to 6 feed day0 to
     * day5. It also writes the displayed city back into itemInfo.infoName.
     */
    public void showWeather() {
        if(!cityName.isEmpty()){
            //set the label
            cityNameView.setText(cityName);
            itemInfo.infoName = cityName;
            // amountText is the day temperature and levelText, further down, the night
            // temperature, each with a Celsius suffix appended; for example "21" is shown as
            // "21°C".
            todayTemp.setText(weatherData.items.get(0).amountText + "°C");
            day0Temp.setText(weatherData.items.get(1).amountText + "°C");
            day1Temp.setText(weatherData.items.get(2).amountText + "°C");
            day2Temp.setText(weatherData.items.get(3).amountText + "°C");
            day3Temp.setText(weatherData.items.get(4).amountText + "°C");
            day4Temp.setText(weatherData.items.get(5).amountText + "°C");
            day5Temp.setText(weatherData.items.get(6).amountText + "°C");
            todayNightTemp.setText(weatherData.items.get(0).levelText + "°C");
            day0NightTemp.setText(weatherData.items.get(1).levelText + "°C");
            day1NightTemp.setText(weatherData.items.get(2).levelText + "°C");
            day2NightTemp.setText(weatherData.items.get(3).levelText + "°C");
            day3NightTemp.setText(weatherData.items.get(4).levelText + "°C");
            day4NightTemp.setText(weatherData.items.get(5).levelText + "°C");
            day5NightTemp.setText(weatherData.items.get(6).levelText + "°C");
            // key and code are combined as key, then " and ", then code, forming the cloud and
            // wind line for each day.
            todayCloudWind.setText(weatherData.items.get(0).key + " and " + weatherData.items.get(0).code);
            day0CloudWind.setText(weatherData.items.get(1).key + " and " + weatherData.items.get(1).code);
            day1CloudWind.setText(weatherData.items.get(2).key + " and " + weatherData.items.get(2).code);
            day2CloudWind.setText(weatherData.items.get(3).key + " and " + weatherData.items.get(3).code);
            day3CloudWind.setText(weatherData.items.get(4).key + " and " + weatherData.items.get(4).code);
            day4CloudWind.setText(weatherData.items.get(5).key + " and " + weatherData.items.get(5).code);
            day5CloudWind.setText(weatherData.items.get(6).key + " and " + weatherData.items.get(6).code);
            // Any exception while formatting is swallowed. Labels set before the failure keep
            // their new text, and later ones keep whatever they showed before.
            try{
                todayDesc.setText(getResources().getString(R.string.today));
                day0Desc.setText(dateFormat.format(weatherData.items.get(1).date));
                day1Desc.setText(dateFormat.format(weatherData.items.get(2).date));
                day2Desc.setText(dateFormat.format(weatherData.items.get(3).date));
                day3Desc.setText(dateFormat.format(weatherData.items.get(4).date));
                day4Desc.setText(dateFormat.format(weatherData.items.get(5).date));
                day5Desc.setText(dateFormat.format(weatherData.items.get(6).date));
            }catch (Exception e){

            }

            // Icons are resolved by name: a label "x" looks up the drawable "wx" in the app
            // package, and getIdentifier returns 0 when no drawable has that name.
            int resID10d = getResources().getIdentifier("w"+weatherData.items.get(1).label , "drawable","com.jalvador.hawes");
            day0Image.setImageResource(resID10d);
            int resID10f = getResources().getIdentifier("w"+weatherData.items.get(2).label , "drawable","com.jalvador.hawes");
            day1Image.setImageResource(resID10f);
            int resID10g = getResources().getIdentifier("w"+weatherData.items.get(3).label , "drawable","com.jalvador.hawes");
            day2Image.setImageResource(resID10g);
            int resID10h = getResources().getIdentifier("w"+weatherData.items.get(4).label , "drawable", "com.jalvador.hawes");
            day3Image.setImageResource(resID10h);
            int resID10i = getResources().getIdentifier("w"+weatherData.items.get(5).label , "drawable", "com.jalvador.hawes");
            day4Image.setImageResource(resID10i);
            int resID10j = getResources().getIdentifier("w"+weatherData.items.get(6).label , "drawable", "com.jalvador.hawes");
            day5Image.setImageResource(resID10j);

            // Today's icon comes from item 0, matching the temperatures set for todayTemp above.
            int resID10e = getResources().getIdentifier("w"+weatherData.items.get(0).label , "drawable","com.jalvador.hawes");
            todayImage.setImageResource(resID10e);

        }else{
            weatherScrollView.setVisibility(View.INVISIBLE);
        }
    }
}
