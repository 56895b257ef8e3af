/*
 * Loads the devices from the server and shows them in a list, with a spinner while the request
 * runs. onViewCreated starts the request through loadDevices unless one is already outstanding.
 * onResult turns the answer into Device objects with extractDevices and installs the adapter, and
 * onSignInDone then swaps the spinner for the list. The loading flag ties these steps together
 * across view re-creation.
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
import com.jalvador.hawes.adapters.DeviceAdapter3;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.Device;

import java.util.ArrayList;

public class DashboardFragment extends SignInFragment2 implements RequestListener
{
    ProgressBar progressBar;
    ListView deviceList;
    DeviceAdapter3 deviceAdapter;
    /**
     * True from loadDevices until onSignInDone; a rebuilt view checks it and shows the spinner
     * instead of requesting again.
     */
    public boolean loading;
    ArrayList<Device> devices;

    public DashboardFragment() {}

    @Override
    public int getPaneId()
    {
        return R.string.Dashboard;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_dashboard;
    }

    @Override
    public int getContentPaneId()
    {
        return R.id.dbcontentPane;
    }

    /**
     * Skips building the adapter when there is no data or the activity is gone or finishing, which
     * leaves the list as it was.
     */
    public void setupAdapter()
    {
        if(devices != null && getActivity() != null && !getActivity().isFinishing())
        {
            deviceAdapter = new DeviceAdapter3(getActivity(), devices);
            deviceList.setAdapter(deviceAdapter);
        }
    }

    @Override
    public void onViewCreated(Bundle state, View view)
    {
        progressBar = (ProgressBar)view.findViewById(R.id.loadingDashBoard);
        deviceList = (ListView)view.findViewById(R.id.dblistView);

        if(loading)
            showLoading();
        else
            loadDevices();
    }

    public void showLoading()
    {
        loading = true;

        if(deviceList != null)
        {
            deviceList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepareMenu(Menu menu)
    {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    /**
     * The null check lets this run before the view is created, in which case only the flag
     * changes.
     */
    @Override
    public void onSignInDone()
    {
        loading = false;

        if(deviceList != null)
        {
            deviceList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(Object result, int id)
    {
        if(result == null)
            return;
        else
        {
            HawesResponseHandler rep = (HawesResponseHandler) result;

            // A server error is shown through MainActivity when attached and then falls through to
            // onSignInDone; with no activity the method returns early and the spinner stays.
            if(rep.hasError())
            {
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
                        devices = extractDevices(rep);
                        setupAdapter();
                        break;
                    // Unknown ids return before onSignInDone, so the list is not revealed for
                    // them.
                    default: return;
                }
            }

            onSignInDone();
        }
    }

    /**
     * A transport failure ends loading the same way a response does and shows the generic
     * connection error.
     */
    @Override
    public void onError(int id)
    {
        onSignInDone();
        loading = false;
        MainActivity mainActivity = (MainActivity)getActivity();

        if(mainActivity != null)
            mainActivity.showMessage(R.string.connectionerror);
    }

    @Override
    public Context getContext()
    {
        return getActivity();
    }

    /**
     * Id 1 is the only id that onResult handles.
     */
    public void loadDevices()
    {
        showLoading();

        BaseRequest req = ApiRequests.indicatorDevicesRequest();

        RequestTask tk = new RequestTask(req, this, 1, true);
        loading = true;
        tk.start("");
    }

    /**
     * Casts each response item to Device. Returns null when the handler is null or the response
     * has no item list, and setupAdapter then does nothing.
     */
    public ArrayList<Device> extractDevices(HawesResponseHandler rep)
    {
        if(rep == null) return null;

        ApiResponse apiResponse = rep.getResponse();

        ArrayList<Device> retVal = null;

        if(apiResponse.items != null)
        {
            retVal = new ArrayList<Device>();

            for (ValueParser value : apiResponse.items)
            {
                Device device = (Device) value;
                retVal.add(device);
            }
        }

        return retVal;
    }
}
