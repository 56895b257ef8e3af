/*
 * Shows one device's readings in two stages: a list of average readings, then a horizontally
 * scrolling chart of the readings for the month of the selected list entry. onViewCreated reads
 * the Device from the arguments and starts request 1 through loadValues. onResult turns that
 * answer into dailyValues, fills the list, selects its first entry and starts request 2 through
 * loadSelectedMonth. The second answer becomes hourlyValues, kept as is or merged into one
 * averaged reading per day when dailyMode is set, and setupGrid builds the chart from it using the
 * maxValue and minValue fields the collecting methods leave behind. The loading flag, shared by
 * the show and hide methods, stops a recreated view from sending request 1 again while a request
 * is still running.
 */
package com.jalvador.hawes.fragments2;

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

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.HourlyAdapter;
import com.jalvador.hawes.adapters.MonthValueAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.DeviceReading;
import com.jalvador.hawes.utils.Helper;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class DashboardDetailFragment extends SignInFragment2 implements RequestListener
{
    //UI
    ProgressBar progressBar;
    ListView valuesList;
    MonthValueAdapter valuesAdapter;
    RelativeLayout contentPane;
    RecyclerView recyclerView;
    ImageView icon = null;
    TextView monthLabel = null;
    TextView hourlyButton = null;
    TextView dailyButton = null;
    HourlyAdapter gridAdapter;

    //Helper
    Helper helper = null;

    /**
     * Argument key under which the caller stores the serialized Device that onViewCreated reads
     * back.
     */
    public static String selectedDeviceKey = "SELETEDDEVICE";

    /**
     * Set while a request is outstanding; onViewCreated checks it so a view rebuilt during a
     * request only shows the spinner instead of sending another one.
     */
    public boolean loading = false;
    Device device;
    ArrayList<DeviceReading> dailyValues;
    ArrayList<DeviceReading> hourlyValues;

    /**
     * The list entry whose year and month define the range that loadSelectedMonth fetches;
     * setupList sets it to the first entry.
     */
    DeviceReading selectedValue;
    /**
     * Chooses how request 2's answer is processed: true merges readings per day through
     * averageDuplicates, false keeps each reading through collectValues.
     */
    public boolean dailyMode = false;
    /**
     * Chart range, written as a side effect of collectValues and averageDuplicates and passed to
     * HourlyAdapter in setupGrid, so it has to be collected before setupGrid runs.
     */
    double maxValue;
    double minValue;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_dashboarddetail;
    }

    @Override
    public int getPaneId()
    {
        return R.string.Dashboard;
    }

    @Override
    public int getContentPaneId()
    {
        return R.id.dbdcontentPane;
    }

    public void setSelectedValue(DeviceReading value)
    {
        selectedValue = value;
    }

    /**
     * Builds the chart only when there are readings and the activity is still alive; otherwise the
     * previous adapter stays in place.
     */
    protected void setupGrid()
    {
        if(hourlyValues != null && hourlyValues.size() > 0 && getActivity() != null && !getActivity().isFinishing())
        {
            // Each cell is 40 by 180 density-independent pixels converted to physical pixels, so
            // on a screen with density 2 the adapter gets 80 by 360.
            int dw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)40, getActivity().getResources().getDisplayMetrics());
            int dh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)180, getActivity().getResources().getDisplayMetrics());

            gridAdapter = new HourlyAdapter(getActivity(), dw, dh, hourlyValues, minValue, maxValue);

            // One span with horizontal orientation lays all readings out in a single row that
            // scrolls sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(gridAdapter);
            recyclerView.requestLayout();
        }
    }

    /**
     * Copies the response items, cast to DeviceReading, into a new list and returns null when the
     * handler is null or the response has no item list. With getRange the range fields are seeded
     * from the first item and widened over all items, so values 5, 2 and 9 leave min 2 and max 9;
     * without getRange both fields are reset to 0.
     */
    public ArrayList<DeviceReading> collectValues(HawesResponseHandler rep, boolean getRange)
    {
        if(rep == null) return null;

        ApiResponse apiResponse = rep.getResponse();

        ArrayList<DeviceReading> retVal = null;

        if(apiResponse.items != null)
        {
            retVal = new ArrayList<DeviceReading>();

            // Seeding from the first item rather than from 0 keeps 0 from becoming a bound when
            // every value is positive or every value is negative.
            maxValue = getRange ? ((DeviceReading)apiResponse.items.get(0)).value : 0;
            minValue = getRange ? ((DeviceReading)apiResponse.items.get(0)).value : 0;

            for(ValueParser value : apiResponse.items)
            {
                DeviceReading reading = (DeviceReading)value;
                retVal.add(reading);

                if (getRange)
                {
                    if (reading.value > maxValue)
                    {
                        maxValue = reading.value;
                    }
                    if (reading.value < minValue)
                    {
                        minValue = reading.value;
                    }
                }
            }
        }

        return retVal;
    }

    // Merges readings of the same day into one reading holding their average value
    public ArrayList<DeviceReading> averageDuplicates(HawesResponseHandler rep, boolean getRange)
    {
        // Only consecutive readings with the same year, month and day are merged, so the items
        // need to arrive in date order; a day that shows up again later starts a new entry.
        if(rep == null) return null;

        ApiResponse apiResponse = rep.getResponse();

        ArrayList<DeviceReading> retVal = null;

        if(apiResponse.items != null)
        {
            retVal = new ArrayList<DeviceReading>();

            // An empty item list yields an empty result and leaves the range fields untouched.
            if(apiResponse.items.isEmpty()) return retVal;

            int year =  ((DeviceReading)apiResponse.items.get(0)).year;
            int month = ((DeviceReading)apiResponse.items.get(0)).month;
            int day = ((DeviceReading)apiResponse.items.get(0)).day;
            // occurrence starts at 0 because the first loop pass meets the first item again and
            // counts it in the else branch.
            int occurrence = 0;
            DeviceReading currentValue = ((DeviceReading)apiResponse.items.get(0));
            double sum = 0;

            for(ValueParser val : apiResponse.items)
            {
                DeviceReading reading = (DeviceReading)val;

                // A changed day closes the finished group: its first reading takes the group
                // average (only if the group had more than one reading) and is added, and the new
                // reading starts the next group. Day-1 values 2 and 4 followed by a day-2 value 6
                // set the first reading to 6/2 = 3, and the step after the loop then yields [3,
                // 6].
                if(year != reading.year || month != reading.month || day != reading.day)
                {
                    if(occurrence > 1)
                        currentValue.value = sum / ((float)occurrence);

                    // The first reading of each group is the object kept, so its value is
                    // overwritten in place and the day's other readings are dropped.
                    retVal.add(currentValue);

                    day = reading.day;
                    month = reading.month;
                    year = reading.year;
                    currentValue = reading;
                    occurrence = 1;
                    sum = reading.value;
                }
                else
                {
                    ++occurrence;
                    sum += reading.value;
                }
            }

            // The loop always ends with occurrence of at least 1, so this branch always runs and
            // averages the last day's readings, which sum already holds.
            if(occurrence >= 1)
            {
                //average sum
                currentValue.value = sum / ((float)occurrence);
                //add to the list
                retVal.add(currentValue);
            }
            else
                retVal.add(((DeviceReading)apiResponse.items.get(apiResponse.items.size() - 1)));

            // The range is recomputed over the merged list, not over the raw readings. It is
            // seeded from the first entry only when there are at least two entries, so a single
            // entry of 5 gives max 5 and min 0.
            if(retVal.size() > 1 && getRange)
            {
                maxValue = retVal.get(0).value;
                minValue = retVal.get(0).value;
            }
            else
            {
                maxValue = 0;
                minValue = 0;
            }

            for (ValueParser value : retVal)
            {
                if (getRange)
                {
                    DeviceReading reading = (DeviceReading) value;

                    if (reading.value > maxValue)
                    {
                        maxValue = reading.value;
                    }
                    if (reading.value < minValue)
                    {
                        minValue = reading.value;
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Hides and disables the settings and add actions while this screen is shown.
     */
    @Override
    public void prepareMenu(Menu menu)
    {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    /**
     * Also serves as the end of request 1: clears loading and swaps the spinner for the list. The
     * null check covers calls made before the view exists.
     */
    @Override
    public void onSignInDone()
    {
        loading = false;

        if(valuesList != null)
        {
            valuesList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(Bundle state, View view)
    {
        progressBar = (ProgressBar)view.findViewById(R.id.loadingDBValues);
        valuesList = (ListView)view.findViewById(R.id.DBvalueslistView);
        contentPane = (RelativeLayout)view.findViewById(R.id.contentPane);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        hourlyButton = (TextView) view.findViewById(R.id.hourlyBtn);
        dailyButton = (TextView) view.findViewById(R.id.dailyBtn);
        // Only one mode button is visible at a time, and clicking it switches to the other mode;
        // in hourly mode the hourly button is shown and opens daily mode.
        dailyButton.setVisibility(View.GONE);
        hourlyButton.setVisibility(View.VISIBLE);

        hourlyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDaily();
            }
        });

        dailyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showHourly();
            }
        });

        monthLabel = (TextView)view.findViewById(R.id.monthlabel);

        // Without arguments device stays null while loadValues reads device.code, so callers have
        // to pass the Device under selectedDeviceKey.
        if(getArguments() != null)
            device = (Device)getArguments().getSerializable(selectedDeviceKey);

        if(loading)
            showLoading();
        else
            loadValues();
    }

    /**
     * Fetches the selected month again so the chart is rebuilt as per-day averages; nothing is
     * fetched before a list entry has been selected.
     */
    public void showDaily()
    {
        hourlyButton.setVisibility(View.GONE);
        dailyButton.setVisibility(View.VISIBLE);
        dailyMode = true;

        if(selectedValue != null)
            loadSelectedMonth();
    }

    public void showHourly()
    {
        dailyButton.setVisibility(View.GONE);
        hourlyButton.setVisibility(View.VISIBLE);
        dailyMode = false;

        if(selectedValue != null)
            loadSelectedMonth();
    }

    public void showLoading()
    {
        loading = true;

        if(valuesList != null)
        {
            valuesList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends the request 2 phase by clearing loading and showing the chart in place of the spinner;
     * hideChart does the reverse.
     */
    public void showChart()
    {
        loading = false;

        if(recyclerView != null)
        {
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void hideChart()
    {
        loading = true;

        if(recyclerView != null)
        {
            recyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request id 1 asks for the device averages; the id comes back in onResult and selects the
     * list branch there.
     */
    public void loadValues()
    {
        showLoading();

        BaseRequest req = ApiRequests.deviceAveragesRequest(device.code);

        RequestTask tk = new RequestTask(req, this, 1, true);
        loading = true;
        tk.start("");
    }

    /**
     * Requests readings from the first day of the selected month up to the first day of the next
     * month, with months padded to two digits. Month 9 gives "-09-01" to "-10-01", and month 12
     * rolls over to "-01-01" of the following year.
     */
    public void loadSelectedMonth()
    {
        hideChart();

        int lastMonth = selectedValue.month + 1;
        int lastYear = selectedValue.year;
        if(lastMonth > 12)
        {
            lastMonth = 1;
            ++lastYear;
        }

        String start = selectedValue.year + "-" + (selectedValue.month >= 10 ? selectedValue.month : "0" + selectedValue.month) + "-01";
        String end = lastYear + "-" + (lastMonth >= 10 ? lastMonth : "0" + lastMonth) + "-01";

        BaseRequest req1 = ApiRequests.deviceValuesRequest(device.code, start, end);
        // Id 2 sends the answer to the chart branch of onResult.
        RequestTask tk1 = new RequestTask(req1, this, 2, true);
        loading = true;
        tk1.start("");
    }

    @Override
    public void onResult(Object result, int id)
    {
        if(result == null)
            return;
        else
        {
            HawesResponseHandler rep = (HawesResponseHandler) result;

            // An error restores the view that matches the failed request, the chart for id 2 and
            // the list otherwise, then shows the server message if the fragment is still attached.
            if(rep.hasError())
            {
                if(id == 2)
                    showChart();
                else
                    onSignInDone();

                MainActivity mainActivity = (MainActivity)getActivity();

                if (mainActivity != null)
                {
                    mainActivity.showErrorMessage(rep.getErrorMessage());
                    return;
                }
                else
                    return;
            }

            switch(id)
            {
                case 1:
                    dailyValues = collectValues(rep, false);
                    setupList();
                    onSignInDone();
                    break;
                case 2:
                    // The range fields are set by this call, so it has to come before setupGrid
                    // below.
                    hourlyValues = dailyMode ? averageDuplicates(rep, true) : collectValues(rep, true);
                    setSelectedValue(selectedValue);
                    // DateFormatSymbols months are zero-based while reading months start at 1,
                    // hence the minus one; month 1 shows as January.
                    monthLabel.setText(device.name + " for " + (new DateFormatSymbols(Locale.ENGLISH).getMonths())[selectedValue.month - 1] + " " + selectedValue.year);
                    setupGrid();
                    showChart();
                    break;
                default: return;
            }
        }
    }

    /**
     * Any transport failure restores the list, whichever request failed, and shows the generic
     * connection error.
     */
    @Override
    public void onError(int id)
    {
        onSignInDone();
        loading = false;
        MainActivity mainActivity = (MainActivity)getActivity();

        if(mainActivity != null)
        {
            mainActivity.showMessage(R.string.connectionerror);
            return;
        }
    }

    /**
     * Returns the hosting activity, which is null once the fragment is detached.
     */
    @Override
    public Context getContext()
    {
        return getActivity();
    }

    /**
     * Selecting the first entry and calling loadSelectedMonth chains request 2 straight after the
     * list is filled, so the chart opens on the list's first entry.
     */
    public void setupList()
    {
        if(dailyValues != null && getActivity() != null && !getActivity().isFinishing())
        {
            valuesAdapter = new MonthValueAdapter(getActivity(), dailyValues, device.unit);
            valuesList.setAdapter(valuesAdapter);
            selectedValue = dailyValues.get(0);
            loadSelectedMonth();
        }
    }
}
