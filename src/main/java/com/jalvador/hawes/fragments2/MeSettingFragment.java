/*
 * Lets the user configure one media engine, received through the fragment arguments: its play
 * scene, its stop scene, a volume amplifier and that amplifier's input source. Each choice is sent
 * at once as a command on the engine (PLAY, STOP, VOL or SRC), and clearing a field sends the same
 * command with id 0. Replies come back through onResult, keyed by request id: 1 for commands
 * (ignored), 2 for the amplifier list and 3 for an amplifier's child devices. The child devices
 * feed loadSources, which builds the source options and adapter that the source picker dialog
 * shows.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ParsedUrl;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class MeSettingFragment extends SignInFragment2 implements RequestListener {

	/**
	 * Hidden in onViewCreated when the engine's canPlayVideo flag is false.
	 */
	public LinearLayout settingLayout;
	public static String ENGINE_OBJECT_KEY="ENGINEOBJECT";
	/**
	 * These static fields are rebound to the views of each new layout in onViewCreated.
	 * stopSceneEdit shows the play scene and opens the start-scene picker, while sceneNameEdit
	 * shows the stop scene.
	 */
	public static EditText stopSceneEdit;
	public static EditText sceneNameEdit;
	public static EditText ampNameEdit;
	public static EditText ampSrcEdit;
	/**
	 * Static selections are reset to null in onViewCreated, then filled from the engine's saved
	 * values.
	 */
	public static SceneData selectedScene;
	public static SceneData selectedStopScene;
	public static Device selectedAmp;
	/**
	 * The engine being edited, read from the arguments; every command is sent with its id.
	 */
	public MediaDevice settings;
	ProgressBar loadingBar;
	public boolean loading;
	RelativeLayout contentPane;
	/**
	 * The picker dialog shown last, kept so a row click can cancel it.
	 */
	private AlertDialog dialog=null;
	public String placeholder="";
	public ImageView sceneClearBtn=null;
	public ImageView stopClearBtn=null;
	public ImageView ampClearBtn=null;
	public ImageView ampSrcClearBtn=null;
	/**
	 * Set from the request-2 reply; the amplifier picker opens only when this list is non-empty.
	 */
	public ArrayList<Device> amps;
	ParsedUrl selectedSource;
	/**
	 * Rebuilt by loadSources from the current amplifier's source string; the source picker opens
	 * only when it is non-empty.
	 */
	ArrayList<ParsedUrl> sourceOptions;
	SourceAdapter sourceAdapter=null;
	/**
	 * The amplifier whose sources loadSources parsed last; SRC commands are sent for it.
	 */
	Device currentAmp;
	
	/**
	 * The source string that sourceAdapter was last built from; when the same string comes back,
	 * the existing adapter is kept.
	 */
	String currentSourceList;
	
	private View.OnClickListener ampClickListener= new View.OnClickListener() 
	{
	  @Override
	  public void onClick(View v) 
	  {
		  // The row tag is the Device set in AmpAdapter.getView. Choosing an amplifier clears the
		  // old source, sends VOL for the new amplifier, then fetches its children so its source
		  // list can be rebuilt.
		  Device amp=(Device)v.getTag();
		  MeSettingFragment.selectedAmp=amp;		  
		  selectedSource=null;
		  ampNameEdit.setText(amp.name);
		  ampSrcEdit.setText("");
		  setVolume();
		  playAmp(amp);
		  if (dialog!=null) dialog.cancel();
	  }
	};
	
	private View.OnClickListener sourceClickListener= new View.OnClickListener() 
	{
	  @Override
	  public void onClick(View v) 
	  {
		  // The row tag is the ParsedUrl set in SourceAdapter.getView; nothing is sent until
		  // loadSources has set currentAmp.
		  ParsedUrl source=(ParsedUrl)v.getTag();
		  selectedSource=source;
		  
		  if (currentAmp!=null)
		  {
			  // Amplifiers in category 4 get a value built from the page fields and the query
			  // string; all others get the option's url.
			  selectSource(currentAmp, (currentAmp.categoryId==4)?(selectedSource.pageSize+selectedSource.pageIndex+"?"+selectedSource.queryString):selectedSource.url);		  
			  ampSrcEdit.setText(source.queryString);
		  }
		  if (dialog!=null) dialog.cancel();
	  }
	};
	
	 /**
	  * Shows sourceAdapter, which loadSources built; callers open it only after checking that
	  * sourceOptions is non-empty.
	  */
	 private void showSourceDialog() 
	  {
	    // prepare the alert box
	    AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());

	    Context mContext = getActivity();
	    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View dialogView = inflater.inflate(R.layout.dialog_list,null);
	    alertBox = alertBox.setView(dialogView).setCancelable(true);
	    ListView lstItems = (ListView) dialogView.findViewById(R.id.lstItems);
	    lstItems.setAdapter(sourceAdapter);
	    sourceAdapter.notifyDataSetChanged();
	    // The dialog reference is stored so sourceClickListener can cancel it after a choice.
	    dialog = alertBox.show();
	    dialog.setCanceledOnTouchOutside(true);
	  }
	
	private void showAmpDialog() 
	  {
	    // prepare the alert box
	    AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());

	    Context mContext = getActivity();
	    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View dialogView = inflater.inflate(R.layout.dialog_list,null);
	    alertBox = alertBox.setView(dialogView).setCancelable(true);
	    // A new adapter over the current amps list is built each time the picker opens.
	    AmpAdapter adp=new AmpAdapter(getActivity(),0,amps);
	    ListView lstItems = (ListView) dialogView.findViewById(R.id.lstItems);
	    if (adp!=null)
	    {
	    	lstItems.setAdapter(adp);
	    	adp.notifyDataSetChanged();
	    	dialog = alertBox.show();
	    	dialog.setCanceledOnTouchOutside(true);
	    }
	  }
	


	@Override
	public int getLayoutId() {
		return R.layout.fragment_mesetting;
	}


	/**
	 * Turns a device-list reply into Devices. It returns null when the handler is null or the
	 * reply has no items, and an empty list when the items are empty.
	 */
	public ArrayList<Device> parseAmps(HawesResponseHandler response)
	{
		if (response==null) return null;
		ArrayList<Device> result=null;
		ApiResponse apiResp=response.getResponse();
		if (apiResp.items!=null)
		{
			result=new ArrayList<Device>();
			for (ValueParser parser:apiResp.items)
			{
				// Assumes every parsed item in this reply is a Device; any other type throws
				// ClassCastException.
				result.add((Device)parser);
			}			
		}
		return result;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) 
	{

		// The saved play scene is shown here, and its picker is opened by openEngineStartScene
		// below.
		stopSceneEdit=(EditText)view.findViewById(R.id.edtSceneName);
	    sceneClearBtn=(ImageView)view.findViewById(R.id.iv_type_del_img);
		
	    sceneNameEdit=(EditText)view.findViewById(R.id.edtStopSceneName);
	    stopClearBtn=(ImageView)view.findViewById(R.id.iv_type_del_img_stop);
	    
	    ampNameEdit=(EditText)view.findViewById(R.id.edtAmpName);
	    ampClearBtn=(ImageView)view.findViewById(R.id.iv_type_del_img_amp);
	    
	    ampSrcEdit=(EditText)view.findViewById(R.id.edtAmpSrcName);
	    ampSrcClearBtn=(ImageView)view.findViewById(R.id.iv_type_del_img_ampsrc);
	    sourceOptions=null;
	    
	    
		settingLayout=(LinearLayout)view.findViewById(R.id.scenesettinglayout);
		selectedScene=null;
		selectedAmp=null;
		settings=null;
		selectedStopScene=null;
	    
		
		stopSceneEdit.setText("");
		sceneNameEdit.setText("");
		ampNameEdit.setText("");
		ampSrcEdit.setText("");
		
	    
	    
		contentPane=(RelativeLayout)view.findViewById(R.id.contentPane);
		loadingBar=(ProgressBar)view.findViewById(R.id.loadingSetting);
		// Without arguments settings stays null, and the canPlayVideo check below then
		// dereferences it.
		if (getArguments()!=null)
		{
			settings=(MediaDevice)getArguments().getSerializable(MeSettingFragment.ENGINE_OBJECT_KEY);		
			getActivity().setTitle(settings.name);
		}
		
		// Asynchronous: amps stays null until the id-2 reply arrives, so the amplifier picker does
		// nothing before then.
		fetchAmps();
		
		if (!settings.canPlayVideo) settingLayout.setVisibility(View.GONE);
		else settingLayout.setVisibility(View.VISIBLE);
		
		if (settings!=null)
		{
			// A scene id of 0 means no scene is set, which is the same value playDefault and
			// stopDefault send to clear one.
			if (settings.playSceneId!=0)
			{
				selectedScene=new SceneData(settings.playSceneId, settings.playSceneName);
				stopSceneEdit.setText(settings.playSceneName);
			}
			if (settings.stopSceneId!=0)
			{
				selectedStopScene=new SceneData(settings.stopSceneId, settings.stopSceneName);
				sceneNameEdit.setText(settings.stopSceneName);
			}
			// A non-empty amplifier name marks a configured amplifier; its children are fetched so
			// the source picker can be filled.
			if (!settings.ampVolumeDeviceName.isEmpty())
			{
				selectedAmp=new Device(settings.ampVolumeDeviceId,settings.ampVolumeDeviceName);
				ampNameEdit.setText(settings.ampVolumeDeviceName);
				sourceAdapter=null;
				currentSourceList=null;
				// sourceAdapter and currentSourceList are cleared before the child devices are
				// fetched, so the source list rebuilt in loadSources creates a fresh adapter.
				playAmp(selectedAmp);
			}
			// A saved source is restored only alongside a saved amplifier, and only its query
			// string is displayed.
			if (!settings.ampVolumeDeviceName.isEmpty() && !settings.ampSourceValue.isEmpty())
			{
				selectedSource=new ParsedUrl(settings.ampSourceDeviceId, 0, settings.ampSourceValue);
				ampSrcEdit.setText(selectedSource.queryString);
				
			}
		}
	    
	    sceneClearBtn.setOnClickListener(new View.OnClickListener( ) {

				@Override
				public void onClick(View v) {
					MeSettingFragment.selectedScene=null;
					MeSettingFragment.stopSceneEdit.setText("");
					playDefault();
				}
	    	
	    });
	    
		// On API levels below 14 the field is made non-focusable, so a tap goes straight to the
		// click listener rather than focusing the field.
		if (Build.VERSION.SDK_INT<14)
	    {
			stopSceneEdit.setFocusableInTouchMode(false);		
			stopSceneEdit.setFocusable(false);
	    }
		// TYPE_NULL blocks text entry, so the field works only as a button that opens a picker.
		stopSceneEdit.setInputType(InputType.TYPE_NULL);
		stopSceneEdit.setClickable(true);
		// The first tap on a focusable field only gives it focus, so the focus listener below
		// opens the same picker; later taps reach this click listener.
		stopSceneEdit.setOnClickListener(new View.OnClickListener( ) {

			@Override
			public void onClick(View v) {
				if (getActivity()!=null)
				{
					 ((MainActivity)getActivity()).hideKeyboard();		
					((MainActivity)getActivity()).openEngineStartScene();
					
				}
			}
		});
		
		stopSceneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {   
			   @Override
			   public void onFocusChange(View v, boolean hasFocus) 
			   {
			      if(hasFocus)
			      {
			    	if (getActivity()!=null)
					{
			    		 ((MainActivity)getActivity()).hideKeyboard();
						((MainActivity)getActivity()).openEngineStartScene();
					}
			      }
			    }
			   
			});
		
		stopClearBtn.setOnClickListener(new View.OnClickListener( ) {

			@Override
			public void onClick(View v) {
				MeSettingFragment.selectedStopScene=null;
				MeSettingFragment.sceneNameEdit.setText("");
				stopDefault();
			}
    	
		});
	    
		if (Build.VERSION.SDK_INT<14)
	    {
			sceneNameEdit.setFocusableInTouchMode(false);		
			sceneNameEdit.setFocusable(false);
	    }
		sceneNameEdit.setInputType(InputType.TYPE_NULL);
		sceneNameEdit.setClickable(true);
		sceneNameEdit.setOnClickListener(new View.OnClickListener( ) {

			@Override
			public void onClick(View v) {
				if (getActivity()!=null)
				{
					 ((MainActivity)getActivity()).hideKeyboard();
					((MainActivity)getActivity()).openEngineStopScene();
				}
			}
		});
		
		sceneNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {   
			   @Override
			   public void onFocusChange(View v, boolean hasFocus) 
			   {
			      if(hasFocus)
			      {
			    	if (getActivity()!=null)
					{
			    		 ((MainActivity)getActivity()).hideKeyboard();
						((MainActivity)getActivity()).openEngineStopScene();
					}
			      }
			    }
			   
			});
		
		// Clearing the amplifier also drops its source and source options, so the source picker
		// stays closed until a new amplifier is chosen; only VOL 0 is sent.
		ampClearBtn.setOnClickListener(new View.OnClickListener( ) {

			@Override
			public void onClick(View v) {
				MeSettingFragment.selectedAmp=null;
				MeSettingFragment.ampNameEdit.setText("");
				MeSettingFragment.this.selectedSource=null;
				MeSettingFragment.this.sourceOptions=null;
				MeSettingFragment.ampSrcEdit.setText("");
				resetVolume();
			}
    	
		});
		if (Build.VERSION.SDK_INT<14)
	    {
			ampNameEdit.setFocusableInTouchMode(false);		
			ampNameEdit.setFocusable(false);
	    }
		ampNameEdit.setInputType(InputType.TYPE_NULL);
		ampNameEdit.setClickable(true);
		ampNameEdit.setOnClickListener(new View.OnClickListener( ) {

			@Override
			public void onClick(View v) {
				if (getActivity()!=null)
				{
					 ((MainActivity)getActivity()).hideKeyboard();
					// When the amplifier list has not arrived or is empty, the tap only hides the
					// keyboard.
					if (amps!=null && !amps.isEmpty())
					{
						showAmpDialog();
					}
				}
			}
		});
		
		ampNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {   
			   @Override
			   public void onFocusChange(View v, boolean hasFocus) 
			   {
			      if(hasFocus)
			      {
			    	if (getActivity()!=null)
					{
			    		 ((MainActivity)getActivity()).hideKeyboard();
						 if (amps!=null && !amps.isEmpty())
						{
							showAmpDialog();
						}
					}
			      }
			    }
			   
			});
		
		
		if (Build.VERSION.SDK_INT<14)
	    {
			ampSrcEdit.setFocusableInTouchMode(false);		
			ampSrcEdit.setFocusable(false);
	    }
		ampSrcEdit.setInputType(InputType.TYPE_NULL);
		ampSrcEdit.setClickable(true);
		ampSrcEdit.setOnClickListener(new View.OnClickListener( ) {

			@Override
			public void onClick(View v) {
				if (getActivity()!=null)
				{
					 ((MainActivity)getActivity()).hideKeyboard();
					if (sourceOptions!=null && !sourceOptions.isEmpty())
					{
						showSourceDialog();
					}
				}
			}
		});
		
		ampSrcEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {   
			   @Override
			   public void onFocusChange(View v, boolean hasFocus) 
			   {
			      if(hasFocus)
			      {
			    	if (getActivity()!=null)
					{
			    		 ((MainActivity)getActivity()).hideKeyboard();
						 if (sourceOptions!=null && !sourceOptions.isEmpty())
						{
							showSourceDialog();
						}
					}
			      }
			    }
			   
			});
		
		// Sends SRC with id 0 to clear the engine's source, but keeps the amplifier.
		ampSrcClearBtn.setOnClickListener(new View.OnClickListener( ) {

			@Override
			public void onClick(View v) {
				selectedSource=null;
				ampSrcEdit.setText("");
				resetSource();
			}
    	
		});
		
	}
	
	@Override
	public void onPrepareOptionsMenu (Menu menu)
	{
		// This screen hides both toolbar actions. The title is set again because the menu can be
		// prepared after the activity title has changed.
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
		if (getActivity()!=null) 
		{
			if (settings!=null) getActivity().setTitle(settings.name);
		}
	}



	public void setScene(SceneData scene)
	{
		// A null scene is ignored. Otherwise the scene is stored, shown and sent as the engine's
		// PLAY scene.
		if (scene==null) return;
		MeSettingFragment.selectedScene=scene;
		stopSceneEdit.setText(scene.sceneName);
		playScene();
	}
	
	public void playScene()
	{
		// Requires selectedScene to be non-null, which setScene ensures. The reply comes back as
		// id 1 and is ignored unless it fails.
		BaseRequest request=ApiRequests.updateMediaEngineSceneRequest(settings.id,"PLAY",selectedScene.sceneId,"");
		RequestTask task=new RequestTask(request, this,1,true);
		loading=true;
		task.start("");
	}

	public void playAmp(Device amp)
	{
		// Cached lookup of the amplifier's child devices; the reply, with id 3, goes to
		// processAmps.
		BaseRequest request=ApiRequests.devicesByParentRequest(amp.deviceId);
		request.useCache=true;
		RequestTask task=new RequestTask(request, this,3,true);
		task.start("");
	}
	
	public void selectSource(Device amp, String url)
	{
		// The SRC command carries the amplifier's device id and the chosen value.
		BaseRequest request=ApiRequests.updateMediaEngineSceneRequest(settings.id,"SRC", amp.deviceId, url);
		RequestTask task=new RequestTask(request, this,1,true);		
		task.start("");
	}
	
	
	@Override
	public void onResult(Object result, int requestId) 
	{
		// A null result is dropped with no UI change. An error reply shows its message and
		// restores the content pane before returning.
		if (result==null) return;
		HawesResponseHandler apiResult=(HawesResponseHandler)result;
		if (apiResult.hasError())
		{
			MainActivity activity=(MainActivity)getActivity();
			if (activity==null) return;
			activity.showMessage(apiResult.getErrorResId());
			onSignInDone();
			return;
		}
		switch (requestId)
		{
		
		// Command acknowledgements need no handling.
		case 1:
			break;
		case 2:
			amps=parseAmps(apiResult);
			break;
		case 3:
			processAmps(parseAmps(apiResult));
			break;
		}
		
		
	}

	
	public void processAmps(ArrayList<Device> inputs)
	{
		try
		{
			// Any exception, including a null list from parseAmps, is caught and ignored, leaving
			// the sources as they were.
			if (inputs.size()<1) return;
			for (Device device:inputs)
			{
				// Children with categoryTypeId 0 are skipped.
				if (device.categoryTypeId==0) continue;
				// category 37 devices carry their source list in unit
				if (device.categoryTypeId==37) loadSources(device,device.unit);
				
			}	
		}
		
		catch (Exception ex)
		{
			
		}
	}
	@Override
	public int getPaneId() 
	{
		return R.string.emptystring;
	}

	
	public void setStopScene(SceneData scene)
	{
		if (scene==null) return;
		MeSettingFragment.selectedStopScene=scene;
		sceneNameEdit.setText(scene.sceneName);
		stopScene();
	}
	
	public void stopScene()
	{
		// Requires selectedStopScene to be non-null, which setStopScene ensures.
		BaseRequest request=ApiRequests.updateMediaEngineSceneRequest(settings.id, "STOP",selectedStopScene.sceneId,"");
		RequestTask task=new RequestTask(request, this,1,true);
		task.start("");
	}
	
	public void loadSources(Device device,String urlString)
	{
		// Parses an option string such as "3*a|b|c". Here the character at index 1 is '*', so the
		// leading digit 3 becomes the page size for each entry. The string is then cut to "a|b|c"
		// and gives three ParsedUrl entries, with indexes 0 to 2 and page size 3.
		currentAmp=device;
		int pageSize=1;
		// startsWith with offset 1 checks only the second character; strings shorter than two
		// characters never match.
		if (urlString.startsWith("*", 1))
		{
			try
			{
				String ss=urlString.substring(0,1);
				pageSize=Integer.parseInt(ss);
			}
			catch (Exception ex)
			{
				// A non-numeric first character falls back to page size 1, and the two-character
				// prefix is still removed.
				pageSize=1;
			}
			urlString=urlString.substring(2,urlString.length());
			
		}
		sourceOptions=new ArrayList<ParsedUrl>();
		// Options are separated by '|'. A string without '|' gives a single option, and an empty
		// string gives one empty option.
		String[] options=urlString.split("\\|");
		for (int index=0;index<options.length;index++)
		{
			ParsedUrl entry=new ParsedUrl(index,pageSize,options[index]);
			sourceOptions.add(entry);
		}
		if (sourceOptions!=null && getActivity()!=null && !getActivity().isFinishing())
		{
			// The comparison ignores case. A matching string keeps the earlier adapter, which
			// holds the earlier list object rather than the sourceOptions just built.
			if (!urlString.equalsIgnoreCase(currentSourceList))
			{
				sourceAdapter=new SourceAdapter(getActivity(), 0, sourceOptions);	
				currentSourceList=urlString;
			}
			
		}
	}

	@Override
	public int getContentPaneId() 
	{
		return R.id.contentPane;
	}

	@Override
	public void onError(int requestId) {
		// Network failure: the loading state is cleared before the toast so the screen is never
		// left blocked.
		onSignInDone();
		loading=false;
		MainActivity activity=(MainActivity)getActivity();
			if (activity==null) return;
		activity.showToast(R.string.connectionerror);
	}



	
	@Override
	public void onSignInDone() 
	{
		loading=false;
		// contentPane is null until onViewCreated has run, so calls made before then only reset
		// the flag.
		if (contentPane!=null)
		{
			contentPane.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Context getContext()
	{
		return getActivity();
	}

	public void playDefault()
	{
		// Scene id 0 clears the PLAY scene; the STOP, VOL and SRC variants below use 0 the same
		// way.
		BaseRequest request=ApiRequests.updateMediaEngineSceneRequest(settings.id, "PLAY",0,"");
		RequestTask task=new RequestTask(request, this,1,true);
		
		task.start("");
	}
	
	public void setVolume()
	{
		// Requires selectedAmp to be non-null; ampClickListener sets it just before calling this.
		BaseRequest request=ApiRequests.updateMediaEngineSceneRequest(settings.id, "VOL",selectedAmp.deviceId,"");
		RequestTask task=new RequestTask(request, this,1,true);
		
		task.start("");
	}
	
	public void resetVolume()
	{
		BaseRequest request=ApiRequests.updateMediaEngineSceneRequest(settings.id, "VOL",0,"");
		RequestTask task=new RequestTask(request, this,1,true);
		
		task.start("");
	}
	
	public void resetSource()
	{
		BaseRequest request=ApiRequests.updateMediaEngineSceneRequest(settings.id, "SRC",0,"");
		RequestTask task=new RequestTask(request, this,1,true);		
		task.start("");
	}
	
	public void stopDefault()
	{
		BaseRequest request=ApiRequests.updateMediaEngineSceneRequest(settings.id, "STOP",0,"");
		RequestTask task=new RequestTask(request, this,1,true);
		
		task.start("");
	}
	
	public void fetchAmps()
	{
		// Reply id 2 stores the list in amps without changing any field.
		BaseRequest request=ApiRequests.amplifierDevicesRequest();
		RequestTask task=new RequestTask(request, this,2,true);
		task.start("");
	}
	
	/**
	 * Rows list amplifiers; a tap on a row goes to ampClickListener through the row's tag.
	 */
	public class AmpAdapter extends ArrayAdapter
	{

		private LayoutInflater inflater=null;
		private ArrayList<Device> amps=null;

	
		public AmpAdapter(Context context, int resource,ArrayList<Device> inputs) 
		{
			
			// No list is passed to the superclass, so getCount and getItem are overridden to read
			// the adapter's own list.
			super(context, resource);
			amps=inputs;
			inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}
	
		public Device getAmp(int position)
		{
			return amps.get(position);
		}
	
		@Override
		public int getCount() 
		{
			return amps.size();
		}
	
		@Override
		public Object getItem(int index) 
		{
			return getAmp(index);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Device amp=getAmp(position);
			View view=convertView;
			// Recycled rows are reused, so the listener and tag are set again every time to point
			// at the current position's amplifier.
			if (convertView==null) view=inflater.inflate(R.layout.view_simple, null,true);
			view.setClickable(true);
			view.setOnClickListener(ampClickListener);
			view.setTag(amp);
			TextView name=(TextView)view.findViewById(R.id.txtName);
			name.setText(amp.name);
			return view;
		}
	
		
	
	}
	
	
	
	/**
	 * Same pattern as AmpAdapter, but with ParsedUrl entries, and taps go to sourceClickListener.
	 */
	public class SourceAdapter extends ArrayAdapter
	{

		private LayoutInflater inflater=null;
		private ArrayList<ParsedUrl> sources=null;

	
		public SourceAdapter(Context context, int resource,ArrayList<ParsedUrl> inputs) 
		{
			
			super(context, resource);
			sources=inputs;
			inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}
	
		public ParsedUrl getSource(int position)
		{
			return sources.get(position);
		}
	
		@Override
		public int getCount() 
		{
			return sources.size();
		}
	
		@Override
		public Object getItem(int index) 
		{
			return getSource(index);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ParsedUrl source=getSource(position);
			View view=convertView;
			if (convertView==null) view=inflater.inflate(R.layout.view_simple, null,true);
			view.setClickable(true);
			view.setOnClickListener(sourceClickListener);
			view.setTag(source);
			TextView name=(TextView)view.findViewById(R.id.txtName);
			// Rows show the query string, which is also what is put in ampSrcEdit after a choice.
			name.setText(source.queryString);
			return view;
		}
	
		
	
	}



	

}
