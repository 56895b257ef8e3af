/*
 * Runs the amplifier control screen for one media device passed in the arguments: a power switch,
 * a list of selectable sources and a rotating volume dial driven by a wide invisible horizontal
 * scroll view. A handler-based poll fetches the device by id (request 1), then fetches its child
 * items (request 2) and applies them by category type to the volume dial, source list and switch.
 * Each child response schedules the next poll 3 seconds later, while a hidden tab lets the chain
 * lapse until it becomes visible again. User actions send value writes as request 3, whose results
 * are ignored, so the screen only reflects them on the next poll.
 */
package com.jalvador.hawes.fragments2;

import com.jalvador.core.fragments.AbstractFragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ParsedUrl;
import com.jalvador.hawes.utils.ObservableScrollView;
import com.jalvador.hawes.utils.ScrollListener;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class AmpSourceFragment2 extends TemplateTabFragment implements RequestListener,ScrollListener {

	SeekBar volumeSeekBar;
	ArrayList<ParsedUrl> sources;
	ImageView volumeUpButton,volumeDownButton;
	Switch ampSwitch;
	TextView sourceText;
	ParsedUrl selectedSource;
	String lastSourceList;
	MediaDevice engine2;
	Device switchItem,volumeItem,activeItem,sourceItem;
	boolean switchPending = false;
	int requestState = 0;
	Handler handler;
	CancelableTask pendingTask;
	/**
	 * Volume restored by increaseVolume after decreaseVolume has muted; it starts at 30 so the
	 * first restore has a value even if nothing was muted.
	 */
	float savedVolume = 30;
	public static String ENGINE_OBJECT_KEY = "ENGINEOBJECT";
	
	/**
	 * Returns null for a null handler or a response without items; otherwise casts every parsed
	 * value to Device, so a non-Device entry throws ClassCastException.
	 */
	public ArrayList<Device> toItemList(HawesResponseHandler resp) {
		if(resp==null) {
			return null;
		}
		com.jalvador.hawes.data.objects.ApiResponse response = resp.getResponse();
		ArrayList<Device> items = null;
		if(response.items!=null) {
			items = new ArrayList<Device>();
			for (ValueParser value : response.items) {
				items.add((Device) value);
			}
		}
		return items;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_ampsource;
	}
	
	public void refreshEngine()
	{
		// extraInfo must hold a decimal integer; anything else throws NumberFormatException out of
		// the poll task.
		int moduleId = Integer.parseInt(engine2.extraInfo);
		BaseRequest rt = ApiRequests.deviceByIdRequest(moduleId);
		rt.allowRedirects = true;
		RequestTask req = new RequestTask(rt, this, 1, true);
		req.start("");
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState,View view) {
		sourcesList = (ListView)view.findViewById(R.id.sourceslistView);
		lastSourceList = "";
		handler = new Handler();
		// Any callbacks or task left from an earlier view are dropped so two poll chains never run
		// side by side.
		handler.removeCallbacksAndMessages(null);
		if(pendingTask != null) {
			pendingTask.cancel();
		}
		pendingTask = null;
		if(getArguments()!=null) {
			if(getArguments().getSerializable(ENGINE_OBJECT_KEY) instanceof MediaDevice) {
				engine2 = (MediaDevice) getArguments().getSerializable(ENGINE_OBJECT_KEY);
				if(engine2!=null) {
					getActivity().setTitle(engine2.name);	
				}
			}
		}
		switchPending = false;
		switchItem = null;
		volumeItem = null;
		activeItem = null;
		sourceText = (TextView)view.findViewById(R.id.sourceTextView);
		volumeSeekBar = (SeekBar) view.findViewById(R.id.volumeseekBar);
		volumeUpButton = (ImageView) view.findViewById(R.id.iv_volume_up);
		volumeDownButton = (ImageView) view.findViewById(R.id.iv_volume_down);
		ampSwitch = (Switch) view.findViewById(R.id.switchAmp);
		blockLayout = (LinearLayout) view.findViewById(R.id.block);
		// Returning true consumes every touch, so while this overlay is visible (amplifier off)
		// the controls beneath it cannot be used.
		blockLayout.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		volumeDownButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				decreaseVolume();
			}
		});
		volumeUpButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				increaseVolume();
			}
		});
		// First poll fires after 50 ms; the views it touches are assigned below, before the
		// handler runs it on the main thread.
		scheduleRedraw(true);
		rotator = (ImageView)view.findViewById(R.id.rotator);
		scroller = new Scroller(getContext());
		dummyScroll = (ObservableScrollView)view.findViewById(R.id.dummyview);
		dummyScroll.setScrollViewListener(this);
		dummyScroll.setHorizontalScrollBarEnabled(false);
		trackerWeight = (ImageView)view.findViewById(R.id.trackerweight);
		dummyText = (TextView)view.findViewById(R.id.dummy);
		weightText = (TextView)view.findViewById(R.id.weight);
		dummyScroll.setDrawingCacheEnabled(false);
		rotator.setDrawingCacheEnabled(false);
		//Scale the view to the screen size
		float width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Layout sizes are designed for a 640 px wide screen; on a 1080 px display scale is
		// 1.6875, giving a 1859 px dial and a 261 x 10 px tracker.
		float scale = width/640f;
		rotatorSize = 1102*scale;
		// The dummy text is 16000 px wider than the screen, so the scroll range is exactly 16000
		// px, which is 100 volume units at 160 px each.
		dummyWidth = (int)(16000+width);
		dummyText.setWidth(dummyWidth);
		rotator.getLayoutParams().height = (int)rotatorSize;
		rotator.getLayoutParams().width = (int)rotatorSize;
		trackerWeight.getLayoutParams().height = (int)(155*scale);
		trackerWeight.getLayoutParams().width = (int)(6*scale);
		currentVolume = 0;
	}
	
	@Override
	public void updateMenu(Menu menu,MediaDevice engine)
	{
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
	}
	
	public void activateSource(Device sourceItem) {
		BaseRequest rt = ApiRequests.devicesByParentRequest(sourceItem.deviceId);
		// Child lists may come from cache, unlike the uncached device fetch in refreshEngine.
		rt.useCache = true;
		RequestTask req = new RequestTask(rt, this, 2, true);
		req.start("");
	}
	
	public void sendVolume(Device volumeItem,float volVal) {
		// A zero volume is sent as "0" rather than the float's "0.0" text.
		requestState = 1;
		BaseRequest rt;
		RequestTask req;
		if(volVal != 0) {
			rt = ApiRequests.applyDeviceValueRequest(volumeItem.code, "" + volVal);
		} else { rt = ApiRequests.applyDeviceValueRequest(volumeItem.code, "0"); }
		req = new RequestTask(rt, this, 3, true);
		req.start("");
	}
	
	public void setSourceOptions(Device item,String values) {
		activeItem = item;
		int size = 1;
		// A second character of "*" marks a one-digit prefix: "3*a|b|c" gives size 3 and the list
		// "a|b|c"; a non-digit first character leaves size at 1.
		if(values.startsWith("*",1)) { 
			try {
				size = Integer.parseInt(values.substring(0, 1));
			} catch(Exception ex) { }
			values = values.substring(2,values.length());	
		}
		sources = new ArrayList<ParsedUrl>();
		String[] remoteIds = values.split("\\|");
		// Each "|"-separated entry becomes one source with its position and the shared size.
		for(int i = 0;i<remoteIds.length;i++) {
			sources.add(new ParsedUrl(i,size,remoteIds[i]));
		}
		sourceText.setText("");
		// Category 5 matches the stored value against each source's baseUrl text, ignoring case;
		// other categories parse the value as an integer, which throws (and is swallowed in
		// applyItems) if it is not numeric. With no break, the last match wins.
		if(item.categoryId == 5) {
			//Match the current value against the source value
			for(ParsedUrl src:sources) {
				if((""+src.baseUrl).equalsIgnoreCase(item.currentValue)) {
					selectedSource = src;
					sourceText.setText(src.queryString);
				}
			}
		}
		else { 
			//Match the current value against the source index
			for(ParsedUrl src:sources) {
				if(src.pageSize+src.pageIndex == Integer.parseInt(item.currentValue)) {
					selectedSource = src;
					sourceText.setText(src.queryString);
				}
			}
		}
		// The adapter is rebuilt only when the source list text differs from the previous poll, so
		// repeated polls do not reset the list.
		if(sources!=null && getActivity()!=null && !getActivity().isFinishing() && !values.equalsIgnoreCase(lastSourceList)) {
			sourcesList.setAdapter(new SourceAdapter(getActivity(), 0, sources));
			lastSourceList = values;
		}
	}
	
	/**
	 * The super constructor receives no items; getCount and getItem are overridden to read the
	 * list held here instead.
	 */
	public class SourceAdapter extends ArrayAdapter{
		private LayoutInflater inflater = null;
		private ArrayList<ParsedUrl> items = null;

		public SourceAdapter(Context context, int textViewResourceId,ArrayList<ParsedUrl> items) {
			super(context, textViewResourceId);
			this.items = items;
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public ParsedUrl getItemAt(int position) {
			return items.get(position);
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
			final ParsedUrl item = getItemAt(position);
			// Recycled rows are reused, so the tag and listener are rebound on every call to point
			// at the row's current source.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.view_source, null, true);
			}
			convertView.setClickable(true);
			convertView.setTag(item);
			convertView.setOnClickListener(sourceClickListener);
			TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
			txtName.setText(item.queryString);
			return convertView;
		}
	}
	
	private OnClickListener sourceClickListener = new OnClickListener(){
		public void onClick(View v) {
			ParsedUrl src = (ParsedUrl)v.getTag();
			selectedSource = src;
			if(activeItem!=null) {
				// Category 4 sends the source's pageSize plus pageIndex as a number; any other
				// category sends its baseUrl.
				sendSourceValue(activeItem,(activeItem.categoryId == 4 ? ""+(selectedSource.pageSize+selectedSource.pageIndex) : selectedSource.baseUrl));	
			}
			sourceText.setText(src.queryString);
		}
	};
	int dummyWidth = 0;
	float rotatorSize = 0;
	ImageView rotator = null;
	TextView weightText = null;
	float currentVolume = 0;
	ImageView trackerWeight = null;
	Scroller scroller = null;
	LinearLayout spareLayout = null;
	LinearLayout blockLayout = null;
	Matrix matrix = null;
	TextView dummyText = null;
	GestureDetector gestureDetector = null;
	ObservableScrollView dummyScroll = null;
	public ListView sourcesList;
	float lastRotation = 0;
	
	@Override
	public void onScrollStopped(ObservableScrollView scrollView) {
		// Without a volume item from a poll there is nothing to address, so stopping the scroll
		// sends nothing.
		if(volumeItem!=null)
		{
			// The local copy is updated at once so the value shown stays consistent until the next
			// poll confirms it.
			volumeItem.currentValue = ""+currentVolume;
			sendVolume(volumeItem, currentVolume);	
		}
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x,int y, int oldx, int oldy) {
		//160 pixels of scrolling per volume unit, rounded to half units
		float total = dummyScroll.getScrollX()/160;
		if((dummyScroll.getScrollX()%160)>=80) {
			total = total+0.5f;
		}
		// Volume 0 maps to 360 degrees and 100 to 0; 30.5 gives 360 - 109.8 = 250.2 degrees.
		float rotation = (360f)-((total/100f)*360f);
		// Each animation starts from the previous end angle and fills after, so the dial turns in
		// short 10 ms steps without snapping back.
		Animation anim = new RotateAnimation(lastRotation,rotation,(rotatorSize/2f),(rotatorSize/2f));
		lastRotation = rotation;
		anim.setDuration(10);
		anim.setRepeatCount(0);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setFillAfter(true);
		rotator.startAnimation(anim);
		currentVolume = total;
		weightText.setText(""+total);
		weightText.invalidate();
	}
	
	@Override
	public void onResult(Object data, int requestId) {
		// Request 3 results (value writes) are dropped, so they never schedule a poll.
		if (data != null && requestId != 3) {
			HawesResponseHandler resp = (HawesResponseHandler)data;
			if(resp.hasError()) {
				((MainActivity)getActivity()).showErrorMessage(resp.getErrorMessage());
				// After an error the poll is retried in 3 seconds, but only while the fragment is
				// resumed.
				if(isResumed()) {
					scheduleRedraw(false);
				}
			}
			else
			{
				switch(requestId)
				{
					case 1:
						//Update the switch and load the engine's items
						sourceItem = DataCache.getFirstDevice(resp);
						// Request 1 returns the engine device itself; its value drives the switch
						// and its id selects the children fetched next.
						setSwitchState(sourceItem.currentValue);
						activateSource(sourceItem);
						break;
					case 2:
						ArrayList<Device> items = toItemList(resp);
						applyItems(items);
						if((MainActivity)getActivity()!=null && isResumed())
						{
							// Scheduling only here and on errors keeps a single chain: each
							// completed child fetch queues the next poll 3 seconds later.
							scheduleRedraw(false);
						}
						break;
				}
			}
		}
	}
	
	@Override
	public void onError(int requestId) {
		// Failed value writes never reschedule; failed polls retry after 3 seconds while resumed.
		if(requestId != 3 && isResumed()) {
			scheduleRedraw(false);
		}
	}

	public void applyItems(ArrayList<Device> items) {
		try {
			// A null list throws here and is swallowed by the catch below, so nothing is applied
			// and onItemsApplied is not called.
			if(items.size() < 1) {
				return;
			}
			for(Device item:items) {
				// Type 36 drives the volume dial, 37 the source list (its unit text holds the
				// options) and 38 the switch that recolours the volume bar.
				switch(item.categoryTypeId)
				{
					case 36:
						applyScrollPosition(item,item.currentValue);
						break;
					case 37:
						setSourceOptions(item,item.unit);
						break;
					case 38:
						switchPending = true;
						applySwitchColor(item,item.code);
						break;
				}
			}
			onItemsApplied();
		} catch(Exception ex) {
		}
	}
	
	/**
	 * Hook called after a successful pass over the items; it does nothing here and may be
	 * overridden.
	 */
	public void onItemsApplied() {
	}
	
	public void setSwitchState(String state) {
		// The listener is detached while the state is set so the programmatic change does not call
		// toggleAmp and send a write.
		ampSwitch.setOnCheckedChangeListener(null);
		ampSwitch.setChecked(state.contains("ON") ? true : false);
		blockLayout.setVisibility(ampSwitch.isChecked() ? View.GONE : View.VISIBLE);
		ampSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				toggleAmp();
			}});
	}
	
	public void toggleAmp() {
		BaseRequest rt;
		// The local value is flipped before the request completes, so a second tap before the next
		// poll toggles back from the new state.
		if(sourceItem.currentValue.equalsIgnoreCase("ON")) {
			rt = ApiRequests.applyDeviceValueRequest(sourceItem.code, "OFF");
			sourceItem.currentValue = "OFF";
		} else {
			rt = ApiRequests.applyDeviceValueRequest(sourceItem.code, "ON");
			sourceItem.currentValue = "ON";
		}
		requestState = 1;
		RequestTask req = new RequestTask(rt, this, 3, true);
		req.start("");
	}
	
	/**
	 * With a switch item present, this button sends "ON" to that switch; otherwise it mutes by
	 * sending 0 to the volume item.
	 */
	public void decreaseVolume() {
		RequestTask req = null;
		BaseRequest rt = null;
		if(switchItem != null) {
			rt = ApiRequests.applyDeviceValueRequest(switchItem.code, "ON");
			req = new RequestTask(rt, this, 3, true);
		} else {
			// Stored before the null check, so the current dial value is remembered even when no
			// volume item exists yet.
			savedVolume = currentVolume;
			if(volumeItem == null) return;
			rt = ApiRequests.applyDeviceValueRequest(volumeItem.code, "0");
			req = new RequestTask(rt, this, 3, true);
		}
		req.start("");
	}
	
	public void applyScrollPosition(Device item,String value) {
		volumeItem = item;
		try {
			// While the user is touching or the view is still scrolling, the polled value is
			// ignored so the dial does not jump under their finger.
			if (!dummyScroll.touching && !dummyScroll.scrolling) {
				// Volume maps to 160 px per unit: "30.5" scrolls to 4880 px, which onScrollChanged
				// reads back as 30.5.
				dummyScroll.scrollTo((int) (Float.parseFloat(value)* (16000.00f / 100.00f)) , 0);
			}
		}catch(Exception ex) {
			// A value that does not parse as a float resets both the stored value and the dial to
			// 0.
			item.currentValue = "0";
			dummyScroll.scrollTo(0 , 0);
		}
	}
	
	/**
	 * Mirror of decreaseVolume: with a switch item it sends "OFF"; otherwise it restores
	 * savedVolume to the volume item.
	 */
	public void increaseVolume() {
		RequestTask req = null;
		BaseRequest rt = null;
		if(switchItem != null) {
			rt = ApiRequests.applyDeviceValueRequest(switchItem.code, "OFF");
			req = new RequestTask(rt, this, 3, true);
		} else {
			if(volumeItem == null) return;
			rt = ApiRequests.applyDeviceValueRequest(volumeItem.code, "" + savedVolume);
			req = new RequestTask(rt, this, 3, true);
		}
		req.start("");
	}
	
	public void applySwitchColor(Device item,String value) {
		switchItem = item;
		// "ON" (any case) shows the bar in its normal colour; any other value greys it out.
		if(switchItem.currentValue.equalsIgnoreCase("ON")) {
			volumeSeekBar.getProgressDrawable().setColorFilter(null);
		} else {
			volumeSeekBar.getProgressDrawable().setColorFilter(Color.GRAY,android.graphics.PorterDuff.Mode.SRC_IN);
		}
		volumeSeekBar.invalidate();
	}
	
	public void sendSourceValue(Device item,String value) {
		requestState = 1;
		BaseRequest rt = ApiRequests.applyDeviceValueRequest(item.code, value);
		RequestTask req = new RequestTask(rt, this, 3, true);
		req.start("");
	}
	
	public void scheduleRedraw(boolean urgent) {
		// Clearing the handler and cancelling the previous task first keeps at most one poll
		// pending.
		if(handler == null) {
			handler = new Handler();
		} else { handler.removeCallbacksAndMessages(null); }
		if(pendingTask != null) {
			pendingTask.cancel();
		}
		pendingTask = new CancelableTask(){
			@Override
			public void execute() {
				// A hidden tab stays idle until it is shown again.
				if(getUserVisibleHint())
					refreshEngine();
			}};
		// Urgent polls (first view, resume, becoming visible) run after 50 ms; follow-up polls run
		// after 3 seconds.
		if(urgent) {
			handler.postDelayed(pendingTask, 50);
		} else {
			handler.postDelayed(pendingTask, 3000);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible restarts the poll chain that lapsed while hidden.
		if(isVisibleToUser && isResumed()) {
			scheduleRedraw(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The handler is null before the first onViewCreated, which starts the poll itself.
		if(handler != null) {
			scheduleRedraw(true);
		}
	}

	/**
	 * Polling stops while the tab is off screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if(pendingTask != null) {
			pendingTask.cancel();
		}
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * Runnable with a cancel flag; a task already posted when cancel is called still runs but does
	 * nothing.
	 */
	public abstract class CancelableTask implements Runnable {
		
		private boolean cancelled = false;
		
		public abstract void execute();
		
		public final void cancel() {
			cancelled = true;
		}
		
		@Override
		public final void run() {
			if(! cancelled) 
				execute();
		}
	}
	
}
