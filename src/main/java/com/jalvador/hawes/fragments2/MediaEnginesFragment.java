/*
 * Lists the media engines and handles loading, discovering, adding, updating and deleting them,
 * each as an asynchronous request. Every success reply except delete replaces the engine list the
 * same way, and the list is then redrawn. In "edit_template" mode the command bar and the add
 * action are hidden, engines of type 3 and 4 are filtered out, and tapping a row fills a module
 * template and opens the template editor. The loading flag together with showLoading and
 * onSignInDone toggles between the list and the progress bar.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.MediaEngineListAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class MediaEnginesFragment extends SignInFragment2 implements RequestListener {

	ArrayList<MediaDevice> engines;
	public boolean loading;
	ProgressBar loadingBar;
	ListView engineList;
	MediaEngineListAdapter adapter;
	public static String NAVIGATION_MODE_KEY="NAVIGATIONMODE";
	public static String NEW_ITEM_INFO_KEY="NEWITEMINFO";
	LinearLayout modeLayout;
	Button discoverBtn;
	
	/**
	 * Navigation mode from the arguments; "edit_template" is compared case-insensitively
	 * throughout.
	 */
	String mode;
	
	/**
	 * Only set in "edit_template" mode; editListener writes the chosen engine into it.
	 */
	ModuleDisplay editTemplate;
	private View.OnClickListener editListener= new View.OnClickListener() 
	{
	  @Override
	  public void onClick(View v) 
	  {
		MediaDevice engine=(MediaDevice)v.getTag();
		// Module type 9 is written with the engine id. infoExtra joins name, IP address, port, id
		// and typeId with '|', so an engine named "Den" on port 8080 with id 12 and type 1 gives
		// "Den|<ip>|8080|12|1".
		editTemplate.moduleTypeId=9;
		editTemplate.moduleInfoId=engine.id;
		editTemplate.infoExtra=engine.name+"|"+engine.ipAddress+"|"+engine.port+"|"+engine.id+"|"+engine.typeId;
		((MainActivity)getActivity()).openTemplateEditor("edit_template", engine, editTemplate);
	  }
	};
	
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_mediaengines;
	}


	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) 
	{
		loadingBar=(ProgressBar)view.findViewById(R.id.loadingME);
		engineList=(ListView)view.findViewById(R.id.melistView);
		discoverBtn=(Button)view.findViewById(R.id.discoverbtn);
		discoverBtn.setOnClickListener(new View.OnClickListener( ) {

			@Override
			public void onClick(View v) {
				discoverEngines();
			}
		});
		modeLayout=(LinearLayout)view.findViewById(R.id.ll_mecmd);
		// Expects arguments that carry a mode string; a missing one throws here.
		mode=(String)getArguments().getSerializable(MediaEnginesFragment.NAVIGATION_MODE_KEY);
		if (mode.equalsIgnoreCase("edit_template"))
		{
			editTemplate=(ModuleDisplay) getArguments().getSerializable(MediaEnginesFragment.NEW_ITEM_INFO_KEY);
			modeLayout.setVisibility(View.GONE);
		}
		else 
		{
			editTemplate=null;
			modeLayout.setVisibility(View.VISIBLE);
		}
		// A request still running when the view is rebuilt is not repeated; its reply will restore
		// the list.
		if (loading) showLoading();
		else loadEngines();
	}

	@Override
	public void onPrepareOptionsMenu (Menu menu)
	{
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		if (mode!=null && mode.equalsIgnoreCase("edit_template")) menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
		else menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
		
	}
	
	/**
	 * Reply id 3 is handled like a load: the list in the reply replaces the current one.
	 */
	public void addEngine(MediaDevice engine)
	{
		showLoading();
		BaseRequest request=ApiRequests.setDefaultMusicServerRequest(engine);
		RequestTask task=new RequestTask(request, this,3,true);
		loading=true;
		task.start("");
	}

	/**
	 * Reply id 2 also replaces the list.
	 */
	public void updateEngine(MediaDevice engine)
	{
		showLoading();
		BaseRequest request=ApiRequests.setDefaultVideoServerRequest(engine);
		RequestTask task=new RequestTask(request, this,2,true);
		loading=true;
		task.start("");
	}
	
	/**
	 * Reply id 4 replaces the list, without the edit-mode filter, and shows a deleted toast.
	 */
	public void deleteEngine(MediaDevice engine)
	{
		showLoading();
		BaseRequest request=ApiRequests.removeMediaEngineRequest(engine);
		RequestTask task=new RequestTask(request, this,4,true);
		loading=true;
		task.start("");
	}
	
	public void loadEngines()
	{
		showLoading();
		BaseRequest request=ApiRequests.mediaEnginesRequest();
		
		RequestTask task=new RequestTask(request, this,1,true);
		loading=true;
		task.start("");
	}
	
	/**
	 * Reply id 5; if discovery fails, a normal reload follows.
	 */
	public void discoverEngines()
	{
		showLoading();
		BaseRequest request=ApiRequests.discoverMediaEnginesRequest();
		
		RequestTask task=new RequestTask(request, this,5,true);
		loading=true;
		task.start("");
	}
	
	
	public void showLoading()
	{
		loading=true;
		// Before onViewCreated the views are null, so only the flag is set.
		if (engineList!=null)
		{
			engineList.setVisibility(View.INVISIBLE);		
			loadingBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResult(Object result, int requestId) 
	{
		if (result==null) return;
		ApiResult apiResult=(ApiResult)result;
		// After an error, only discovery (id 5) triggers a reload. Other failures show the message
		// and then fall through to onSignInDone at the end.
		if (apiResult.hasError())
		{
			if ((MainActivity)getActivity()!=null) ((MainActivity)getActivity()).showMessage(apiResult.getErrorResId());
			if (requestId==5)
			{
				loadEngines();
				return;
			}
			
		}
		else switch (requestId)
		{
		
		case 1:
		case 2:
		case 3:
		case 5:
			// In edit_template mode engines of type 3 and 4 are left out, so they cannot be chosen
			// for a template.
			engines=DataCache.toDeviceList(apiResult);
			if (mode.equalsIgnoreCase("edit_template"))
			{
				ArrayList<MediaDevice> temp=new ArrayList<MediaDevice>();
				for (MediaDevice e:engines)
				{
					if (e.typeId==3 || e.typeId==4) continue;
					temp.add(e);
				}
				engines=temp;
			}
			refreshList();
			
			break;
		// Returns early because it already calls onSignInDone itself.
		case 4:
			engines=DataCache.toDeviceList(apiResult);
			refreshList();
			onSignInDone();
			if ((MainActivity)getActivity()!=null) ((MainActivity)getActivity()).showToast(R.string.deleted);
			
			return;
		default:
			return;
		}
		
		// Reached after a successful id 1, 2, 3 or 5 reply, or after a failure other than
		// discovery.
		onSignInDone();
	}

	
	
	@Override
	public int getPaneId() {
		return R.string.mediaengines;
	}


	@Override
	public int getContentPaneId() 
	{
		return R.id.mecontentPane;
	}


	@Override
	public void onError(int requestId) {
		onSignInDone();
		loading=false;
		MainActivity activity=(MainActivity)getActivity();
			if (activity==null) return;
		activity.showToast(R.string.connectionerror);
	}



	
	@Override
	public void onSignInDone() {
		loading=false;
		if (engineList!=null)
		{
			engineList.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Context getContext()
	{
		return getActivity();
	}
	
	public void refreshList()
	{
		// A null list becomes an empty one, so the adapter always gets a list. A new adapter is
		// built on each call while the activity is alive.
		if (engines==null) engines=new ArrayList<MediaDevice>();
			if (engines!=null && getActivity()!=null && !getActivity().isFinishing())
			{
				if (mode.equalsIgnoreCase("edit_template"))
				{
					// Only edit mode passes editListener and the mode, so rows there open the
					// template editor.
					adapter=new MediaEngineListAdapter(getActivity(),engines, editListener,mode);
				}
				else adapter=new MediaEngineListAdapter(getActivity(),engines);
				engineList.setAdapter(adapter);
			}
	}
}
