/*
 * Shows the device contacts that have a phone number as an expandable list: each group is a
 * contact and each child is one of its numbers. The data comes through LoaderManager cursor
 * loaders. Loader id -1 yields the contact group cursor, optionally narrowed by a search term. Any
 * other id is read as a contact ID and yields that contact's phone rows, which deliverCursor
 * routes to the matching group. Tapping a number appends it to the ModuleDisplay's infoExtra and
 * opens the template editor in MainActivity.
 */
package com.jalvador.hawes.fragments2;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.ChildCursorAdapter;
import com.jalvador.hawes.data.objects.ModuleDisplay;

import java.util.HashMap;

public class ContactsFragment2 extends SignInFragment2 implements LoaderManager.LoaderCallbacks<Cursor> {
	ChildCursorAdapter adapter;
	public static String itemInfoKey = "NEWITEMINFO";
	public static String navigationModeKey = "NAVIGATIONMODE";
	ModuleDisplay itemInfo;
	String navigationMode;
	ProgressBar loadingProgress;
	ExpandableListView contactsList;
	CursorLoader cursorLoader;
	private ContentResolver contentResolver;
	/**
	 * Column order matters: nameProjection puts DISPLAY_NAME at index 1, which onChildClick reads
	 * from the group cursor.
	 */
	private static final String[] contactProjection = new String[] { Phone._ID, Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE };
	private static final String[] nameProjection = new String[] { Contacts._ID, Contacts.DISPLAY_NAME };
	private final String logTag = getClass().getSimpleName().toString();

	public int getLayoutId() {
		return R.layout.fragment_contacts;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		loadingProgress = (ProgressBar) view.findViewById(R.id.loadingContacts);
		contactsList = (ExpandableListView) view.findViewById(R.id.contactslistView);
		itemInfo = (ModuleDisplay) getArguments().getSerializable(itemInfoKey);
		navigationMode = (String) getArguments().getSerializable(navigationModeKey);
		this.contentResolver = getActivity().getContentResolver();
		populateAdapter();
	}

	@Override
	public void prepareMenu(Menu menu) {

		if (navigationMode != null && !(navigationMode.isEmpty())) {
			setupSearch(menu);
		}
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_search).setVisible(true).setEnabled(true);

	}

	public void populateAdapter() {

		if (getActivity() != null && !(getActivity().isFinishing())) {
			// Group and child rows both use simple_expandable_contactname, binding the display
			// name or the phone number to text1.
			adapter = new com.jalvador.hawes.adapters.ChildCursorAdapter(getActivity(), R.layout.simple_expandable_contactname,
					R.layout.simple_expandable_contactname, new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 },
					new String[] { Phone.NUMBER }, new int[] { android.R.id.text1 });

			contactsList.setOnChildClickListener(new OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

					// infoExtra becomes "<display name>|<tapped number>", e.g. "Name|12345". The
					// cast below requires the child view itself to be an AppCompatTextView.
					itemInfo.infoExtra = adapter.getGroup(groupPosition).getString(1);
					adapter.getGroup(groupPosition);
					itemInfo.infoExtra = itemInfo.infoExtra + "|" + ((android.support.v7.widget.AppCompatTextView) v).getText();
					((MainActivity) getActivity()).openTemplateEditor("edit_template", null, itemInfo);
					// The group loader is destroyed once the editor is opened, and returning false
					// leaves the click unconsumed.
					getLoaderManager().destroyLoader(-1);
					return false;
				}
			});

			contactsList.setAdapter(adapter);
			// A loader that is still live is restarted so the query runs again for the new view;
			// otherwise, as on the first call, it is created fresh.
			Loader<Cursor> loader = getLoaderManager().getLoader(-1);
			if (loader != null && !loader.isReset()) {
				getLoaderManager().restartLoader(-1, null, this);
			} else {
				getLoaderManager().initLoader(-1, null, this);
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Log.d(logTag, "onCreateLoader for loader_id " + id);
		// For a child loader the loader id itself is the contact ID used as the selection
		// argument, and phone rows are sorted by TYPE.
		if (id != -1) {
			Uri phoneUri = Phone.CONTENT_URI;

			String selection = "(" + Phone.CONTACT_ID + " = ? )";
			String[] selectionArgs = new String[] { String.valueOf(id) };

			String order = Phone.TYPE + " COLLATE LOCALIZED ASC";

			cursorLoader = new CursorLoader(getActivity(), phoneUri, contactProjection, selection, selectionArgs, order);
		} else {
			Uri contactsUri = Contacts.CONTENT_URI;
			// Excludes contacts with no display name, an empty name or no phone number; results
			// are sorted by locale-aware name.
			String selectCondition = "((" + Contacts.DISPLAY_NAME + " NOT NULL) AND (" + Contacts.HAS_PHONE_NUMBER + "=1) AND ("
					+ Contacts.DISPLAY_NAME + " != '' ))";
			String[] selectionArgs = null;
			if (args != null) {
				// the search text is passed as an argument, not joined into the SQL
				selectCondition = selectCondition + " AND " + Contacts.DISPLAY_NAME + " like ?";
				// Example: the query "jo" becomes "%jo%", which matches any name containing jo.
				selectionArgs = new String[] { "%" + args.getString("SearchQuery") + "%" };
			}
			String orderCondition = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			cursorLoader = new CursorLoader(getActivity(), contactsUri, nameProjection, selectCondition, selectionArgs, orderCondition);
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		deliverCursor(loader, data);
	}

	/**
	 * A child cursor is matched to a group position through the adapter's map from contact ID to
	 * position, and a closed cursor is ignored.
	 */
	public void deliverCursor(Loader<Cursor> loader, Cursor data) {
		int groupId = loader.getId();
		Log.d(logTag, "onLoadFinished() for loader_id " + groupId);
		if (groupId != -1) {
			if (!data.isClosed()) {
				Log.d(logTag, "data.getCount() " + data.getCount());
				HashMap<Integer, Integer> groupMap = adapter.getGroupPositions();
				// If the ID has no entry, unboxing the null position throws, and the result is
				// dropped with a warning instead of crashing.
				try {
					int groupPos = groupMap.get(groupId);
					Log.d(logTag, "onLoadFinished() for groupPos " + groupPos);
					adapter.setChildrenCursor(groupPos, data);
				} catch (NullPointerException e) {
					Log.w(logTag, "Adapter expired, try again on the next query: " + e.getMessage());
				}
			}
		} else {
			adapter.setGroupCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int groupId = loader.getId();
		Log.d(logTag, "onLoaderReset() for loader_id " + groupId);
		// On reset a child loader's id is passed straight to setChildrenCursor as the group
		// position, and a NullPointerException from the adapter is logged instead of thrown.
		if (groupId != -1) {
			try {
				adapter.setChildrenCursor(groupId, null);
			} catch (NullPointerException e) {
				Log.w(logTag, "Adapter expired, try again on the next query: " + e.getMessage());
			}
		} else {
			adapter.setGroupCursor(null);
		}
	}

	@Override
	public int getPaneId() {
		return R.string.emptystring;
	}

	@Override
	public int getContentPaneId() {
		return R.id.contactscontentPane;
	}

	private void filterContacts(String queryString) {

		// Each query restarts the group loader with the term in args, so onCreateLoader rebuilds
		// the filtered selection; without a navigation mode, search does nothing.
		if (navigationMode != null && !(navigationMode.isEmpty())) {
			Bundle args = new Bundle();
			args.putString("SearchQuery", queryString);
			getLoaderManager().restartLoader(-1, args, this);
		}
	}

	/**
	 * Both submitting and each text change filter the list, and errors from the SearchManager
	 * lookup are swallowed.
	 */
	public void setupSearch(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		if (searchView != null) {
			OnQueryTextListener listener = new OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					filterContacts(query.toString());
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					filterContacts(newText.toString());
					return true;
				}
			};
			// Assign the listener to that action item
			searchView.setOnQueryTextListener(listener);
			try {
				// Assumes current activity is the searchable activity
				SearchManager searchManager = (SearchManager) getActivity().getSystemService(MainActivity.SEARCH_SERVICE);
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			} catch (Exception ex) {
			}
		}
	}

}
