/*
 * Builds a form for adding a media engine: a name, an engine type picked from a dialog, and,
 * depending on the type, an IP address, port, extra info, an amplifier device or an IR device. On
 * view creation it starts three RequestTasks, with codes 2, 3 and 4, for engine types, amplifier
 * devices and supported IR devices. onResult stores each parsed list, and the three picker dialogs
 * show those lists through the inner adapters. Picking a type shows or hides the form rows. save
 * sends the request from buildSaveRequest with code 1, and on success onResult goes back and shows
 * a saved message. The loading flag, the picked items and the single dialog field are shared
 * across these callbacks.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.MediaDeviceType;
import com.jalvador.hawes.data.objects.IrDevice;
import com.jalvador.hawes.data.objects.ApiResponse;

import java.util.ArrayList;

public class NewEngineFragment extends SignInFragment2 implements RequestListener {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_newengine;
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    EditText nameField;
    EditText typeField;
    EditText ipAddressField;
    EditText portField;
    EditText extraInfoField;
    EditText ampDeviceField;
    EditText irDeviceField;

    /**
     * Form rows and their separator rows. All start GONE and are shown or hidden in groups by
     * engineTypeClickListener according to the picked type id.
     */
    LinearLayout ipLayout, sep1Layout, portLayout, sep2Layout, extraInfoLayout, sep4Layout, deviceLayout, sep5Layout, irDeviceLayout, sep6Layout;

    LinearLayout contentPaneExtraLayout;

    /**
     * Filled by onResult from the code 2, 3 and 4 responses and read by the picker dialogs. They
     * are empty lists until each response arrives.
     */
    ArrayList<MediaDeviceType> engineTypes;
    ArrayList<Device> ampDevices;
    ArrayList<IrDevice> irDevices;

    /**
     * Current picks from the dialogs, set by the row click listeners and read by buildSaveRequest.
     * Only selectedAmpDevice is reset in onViewCreated.
     */
    MediaDeviceType selectedEngineType;
    Device selectedAmpDevice;
    IrDevice selectedIrDevice;

    ProgressBar loadingProgress;

    /**
     * True from the first showLoading until onSignInDone runs. onViewCreated checks it so a
     * recreated view does not start the three requests again.
     */
    public boolean loading;

    /**
     * Returns an empty list for a null handler or a response without items. Otherwise it casts
     * each item to Device, so an item of another type throws ClassCastException. getResponse must
     * not return null here.
     */
    public ArrayList<Device> parseAmpDevices(HawesResponseHandler apiResult){
        if (apiResult==null){
            return new ArrayList<>();
        }

        ApiResponse resultList = apiResult.getResponse();

        if (resultList.items !=null){
            ArrayList<Device> results = new ArrayList<Device>();
            for (ValueParser baseObjectParser : resultList.items){
                results.add((Device) baseObjectParser);
            }
            return results;
        }
        return new ArrayList<>();
    }

    /**
     * Same pattern as parseAmpDevices, casting each item to IrDevice.
     */
    public ArrayList<IrDevice> parseIrDevices(HawesResponseHandler apiResult){
        if (apiResult==null){
            return new ArrayList<>();
        }

        ApiResponse resultList = apiResult.getResponse();

        if (resultList.items !=null){
            ArrayList<IrDevice> results = new ArrayList<IrDevice>();
            for (ValueParser baseObjectParser : resultList.items){
                results.add((IrDevice) baseObjectParser);
            }
            return results;
        }
        return new ArrayList<>();
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        contentPaneExtraLayout = (LinearLayout) v.findViewById(R.id.contentPaneExtra);
        nameField = (EditText) v.findViewById(R.id.edtName);
        typeField = (EditText) v.findViewById(R.id.edtType);
        portField = (EditText) v.findViewById(R.id.edtPort);
        ipAddressField = (EditText) v.findViewById(R.id.edtIPaddress);
        ampDeviceField = (EditText) v.findViewById(R.id.edtAmpDevice);
        irDeviceField = (EditText) v.findViewById(R.id.edtIRDevice);
        extraInfoField = (EditText) v.findViewById(R.id.edtExtraInfo);

        // Clears any amplifier pick from an earlier view, so buildSaveRequest needs a fresh choice
        // for type 3.
        selectedAmpDevice = null;

        portLayout = (LinearLayout) v.findViewById(R.id.port_ll);
        sep2Layout = (LinearLayout) v.findViewById(R.id.ll_sep2);
        ipLayout = (LinearLayout) v.findViewById(R.id.ip_ll);
        sep1Layout = (LinearLayout) v.findViewById(R.id.ll_sep1);
        extraInfoLayout = (LinearLayout) v.findViewById(R.id.extrainfo_ll);
        sep4Layout = (LinearLayout) v.findViewById(R.id.ll_sep4);
        deviceLayout = (LinearLayout) v.findViewById(R.id.device_ll);
        sep5Layout = (LinearLayout) v.findViewById(R.id.ll_sep5);
        irDeviceLayout = (LinearLayout) v.findViewById(R.id.irdevice_ll);
        sep6Layout = (LinearLayout) v.findViewById(R.id.ll_sep6);

        //Default visibility state
        portLayout.setVisibility(View.GONE);sep2Layout.setVisibility(View.GONE);ipLayout.setVisibility(View.GONE);sep1Layout.setVisibility(View.GONE);
        extraInfoLayout.setVisibility(View.GONE);sep4Layout.setVisibility(View.GONE);deviceLayout.setVisibility(View.GONE);sep5Layout.setVisibility(View.GONE);
        irDeviceLayout.setVisibility(View.GONE);sep6Layout.setVisibility(View.GONE);

        // Spinner swapped with contentPaneExtra by showLoading and onSignInDone.
        loadingProgress = (ProgressBar) v.findViewById(R.id.loadingNewEngine);

        // Empty lists until the responses arrive. This keeps the adapters' getCount from failing
        // if a picker opens early.
        engineTypes = new ArrayList<MediaDeviceType>();
        ampDevices = new ArrayList<Device>();
        irDevices = new ArrayList<IrDevice>();

        // Below API level 14 the field cannot take focus, so only a click opens the dialog.
        // TYPE_NULL keeps the field from taking typed text on every level.
        if (android.os.Build.VERSION.SDK_INT <14){
            typeField.setFocusableInTouchMode(false);
            typeField.setFocusable(false);
        }
        typeField.setInputType(InputType.TYPE_NULL);
        typeField.setClickable(true);
        typeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEngineTypeDialog();
            }
        });
        // Where the field can take focus, a tap may only give it focus without a click. Opening
        // the dialog on gaining focus covers that tap too.
        typeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showEngineTypeDialog();
            }
        });

        // Same picker setup as the type field, opening the amplifier dialog.
        if (android.os.Build.VERSION.SDK_INT <14){
            ampDeviceField.setFocusableInTouchMode(false);
            ampDeviceField.setFocusable(false);
        }
        ampDeviceField.setInputType(InputType.TYPE_NULL);
        ampDeviceField.setClickable(true);
        ampDeviceField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAmpDeviceDialog();
            }
        });
        ampDeviceField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showAmpDeviceDialog();
            }
        });

        // Same picker setup, opening the IR device dialog.
        if (android.os.Build.VERSION.SDK_INT <14){
            irDeviceField.setFocusableInTouchMode(false);
            irDeviceField.setFocusable(false);
        }
        irDeviceField.setInputType(InputType.TYPE_NULL);
        irDeviceField.setClickable(true);
        irDeviceField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIrDeviceDialog();
            }
        });
        irDeviceField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showIrDeviceDialog();
            }
        });

        // Each load method calls showLoading. The first of the three responses that reaches
        // onSignInDone hides the spinner, even while the others are still pending.
        if (loading){
            showLoading();
        }else {
            loadEngineTypes();
            loadAmpDevices();
            loadIrDevices();
        }
    }

    /**
     * Most recently shown picker dialog, shared by all three pickers. The row click listeners
     * cancel it once an item is picked.
     */
    private AlertDialog dialog = null;

    public void showLoading(){
        loading = true;
        // Before onViewCreated the layout is null, so only the flag is set.
        if(contentPaneExtraLayout!=null) {
            contentPaneExtraLayout.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
    }

    /**
     * Request code 2 routes the response in onResult to parseEngineTypes.
     */
    public void loadEngineTypes(){
        BaseRequest request = ApiRequests.mediaEngineTypesRequest();
        showLoading();
        RequestTask task = new RequestTask(request, this, 2, true);
        loading = true;
        task.start("");
    }

    /**
     * Request code 3 takes its own branch in onResult and is parsed by parseAmpDevices.
     */
    public void loadAmpDevices(){
        BaseRequest request = ApiRequests.amplifierDevicesRequest();
        showLoading();
        RequestTask task = new RequestTask(request, this, 3, true);
        loading = true;
        task.start("");
    }

    /**
     * Request code 4 routes the response in onResult to parseIrDevices.
     */
    public void loadIrDevices(){
        BaseRequest request = ApiRequests.supportedIrDevicesRequest();
        showLoading();
        RequestTask task = new RequestTask(request, this, 4, true);
        loading = true;
        task.start("");
    }

    @Override
    public void onSignInDone(){
        loading = false;
        if (contentPaneExtraLayout!=null) {
            contentPaneExtraLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    //      **************** data response handling

    @Override
    public Context getContext() {
        // Supplies the listener context. It is null once the fragment is detached from its
        // activity.
        return this.getActivity();
    }

    @Override
    public void onError(int requestCode) {
        onSignInDone();
        loading=false;
        if (((MainActivity) getActivity()) != null)
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    @Override
    public void onResult(Object result, int requestCode) {
        // A null result returns before onSignInDone, so the spinner stays up for that request.
        if (result == null) return;

        // The amplifier response has its own branch. Both success and error end in onSignInDone,
        // except on error with no activity, where it returns first.
        if (requestCode==3){
            HawesResponseHandler response = (HawesResponseHandler) result;

            if (!response.hasError()) {
                if (requestCode == 3)
                    ampDevices = parseAmpDevices(response);
            } else {
                if (((MainActivity) getActivity()) == null) { return; }
                ((MainActivity) getActivity()).showErrorMessage(response.getErrorMessage());
            }
            onSignInDone();
            return;
        }

        HawesResponseHandler apiResult = (HawesResponseHandler)result;

        if (!apiResult.hasError()){
            // Code 1 is the save response: it hides the spinner, goes back through
            // BackBut_Clicked, then shows the saved message.
            if (requestCode==1) {
                onSignInDone();
                if (((MainActivity) getActivity()) != null) {
                    ((MainActivity) getActivity()).BackBut_Clicked(null);
                    ((MainActivity) getActivity()).showMessage(R.string.saved);
                }
                return;
            }
            if (requestCode==2){
                engineTypes = parseEngineTypes(apiResult);
            }else if (requestCode==4){
                irDevices = parseIrDevices(apiResult);
            }else {
                // Unknown request codes return without calling onSignInDone.
                return;
            }
            onSignInDone();
        }else{
            // On error with no activity attached, it returns before onSignInDone.
            if (((MainActivity) getActivity()) == null) { return; }
            ((MainActivity) getActivity()).showErrorMessage(apiResult.getErrorMessage());
            onSignInDone();
        }
    }

    //      **************** data response handling

    //      **************** engine types

    private View.OnClickListener engineTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the MediaDeviceType set on the row in EngineTypeAdapter.getView.
            MediaDeviceType engineType = (MediaDeviceType) v.getTag();
            selectedEngineType = engineType;

            typeField.setText(engineType.typeName);

            // Types 1 and 2 show IP, port and extra info. Type 3 swaps extra info for the
            // amplifier picker, and type 4 for the IR picker, as their ids go in its place. Any
            // other type id leaves the rows as they were. buildSaveRequest checks the same fields
            // per type.
            if (selectedEngineType.typeId == 1 || selectedEngineType.typeId == 2){
                portLayout.setVisibility(View.VISIBLE);sep2Layout.setVisibility(View.VISIBLE);ipLayout.setVisibility(View.VISIBLE);sep1Layout.setVisibility(View.VISIBLE);
                extraInfoLayout.setVisibility(View.VISIBLE);sep4Layout.setVisibility(View.VISIBLE);deviceLayout.setVisibility(View.GONE);sep5Layout.setVisibility(View.GONE);
                irDeviceLayout.setVisibility(View.GONE);sep6Layout.setVisibility(View.GONE);
            }else if (selectedEngineType.typeId == 3) {
                portLayout.setVisibility(View.VISIBLE);sep2Layout.setVisibility(View.VISIBLE);ipLayout.setVisibility(View.VISIBLE);sep1Layout.setVisibility(View.VISIBLE);
                extraInfoLayout.setVisibility(View.GONE);sep4Layout.setVisibility(View.GONE);deviceLayout.setVisibility(View.VISIBLE);sep5Layout.setVisibility(View.VISIBLE);
                irDeviceLayout.setVisibility(View.GONE);sep6Layout.setVisibility(View.GONE);
            }else if (selectedEngineType.typeId == 4) {
                portLayout.setVisibility(View.VISIBLE);sep2Layout.setVisibility(View.VISIBLE);ipLayout.setVisibility(View.VISIBLE);sep1Layout.setVisibility(View.VISIBLE);
                extraInfoLayout.setVisibility(View.GONE);sep4Layout.setVisibility(View.GONE);deviceLayout.setVisibility(View.GONE);sep5Layout.setVisibility(View.GONE);
                irDeviceLayout.setVisibility(View.VISIBLE);sep6Layout.setVisibility(View.VISIBLE);
            }

            // Closes the picker after a choice; dialog is null only if no picker was ever shown.
            if (dialog != null)
                dialog.cancel();
        }
    };

    private View.OnClickListener ampDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag comes from AmpDeviceAdapter.getView. The pick is sent as the extra value for
            // type 3 in buildSaveRequest.
            Device engineType = (Device) v.getTag();
            selectedAmpDevice = engineType;
            ampDeviceField.setText(engineType.name);

            if (dialog!=null)
                dialog.cancel();
        }
    };

    private View.OnClickListener irDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag comes from IrDeviceAdapter.getView. The pick is sent as the extra value for
            // type 4 in buildSaveRequest.
            IrDevice irDevice = (IrDevice) v.getTag();
            selectedIrDevice = irDevice;
            irDeviceField.setText(irDevice.irdName);

            if (dialog!=null)
                dialog.cancel();
        }
    };

    /**
     * Does nothing while the IR list is null or empty, for example before the code 4 response
     * arrives. Otherwise it opens dialog_list with an IrDeviceAdapter and stores the dialog so
     * that irDeviceClickListener can cancel it.
     */
    public void showIrDeviceDialog(){
        if (irDevices !=null){
            if (irDevices.isEmpty()) return;
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setTitle("");
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View dv = inflater.inflate(R.layout.dialog_list,null); //custom dialog layout

            AlertDialog.Builder view = adb.setView(dv).setCancelable(true);

            ListView lstItems = (ListView)dv.findViewById(R.id.lstItems);

            IrDeviceAdapter adapter = new IrDeviceAdapter(getActivity(), 0, irDevices);

            lstItems.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            dialog = view.show();
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Same as showIrDeviceDialog, but over ampDevices, with rows wired to ampDeviceClickListener.
     */
    public void showAmpDeviceDialog(){
        if (ampDevices !=null){
            if (ampDevices.isEmpty()) return;
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setTitle("");
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View dv = inflater.inflate(R.layout.dialog_list,null); //custom dialog layout

            AlertDialog.Builder view = adb.setView(dv).setCancelable(true);

            ListView lstItems = (ListView)dv.findViewById(R.id.lstItems);

            AmpDeviceAdapter adapter = new AmpDeviceAdapter(getActivity(), 0, ampDevices);

            lstItems.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            dialog = view.show();
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Unlike the device pickers, this has no empty check, so before the code 2 response arrives it
     * opens a dialog with no rows.
     */
    public void showEngineTypeDialog(){

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle("");
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dv = inflater.inflate(R.layout.dialog_list,null); //custom dialog layout

        AlertDialog.Builder view = adb.setView(dv).setCancelable(true);

        ListView lstItems = (ListView)dv.findViewById(R.id.lstItems);

        EngineTypeAdapter adapter = new EngineTypeAdapter(getActivity(), 0, engineTypes);

        lstItems.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        dialog = view.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Same pattern as the other parsers: an empty list for a null handler or missing items,
     * otherwise each item cast to MediaDeviceType.
     */
    public ArrayList<MediaDeviceType> parseEngineTypes(HawesResponseHandler apiResult){
        if (apiResult==null){ return new ArrayList<MediaDeviceType>(); }

        ApiResponse resultList = apiResult.getResponse();

        if (resultList.items !=null){
            ArrayList<MediaDeviceType> results = new ArrayList<MediaDeviceType>();
            for (ValueParser baseObjectParser : resultList.items){
                results.add((MediaDeviceType) baseObjectParser);
            }
            return results;
        }
        return new ArrayList<MediaDeviceType>();
    }
    //      **************** engine types

    //      **************** engine types adapter

    public class EngineTypeAdapter extends ArrayAdapter {

        /**
         * The list is not passed to the ArrayAdapter superclass, so getCount, getItem and getView
         * read this field instead. It holds the list object given at construction, so a later
         * reassignment of the fragment's engineTypes does not change an open dialog.
         */
        private LayoutInflater inflater = null;
        private ArrayList<MediaDeviceType> engineTypes = null;

        public MediaDeviceType getEngineType(int position) {
            return engineTypes.get(position);
        }

        public EngineTypeAdapter(Context context, int textviewResourceId, ArrayList<MediaDeviceType> types) {
            // The resource id passed in is 0. getView is overridden and inflates view_simple
            // itself, so the id is not used to build rows here.
            super(context, textviewResourceId);
            this.engineTypes =types;
            this.inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount(){
            return this.engineTypes.size();
        }

        @Override
        public Object getItem(int position){
            return getEngineType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaDeviceType item = getEngineType(position);

            View vi = convertView;
            // Rows are reused when a convertView is given. The tag and listener are set on every
            // call, so a reused row always points at its current item.
            if(convertView==null) {
                vi = inflater.inflate(R.layout.view_simple, null, true);
            }
            vi.setClickable(true);
            vi.setTag(item);
            vi.setOnClickListener(engineTypeClickListener);

            TextView text = (TextView) vi.findViewById(R.id.txtName);

            text.setText(item.typeName);

            return vi;
        }
    }

    //      **************** engine types adapter

    //      **************** amp devices adapter

    public class AmpDeviceAdapter extends ArrayAdapter {

        /**
         * Same structure as EngineTypeAdapter, over amplifier devices, wiring rows to
         * ampDeviceClickListener.
         */
        private LayoutInflater inflater = null;
        private ArrayList<Device> devices = null;

        public Device getAmpDevice(int position) {
            return devices.get(position);
        }

        public AmpDeviceAdapter(Context context, int textviewResourceId, ArrayList<Device> types) {
            super(context, textviewResourceId);
            this.devices =types;
            this.inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount(){
            return this.devices.size();
        }

        @Override
        public Object getItem(int position){
            return getAmpDevice(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Device item = getAmpDevice(position);

            View vi = convertView;
            if(convertView==null) {
                vi = inflater.inflate(R.layout.view_simple, null, true);
            }
            vi.setClickable(true);
            vi.setTag(item);
            vi.setOnClickListener(ampDeviceClickListener);

            TextView text = (TextView) vi.findViewById(R.id.txtName);

            text.setText(item.name);

            return vi;
        }
    }

    //      **************** amp devices adapter

    //      **************** ir devices adapter

    public class IrDeviceAdapter extends ArrayAdapter {

        /**
         * Same structure as EngineTypeAdapter, over IR devices, wiring rows to
         * irDeviceClickListener.
         */
        private LayoutInflater inflater = null;
        private ArrayList<IrDevice> irDevices = null;

        public IrDevice getIrDevice(int position) {
            return irDevices.get(position);
        }

        public IrDeviceAdapter(Context context, int textviewResourceId, ArrayList<IrDevice> types) {
            super(context, textviewResourceId);
            this.irDevices =types;
            this.inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount(){
            return this.irDevices.size();
        }

        @Override
        public Object getItem(int position){
            return getIrDevice(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IrDevice item = getIrDevice(position);

            View vi = convertView;
            if(convertView==null) {
                vi = inflater.inflate(R.layout.view_simple, null, true);
            }
            vi.setClickable(true);
            vi.setTag(item);
            vi.setOnClickListener(irDeviceClickListener);

            TextView text = (TextView) vi.findViewById(R.id.txtName);

            text.setText(item.irdName);

            return vi;
        }
    }

    //      **************** ir devices adapter

    public void save(){
        // buildSaveRequest returns null for any missing or invalid input; in that case the
        // missing-data message is shown and nothing is sent. Otherwise the request goes out with
        // code 1, which onResult handles by going back on success.
        BaseRequest req = buildSaveRequest();

        if (req == null){
            if (((MainActivity) getActivity()) != null) {
                ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
            }
            return;
        }

        // Hides the keyboard before the spinner covers the form. The cast assumes the host
        // activity is MainActivity.
        if (getActivity() != null)
            ((MainActivity) getActivity()).hideKeyboard();

        showLoading();

        RequestTask task = new RequestTask(req,this, 1, true);
        loading = true;
        task.start("");
    }

    public BaseRequest buildSaveRequest(){
        // Fields are trimmed first, so a name or address made only of spaces counts as empty.
        String name = nameField.getText().toString().trim();
        String ip = ipAddressField.getText().toString().trim();

        String port = portField.getText().toString().trim();
        // An empty port is sent as "0". Any other port text is sent as typed.
        if (port.isEmpty())
            port = "0";
        // Extra info is read for every type but sent only for types 1 and 2.
        String extrainfo = extraInfoField.getText().toString().trim();

        // With no type picked there is no way to know which fields apply, so no request is built.
        if (selectedEngineType == null) {
            return null;
        }

        // After trim the name cannot be null, so the length check is the test that applies.
        if (name == null || name.length()<=0)
            return null;

        // Types 1 and 2 need an address matching Patterns.IP_ADDRESS and send the extra info text.
        // A dotted four-part numeric address passes, while a host name fails.
        if (selectedEngineType.typeId == 1){
            if (ip == null || !Patterns.IP_ADDRESS.matcher(ip).matches() || ip.length()<=0)
                return null;
            else{
                return ApiRequests.addMediaEngineRequest(name, ip, port + "", selectedEngineType.typeId + "", extrainfo);
            }

        }else if (selectedEngineType.typeId == 2){
            if (ip == null || !Patterns.IP_ADDRESS.matcher(ip).matches() || ip.length()<=0)
                return null;
            else{
                return ApiRequests.addMediaEngineRequest(name, ip, port + "", selectedEngineType.typeId + "", extrainfo);
            }

        }else if (selectedEngineType.typeId == 3){
            if (ip == null || !Patterns.IP_ADDRESS.matcher(ip).matches() || ip.length()<=0)
                return null;
            if (selectedAmpDevice == null)
                return null;

            // Type 3 sends the picked amplifier's deviceId, as a string, in the slot types 1 and 2
            // use for extra info. For example, deviceId 7 is sent as "7".
            return ApiRequests.addMediaEngineRequest(name, ip, port + "", selectedEngineType.typeId + "", selectedAmpDevice.deviceId + "");
        }else if (selectedEngineType.typeId == 4){
            if (ip == null || !Patterns.IP_ADDRESS.matcher(ip).matches() || ip.length()<=0)
                return null;
            if (selectedIrDevice == null)
                return null;

            // Type 4 puts the picked IR device's irdId in the same slot, with the same address
            // check.
            return ApiRequests.addMediaEngineRequest(name, ip, port + "", selectedEngineType.typeId + "", selectedIrDevice.irdId + "");
        }
        // Any other type id builds no request, so save reports missing data even though a type was
        // picked.
        return null;
    }

}
