/*
 * Edits or creates a sensor whose protocol, category and category type are picked from lists
 * fetched from the server. onViewCreated seeds the picks from the Device argument and turns the
 * three reference fields into pickers. When the lists are missing it starts loadLists. The lists
 * arrive in onResult under request ids 1 to 3. pendingLists counts those still out, so the spinner
 * stays up until the last one lands. Picking a different category drops the chosen type and
 * fetches that category's types. Save and update both go through send, which validates with
 * buildRequest and returns to the previous screen on success.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.DeviceRef;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

/**
 * Form for a sensor: its name, code, protocol, category, type and unit. A new sensor when
 * DEVICE_INFO_KEY holds nothing, else the given one is edited, and its actions can be opened.
 * Requests: 1 protocols, 2 categories, 3 the types of the picked category, 4 create, 5 update.
 */
public class SensorFragment extends SignInFragment2 implements RequestListener {

    /**
     * Argument key for the Device to edit; read again each time the view is created.
     */
    public static String DEVICE_INFO_KEY = "DEVICINFOUPDATEOBJECT";

    /**
     * Null for a new sensor; the menu and the requests follow it.
     */
    public Device sensor;
    /**
     * Shared by the list loads and the save: showLoading sets it, and only onSignInDone clears it,
     * once no list is pending.
     */
    public boolean loading;
    ProgressBar progressBar;
    LinearLayout contentPane;
    EditText nameEdit;
    EditText codeEdit;
    EditText protocolEdit;
    EditText categoryEdit;
    EditText typeEdit;
    EditText unitEdit;
    Button actionsButton;

    /**
     * Null until the matching reply arrives; an empty list means the reply carried no items.
     */
    ArrayList<DeviceRef> protocols;
    ArrayList<DeviceRef> categories;
    ArrayList<DeviceRef> categoryTypes;
    /**
     * For an existing sensor these are built from the Device's ids and names, so the fields show
     * them before any list has loaded.
     */
    DeviceRef selectedProtocol;
    DeviceRef selectedCategory;
    DeviceRef selectedCategoryType;
    /**
     * Reference lists asked for and not answered yet; the form shows when none is left.
     */
    int pendingLists = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sensor;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.loadingSensor);
        contentPane = (LinearLayout) view.findViewById(R.id.sensorContentPane);
        nameEdit = (EditText) view.findViewById(R.id.edtSensorName);
        codeEdit = (EditText) view.findViewById(R.id.edtSensorCode);
        protocolEdit = (EditText) view.findViewById(R.id.edtSensorProtocol);
        categoryEdit = (EditText) view.findViewById(R.id.edtSensorCategory);
        typeEdit = (EditText) view.findViewById(R.id.edtSensorType);
        unitEdit = (EditText) view.findViewById(R.id.edtSensorUnit);
        actionsButton = (Button) view.findViewById(R.id.btnSensorActions);

        if (getArguments() != null) {
            sensor = (Device) getArguments().getSerializable(DEVICE_INFO_KEY);
        }
        // A set selectedProtocol means the view is being rebuilt for a living fragment, so the
        // picks made since are kept instead of reloaded from the Device.
        if (sensor != null && selectedProtocol == null) {
            nameEdit.setText(sensor.name);
            codeEdit.setText(sensor.code);
            unitEdit.setText(sensor.unit);
            selectedProtocol = new DeviceRef(sensor.protocolId, sensor.protocolName, DeviceRef.RefKind.PROTOCOL);
            selectedCategory = new DeviceRef(sensor.categoryId, sensor.categoryName, DeviceRef.RefKind.CATEGORY);
            selectedCategoryType = new DeviceRef(sensor.categoryTypeId, sensor.categoryTypeName, DeviceRef.RefKind.CATEGORYTYPE);
        }
        showSelections();

        // The three reference fields only open their pickers.
        makePicker(protocolEdit, 1);
        makePicker(categoryEdit, 2);
        makePicker(typeEdit, 3);

        if (sensor != null) {
            actionsButton.setVisibility(View.VISIBLE);
            actionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).openSensorActions(sensor);
                }
            });
        } else {
            actionsButton.setVisibility(View.GONE);
        }

        // Only protocols and categories decide whether the lists are fetched again; a running
        // request keeps the spinner.
        if (loading) {
            showLoading();
        } else if (protocols == null || categories == null) {
            loadLists();
        } else {
            onSignInDone();
        }
    }

    /**
     * Input type 0 and no focus keep the keyboard away; a tap opens the list with the same number
     * as its request id.
     */
    void makePicker(EditText field, final int list) {
        field.setInputType(0);
        field.setFocusable(false);
        field.setClickable(true);
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(list);
            }
        });
    }

    /**
     * Save is offered for a new sensor and Update for an existing one.
     */
    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        if (sensor == null) {
            menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
        } else {
            menu.findItem(R.id.action_update).setVisible(true).setEnabled(true);
            menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
        }
    }

    @Override
    public int getPaneId() {
        return R.string.sensor;
    }

    @Override
    public int getContentPaneId() {
        return R.id.sensorContentPane;
    }

    public void loadLists() {
        // The counter is set before the requests start; with a category already picked,
        // loadCategoryTypes raises it to 3, and onSignInDone waits for all of them.
        pendingLists = 2;
        showLoading();
        new RequestTask(ApiRequests.protocolsRequest(), this, 1, true).start("");
        new RequestTask(ApiRequests.categoriesRequest(0), this, 2, true).start("");
        if (selectedCategory != null) {
            loadCategoryTypes(selectedCategory.refId);
        }
    }

    public void loadCategoryTypes(int categoryId) {
        // Each type load adds one to the pending count, and every reply it gets replaces
        // categoryTypes.
        pendingLists++;
        showLoading();
        new RequestTask(ApiRequests.categoryTypesRequest(categoryId), this, 3, true).start("");
    }

    /**
     * list 1 protocols, 2 categories, 3 the types of the picked category (none before a category
     * is picked).
     */
    void showPicker(final int list) {
        // For example, list 3 before any category is picked gives null, so the message shows
        // instead of a dialog.
        final ArrayList<DeviceRef> options = list == 1 ? protocols : list == 2 ? categories : categoryTypes;
        if (options == null || options.isEmpty()) {
            ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = options.get(i).refName;
        }
        new AlertDialog.Builder(getActivity())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // options is the list captured when the dialog opened, so the index
                        // matches the names shown even if a newer list has arrived since.
                        select(list, options.get(which));
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * A new category clears the type and loads the category's types.
     */
    public void select(int list, DeviceRef option) {
        if (list == 1) {
            selectedProtocol = option;
        } else if (list == 2) {
            // Re-picking the category already chosen, by refId, keeps the type and sends no
            // request.
            if (selectedCategory == null || selectedCategory.refId != option.refId) {
                selectedCategoryType = null;
                categoryTypes = null;
                loadCategoryTypes(option.refId);
            }
            // Set only after the comparison above, which needs the previous category.
            selectedCategory = option;
        } else {
            selectedCategoryType = option;
        }
        showSelections();
    }

    void showSelections() {
        protocolEdit.setText(selectedProtocol != null ? selectedProtocol.refName : "");
        categoryEdit.setText(selectedCategory != null ? selectedCategory.refName : "");
        typeEdit.setText(selectedCategoryType != null ? selectedCategoryType.refName : "");
    }

    /**
     * Null while the name, the code or a reference is missing.
     */
    public BaseRequest buildRequest() {
        String name = nameEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String unit = unitEdit.getText().toString().trim();
        // unit may be empty; name and code may not, and all three references must be picked.
        if (name.length() == 0 || code.length() == 0 || selectedProtocol == null || selectedCategory == null
                || selectedCategoryType == null) {
            return null;
        }
        if (sensor == null) {
            // A new sensor gets 0 in the position where an update passes the sensor's parentId.
            return ApiRequests.createDeviceRequest(selectedProtocol.refId, selectedCategory.refId, selectedCategoryType.refId, 0,
                    name, code, unit, "0");
        }
        // The ids and parentId come from the passed Device; inverted may be null, and only
        // Boolean.TRUE sends "1", while null and false send "0".
        return ApiRequests.updateDeviceRequest(sensor.deviceId, selectedProtocol.refId, selectedCategory.refId,
                selectedCategoryType.refId, sensor.parentId, name, code, unit, "false", Boolean.TRUE.equals(sensor.inverted) ? "1" : "0");
    }

    /**
     * Creates the sensor of the form; a sensor being edited is updated instead.
     */
    public void saveSensor() {
        // saveSensor and updateSensor hand off to each other by sensor, so either menu action
        // sends a new sensor as 4 and an existing one as 5; no loop arises because sensor decides
        // both.
        if (sensor != null) {
            updateSensor();
            return;
        }
        send(4);
    }

    /**
     * Updates the sensor being edited; a new sensor is created instead.
     */
    public void updateSensor() {
        if (sensor == null) {
            saveSensor();
            return;
        }
        send(5);
    }

    void send(int requestId) {
        // Ignored while a save or any list load is out, or when the fragment is detached.
        if (loading || getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).hideKeyboard();
        BaseRequest request = buildRequest();
        // buildRequest shows nothing itself, so the missing-data message is shown here.
        if (request == null) {
            ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        showLoading();
        RequestTask task = new RequestTask(request, this, requestId, true);
        loading = true;
        task.start("");
    }

    /**
     * Every item is cast to DeviceRef; a reply without items gives an empty list, never null, and
     * showPicker treats that as nothing to pick.
     */
    ArrayList<DeviceRef> toRefs(HawesResponseHandler response) {
        ArrayList<DeviceRef> refs = new ArrayList<DeviceRef>();
        ApiResponse result = response.getResponse();
        if (result.items != null) {
            for (ValueParser item : result.items) {
                refs.add((DeviceRef) item);
            }
        }
        return refs;
    }

    @Override
    public void onResult(Object data, int requestId) {
        // Only list replies count down, matching the increments in loadLists and
        // loadCategoryTypes; a save reply leaves pendingLists alone.
        if (requestId <= 3) {
            pendingLists--;
        }
        MainActivity activity = (MainActivity) getActivity();
        HawesResponseHandler response = (HawesResponseHandler) data;
        // A failed list still counts as answered; onSignInDone shows the form only if no other
        // list is pending.
        if (response == null || response.hasError()) {
            onSignInDone();
            if (response != null && activity != null)
                activity.showErrorMessage(response.getErrorMessage());
            return;
        }
        switch (requestId) {
            case 1:
                protocols = toRefs(response);
                break;
            case 2:
                categories = toRefs(response);
                break;
            case 3:
                categoryTypes = toRefs(response);
                break;
            case 4:
            case 5:
                // A successful create or update closes the form and confirms; the lists are left
                // as they are.
                onSignInDone();
                if (activity != null) {
                    activity.BackBut_Clicked(null);
                    activity.showMessage(R.string.saved);
                }
                return;
        }
        // For example, with three lists out, the third reply brings pendingLists to 0 and the form
        // appears; earlier replies leave the spinner up.
        onSignInDone();
    }

    @Override
    public void onError(int requestId) {
        // Failed list requests count down too, so the spinner does not wait for an answer that
        // will never come.
        if (requestId <= 3) {
            pendingLists--;
        }
        onSignInDone();
        if (getActivity() != null)
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    public void showLoading() {
        loading = true;
        // Before the view exists only the flag changes; onViewCreated shows the spinner from it.
        if (contentPane != null) {
            contentPane.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The form shows again once no reference list is still on its way.
     */
    @Override
    public void onSignInDone() {
        if (pendingLists > 0) {
            return;
        }
        loading = false;
        if (contentPane != null) {
            contentPane.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        // The hosting activity is handed out as the context; this is null once the fragment is
        // detached.
        return getActivity();
    }
}
