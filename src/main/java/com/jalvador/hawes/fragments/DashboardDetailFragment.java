/*
 * Shows one device's readings as a list of monthly summary readings and a horizontal bar chart for
 * a single selected month. Network replies arrive in onResult and are routed by request code. Code
 * 1 fills dailyReadings and the list, selects its first entry and calls loadMonth. loadMonth sends
 * request code 2 for that month, and its reply becomes hourlyReadings and then the chart. maxValue
 * and minValue are shared fields: the two extraction methods write them and populateChart hands
 * them to the chart adapter. The two toggle buttons flip dailyMode and reload the selected month.
 */
package com.jalvador.hawes.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.HourlyAdapter;
import com.jalvador.hawes.adapters.MonthValueAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.DeviceReading;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.hawes.utils.Helper;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class DashboardDetailFragment  extends SignInFragment2 implements RequestListener
{

    /**
     * Bundle key under which the Device arrives; onViewCreated reads it back with getSerializable.
     */
    public static String SELECTED_DEVICE_KEY = "SELETEDDEVICE";



    MonthValueAdapter monthAdapter;
    HourlyAdapter hourlyAdapter;
    ArrayList<DeviceReading> hourlyReadings;
    ArrayList<DeviceReading> dailyReadings;
    /**
     * Value range of the most recent extraction, read by populateChart; both are reset to 0
     * whenever an extraction runs without range tracking.
     */
    double maxValue;
    double minValue;

    ProgressBar loadingBar;
    ListView listView;
    RecyclerView recyclerView;
    TextView monthLabel;
    TextView dailyButton;
    TextView hourlyButton;
    RelativeLayout contentPane;

    Device device;
    /**
     * Its month and year decide which month loadMonth requests and what monthLabel shows, so it
     * must be set before loadMonth runs.
     */
    DeviceReading selectedReading;


    ImageView imageView = null;
    Helper helper = null;

    public boolean isLoading;
    /**
     * Read only when a request 2 reply arrives, so toggling it has no effect on the chart until
     * loadMonth fetches again.
     */
    public boolean dailyMode = false;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_dashboarddetail;
    }

    /**
     * Returns null for a null handler or a response with null items; otherwise returns every item
     * cast to DeviceReading, in response order. With extractMaxMin, for example, values 5, 2, 9
     * leave minValue 2 and maxValue 9.
     */
    public ArrayList<DeviceReading> extractReadings(HawesResponseHandler _result, boolean extractMaxMin)
    {
        if(_result == null)
            return null;

        ApiResponse response = _result.getResponse();

        ArrayList<DeviceReading> readings = null;

        if(response.items != null)
        {
            readings = new ArrayList<DeviceReading>();


            // Seeding from the first reading instead of 0 keeps an all-positive month from getting
            // a minimum of 0; an empty list or no range tracking leaves both at 0.
            if(extractMaxMin && !response.items.isEmpty())
            {
                maxValue = ((DeviceReading)response.items.get(0)).value;
                minValue = ((DeviceReading)response.items.get(0)).value;;
            }
            else
            {
                maxValue = 0;
                minValue = 0;
            }

            // The cast throws ClassCastException if the response holds any parser that is not a
            // DeviceReading.
            for(ValueParser parser : response.items)
            {
                DeviceReading reading = (DeviceReading)parser;

                readings.add(reading);

                if(extractMaxMin)
                {
                    if(reading.value > maxValue)
                        maxValue = reading.value;

                    if(reading.value < minValue)
                        minValue = reading.value;

                }
            }
        }

        return readings;
    }


    @Override
    public void onViewCreated(Bundle data, View contentView)
    {
        loadingBar = (ProgressBar) contentView.findViewById(R.id.loadingDBValues);
        listView = (ListView) contentView.findViewById(R.id.DBvalueslistView);
        contentPane = (RelativeLayout) contentView.findViewById(R.id.contentPane);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);

        hourlyButton = (TextView) contentView.findViewById(R.id.hourlyBtn);
        dailyButton = (TextView) contentView.findViewById(R.id.dailyBtn);

        // The fragment opens with dailyMode false and only the hourly button showing; each button
        // hides itself and reveals the other one.
        dailyButton.setVisibility(View.GONE);
        hourlyButton.setVisibility(View.VISIBLE);

        hourlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHourly();
            }
        });

        dailyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDaily();
            }
        });


        monthLabel = (TextView) contentView.findViewById(R.id.monthlabel);

        // Without arguments device stays null, and loadMonth, populateValues and the request 2
        // branch all dereference it.
        if(getArguments() != null)
            device = (Device) getArguments().getSerializable(SELECTED_DEVICE_KEY);

        // A single blank reading fills the chart list until the first request 2 reply replaces it.
        hourlyReadings = new ArrayList<DeviceReading>();
        hourlyReadings.add(new DeviceReading());


    }
    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    public void setSelectedReading(DeviceReading _selectedReading) {
        this.selectedReading = _selectedReading;
    }

    @Override
    public void onResult(Object _result, int _requestCode )
    {
        if(_result != null)
        {
            final HawesResponseHandler result = (HawesResponseHandler) _result;

            // An error reply only shows a message; it never calls onSignInDone or showChart, so
            // any visible loading state is left in place.
            if (result.hasError())
            {
                if ((MainActivity) getActivity() != null)
                    ((MainActivity) getActivity()).showErrorMessage(result.getErrorMessage());
            }
            else
            {
            switch (_requestCode)
            {
                case 1:
                    // Order matters here: populateValues picks the first month and starts request
                    // 2, and onSignInDone then swaps the loading bar for the list.
                    dailyReadings = extractReadings(result,false);

                    populateValues();
                    onSignInDone();

                    break;

                case 2:

                    // dailyMode true collapses each day into one averaged bar; false keeps every
                    // reading as its own bar.
                    if(dailyMode)
                        hourlyReadings = buildDailyReadings(result,true);

                    else
                        hourlyReadings = extractReadings(result,true);

                    this.setSelectedReading(selectedReading);


                    DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
                    // Months are 1-based and getMonths is 0-based, so month 3 reads index 2, which
                    // is "March" in the English locale used here.
                    monthLabel.setText(device.name + " for " + symbols.getMonths()[selectedReading.month-1] + " " + selectedReading.year);


                    populateChart();
                    showChart();

                    break;

                default:

                    break;
            }

        }
        }
    }

    @Override
    public int getPaneId() {
        return R.string.Dashboard;
    }

    // Merges readings of the same day into one averaged reading
    public ArrayList<DeviceReading> buildDailyReadings(HawesResponseHandler _result, boolean extractMaxMin)
    {
        if(_result == null)
            return null;

        ApiResponse response = _result.getResponse();

        ArrayList<DeviceReading> readings = null;

        if(response.items != null)
        {
            readings = new ArrayList<DeviceReading>();

            if(response.items.isEmpty())
                return readings;

            // Groups only consecutive runs of equal year, month and day, so the items must be
            // ordered by date; a day that appears again later starts a second group. The first
            // reading object of each run is kept, and its value is overwritten in place with the
            // run's average. For example, days 1, 1, 2 with values 2, 4, 7 give day 1 the value 3
            // and day 2 the value 7.
            int currentYear = ((DeviceReading)response.items.get(0)).year;
            int currentMonth = ((DeviceReading)response.items.get(0)).month;
            int currentDay = ((DeviceReading)response.items.get(0)).day;

            DeviceReading currentReading = ((DeviceReading)response.items.get(0));

            double accumulator = 0;
            int interations = 0;

            for(ValueParser parser : response.items)
            {
                DeviceReading reading = (DeviceReading)parser;

                if((currentYear == reading.year) && (currentMonth == reading.month) && (currentDay == reading.day))
                {
                    interations++;
                    accumulator += reading.value;
                }
                else
                {
                    // A run of one reading keeps its own value, because the accumulator then
                    // equals that value.
                    if(interations > 1)
                        currentReading.value = accumulator / (interations * 1.0f);

                    readings.add(currentReading);

                    currentDay = reading.day;
                    currentMonth = reading.month;
                    currentYear = reading.year;

                    accumulator = reading.value;
                    currentReading = reading;
                    interations = 1;

                }
            }

            if(interations >= 1)
            {
                // The last day is closed here with the average of its readings: readings 2 and 4
                // on the last day give 6 / 2 = 3.
                currentReading.value = accumulator / (interations * 1.0f);
                readings.add(currentReading);
            }

            else
            {
                readings.add((DeviceReading)response.items.get(response.items.size()-1));
            }


            // The bounds are seeded from the data only when there are at least two days. With a
            // single day averaging 5, both start at 0 and the loop below widens them to min 0 and
            // max 5.
            if(readings.size() > 1 && extractMaxMin)
            {
                maxValue = readings.get(0).value;
                minValue = readings.get(0).value;;
            }
            else
            {
                maxValue = 0;
                minValue = 0;
            }

            for(ValueParser parser : readings)
            {
                if(extractMaxMin)
                {
                DeviceReading reading = (DeviceReading)parser;

                if(reading.value > maxValue)
                    maxValue = reading.value;

                if(reading.value < minValue)
                    minValue = reading.value;
                }
            }

        }

        return readings;
    }

    @Override
    public int getContentPaneId(){return R.id.dbdcontentPane;}

    /**
     * Clears the loading state the same way a success does, so the list is not left hidden behind
     * the progress bar after a failed request.
     */
    @Override
    public void onError(int errorCode) {
        onSignInDone();
        isLoading = false;
        if((MainActivity) getActivity() != null)
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    /**
     * Sets dailyMode to true, so the next chart shows per-day averages. A reload happens only when
     * a month has already been selected by a request 1 reply.
     */
    public void showHourly()
    {
        hourlyButton.setVisibility(View.GONE);
        dailyButton.setVisibility(View.VISIBLE);
        dailyMode = true;
        if(selectedReading != null)
            loadMonth();
    }

    public void showDaily()
    {
        dailyButton.setVisibility(View.GONE);
        hourlyButton.setVisibility(View.VISIBLE);
        dailyMode = false;
        if(selectedReading != null)
            loadMonth();
    }

    /**
     * Requests a half-open range from the first day of the selected month to the first day of the
     * next month. Month 12 rolls over to month 1 of the next year, and months below 10 are
     * zero-padded, so month 3 becomes "03". Needs both selectedReading and device to be non-null.
     */
    public void loadMonth()
    {
            showChartLoading();

            int month = selectedReading.month + 1;
            int year  = selectedReading.year;

            if(month > 12)
            {
                month = 1;
                year++;
            }

             BaseRequest request = ApiRequests.deviceValuesRequest(device.code,
                     selectedReading.year + "-" + (selectedReading.month >= 10 ? selectedReading.month : "0" + selectedReading.month) + "-01",
                     year +  "-" + (month >= 10 ? month : "0" + month) + "-01");

        // Request code 2 routes the reply to the chart branch in onResult.
        RequestTask rqTask = new RequestTask(request,this,2,true);
        isLoading = true;
        rqTask.start("");
    }

    @Override
    public void onSignInDone()
    {
        isLoading = false;

        if(listView != null)
        {
            listView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the host activity, so the result is null while the fragment is detached.
     */
    @Override
    public Context getContext()
    {
        return getActivity();
    }

    public void showChart()
    {
        isLoading = false;

        if(recyclerView != null)
        {
            recyclerView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE instead of GONE keeps the chart's space in the layout while the progress bar
     * shows.
     */
    public void showChartLoading()
    {
        isLoading = true;

        if(recyclerView != null)
        {
            recyclerView.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped when the activity is gone or finishing. Otherwise it always selects the first entry
     * and loads its month, so it expects at least one reading.
     */
    public void populateValues()
    {
        if(dailyReadings != null &&  getActivity() != null && !getActivity().isFinishing())
        {
            monthAdapter= new MonthValueAdapter(getActivity(), dailyReadings, device.unit);
            listView.setAdapter(monthAdapter);

            selectedReading = dailyReadings.get(0);

            loadMonth();

        }
    }

    /**
     * Each call builds a new HourlyAdapter with the current min and max. Bars are 40 by 180 dp
     * converted to pixels, so a density of 2.0 gives 80 by 360 px. A one-row horizontal grid lays
     * the bars out side by side.
     */
    protected void populateChart()
    {
        if(hourlyReadings != null &&  hourlyReadings.size() > 0 && getActivity() != null && !getActivity().isFinishing())
        {

             int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());
             int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getActivity().getResources().getDisplayMetrics());

            hourlyAdapter = new HourlyAdapter(getActivity(),width,height,hourlyReadings,minValue,maxValue);

            GridLayoutManager manager = new GridLayoutManager(getActivity(), 1,GridLayoutManager.HORIZONTAL,false);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(hourlyAdapter);
            recyclerView.requestLayout();
        }
    }
}
