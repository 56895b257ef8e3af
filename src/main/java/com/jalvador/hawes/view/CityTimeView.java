/*
 * Shows the current day name and 24-hour time for one time zone, with the city name taken from the
 * zone's infoExtra id. The constructor inflates the tile, sets up formatters tied to that zone and
 * paints once; the clock changes only when setObjects is called again.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CityTimeView extends GridItemView implements RequestListener {
    SimpleDateFormat dayFormat;
    SimpleDateFormat timeFormat;

    String cityName;
    String timeZoneId;
    ModuleDisplay zone = null;

    private View itemView;
    RelativeLayout innerLayout;

    TextView cityNameView = null;
    TextView timeView = null;
    TextView dayView = null;

    public CityTimeView(Context context, Fragment fragment, ModuleDisplay zone) {
        super(context, fragment, zone);

        this.zone = zone;
        itemView = inflate(context, R.layout.view_citytime, null);

        innerLayout = (RelativeLayout) itemView.findViewById(R.id.innerview);
        innerLayout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.darkgrey)));
        cityNameView = (TextView) itemView.findViewById(R.id.citynameview);
        timeView = (TextView) itemView.findViewById(R.id.timeview_value);
        dayView = (TextView) itemView.findViewById(R.id.dayview);

        // The city is the text after the first "/", so "Europe/Paris" shows "Paris"; an id with no
        // "/" gives indexOf -1 and shows the whole string.
        cityName = this.zone.infoExtra.substring(this.zone.infoExtra.indexOf("/") + 1, this.zone.infoExtra.length());
        timeZoneId = this.zone.infoExtra;

        cityNameView.setText(cityName);

        if (HawesSettings.isModuleTextBackgrounds()) {
            dayView.setBackgroundColor(getResources().getColor(R.color.command_black));
        } else {
            dayView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        int textFormat = HawesSettings.isModuleTextBold() ? Typeface.BOLD : Typeface.NORMAL;
        dayView.setTypeface(null, textFormat);

        itemView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ((RelativeLayout) contentView).addView(itemView);

        try {
            // "EEEE" gives the full day name and "HH:mm" a 24-hour time; for an unknown id
            // TimeZone.getTimeZone returns GMT, so both formats fall back to GMT.
            dayFormat = new SimpleDateFormat("EEEE");
            timeFormat = new SimpleDateFormat("HH:mm");

            dayFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        } catch (Exception e) {
        }

        // Paints the time and day once at build time; the null argument is fine because setObjects
        // ignores it.
        setObjects(null);
    }

    /**
     * The base view inflates this default layout as contentView, and the city tile is added inside
     * it.
     */
    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }

    /**
     * Ignores the devices passed in and just formats the current instant in the zone's time zone.
     */
    @Override
    public void setObjects(ArrayList<Device> objects) {
        Date now = Calendar.getInstance().getTime();
        if (timeView != null)
            timeView.setText(timeFormat.format(now));
        if (dayView != null)
            dayView.setText(dayFormat.format(now));
    }

    /**
     * Both request callbacks are empty; this tile makes no requests of its own.
     */
    @Override
    public void onResult(Object result, int flag) {
    }

    @Override
    public void onError(int flag) {
    }
}
