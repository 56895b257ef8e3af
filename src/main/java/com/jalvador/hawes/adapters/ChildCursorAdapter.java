/*
 * Feeds an expandable list whose children load asynchronously. For each group it is asked about,
 * it starts or restarts a loader on the current fragment, using the group's _id as the loader id.
 * It also records the group's position under that id in a map that getGroupPositions exposes.
 * Context must be a MainActivity, and loaders start only when its current fragment is a
 * ContactsFragment2.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.SimpleCursorTreeAdapter;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.fragments2.ContactsFragment2;

import java.util.HashMap;

public class ChildCursorAdapter extends SimpleCursorTreeAdapter {

	private final String logTag = getClass().getSimpleName().toString();

	private Context context;
	

	protected final HashMap<Integer, Integer> groupIdToPosition;

	public ChildCursorAdapter(Context context, int groupLayout, int childLayout,
			String[] groupFrom, int[] groupTo, String[] childrenFrom,
			int[] childrenTo) {
		// The group cursor starts null, so no groups show until a cursor is given to the adapter.
		super(context, null, groupLayout, groupFrom, groupTo, childLayout,
				childrenFrom, childrenTo);
		this.context = context;
		this.groupIdToPosition = new HashMap<Integer, Integer>();
	}

	// Возвращает соответствие между id и позицией для группы:
	public HashMap<Integer, Integer> getGroupPositions() {
		return groupIdToPosition;
	}

	// Инициализирует или перезапускает Loader для группы и возвращает null.
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {

		int groupPosition = groupCursor.getPosition();
		int groupId = groupCursor.getInt(groupCursor.getColumnIndex("_id"));

		Log.d(logTag, "getChildrenCursor() for groupPos " + groupPosition);
		Log.d(logTag, "getChildrenCursor() for groupId " + groupId);

		// A later call for the same id overwrites the entry; group id 7 seen at position 2 and
		// then at 3 ends as 7 -> 3.
		groupIdToPosition.put(groupId, groupPosition);

		Loader wer = ((MainActivity)context).currentFragment().getLoaderManager().getLoader(groupId);
		
		// initLoader would reuse an existing, unreset loader as it is, so restartLoader is used to
		// rerun its query; otherwise initLoader creates it.
		if (wer != null && !wer.isReset()) {
			if (((MainActivity)context).currentFragment() instanceof ContactsFragment2){	
				
				((MainActivity)context).currentFragment().getLoaderManager().restartLoader(groupId, null, (ContactsFragment2)((MainActivity)context).currentFragment());
			}
		} else {
			if (((MainActivity)context).currentFragment() instanceof ContactsFragment2){
				
				((MainActivity)context).currentFragment().getLoaderManager().initLoader(groupId, null, (ContactsFragment2)((MainActivity)context).currentFragment());
			}
		}

		// Returning null leaves the group without children until a children cursor is set on the
		// adapter.
		return null;
	}
}
