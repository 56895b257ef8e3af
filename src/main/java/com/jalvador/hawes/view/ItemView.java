/*
 * Hosts one dashboard module: it finds the Device behind the module, builds a view chosen by the
 * device's sensorType and adds it to the content layout. The device comes from the in-memory
 * cache, from a request answered in onResult with id 1, or, inside OfflineActivity, from stored
 * scene devices read on a background thread, with binding posted back to the UI thread. Composite
 * types then load their child devices (request id 2, or offline), dispatchItems stores each
 * child's id and key in a value slot, and setObjects later reads fresh values for those keys and
 * hands them to the view's bind methods.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ApiResponse;

import java.util.ArrayList;
import java.util.Locale;

public class ItemView extends GridItemView {

    /**
     * Slot ids of child devices filled by dispatchItems; -1 means unset, and setChildrenValues
     * reads a slot only when its id is above zero.
     */
    protected int primaryId = -1, secondaryId = -1, tertiaryId = -1, secondaryFlag = -1, unitId = -1, countId = -1, rateId = -1;

    /**
     * Keys matched against child keys ignoring case in setChildrenValues; secondaryLabel and
     * secondaryFlag are shared by the secondary and tertiary slots.
     */
    protected String primaryKey, secondaryKey, tertiaryKey, sourceName, secondaryLabel, countKey, valueLabel, rateKey;
    protected String pendingLabel = "";
    protected String unitKey = "", totalLabel;

    protected int scoreId = -1, extraId = -1, altId = -1;
    protected String scoreKey, extraKey, altKey;

    /**
     * Range slots filled from child types 28 to 31, and the end slot from type 36.
     */
    protected int startId = -1, midId = -1, lateId = -1, finalId = -1, endId = -1;
    protected String startKey, midKey, lateKey, finalKey, endKey;

    /**
     * The device-specific view built by bindView; null until a device is bound or when its type
     * has no view, and other methods cast it to BaseItemView.
     */
    public View itemView;

    /**
     * Set by a cache hit, onResult or the offline loader; bindView returns at once while it is
     * null.
     */
    public Device device;
    Fragment parentFragment;

    public ModuleDisplay itemData;

    /**
     * Display type 1 starts loading the device right away; other types leave device null until
     * something else loads it.
     */
    public ItemView(Context context, Fragment mParentFragment, ModuleDisplay mItemData) {
        super(context, mParentFragment, mItemData);
        parentFragment = mParentFragment;
        device = null;
        itemData = mItemData;

        // Only module type 1 loads its device during construction.
        if (mItemData.moduleTypeId == 1) {
            loadItem(mItemData);
        }
    }

    /**
     * Returns null for a null handler or when the response has no items list; otherwise each item
     * is cast to Device, so the list is expected to hold only devices.
     */
    public ArrayList<Device> toItemList(HawesResponseHandler mResults) {
        if (mResults == null)
            return null;

        ApiResponse responseData = mResults.getResponse();

        ArrayList<Device> childrenItems = null;
        if (responseData.items != null) {
            childrenItems = new ArrayList<>();
            for (ValueParser itemOfList : responseData.items) {
                childrenItems.add((Device) itemOfList);
            }
        }
        return childrenItems;
    }

    /**
     * Clears the slots the central AC binding reads (primary, secondary, tertiary, unit, count,
     * rate and the labels); score, range and end slots keep their values.
     */
    public void resetKeys() {
        primaryId = -1;
        secondaryId = -1;
        tertiaryId = -1;
        secondaryFlag = -1;

        primaryKey = "";
        secondaryKey = "";
        tertiaryKey = "";
        secondaryLabel = "";

        unitId = -1;
        countId = -1;
        rateId = -1;

        sourceName = "";
        countKey = "";
        valueLabel = "";
        rateKey = "";
        totalLabel = "";
        pendingLabel = "";
        unitKey = "";
    }

    public void setUnit(int newId, String newKey) {
        unitId = newId;
        unitKey = newKey;
    }

    /**
     * setTertiary writes the same secondaryLabel and secondaryFlag, so whichever of the two runs
     * last decides them.
     */
    public void setSecondary(int newId, String newKey, String label, int type) {
        secondaryId = newId;
        secondaryKey = newKey;
        secondaryLabel = label;
        secondaryFlag = type;
    }

    /**
     * Online, a cached device is used when allowed, else a request is sent; in OfflineActivity the
     * stored scene devices are searched on a background thread instead.
     */
    public void loadItem(final ModuleDisplay mItemData) {
        if (!(context instanceof OfflineActivity)) {
            // The cache shortcut applies only when the system value equals the default name,
            // ignoring case; otherwise the request below always runs.
            if (HawesSettings.defaultName.equalsIgnoreCase(HawesSettings.getSysValue())) {
                if (DataCache.hasDevices()) {

                    for (Device localItem : DataCache.getDevices()) {
                        if (localItem.deviceId == mItemData.moduleInfoId) {
                            // A new Device filled through copyFrom is bound, not the cached object
                            // itself; the first match ends the search.
                            device = new Device();
                            device.copyFrom(localItem);
                            bindView();
                            return;
                        }
                    }
                }
            }

            // Without a cache hit the device is requested by module info id; its reply reaches
            // onResult as requestId 1.
            BaseRequest request = ApiRequests.deviceByIdRequest(mItemData.moduleInfoId);
            request.silent = true;
            new RequestTask(request, this, 1, true).start("");

        } else {

            try {
                // Any exception while starting the task is dropped, leaving device null and
                // nothing bound.
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        loadOfflineItem(mItemData);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } catch (Exception e) {
            }
        }
    }

    /**
     * A failed request changes nothing; device and the slots keep their previous values.
     */
    @Override
    public void onError(int requestId) {

    }

    @Override
    public void onResult(Object object, int requestId) {
        // A null result is ignored; an error response is shown through the context cast to
        // MainActivity and stops further handling.
        if (object != null) {

            final HawesResponseHandler respon = (HawesResponseHandler) object;
            if (respon.hasError()) {
                ((MainActivity) context).showErrorMessage(respon.getErrorMessage());
                return;
            }

            switch (requestId) {
                case 1:

                    try {
                        // Request 1 carries the module's own device, which is then turned into a
                        // view.
                        device = DataCache.getFirstDevice(respon);
                        bindView();
                    } catch (Exception e) {
                        // If reading or binding fails, device becomes an empty Device and nothing
                        // is bound.
                        device = new Device();
                    }
                    break;
                case 2:
                    // Request 2 carries the child devices, which fill the value slots.
                    dispatchItems(toItemList(respon));
                    break;
            }
        }
    }

    @Override
    public void setObjects(ArrayList<Device> items) {
        // Does nothing until bindView has produced a view; countId is not part of the slot test
        // below.
        if(itemView != null) {
            // Without any registered child value the view only compares its own item
            if (secondaryId == -1 && tertiaryId == -1 && primaryId == -1 && scoreId == -1 && altId == -1 && extraId == -1 && startId == -1 && midId == -1 && lateId == -1 && finalId == -1 && endId == -1 && rateId == -1 && rateId == -1 && unitId == -1) {
                ((BaseItemView) itemView).checkItemChange(items);
            } else {
                // At least one slot is set, so the fresh list is searched for the slot keys.
                setChildrenValues(items);
            }
        }
    }

    public void resetPrimary() {
        primaryId = -1;
        primaryKey = "";
    }

    public void setRate(int newId, String newKey) {
        rateId = newId;
        rateKey = newKey;
    }

    public void setTertiary(int newId, String newKey, String label, int type) {
        tertiaryId = newId;
        tertiaryKey = newKey;
        secondaryLabel = label;
        secondaryFlag = type;
    }

    /**
     * Runs on a background thread; bindView is posted to the UI thread and skipped once the
     * activity is finishing. No match leaves device null.
     */
    public void loadOfflineItem(final ModuleDisplay mItemData) {

        if (DataCache.loadSceneDevicesToAdd(HawesSettings.getOfflineDefaultSysValue()) != null) {
            for (Device globalItem : DataCache.loadSceneDevicesToAdd(HawesSettings.getOfflineDefaultSysValue())) {
                if (globalItem.deviceId == mItemData.moduleInfoId) {
                    device = new Device();
                    device.copyFrom(globalItem);

                    ((OfflineActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((OfflineActivity) context != null && !((OfflineActivity) context).isFinishing())
                                bindView();
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * Example: a child with sensorType 12, id 57 and key "k" sets secondaryId 57, secondaryKey
     * "k", secondaryLabel to its unit and secondaryFlag 12. An empty list returns before any
     * change, and any exception, including one from a null list, ends dispatch silently.
     */
    public void dispatchItems(ArrayList<Device> children) {
        try {
            if (children.size() < 1)
                return;

            // Each child's type code decides which value slot it fills
            for (Device child : children) {
                // Type 0 is skipped; types absent from the switch below also leave every slot as
                // it was.
                if (child.sensorType == 0)
                    continue;


                switch (child.sensorType) {
                    case 11:
                        setPrimary(child.deviceId, child.key);
                        break;
                    case 12:
                        setSecondary(child.deviceId, child.key, child.unit, child.sensorType);
                        break;
                    case 13:
                        setTertiary(child.deviceId, child.key, child.unit, child.sensorType);
                        break;
                    case 45:
                        setQuaternary(child.deviceId, child.key);
                        break;
                    case 46:
                        setUnit(child.deviceId, child.key);
                        break;
                    case 44:
                        setRate(child.deviceId, child.key);
                        break;
                    case 36:
                        setEnd(child.deviceId, child.key);
                        break;
                    case 28:
                        setStart(child.deviceId, child.key);
                        break;
                    case 29:
                        setMid(child.deviceId, child.key);
                        break;
                    case 30:
                        setLate(child.deviceId, child.key);
                        break;
                    case 31:
                        setFinal(child.deviceId, child.key);
                        break;
                    case 16:
                        setScore(child.deviceId, child.key);
                        break;
                    case 25:
                        setExtra(child.deviceId, child.key);
                        break;
                    case 26:
                        setAlt(child.deviceId, child.key);
                        break;

                }
            }

            // One redraw after all children are stored, so the view reads the completed slots.
            if(itemView != null)
                ((BaseItemView) itemView).refreshLayout();

        } catch (Exception e) {
        }
    }

    public void resetEnd() {
        endId = -1;
        endKey = "";
    }

    public void setQuaternary(int newId, String newKey) {
        countId = newId;
        countKey = newKey;
    }

    /**
     * Online, children are requested by parent id and answered in onResult as requestId 2;
     * offline, they are gathered on a background thread.
     */
    public void loadRemoteItem(final ModuleDisplay mItemData) {
        if (!(context instanceof OfflineActivity)) {
            BaseRequest request = ApiRequests.devicesByParentRequest(mItemData.moduleInfoId);
            request.silent = true;
            new RequestTask(request, this, 2, true).start("");
        } else {

            try {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        loadOfflineChildren(mItemData);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears only the range keys; their ids stay as they were.
     */
    public void resetRanges() {
        startKey = "";
        midKey = "";
        lateKey = "";
        finalKey = "";
    }

    public void setPrimary(int newId, String newKey) {
        primaryId = newId;
        primaryKey = newKey;
    }

    /**
     * Collects copies of stored devices whose parentId equals the module info id, then dispatches
     * them on the UI thread; with none found the list is empty and dispatchItems returns at once.
     */
    public void loadOfflineChildren(ModuleDisplay mItemData) {
        final ArrayList<Device> children = new ArrayList<>();
        if (DataCache.hasSceneDevicesToAdd(HawesSettings.getOfflineDefaultSysValue())) {
            for (Device globalItem : DataCache.loadSceneDevicesToAdd(HawesSettings.getOfflineDefaultSysValue())) {
                if (globalItem.parentId == mItemData.moduleInfoId) {
                    Device localItem = new Device();
                    localItem.copyFrom(globalItem);
                    children.add(localItem);
                }
            }
        }

        ((OfflineActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((OfflineActivity) context != null && !((OfflineActivity) context).isFinishing())
                    dispatchItems(children);
            }
        });
    }

    /**
     * Clears the slots the sensor binding reads; other slots are untouched.
     */
    public void resetScores() {
        scoreId = -1;
        extraId = -1;
        altId = -1;

        scoreKey = "";
        extraKey = "";
        altKey = "";
    }

    public void setScore(int newId, String newKey) {
        scoreId = newId;
        scoreKey = newKey;
    }

    /**
     * Picks the view class from sensorType; composite types also clear their slots and, when a
     * user id and username are known, load their child devices so setObjects has keys to match.
     */
    public void bindView() {

        if (device == null)
            return;

        int type = device.sensorType;

        switch (type) {
            case 1:
                itemView = new SwitchDeviceView(context, itemData, device);
                break;
            case 2:
                itemView = new DoorDeviceView(context, itemData, device);
                break;
            case 3:
                itemView = new GarageDeviceView(context, itemData, device);
                break;
            case 4:
                itemView = new SplitDeviceView(context, itemData, device);
                break;
            case 5:
                itemView = new SocketView(context, itemData, device);
                break;
            case 6:
                itemView = new DimmerDeviceView(context, itemData, device);
                break;
            case 7:
                itemView = new DimmerView(context, itemData, device);
                break;
            case 14:
                itemView = new ShutterView(context, itemData, device);
                break;
            case 32:
                itemView = new EngineDeviceView(context, itemData, device);
                break;
            case 33:
                itemView = new WaterHeatingView(context, itemData, device);
                break;
            // Types 9 and 43 share one view and the full AC slot set, so all those slots are
            // cleared before the children refill them.
            case 9:
            case 43:
                resetKeys();
                itemView = new CentralAcView(context, itemData, device);

                // Without a known user id and username, no children are requested and the slots
                // stay empty.
                if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null) {
                    loadRemoteItem(itemData);
                }
                break;
            case 8:
            // Types 8 and 16 to 24 use the sensor view and the score slots; SensorItemView also
            // receives this object.
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                resetScores();

                itemView = new SensorItemView(context, itemData, device, this);

                if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null) {
                    loadRemoteItem(itemData);
                }
                break;
            case 11:
            case 12:
            case 13:
            case 15:
                itemView = new FanDeviceView(context, itemData, device);
                break;
            case 27:
                resetRanges();
                itemView = new RgbDeviceView(context, itemData, device);
                if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null) {
                    loadRemoteItem(itemData);
                }
                break;
            case 10:
                resetPrimary();
                itemView = new FloorHeatingView(context, itemData, device);
                if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null) {
                    loadRemoteItem(itemData);
                }
                break;
            case 35:
                // In OfflineActivity type 35 builds no new view, so itemView keeps whatever it
                // held before.
                if (!(context instanceof OfflineActivity)) {
                    resetEnd();
                    itemView = new FormItemView(context, parentFragment, itemData, device, this);

                    if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null) {
                        loadRemoteItem(itemData);
                    }
                }
                break;
            case 34:
                itemView = new ScenarioDeviceView(context, itemData, device);
                break;
            case 42:
                itemView = new WaterPumpView(context, itemData, device);
                break;
            // Unlisted types get no view, so nothing is added to the layout.
            default:
                itemView = null;
                break;
        }

        // The built view fills the content layout supplied by the parent class.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (itemView != null) {
            itemView.setLayoutParams(layoutParams);
            ((RelativeLayout) contentView).addView(itemView);
        }
    }

    public void setExtra(int newId, String newKey) {
        extraId = newId;
        extraKey = newKey;
    }

    public void setAlt(int newId, String newKey) {
        altId = newId;
        altKey = newKey;
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }

    public void setEnd(int newId, String newKey) {
        endId = newId;
        endKey = newKey;
    }

    public void setStart(int newId, String newKey) {
        startId = newId;
        startKey = newKey;
    }

    public void setMid(int newId, String newKey) {
        midId = newId;
        midKey = newKey;
    }

    public void setLate(int newId, String newKey) {
        lateId = newId;
        lateKey = newKey;
    }

    public void setFinal(int newId, String newKey) {
        finalId = newId;
        finalKey = newKey;
    }

    /**
     * For each set slot, every child is scanned and the last one with a matching key and a
     * non-empty value wins; unmatched slots stay "". The results go to the bind method that suits
     * the device's sensorType.
     */
    public void setChildrenValues(ArrayList<Device> children) {
        String primaryValue = "", extraValue = "", extraAltValueHolder = "";

        String localPrimaryValue = "";
        if (primaryId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(primaryKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        // Example: "21.46" becomes "21.5" with a dot decimal separator in any
                        // locale; a non-numeric value makes parseDouble throw, and that is not
                        // caught here.
                        localPrimaryValue = String.format(Locale.US, "%.1f", Double.parseDouble(child.value));
                        primaryValue = child.unit;
                    }
                }
            }
        }

        String localSecondaryValue = "";
        String secondaryValue = "";
        int categoryIdHolder = -1;
        if (tertiaryId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(tertiaryKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        localSecondaryValue = child.value;
                        secondaryValue = child.unit;
                        categoryIdHolder = child.categoryId;
                    }
                }
            }
        }

        // The secondary key is read only while no tertiary slot is set, so a tertiary value takes
        // precedence.
        if (tertiaryId < 0) {
            if (secondaryKey != null && !secondaryKey.isEmpty()) {
                for (Device child : children) {
                    if (child.key.equalsIgnoreCase(secondaryKey)) {
                        if (child.value != null && !child.value.isEmpty()) {
                            localSecondaryValue = child.value;
                            secondaryValue = child.unit;
                            categoryIdHolder = child.categoryId;
                        }
                    }
                }
            }
        }

        String localUnitValue = "";
        String unitValueHolder = "";
        if (unitId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(unitKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        localUnitValue = child.value;
                        unitValueHolder = child.unit;
                    }
                }
            }
        }

        String rateValueUsed = "";
        String rateValue = "";
        if (rateId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(rateKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        rateValueUsed = child.value;
                        rateValue = child.unit;
                    }
                }
            }
        }

        String countValue = "";
        if (countId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(countKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        countValue = child.value;
                    }
                }
            }
        }

        String extras1Value = "", extraValueLabel1 = "";
        if (scoreId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(scoreKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        // The score value is rounded to one decimal, like the primary value.
                        extraValue = String.format(Locale.US, "%.1f", Double.parseDouble(child.value));
                        extraValueLabel1 = child.unit;
                    }
                }
            }
        }
        if (extraId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(extraKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        extras1Value = child.value;
                    }
                }
            }
        }
        if (altId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(altKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        extraAltValueHolder = child.value;
                    }
                }
            }
        }

        String extras2Value = "";
        if (startId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(startKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        extras2Value = child.value;
                    }
                }
            }
        }
        String extras3Value = "";
        if (midId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(midKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        extras3Value = child.value;
                    }
                }
            }
        }
        String extras4Value = "";
        if (lateId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(lateKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        extras4Value = child.value;
                    }
                }
            }
        }
        String extras5Value = "";
        if (finalId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(finalKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        extras5Value = child.value;
                    }
                }
            }
        }
        String endValue = "";
        if (endId > 0) {
            for (Device child : children) {
                if (child.key.equalsIgnoreCase(endKey)) {
                    if (child.value != null && !child.value.isEmpty()) {
                        endValue = child.value;
                    }
                }
            }
        }

        // Types 9 and 43 both build a CentralAcView and use its binding.
        if (itemView != null && (device.sensorType == 9 || device.sensorType == 43)) {
            ((CentralAcView) itemView).bindValues(localPrimaryValue, primaryKey, secondaryKey, localSecondaryValue, primaryValue, secondaryValue, categoryIdHolder, unitValueHolder, localUnitValue, unitKey, rateValue, rateValueUsed, rateKey, countValue, countKey);
            ((CentralAcView) itemView).checkItemChange(children);
            // Each typed branch returns after its own binding, so only other types reach the
            // generic bindDetails and eight-argument bindValues pair.
            return;
        } else if (itemView != null && device.sensorType == 10) {
            ((FloorHeatingView) itemView).bindValues(localPrimaryValue, primaryKey, primaryValue);
            ((FloorHeatingView) itemView).checkItemChange(children);
            return;
        } else if (itemView != null && device.sensorType == 35) {
            ((FormItemView) itemView).bindValues(endValue, endKey);
            ((FormItemView) itemView).checkItemChange(children);
            // Type 35 uses the two-argument bindValues with the end slot's value and key.
            return;
        } else if (itemView != null) {
            ((BaseItemView) itemView).bindDetails(extraValue, extraValueLabel1, scoreKey, extras1Value, extraKey, extraAltValueHolder, altKey, primaryValue);
            ((BaseItemView) itemView).bindValues(startKey, extras2Value, midKey, extras3Value, lateKey, extras4Value, finalKey, extras5Value);
            ((BaseItemView) itemView).checkItemChange(children);
        }
    }
}
