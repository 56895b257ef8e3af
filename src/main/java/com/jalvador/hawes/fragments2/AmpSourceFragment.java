/*
 * Drives a remote-control screen for one amplifier device: it polls the device and its child
 * devices from the server and mirrors them in a power switch, a rotating volume wheel and a list
 * of input sources. scheduleRefresh posts a CancelableTask that calls loadSource (request 1);
 * onResult hands its first device to fetchItem (request 2), whose children handleItems routes by
 * category type, and then schedules the next poll three seconds later. Every write the user makes
 * (wheel, buttons, switch, source row) is sent as request 3, whose results are ignored, so the
 * screen only changes again when the next poll arrives.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ParsedUrl;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.utils.ObservableScrollView;
import com.jalvador.hawes.utils.ScrollListener;

import java.util.ArrayList;

public class AmpSourceFragment extends SignInFragment2 implements RequestListener, ScrollListener {
    /**
     * Read from the arguments under ENGINE_OBJECT_KEY; its name becomes the title, and its
     * extraInfo, parsed as an integer, is the device id that loadSource requests.
     */
    MediaDevice sourceObject;
    /**
     * Source string last bound to the list, stored without any offset prefix; polling repeats the
     * same string, so populateSources rebuilds the adapter only when it changes.
     */
    String lastSourceList;

    public static String ENGINE_OBJECT_KEY = "ENGINEOBJECT";
    /**
     * Volume that turnOffOrRestore sends back; turnOnOrMute stores the wheel position here before
     * sending 0, and 30 is sent if nothing was stored yet.
     */
    float savedPosition = 30;

    boolean loading = false;

    int requestState = 0;

    /**
     * Wheel device (category type 36), written by onScrollStopped.
     */
    Device trackItem;
    /**
     * Device returned by request 1; its currentValue drives the power switch and toggleAmp.
     */
    Device mainItem;
    /**
     * Source device (category type 37) that a tapped row writes to.
     */
    Device pendingItem;
    /**
     * Category type 38 device; while it is set, the volume buttons send ON and OFF to it instead
     * of changing the wheel volume.
     */
    Device ampItem;
    CancelableTask pendingTask;

    TextView sourceText;
    TextView dummyText;
    Switch ampSwitch;

    LinearLayout blockLayout;

    SeekBar volumeSeekBar;
    ImageView volumeUpView;
    ImageView volumeDownView;

    Handler handler;

    ObservableScrollView scrollView;
    ImageView rotatorView;
    ImageView trackerView;
    TextView weightText;

    Matrix matrix;

    LinearLayout spacerLayout;

    Scroller scroller;

    private static final float MAX_VOLUME = 100;

    /**
     * Pixel sizes on a 640 px wide reference screen; onViewCreated multiplies each by the screen
     * width over 640.
     */
    static final int DEFAULT_ROTATION_SIZE = 1102;
    static final float DEFAULT_REAL_WIDTH = 640;
    static final int DEVICE_WIDTH_TO_AXIS = 6;
    static final int DEVICE_HEIGHT_TO_AXIS = 155;

    float rotatorSize = 0.0f;
    int dummyWidth = 0;

    float scrollPosition = 0.0f;
    float rotation = 0.0f;

    ParsedUrl selectedSource;

    GestureDetector gestureDetector;

    /**
     * Added to the screen width for the scroll content, leaving about 16000 px of scroll if the
     * scroll view spans the screen: 100 steps of 160 px, matching MAX_VOLUME.
     */
    public static final int DUMMY_WIDTH_FOR_SCWOLLER = 16000;
    /**
     * Scroll pixels per volume step, so a value of 2.5 sits at scrollX 400.
     */
    public static final int ITEM_WIDTH_SCROLLVIEW = 160;

    public ListView sourcesList;

    public AmpSourceFragment(){
        rotatorView = null;
        weightText = null;
        scrollPosition = 0;
        trackerView = null;

        scroller = null;
        spacerLayout = null;
        blockLayout = null;
        matrix = null;
        dummyWidth = 0;
        gestureDetector = null;
        rotation = 0.0f;
        dummyText = null;

        scrollView = null;
    }

    @Override
    public int getLayoutId(){
        return R.layout.fragment_ampsource;
    }

    public class SourceAdapter extends ArrayAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<ParsedUrl> items = null;

        public SourceAdapter(Context context, int textViewResourceId, ArrayList<ParsedUrl> objects) {
            // The base adapter gets no list, so its own store stays empty; getCount and getItem
            // are overridden to read the items list instead.
            super(context, textViewResourceId);

            items = objects;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public ParsedUrl getItemAt(int index){
            return items.get(index);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParsedUrl item = getItemAt(position);

            // Reuses a recycled row when one is given and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_source, null, true);
            }

            convertView.setClickable(true);
            // The row carries its entry as a tag, so the shared clickListener can tell which
            // source was tapped.
            convertView.setTag(item);
            convertView.setOnClickListener(clickListener);
            TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
            txtName.setText(item.queryString);

            return convertView;
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ParsedUrl item = (ParsedUrl)v.getTag();
            selectedSource = item;

            if(pendingItem != null){
                // Category 4 devices take the number pageSize + pageIndex as text, for example 1 +
                // 2 gives "3"; all others take the entry's baseUrl.
                String value = (pendingItem.categoryId == 4 ? ""+(selectedSource.pageSize+selectedSource.pageIndex) : selectedSource.baseUrl);
                sendItemValue(pendingItem, value);
            }
            sourceText.setText(item.queryString);
        }
    };

    @Override
    public int getPaneId(){
        return R.string.remote;
    }

    /**
     * Returns null for a null response and also when the payload has no items; each item is cast
     * to Device.
     */
    public ArrayList<Device> toItemList(HawesResponseHandler response){
        if(response == null)
            return null;

        ArrayList<Device> itemList = null;
        ApiResponse payload = response.getResponse();

        if(payload.items != null){
            itemList = new ArrayList<Device>();
            for(ValueParser item : payload.items)
                itemList.add((Device) item);
        }

        return itemList;
    }

    /**
     * Resets per-view state, starts polling and sizes the wheel views from the screen width.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        sourcesList = (ListView)view.findViewById(R.id.sourceslistView);
        lastSourceList = "";

        handler = new Handler();
        // A task left over from an earlier view is cancelled, so it cannot call loadSource against
        // the new views.
        handler.removeCallbacksAndMessages(null);
        if(pendingTask != null)
            pendingTask.cancel();
        pendingTask = null;

        if(getArguments() != null && getArguments().getSerializable(ENGINE_OBJECT_KEY) instanceof MediaDevice){
            sourceObject = (MediaDevice)getArguments().getSerializable(ENGINE_OBJECT_KEY);
            if(sourceObject != null)
                getActivity().setTitle(sourceObject.name);
        }
        loading = false;
        ampItem = null;
        trackItem = null;
        pendingItem = null;

        sourceText = (TextView)view.findViewById(R.id.sourceTextView);

        volumeSeekBar = (SeekBar)view.findViewById(R.id.volumeseekBar);
        volumeUpView = (ImageView)view.findViewById(R.id.iv_volume_up);
        volumeDownView = (ImageView)view.findViewById(R.id.iv_volume_down);

        ampSwitch = (Switch)view.findViewById(R.id.switchAmp);

        blockLayout = (LinearLayout)view.findViewById(R.id.block);
        // Swallows touches so the controls underneath stay inactive while the amp is off
        blockLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        volumeDownView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                turnOnOrMute();
            }
        });

        volumeUpView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                turnOffOrRestore();
            }
        });

        // The first load is posted after 50 ms; every later one is scheduled by onResult or
        // onError.
        scheduleRefresh(true);

        rotatorView = (ImageView)view.findViewById(R.id.rotator);
        scroller = new Scroller(getContext());
        scrollView = (ObservableScrollView)view.findViewById(R.id.dummyview);
        scrollView.setScrollViewListener(this);
        scrollView.setHorizontalScrollBarEnabled(false);

        trackerView = (ImageView)view.findViewById(R.id.trackerweight);

        dummyText = (TextView)view.findViewById(R.id.dummy);

        weightText = (TextView)view.findViewById(R.id.weight);

        scrollView.setDrawingCacheEnabled(false);
        rotatorView.setDrawingCacheEnabled(false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // With a 1080 px screen the scale is 1.6875, giving a 1859 px wheel and a 10 x 261 px
        // tracker.
        float scale = width / DEFAULT_REAL_WIDTH;
        rotatorSize = DEFAULT_ROTATION_SIZE * scale;

        // The local variable shadows the field and is copied into it on the next line.
        int dummyWidth = width + DUMMY_WIDTH_FOR_SCWOLLER;
        this.dummyWidth = dummyWidth;
        dummyText.setWidth(dummyWidth);

        rotatorView.getLayoutParams().height = (int)rotatorSize;
        rotatorView.getLayoutParams().width =  (int)rotatorSize;

        trackerView.getLayoutParams().height = (int)(DEVICE_HEIGHT_TO_AXIS * scale);
        trackerView.getLayoutParams().width = (int)(DEVICE_WIDTH_TO_AXIS * scale);

        scrollPosition = 0;
    }

    @Override
    public void prepareMenu(Menu menu){
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);

        if(getActivity() != null && sourceObject != null)
            getActivity().setTitle(sourceObject.name);
    }

    public void loadSource(){
        // The id must parse as an integer; otherwise the exception leaves the posted task.
        BaseRequest request = ApiRequests.deviceByIdRequest(Integer.parseInt(sourceObject.extraInfo));
        request.allowRedirects = true;
        new RequestTask(request, this, 1, true).start("");
    }

    public void fetchItem(Device item){
        BaseRequest request = ApiRequests.devicesByParentRequest(item.deviceId);
        // Child lists may come from the cache, unlike the device load above.
        request.useCache = true;
        new RequestTask(request, this, 2, true).start("");
    }

    public void sendVolume(Device item, float value){
        requestState = 1;

        // The value is sent as Java float text, so 2.5 gives "2.5" and 2 gives "2.0", while zero
        // is sent as "0".
        BaseRequest request = ApiRequests.applyDeviceValueRequest(value != 0 ? item.code : item.code, value != 0 ? ""+value : "0");
        new RequestTask(request, this, 3, true).start("");
    }

    public void sendItemValue(Device item, String codeBind){
        requestState = 1;

        BaseRequest request = ApiRequests.applyDeviceValueRequest(item.code, codeBind);
        new RequestTask(request, this, 3, true).start("");
    }

    /**
     * Builds the source entries from a '|'-separated list, picks the one matching the device's
     * current value and binds them to the list view.
     */
    public void populateSources(Device item, String sList){
        pendingItem = item;
        int pageSize = 1;
        // A list like "N*a|b|c" carries its offset in the first character
        if(sList.startsWith("*", 1)){
            try{
                // Only a single digit fits: in "12*a" index 1 holds '2', so no prefix is found and
                // the whole string becomes one entry with offset 1.
                pageSize = Integer.parseInt(sList.substring(0, 1));
            }
            catch(Exception e){}
            sList = sList.substring(2, sList.length());
        }

        sourceItems = new ArrayList<>();
        // "3*a|b|c" becomes offset 3 and the entries a, b and c at indexes 0, 1 and 2.
        String[] sources = sList.split("\\|");
        for(int x = 0; x < sources.length; x++)
            sourceItems.add(new ParsedUrl(x, pageSize, sources[x]));

        sourceText.setText("");
        // Category 5 matches on the entry text; all others match on the number pageSize +
        // pageIndex.
        if(item.categoryId == 5){
            for(ParsedUrl url : sourceItems){
                if((""+url.baseUrl).equalsIgnoreCase(item.currentValue)){
                    selectedSource = url;
                    sourceText.setText(url.queryString);
                }
            }
        }
        else{
            for(ParsedUrl url : sourceItems){
                // A non-numeric currentValue throws here, and handleItems swallows it, which also
                // skips the later items and onListReady.
                if((url.pageSize+url.pageIndex) == Integer.parseInt(item.currentValue)){
                    selectedSource = url;
                    sourceText.setText(url.queryString);
                }
            }
        }

        if(sourceItems != null){
            // Unchanged lists keep their adapter, so each poll does not reset the list and its
            // scroll.
            if(getActivity() != null && !getActivity().isFinishing() && !sList.equalsIgnoreCase(lastSourceList)){
                sourcesList.setAdapter(new SourceAdapter(getActivity(), 0, sourceItems));
                lastSourceList = sList;
            }
        }
    }

    ArrayList<ParsedUrl> sourceItems;

    @Override
    public void onError(int requestCode){
        // A failed load keeps the polling loop going with the next regular refresh.
        if(requestCode != 3 && getActivity() != null)
            scheduleRefresh(false);
    }

    @Override
    public void onResult(Object result, int requestCode){
        // A null result counts as a failure, which for loads means a plain retry on the normal
        // polling interval.
        if(result == null){
            onError(requestCode);
            return;
        }

        // Write results carry nothing to show; the next poll brings the new state.
        if(requestCode == 3)
            return;

        HawesResponseHandler response = (HawesResponseHandler)result;
        if(response.hasError()){
            ((MainActivity)getActivity()).showErrorMessage(response.getErrorMessage());
            onError(requestCode);
            return;
        }

        switch(requestCode){
            case 1:{
                // Request 1 only continues into request 2, so the poll reschedules only from the
                // child-list case or from an error.
                mainItem = DataCache.getFirstDevice(response);
                updateAmpSwitch(mainItem.currentValue);

                fetchItem(mainItem);

                break;
            }
            case 2: {
                ArrayList<Device> items = toItemList(response);
                handleItems(items);

                MainActivity baseActivity = (MainActivity)getActivity();
                // A detached fragment schedules no further poll, which ends the loop.
                if(baseActivity == null)
                    return;
                {
                    scheduleRefresh(false);
                }
                break;
            }
        }
    }

    public void updateAmpSwitch(String value){
        // The listener is removed first so that setting the state from a poll does not fire
        // toggleAmp and send a request.
        ampSwitch.setOnCheckedChangeListener(null);
        ampSwitch.setChecked(value.contains("ON"));
        // The blocking layer covers the controls while the switch is off.
        blockLayout.setVisibility(ampSwitch.isChecked() ? View.GONE : View.VISIBLE);
        ampSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleAmp();
            }
        });
    }

    public void applyAmpState(Device item, String status){
        ampItem = item;

        // The volume bar is greyed out unless the amp device reports ON, ignoring case.
        if(ampItem.currentValue.equalsIgnoreCase("ON"))
            volumeSeekBar.getProgressDrawable().setColorFilter(null);
        else
            volumeSeekBar.getProgressDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        volumeSeekBar.invalidate();
    }

    public void handleItems(ArrayList<Device> items){
        try{
            // A null list throws here and ends in the catch, so nothing is updated.
            if(items.size() < 1)
                return;

            for(Device item : items){
                if(item.categoryTypeId == 0)
                    continue;

                // Types 36, 38 and 37 feed the wheel, the amp state and the source list; any other
                // type is skipped.
                switch(item.categoryTypeId){
                    case 36:{
                        scrollToPosition(item, item.currentValue);
                        break;
                    }
                    case 38:{
                        loading = true;
                        applyAmpState(item, item.code);
                        break;
                    }
                    case 37:{
                        populateSources(item, item.unit);
                        break;
                    }
                }
            }

            // Reached only if every item was handled without an exception.
            onListReady();
        }
        catch(Exception e){}
    }

    /**
     * Both clearing the handler queue and cancelling the previous task leave at most one pending
     * load, so overlapping calls do not stack polls.
     */
    public void scheduleRefresh(boolean immediate){
        if(handler == null)
            handler = new Handler();
        else
            handler.removeCallbacksAndMessages(null);

        if(pendingTask != null)
            pendingTask.cancel();

        pendingTask = new CancelableTask(){
            @Override
            public void execute(){
                loadSource();
            }
        };

        // 50 ms for the first load, 3000 ms between polls.
        if(immediate)
            handler.postDelayed(pendingTask, 50);
        else
            handler.postDelayed(pendingTask, 3000);
    }

    @Override
    public int getContentPaneId(){
        return R.id.ampsourcecontentPane;
    }

    public void onListReady(){

    }

    @Override
    public Context getContext(){
        // Returns the activity, which is null while the fragment is detached.
        return getActivity();
    }

    public void scrollToPosition(Device item, String value){
        // Stored even when the wheel is not moved, so that a later scroll stop writes to this
        // device.
        trackItem = item;
        try{
            // Do not move the wheel while the user is interacting with it
            if(scrollView.touching || scrollView.scrolling){
                return;
            }

            // Value 2.5 scrolls to x 400; this fires onScrollChanged, which turns the wheel to
            // match.
            scrollView.scrollTo((int)(Float.parseFloat(value) * ((float) ITEM_WIDTH_SCROLLVIEW)), 0);
        }
        catch(Exception e){
            // An unparseable value is reset to 0 on the cached item, and the wheel returns to the
            // start.
            item.currentValue = "0";
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onScrollStopped(ObservableScrollView obsv) {
        // Sends the snapped value last computed by onScrollChanged; nothing is sent before a wheel
        // device has been polled.
        if(trackItem != null){
            trackItem.currentValue = "" + scrollPosition;
            sendVolume(trackItem, scrollPosition);
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView obsv, int x, int y, int oldx, int oldy){
        // Whole steps, snapped to the nearest half step
        float value = scrollView.getScrollX() / ITEM_WIDTH_SCROLLVIEW;

        // scrollX 250 is 1 whole step with remainder 90, which is at least 80, so the value is
        // 1.5; at 230 the remainder is 70 and the value stays 1.0.
        int diff = scrollView.getScrollX() % ITEM_WIDTH_SCROLLVIEW;
        if(diff >= ITEM_WIDTH_SCROLLVIEW / 2)
            value += 0.5f;

        // The wheel turns backwards as the volume rises: 0 gives 360°, 1.5 gives 354.6° and 100
        // gives 0°.
        float angle = 360.0f - value / MAX_VOLUME * 360.0f;

        // Animates from the last angle to the new one about the wheel's centre, then stores the
        // new angle as the start of the next turn.
        RotateAnimation rotateAnimation = new RotateAnimation(rotation, angle, rotatorSize / 2, rotatorSize / 2);
        rotation = angle;
        rotateAnimation.setDuration(10);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        // Keeps the wheel at the end angle after the short animation instead of letting it snap
        // back.
        rotateAnimation.setFillAfter(true);
        rotatorView.startAnimation(rotateAnimation);

        // Kept for onScrollStopped and for turnOnOrMute to save.
        scrollPosition = value;

        weightText.setText("" + value);
        weightText.invalidate();
    }

    /**
     * Runnable that can be disarmed after posting: run calls execute only while cancel has not
     * been called.
     */
    public abstract class CancelableTask implements Runnable
    {
        private boolean cancelled = false;

        public final void cancel()
        {
            cancelled = true;
        }

        @Override
        public final void run()
        {
            if (!cancelled)
                execute();
        }

        public abstract void execute();
    }

    /**
     * Tied to the volume-down icon: with an amp device it sends ON; otherwise it saves the wheel
     * position and sends 0 to the wheel device, doing nothing if none was polled.
     */
    public void turnOnOrMute(){
        RequestTask task = null;
        if(ampItem != null){
            BaseRequest request = ApiRequests.applyDeviceValueRequest(ampItem.code, "ON");
            task = new RequestTask(request, this, 3, true);
        }
        else{
            savedPosition = scrollPosition;

            if(trackItem == null)
                return;
            BaseRequest request = ApiRequests.applyDeviceValueRequest(trackItem.code, "0");
            task = new RequestTask(request, this, 3, true);
        }
        task.start("");
    }

    /**
     * Tied to the volume-up icon: with an amp device it sends OFF; otherwise it sends the saved
     * position back to the wheel device.
     */
    public void turnOffOrRestore(){
        RequestTask task = null;
        if(ampItem != null){
            BaseRequest request = ApiRequests.applyDeviceValueRequest(ampItem.code, "OFF");
            task = new RequestTask(request, this, 3, true);
        }
        else{
            if(trackItem == null)
                return;
            BaseRequest request = ApiRequests.applyDeviceValueRequest(trackItem.code, "" + savedPosition);
            task = new RequestTask(request, this, 3, true);
        }
        task.start("");
    }

    /**
     * Needs mainItem from a completed request 1. The flipped value is stored locally before the
     * write, so a second tap sends the opposite state before the next poll replaces mainItem.
     */
    public void toggleAmp(){
        BaseRequest request;
        if(mainItem.currentValue.equalsIgnoreCase("ON")){
            request = ApiRequests.applyDeviceValueRequest(mainItem.code, "OFF");
            mainItem.currentValue = "OFF";
        }
        else{
            request = ApiRequests.applyDeviceValueRequest(mainItem.code, "ON");
            mainItem.currentValue = "ON";
        }

        requestState = 1;
        new RequestTask(request, this, 3, true).start("");
    }

}
