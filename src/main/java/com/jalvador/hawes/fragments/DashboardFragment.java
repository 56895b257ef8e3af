/*
 * Shows a status list of three Device objects built in code, through DeviceStatusAdapter. No
 * request is made: onViewCreated fills the list and binds it immediately, and both menu actions
 * are hidden.
 */
package com.jalvador.hawes.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.DeviceStatusAdapter;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.fragments2.SignInFragment2;

import java.util.ArrayList;

public class DashboardFragment extends SignInFragment2 {

    DeviceStatusAdapter adapter;
    ArrayList<Device> devices;
    ProgressBar loadingBar;
    ListView listView;


    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_dashboard;
    }

    @Override
    public void onViewCreated(Bundle data, View contentView)
    {


        loadingBar = (ProgressBar) contentView.findViewById(R.id.loadingDashBoard);
        listView = (ListView) contentView.findViewById(R.id.dblistView);

        devices = new ArrayList<>();
        // Each call to onViewCreated rebuilds this list from scratch, so the screen always shows
        // these three entries in this order.
        devices.add(new Device(22,1,4,4,0,"Ampers","KEAMPERES","35.5",0,"A","",0,1,"KNX",4,"VALUE",4,"Indicator",1,0));
        devices.add(new Device(23,1,4,4,0,"Hot Water Temp","KTPHWT","27",0,"°C","",0,1,"KNX",4,"VALUE",4,"Indicator",1,0));
        devices.add(new Device(77,4,1,24,0,"Flood Sensor","ZWFS_R1_A","CLOSED",8,"","",2,4,"Z-Wave",1,"ON/OFF",24,"Flood Sensor",1,0));

        populateList();
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }


    @Override
    public int getPaneId() {
        return R.string.Dashboard;
    }

    @Override
    public int getContentPaneId(){return R.id.dbcontentPane;}

    /**
     * Binds only while the activity is alive and not finishing; otherwise the list is left without
     * an adapter.
     */
    public void populateList()
    {
        if(devices != null && getActivity() != null && !getActivity().isFinishing())
        {
            adapter = new DeviceStatusAdapter(getActivity(), devices);
            listView.setAdapter(adapter);
        }
    }
}
