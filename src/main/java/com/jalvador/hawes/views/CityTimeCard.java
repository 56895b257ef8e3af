/*
 * Shows the current time and weekday in the time zone named by the module's infoExtra, with the
 * city part of that id as the title. The constructor builds two formatters bound to that zone and
 * draws once through checkItemChange(null); each later call redraws from the current clock.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CityTimeCard extends DeviceView implements RequestListener{


   private View contentView2;
    ModuleDisplay device4 = null;
    TextView cityNameView = null;
    TextView timeView = null;
    TextView dayView = null;
    RelativeLayout innerView;
    String cityName;
    String timeZoneId;
    SimpleDateFormat dayFormat;
    SimpleDateFormat timeFormat;

    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }

    public CityTimeCard(Context cntxt, Fragment fragment, ModuleDisplay dev) {
        super(cntxt, fragment, dev);

        device4 = dev;
        contentView2 = inflate(cntxt, R.layout.view_citytime, null);
        innerView = (RelativeLayout) contentView2.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.darkgrey)));
        cityNameView = (TextView) contentView2.findViewById(R.id.citynameview);
        timeView = (TextView) contentView2.findViewById(R.id.timeview_value);
        dayView = (TextView) contentView2.findViewById(R.id.dayview);
        // the extra info holds a time zone id such as "Region/City"
        cityName =  device4.infoExtra.substring(device4.infoExtra.indexOf("/")+1,device4.infoExtra.length());
        timeZoneId = device4.infoExtra;
        cityNameView.setText(cityName);

        contentView2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) contentView).addView(contentView2);


        try {

            // "EEEE" gives the full weekday name, such as "Monday", and "HH:mm" a 24-hour time,
            // such as "14:05"; the default locale decides the day's language.
            dayFormat = new SimpleDateFormat("EEEE");
            timeFormat = new SimpleDateFormat("HH:mm");
            // TimeZone.getTimeZone returns GMT for an unknown id, so a bad id shows GMT time
            // rather than failing.
            dayFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));

        }catch (Exception s){
        }
        checkItemChange(null);
    }


    @Override
    public void checkItemChange(ArrayList<Device> devices) {
        Date date = Calendar.getInstance().getTime();

       if(timeView!=null){ timeView.setText( timeFormat.format(date)); }
        if(dayView!=null){ dayView.setText( dayFormat.format(date)); }
    }

   @Override
    public void onError(int requestCode) {

    }

    @Override
    public void onResult(Object result, int requestCode) {
    }
}
