/*
 * Shows one device's recent readings as a list titled with the device's name. The Device comes
 * from the arguments under deviceKey, and onViewCreated sets the title. Unless a request is
 * already outstanding, onViewCreated also calls loadHistory, which asks for the device's readings
 * from one month ago until now. onResult turns the answer into DeviceReading objects through
 * extractHistory and hands them, with the device, to the adapter, and onSignInDone then replaces
 * the spinner with the list.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.DiscreteHistoryAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.DeviceReading;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DashboardHistoryFragment extends SignInFragment2 implements RequestListener
{
    //UI
    ProgressBar progressBar;
    ListView historyList;
    DiscreteHistoryAdapter historyAdapter;

    /**
     * Argument key for the serialized Device; its text matches the detail screen's key.
     */
    public static String deviceKey = "SELETEDDEVICE";

    /**
     * Set while the history request is outstanding, so a recreated view only shows the spinner.
     */
    public boolean loading = false;
    Device device;
    ArrayList<DeviceReading> history;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_dashboarddiscretehistory;
    }

    @Override
    public int getPaneId()
    {
        // The pane title resource is an empty string; the visible title is the device name set in
        // onViewCreated and prepareMenu.
        return R.string.emptystring;
    }

    @Override
    public int getContentPaneId()
    {
        return R.id.dbhcontentPane;
    }

    @Override
    public void prepareMenu(Menu menu)
    {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);

        // Setting the title here as well puts the device name back each time the menu is prepared
        // for this screen.
        if(getActivity() != null && device != null)
            getActivity().setTitle(device.name);
    }

    @Override
    public void onSignInDone()
    {
        loading = false;

        if(historyList != null)
        {
            historyList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(Bundle state, View view)
    {
        progressBar = (ProgressBar)view.findViewById(R.id.loadingDashBoardHistory);
        historyList = (ListView)view.findViewById(R.id.dbhlistView);

        // The device has to be passed in, since loadHistory reads device.code.
        if(getArguments() != null)
            device = (Device)getArguments().getSerializable(deviceKey);

        if(getActivity() != null && device != null)
            getActivity().setTitle(device.name);

        if(loading)
            showLoading();
        else
            loadHistory();
    }

    public void showLoading()
    {
        loading = true;

        if(historyList != null)
        {
            historyList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void loadHistory()
    {
        showLoading();

        // Both ends of the range are sent to the minute in local time, for example "…T14:05",
        // formatted with the English locale whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);

        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        // Calendar.add steps back one calendar month and clamps the day when the earlier month is
        // shorter, so the window is a calendar month rather than a fixed number of days.
        cal.add(Calendar.MONTH, -1);
        Date aMonthAgo = cal.getTime();

        String startDate = format.format(aMonthAgo);
        String endDate = format.format(now);

        BaseRequest req = ApiRequests.discreteDeviceValuesRequest(device.code, startDate, endDate);

        RequestTask tk = new RequestTask(req, this, 1, true);
        loading = true;
        tk.start("");
    }

    @Override
    public void onResult(Object result, int id)
    {
        if(result == null)
            return;
        else
        {
            HawesResponseHandler rep = (HawesResponseHandler) result;

            if(rep.hasError())
            {
                // A server error is shown through MainActivity when attached and then falls
                // through to onSignInDone; with no activity the method returns early and the
                // spinner stays.
                MainActivity mainActivity = (MainActivity)getActivity();

                if (mainActivity != null)
                {
                    mainActivity.showErrorMessage(rep.getErrorMessage());
                }
                else
                    return;
            }
            else
            {
                switch(id)
                {
                    case 1:
                        history = extractHistory(rep);
                        setupAdapter();
                        break;
                    // Unknown ids return before onSignInDone and keep the spinner showing.
                    default: return;
                }
            }

            onSignInDone();
        }
    }

    @Override
    public void onError(int id)
    {
        // A transport failure reveals the list and shows the generic connection error.
        onSignInDone();
        loading = false;
        MainActivity mainActivity = (MainActivity)getActivity();

        if(mainActivity != null)
        {
            mainActivity.showMessage(R.string.connectionerror);
            return;
        }
    }

    @Override
    public Context getContext()
    {
        return getActivity();
    }

    /**
     * The adapter gets the device along with the readings. Building is skipped when there is no
     * data or the activity is gone or finishing.
     */
    public void setupAdapter()
    {
        if(history != null && getActivity() != null && !getActivity().isFinishing())
        {
            historyAdapter = new DiscreteHistoryAdapter(getActivity(), history, device);
            historyList.setAdapter(historyAdapter);
        }
    }

    /**
     * Casts each item to DeviceReading and returns null when the handler is null or the response
     * has no item list.
     */
    public ArrayList<DeviceReading> extractHistory(HawesResponseHandler rep)
    {
        if(rep == null) return null;

        ApiResponse apiResponse = rep.getResponse();

        ArrayList<DeviceReading> retVal = null;

        if(apiResponse.items != null)
        {
            retVal = new ArrayList<DeviceReading>();

            for (ValueParser value : apiResponse.items)
            {
                DeviceReading reading = (DeviceReading) value;
                retVal.add(reading);
            }
        }

        return retVal;
    }
}
