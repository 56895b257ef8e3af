/*
 * Builds a device editor screen that either creates a new device or edits one passed in the
 * fragment arguments. Protocol, category, category type and parent device are picked from list
 * dialogs rather than typed. Each dialog's adapter tags its rows with their item, and a shared
 * click listener stores the choice, fills the field and cancels the dialog held in the dialog
 * field. Reference lists arrive through the load methods. onSignInDone reveals the form once
 * protocols, categories and category types are all present, and buildRequest turns the form into a
 * create or update request.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvador.net.ValueParser;
import com.jalvador.net.BaseRequest;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.DeviceRef;

import java.util.ArrayList;

/**
 * Edit mode is marked by editedDevice being non-null; prepareMenu, buildRequest, the parent picker
 * listener and the children button all branch on it.
 */
public class NewDeviceFragment extends SignInFragment2 {
    /**
     * Argument key for a serialized Device that opens the screen in edit mode; onViewCreated reads
     * it back with getSerializable.
     */
    public static String DEVICE_INFO_KEY = "DEVICINFOUPDATEOBJECT";

    EditText deviceNameEdit;
    EditText deviceCodeEdit;
    EditText protocolEdit;
    EditText categoryEdit;
    EditText categoryTypeEdit;
    EditText unitEdit;
    EditText parentDeviceEdit;
    Switch invertSwitch;

    LinearLayout invertLayout;

    ProgressBar progressBar;

    LinearLayout parentDeviceLayout;

    Button childrenDevicesButton;

    /**
     * Null for a new device. When set, the parent picker writes the chosen parent id straight into
     * this object, and buildRequest reads parentId from it for updates.
     */
    Device editedDevice = null;

    LinearLayout contentPane;

    /**
     * Kept on the fragment rather than on the view, so a recreated view with loading still true
     * shows the progress bar instead of starting another load in onViewCreated.
     */
    public boolean loading = false;

    /**
     * Each list stays null until its load method receives items; the selected reference beside it
     * is what buildRequest sends. The three reference lists gate onSignInDone and buildRequest,
     * while devices is used only by the parent picker.
     */
    ArrayList<DeviceRef> protocols = null;
    DeviceRef selectedProtocol = null;
    ArrayList<DeviceRef> categories = null;
    DeviceRef selectedCategory = null;
    ArrayList<DeviceRef> categoryTypes = null;
    DeviceRef selectedCategoryType = null;
    ArrayList<Device> devices = null;
    Device selectedParentDevice = null;

    /**
     * Holds whichever picker dialog was shown last, so the click listeners can cancel it after a
     * choice; each show method overwrites it.
     */
    private AlertDialog dialog = null;


    /**
     * Opens the parent device picker. An empty list is substituted when devices has not loaded, so
     * the dialog opens with no rows instead of reaching a null list.
     */
    private void showDeviceDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.emptystring);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_list, null);

        builder.setView(dialogView).setCancelable(true);
        final DeviceListAdapter deviceAdapter = new DeviceListAdapter(getActivity(), 0, devices != null? devices: new ArrayList<Device>());

        ListView list = (ListView) dialogView.findViewById(R.id.lstItems);
        list.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();

        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
    }


    /**
     * Opens the protocol picker. optionClickListener routes a tapped row by its refKind, so the
     * field it fills depends on that kind, not on which dialog was opened.
     */
    private void showProtocolDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_list, null);

        builder.setView(dialogView).setCancelable(true);
        final OptionListAdapter mesuoAdapter = new OptionListAdapter(getActivity(), 0, protocols);

        ListView list = (ListView) dialogView.findViewById(R.id.lstItems);
        list.setAdapter(mesuoAdapter);
        mesuoAdapter.notifyDataSetChanged();

        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
    }


    /**
     * Category picker, using the same dialog_list layout and OptionListAdapter as the protocol
     * picker.
     */
    private void showCategoryDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_list, null);

        builder.setView(dialogView).setCancelable(true);
        final OptionListAdapter mesuoAdapter = new OptionListAdapter(getActivity(), 0, categories);

        ListView list = (ListView) dialogView.findViewById(R.id.lstItems);
        list.setAdapter(mesuoAdapter);
        mesuoAdapter.notifyDataSetChanged();

        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Category type picker; a choice here also shows or hides the invert row through
     * optionClickListener.
     */
    private void showCategoryTypeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_list, null);

        builder.setView(dialogView).setCancelable(true);
        final OptionListAdapter mesuoAdapter = new OptionListAdapter(getActivity(), 0, categoryTypes);

        ListView list = (ListView) dialogView.findViewById(R.id.lstItems);
        list.setAdapter(mesuoAdapter);
        mesuoAdapter.notifyDataSetChanged();

        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_newdevice;
    }


    /**
     * Returns the name of the device with the given id, or an empty string when devices is null or
     * has no match. It also sets selectedParentDevice to the match, which restores the parent
     * selection for an edited device. When devices is not loaded yet, that selection is left
     * unchanged.
     */
    String getDeviceNameById(int deviceId){
        String result = "";
        if (devices != null)
            for (Device scenario: devices) {
                if (scenario.deviceId == deviceId){
                    selectedParentDevice = scenario;
                    result = scenario.name;
                    break;
                }
            };
        return result;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        contentPane = (LinearLayout)v.findViewById(R.id.contentPaneExtra);
        deviceNameEdit = (EditText)v.findViewById(R.id.edtDeviceName);
        deviceCodeEdit = (EditText)v.findViewById(R.id.edtDeviceCode);
        protocolEdit = (EditText)v.findViewById(R.id.edtProtocol);
        categoryEdit = (EditText)v.findViewById(R.id.edtCategory);
        categoryTypeEdit = (EditText)v.findViewById(R.id.edtCategoryType);
        unitEdit = (EditText)v.findViewById(R.id.edtUnit);
        parentDeviceEdit = (EditText)v.findViewById(R.id.edtParentDevice);
        progressBar = (ProgressBar)v.findViewById(R.id.loadingNewDevices);

        parentDeviceLayout = (LinearLayout)v.findViewById(R.id.parentdevicelayout);
        invertLayout = (LinearLayout)v.findViewById(R.id.invertlayout);
        childrenDevicesButton = (Button)v.findViewById(R.id.childrenDevicesBtn);

        invertSwitch = (Switch)v.findViewById(R.id.sw_invertdevice);

        // Below Ice Cream Sandwich the field is made non-focusable, so a tap fires only the click
        // listener. On later versions it stays focusable, and the focus listener opens the picker
        // as well, so the first tap, which only gives focus, still opens it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            parentDeviceEdit.setFocusableInTouchMode(false);
            parentDeviceEdit.setFocusable(false);
        }
        // Input type 0 (TYPE_NULL) stops the field from taking typed text. It acts as a picker
        // whose text is set only by the dialog listener.
        parentDeviceEdit.setInputType(0);
        parentDeviceEdit.setClickable(true);
        parentDeviceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceDialog();
            }
        });

        parentDeviceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    showDeviceDialog();
                }
            }
        });

        // The protocol, category and category type fields repeat the parent device field's picker
        // setup, each opening its own dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            protocolEdit.setFocusableInTouchMode(false);
            protocolEdit.setFocusable(false);
        }
        protocolEdit.setInputType(0);
        protocolEdit.setClickable(true);
        protocolEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProtocolDialog();
            }
        });

        protocolEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    showProtocolDialog();
                }
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            categoryEdit.setFocusableInTouchMode(false);
            categoryEdit.setFocusable(false);
        }
        categoryEdit.setInputType(0);
        categoryEdit.setClickable(true);
        categoryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });

        categoryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    showCategoryDialog();
                }
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            categoryTypeEdit.setFocusableInTouchMode(false);
            categoryTypeEdit.setFocusable(false);
        }
        categoryTypeEdit.setInputType(0);
        categoryTypeEdit.setClickable(true);
        categoryTypeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryTypeDialog();
            }
        });

        categoryTypeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    showCategoryTypeDialog();
                }
            }
        });

        // Defaults for a new device: parent picker visible, children button and invert row hidden.
        // The edit branch below may change all three.
        parentDeviceLayout.setVisibility(View.VISIBLE);
        childrenDevicesButton.setVisibility(View.GONE);
        invertLayout.setVisibility(View.GONE);

        if (getArguments() != null){
            // Any arguments mean edit mode, and the cast assumes DEVICE_INFO_KEY holds a Device.
            // The selected references are rebuilt from the device's stored ids and names, so
            // buildRequest can send them without the user reopening any picker.
            editedDevice = (Device) getArguments().getSerializable(DEVICE_INFO_KEY);
            deviceNameEdit.setText(editedDevice.name);
            deviceCodeEdit.setText(editedDevice.code);
            protocolEdit.setText(editedDevice.protocolName);
            selectedProtocol = new DeviceRef(editedDevice.protocolId, editedDevice.protocolName, DeviceRef.RefKind.PROTOCOL);
            categoryEdit.setText(editedDevice.categoryName);
            selectedCategory = new DeviceRef(editedDevice.categoryId, editedDevice.categoryName, DeviceRef.RefKind.CATEGORY);
            categoryTypeEdit.setText(editedDevice.categoryTypeName);
            selectedCategoryType = new DeviceRef(editedDevice.categoryTypeId, editedDevice.categoryTypeName, DeviceRef.RefKind.CATEGORYTYPE);
            // only category type 7 offers the invert option
            if (selectedCategoryType.refId == 7)
                invertLayout.setVisibility(View.VISIBLE);
            else
                invertLayout.setVisibility(View.GONE);

            invertSwitch.setChecked(editedDevice.inverted);

            // A device with children hides its parent picker and offers the children button
            // instead.
            if (editedDevice.childCount > 0){
                parentDeviceLayout.setVisibility(View.GONE);
                childrenDevicesButton.setVisibility(View.VISIBLE);
            }

            // A parentId of 0 is skipped, which is the same value buildRequest sends when no
            // parent is chosen.
            if (editedDevice.parentId != 0){
                parentDeviceEdit.setText(getDeviceNameById(editedDevice.parentId));
            }
            unitEdit.setText(editedDevice.unit);
        }
        // The button becomes visible only in the edit branch above, so editedDevice is set
        // whenever it can be tapped.
        childrenDevicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showChildDevices(editedDevice);
            }
        });
        // Unless a load is already marked in progress, asks MainActivity to load the editor data
        // for this fragment. It passes the edited device's id, or 0 for a new device.
        if (loading)
            showProgress();
        else
            ((MainActivity)getActivity()).loadDeviceEditorData(this, editedDevice != null? editedDevice.deviceId: 0 );
    }


    /**
     * Hides settings and add, then shows save for a new device and update for an edited one, so
     * exactly one submit action is offered.
     */
    @Override
    public void prepareMenu(Menu menu){
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        if (editedDevice == null) {
            menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
        }
        else{
            menu.findItem(R.id.action_update).setVisible(true).setEnabled(true);
            menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
        }
    }

    /**
     * Replaces devices with the response items, each cast to Device. A null handler returns early,
     * and a response with null items leaves any earlier list in place.
     */
    public void loadDevices(HawesResponseHandler response){
        if (response == null)
            return;

        ApiResponse result = response.getResponse();

        if (result.items != null) {
            devices = new ArrayList<>();
            for (ValueParser device: result.items){
                devices.add((Device)device);
            }
        }
    }

    @Override
    public int getPaneId() {
        return R.string.devices;
    }

    /**
     * Same pattern for protocols. Each item is cast to DeviceRef, so any other item type in the
     * response makes the cast throw.
     */
    public void loadProtocols(HawesResponseHandler response){
        if (response == null)
            return;

        ApiResponse result = response.getResponse();

        if (result.items != null) {
            protocols = new ArrayList<>();
            for (ValueParser protocol: result.items){
                protocols.add((DeviceRef)protocol);
            }
        }
    }


    @Override
    public int getContentPaneId() {
        return R.id.newDeviceLayout;
    }

    /**
     * Same pattern for categories, cast to DeviceRef.
     */
    public void loadCategories(HawesResponseHandler response){
        if (response == null)
            return;

        ApiResponse result = response.getResponse();

        if (result.items != null) {
            categories = new ArrayList<>();
            for (ValueParser category: result.items){
                categories.add((DeviceRef)category);
            }
        }
    }

    /**
     * Same pattern for category types, cast to DeviceRef.
     */
    public void loadCategoryTypes(HawesResponseHandler response){
        if (response == null)
            return;

        ApiResponse result = response.getResponse();

        if (result.items != null) {
            categoryTypes = new ArrayList<>();
            for (ValueParser categoryType: result.items){
                categoryTypes.add((DeviceRef)categoryType);
            }
        }
    }

    /**
     * Clears the loading flag and hides both the content pane and the progress bar. The null check
     * skips the views when they have not been bound yet.
     */
    public void hideProgress(){
        loading = false;
        if (contentPane != null) {
            contentPane.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Marks loading and swaps the content pane for the progress bar. INVISIBLE keeps the pane's
     * space in the layout while it is hidden.
     */
    public void showProgress(){
        loading = true;
        if (contentPane != null) {
            contentPane.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reveals the form only when all three reference lists are loaded; otherwise the loading flag
     * and the views stay as they are. The device list is not required, so the parent picker may
     * still be empty.
     */
    @Override
    public void onSignInDone(){
        if (categories != null && categoryTypes != null && protocols != null){
            loading = false;
            if (contentPane != null) {
                contentPane.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Trimming happens before the emptiness check, so a name made only of spaces counts as empty.
     * For example, a name of "  Pump " becomes "Pump" and passes, while "   " becomes "" and
     * leaves the result null.
     */
    public BaseRequest buildRequest(){
        String deviceName = deviceNameEdit.getText().toString().trim();
        String deviceCode = deviceCodeEdit.getText().toString().trim();
        String deviceUnit = unitEdit.getText().toString().trim();

        BaseRequest result = null;
        // The request stays null unless all three reference lists are loaded, all three references
        // are selected and the name and code are non-empty after trimming. The caller must handle
        // a null result.
        if (categories != null && categoryTypes != null && protocols != null){
            if (deviceName != null && deviceName.length() > 0 && deviceCode != null && deviceCode.length() > 0
                    && selectedProtocol != null && selectedCategory != null && selectedCategoryType != null) {
                // A new device takes its parent from selectedParentDevice, or 0 when none is
                // picked. An update takes editedDevice.parentId, which deviceClickListener keeps
                // current. The invert switch is sent as "1" or "0" in both cases.
                if (editedDevice == null)
                    result = ApiRequests.createDeviceRequest(selectedProtocol.refId, selectedCategory.refId, selectedCategoryType.refId,
                            selectedParentDevice != null? selectedParentDevice.deviceId: 0, deviceName, deviceCode, deviceUnit, invertSwitch.isChecked()? "1": "0");
                else
                    result = ApiRequests.updateDeviceRequest(editedDevice.deviceId, selectedProtocol.refId, selectedCategory.refId, selectedCategoryType.refId,
                            editedDevice.parentId, deviceName, deviceCode, deviceUnit, "false", invertSwitch.isChecked()? "1": "0");
            }
        }

        return result;
    }

    /**
     * Adapter over DeviceRef options backed directly by the given list. getCount and getItem read
     * that list, not the ArrayAdapter's own storage, so the list passed in must be non-null.
     */
    public class OptionListAdapter extends ArrayAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<DeviceRef> items = null;

        public OptionListAdapter(Context c, int id, ArrayList<DeviceRef> data) {
            super(c, id);
            items = data;
            inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public DeviceRef getOption(int position) {
            return items.get(position);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return getOption(position);
        }

        /**
         * Reuses convertView when given and attaches the item as the row's tag, which is how
         * optionClickListener learns what was tapped. The listener and tag are reset on every
         * call, so a recycled row never keeps an earlier item.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            DeviceRef item = getOption(position);

            if (convertView == null)
                vi = inflater.inflate(R.layout.view_simple, null, true);

            vi.setClickable(true);
            vi.setOnClickListener(optionClickListener);
            vi.setTag(item);

            TextView txtName = (TextView) vi.findViewById(R.id.txtName);
            txtName.setText(item.refName);

            return vi;
        }
    }


    /**
     * Routes a tapped option by its refKind to the matching selection field and text box, then
     * closes the current dialog. Hiding the invert row for other category types does not reset the
     * switch, and buildRequest reads the switch either way.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeviceRef option = (DeviceRef)v.getTag();
            if (option.refKind == DeviceRef.RefKind.PROTOCOL){
                selectedProtocol = option;
                protocolEdit.setText(option.refName);
            }
            else if (option.refKind == DeviceRef.RefKind.CATEGORY){
                selectedCategory = option;
                categoryEdit.setText(option.refName);
            }

            else if (option.refKind == DeviceRef.RefKind.CATEGORYTYPE){
                selectedCategoryType = option;
                categoryTypeEdit.setText(option.refName);
                if (selectedCategoryType.refId == 7)
                    invertLayout.setVisibility(View.VISIBLE);
                else
                    invertLayout.setVisibility(View.GONE);
            }
            if (dialog != null)
                dialog.cancel();
        }
    };

    /**
     * Device counterpart of OptionListAdapter, also backed directly by the given list, which must
     * be non-null.
     */
    public class DeviceListAdapter extends ArrayAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<Device> items = null;

        public DeviceListAdapter(Context c, int id, ArrayList<Device> data) {
            super(c, id);
            items = data;
            inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public Device getDevice(int position) {
            return items.get(position);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return getDevice(position);
        }

        /**
         * Tags each row with its Device for deviceClickListener and shows the device name, reusing
         * convertView like OptionListAdapter.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            Device item = getDevice(position);

            if (convertView == null)
                vi = inflater.inflate(R.layout.view_simple, null, true);

            vi.setClickable(true);
            vi.setOnClickListener(deviceClickListener);
            vi.setTag(item);
            TextView txtName = (TextView) vi.findViewById(R.id.txtName);
            txtName.setText(item.name);

            return vi;
        }
    }

    /**
     * Stores the picked parent and shows its name. In edit mode it also writes the id into
     * editedDevice.parentId, because the update request reads the parent from there rather than
     * from selectedParentDevice.
     */
    private View.OnClickListener deviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Device option = (Device)v.getTag();
            selectedParentDevice = option;
            parentDeviceEdit.setText(option.name);
            if (editedDevice != null){
                editedDevice.parentId = option.deviceId;
            }
            if (dialog != null)
                dialog.cancel();
        }
    };
}
