/*
 * Draws one column of a bar chart for a single reading on a fixed 40 by 180 canvas and then scales
 * it to the size the caller asks for. The bar's height comes from where the reading's value sits
 * between min and max. The time label on top depends on the screen: if the activity's current
 * fragment is a DashboardDetailFragment that is not in daily mode, the column shows the hour and a
 * date only at the start; otherwise it always shows the date. formatTimeLabel supplies that date
 * text.
 */
package com.jalvador.hawes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.data.objects.DeviceReading;
import com.jalvador.hawes.fragments2.DashboardDetailFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BitmapRenderer {

    public static int getBarColor() {
        int pdrawerBg = Color.rgb(185, 185, 185);
        return pdrawerBg;
    }

    /**
     * The c argument must be a MainActivity, because it is cast to one further down. The loc value
     * only matters in hourly mode, where 0 marks the first column.
     */
    public static Bitmap renderValueBar(Context c, int reqWidth, int reqHeight, DeviceReading r, double min, double max, int loc) {


        int height = 180;
        int width = 40;

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();

        double range = max - min;

        // A flat range would divide by zero. When min equals max the range becomes min, or 1 if
        // min is 0, so a single repeated value gives a fixed bar height instead of NaN.
        if(min == max)
            range = min == 0 ? 1 : min;
        else
        if(range == 0)
            range = min;


        // The bar grows by up to 60 pixels above a 20 pixel base. For example, min 10, max 30 and
        // value 20 give 30, so lineHeight is 50 and barTop is 160 - 50 = 110. A value far outside
        // the range can push barTop to 0 or below, and then the bar is cut off at y 70.
        double getPr = (( r.value - min) / range) * 60;
        double lineHeight = 20 + getPr;

        paint.setColor(Color.rgb(0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        // The two lines at y 16 and y 30 frame the label row. The line at height - 20 (y 160) is
        // the bar's base, with the value text drawn below it.
        canvas.drawLine(0, 16, width, 16, paint);
        canvas.drawLine(0, 30, width, 30, paint);

        canvas.drawLine(0,height-20, width, height-20, paint);



        paint.setColor(getBarColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        float barTop = (height - 20) - (float) lineHeight;
        canvas.drawRect(1, height - 20, width - 1, barTop > 0 ? barTop : 70, paint);

        paint.setTextSize(10);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(10);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(String.format("%.2f", r.value), width / 2, height - 6, paint);


        paint.setTextSize(10);
        boolean isDaily = true;
        MainActivity ma = (MainActivity) c;

        if (ma.currentFragment() instanceof DashboardDetailFragment &&
                !((DashboardDetailFragment) ma.currentFragment()).dailyMode)
            isDaily = false;

        if (!isDaily) {
            String dd = "" + r.hour;
            canvas.drawText(dd, width / 2, 28, paint);

            // In hourly mode the date is drawn only where a day begins (hour 0) or on the first
            // column, so it is not repeated above every hour.
            if (r.hour == 0 || loc == 0) {
                String valStr = formatTimeLabel(r);
                canvas.drawText(valStr, width / 2, 12, paint);
            }
        } else {
            String valStr = formatTimeLabel(r);
            canvas.drawText(valStr, width / 2, 12, paint);
        }


        // All drawing uses the fixed 40x180 coordinates. Only this final scaling step adapts the
        // column to reqWidth and reqHeight, with filtering turned on.
        return Bitmap.createScaledBitmap(bmp, reqWidth, reqHeight, true);
    }

    /**
     * Parses a "yyyy-MM-dd hh:mm:ss" timestamp and returns the abbreviated weekday followed by two
     * spaces and the day of the month, such as "Mon  5" in an English locale. Any parse failure
     * returns "1".
     */
    public static String formatTimeLabel(DeviceReading r) {

        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy MMM dd',' cc", Locale.getDefault());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
            SimpleDateFormat date = new SimpleDateFormat("EEE  d", Locale.getDefault());
            String reformattedStr = date.format(sdf.parse(r.timestamp));
            return reformattedStr;
        } catch (Exception e) {
            return "1";
        }
    }

}
