/*
 * Shows the templates attached to one profile in a drag-and-sort list, capped at 10, and sends
 * every change to the server. The list is filled from DataCache when the view is created. Adding,
 * dragging or removing a row edits the shared templates list, and saveTemplates then sends the
 * dash-joined id string. The save reply arrives in onResult, which refreshes the profile's id
 * string and the "n/10" counter. showLoading and onSignInDone swap the list and the progress bar
 * around each request.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.UserProfileData;
import com.jalvador.hawes.dslv.DragSortController;
import com.jalvador.hawes.dslv.DragSortListView;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class ProfileTemplatesFragment extends SignInFragment2 implements RequestListener {

	/**
	 * Argument key under which the caller stores the serialized UserProfileData whose templates
	 * are edited.
	 */
	public static String KEY_PROFILE_SELECTED = "PROFILESELECTED";
	
	ProgressBar loadingIndicator;
	public DragSortListView templateListView;
	public TextView countText;
	ArrayAdapter<ModuleType> templateAdapter;
	
	UserProfileData profile;
	ArrayList<ModuleType> templates;
	public boolean loading;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_profiletemplates;
	}
	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		loadingIndicator = (ProgressBar) view.findViewById(R.id.loadingProfileTemplates);
		templateListView = (DragSortListView) view.findViewById(R.id.profiletemplateslistView);
		countText = (TextView) view.findViewById(R.id.profiletemplatesnum);
		
		// Arguments are optional here; when they are absent, profile stays null and is passed as
		// null to DataCache.filterTemplates.
		if (getArguments() != null)
			profile = (UserProfileData) getArguments().getSerializable(ProfileTemplatesFragment.KEY_PROFILE_SELECTED);
		
		loadTemplates();
	}
	
	@Override
	public void prepareMenu(Menu menu) {
		MenuItem setItem = menu.findItem(R.id.action_settings);
		setItem.setVisible(false).setEnabled(false);

		// Add is shown again on every call and hidden only when the list is full; addTemplate and
		// the remove listener call invalidateOptionsMenu at the 10 boundary so this method runs
		// again.
		MenuItem addItem = menu.findItem(R.id.action_add);
		addItem.setVisible(true).setEnabled(true);
		
		// a profile holds at most 10 templates
		if (templates != null && templates.size() == 10)
			addItem.setVisible(false).setEnabled(false);
	}

	/**
	 * Appends a template and saves at once. Nothing happens while the list is not loaded, when it
	 * already holds 10 items, or when the fragment has no live activity. Reaching 10 refreshes the
	 * menu so that prepareMenu hides Add.
	 */
	public void addTemplate(ModuleType item) {
		if (templates == null) return;
		if (templates.size() >= 10) return;
		
		if (getActivity() == null || getActivity().isFinishing()) return;
		
		templates.add(item);
		// upTemplateInfo is updated before the request, so the profile object already reflects the
		// new list while the save is pending.
		profile.upTemplateInfo = buildTemplateIds();
		countText.setText(templates.size() + "/10");
		saveTemplates();
		
		if (templates.size() == 10) {
			getActivity().invalidateOptionsMenu();
		}
	}
	
	/**
	 * Sends the whole current template order for profile.upId; the code 3 given here is the one
	 * onResult checks for a finished save.
	 */
	public void saveTemplates() {
		showLoading();
		BaseRequest request = ApiRequests.saveProfileTemplates(profile.upId, buildTemplateIds());
        RequestTask task = new RequestTask(request, this, 3, true);
        loading = true;
        task.start("");
	}

	@Override
	public void onResult(Object result, int requestCode) {
		if (result != null) {
			HawesResponseHandler response = (HawesResponseHandler) result;
			if (response.hasError()) {
				if (getActivity() == null) return;
				((MainActivity)getActivity()).showErrorMessage(response.getErrorMessage());
			} else if (requestCode == 3) {
				// Recomputed from templates as they are when the reply arrives, so changes made
				// while the request was in flight are included.
				profile.upTemplateInfo = buildTemplateIds();
				countText.setText(templates.size() + "/10");
			}
			// Reached on success and on a shown error, hiding the spinner that showLoading
			// started.
			onSignInDone();
		}
	}

	@Override
	public int getPaneId() {
		return R.string.templates;
	}

	@Override
	public int getContentPaneId() {
		return R.id.profiletemplatescontentPane;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onError(int requestCode) {
		// When DataCache holds template items, the list is rebuilt from DataCache.filterTemplates
		// for this profile, replacing the local edits that failed to save.
		loadTemplates();
		onSignInDone();
		loading = false;
		if (getActivity() == null) return;
		((MainActivity)getActivity()).showMessage(R.string.connectionerror);
	}
	
	/**
	 * Binds templates directly as the adapter's backing list, so adapter.remove in removeListener
	 * shrinks templates itself and buildTemplateIds sees the change. It also wires the drag handle
	 * and click-to-remove control on each row.
	 */
	public void setupList() {
		countText.setText(templates.size() + "/10");
		templateAdapter = new ArrayAdapter<ModuleType>(getActivity(), R.layout.listitem_profiletemplate, R.id.templateTextView, templates) {
			  @Override
			  public View getView(int position, View convertView, ViewGroup parent) {
			    View view =super.getView(position, convertView, parent);
			    
			    ModuleType module = getItem(position); 
	        	TextView profileInfo = (TextView)view.findViewById(R.id.templateTextView);
	            profileInfo.setText(module.typeName);
	            
	            ImageView templateImage = (ImageView) view.findViewById(R.id.template_image);
				// The default icon is set on every call so that a recycled row never keeps the
				// image of an earlier template; a non-blank imagePath then replaces it with a
				// loaded image.
				Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon);
				templateImage.setImageDrawable(drawable);
				
				if (module.imagePath != null && !module.imagePath.trim().isEmpty()) {
					ImageLoader drawManager = ImageLoader.initInstance(getContext());
					// The link is built by passing imagePath and "80x80" to
					// ColorUtils.insertBeforeExtension.
					String imageLink = ColorUtils.insertBeforeExtension(module.imagePath, "80x80");
					drawManager.display(templateImage, null, imageLink);
				} 

			    return view;
			  }
		};
		templateListView.setAdapter(templateAdapter);

		templateListView.setDropListener(dropListener);
		templateListView.setRemoveListener(removeListener);

		DragSortController dragController = new DragSortController(templateListView);
		dragController.setDragHandleId(R.id.drag_handle);
		dragController.setClickRemoveId(R.id.click_remove);
		dragController.setRemoveEnabled(true);
		dragController.setSortEnabled(true);
		dragController.setDragInitMode(1);
		dragController.setRemoveMode(0);
		templateListView.setFloatViewManager(dragController);
		templateListView.setOnTouchListener(dragController);
		templateListView.setDragEnabled(true);
	}
	
	@Override
	public void onSignInDone() {
		loading = false;
		if (templateListView != null) {
			templateListView.setVisibility(DragSortListView.VISIBLE);
			loadingIndicator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The null check covers calls made before onViewCreated has found the views.
	 */
	public void showLoading() {
		loading = true;
		if (templateListView != null) {
			templateListView.setVisibility(DragSortListView.INVISIBLE);
			loadingIndicator.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing when DataCache has no template items, which leaves templates null; addTemplate
	 * and prepareMenu treat a null list as not loaded.
	 */
	public void loadTemplates() {
		if (DataCache.hasTemplateItems()) {
			showLoading();
			templates = DataCache.filterTemplates(profile);
			if (templates != null) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					setupList();
				}
			}
			onSignInDone();
		}
	}
	
	/**
	 * Joins typeIds with dashes. For ids 3, 7 and 12 the loop builds "3-7-12-", replaceAll
	 * collapses any doubled dash, and cutting the last character gives "3-7-12". An empty list
	 * gives "".
	 */
	public String buildTemplateIds() {
		String ids = "";
		if (!templates.isEmpty()) {
			for (ModuleType module : templates) {
				ids += module.typeId + "-";
			}
			ids = ids.replaceAll("--", "-");
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}
	
	/**
	 * Moves the dragged item from index from to index to, then saves the new order. For example,
	 * dragging from 0 to 2 in [A,B,C] removes A to give [B,C] and inserts it at 2, giving [B,C,A].
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			ModuleType item = templates.get(from);
			templates.remove(from);
			templates.add(to, item);
			templateAdapter.notifyDataSetChanged();
			saveTemplates();
		}

	};
	
	/**
	 * Removes the row's item through the adapter and saves. Once the count drops below 10 it
	 * refreshes the menu so that Add can show again.
	 */
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			templateAdapter.remove(templateAdapter.getItem(which));
			saveTemplates();
			if (templates.size() < 10) {
				getActivity().invalidateOptionsMenu();
			}
		}
	};
}
