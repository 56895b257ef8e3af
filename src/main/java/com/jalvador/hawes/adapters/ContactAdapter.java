/*
 * Backs a searchable contact list: it keeps the full contact list plus a filtered copy, and every
 * count, item lookup and row binding reads the filtered copy. ContactFilter rebuilds that copy
 * from the full list on each query, swaps it in and tells the list to redraw. Each row shows name
 * and description and opens the contact on tap through whichever activity hosts it. Unless the
 * host is OfflineActivity, a row can be dragged to reveal a remove button that asks for
 * confirmation before the current ContactsFragment deletes the contact.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ContactData;
import com.jalvador.hawes.fragments2.ContactsFragment;

import java.util.ArrayList;
import java.util.Locale;

public class ContactAdapter extends ArrayAdapter {

	/**
	 * The list actually shown: count, getItem and getView all index into it, so positions refer to
	 * the filtered order, not to items. publishResults replaces it wholesale.
	 */
	private ArrayList<ContactData> filteredItems = null;	
	private Filter filter = null;
	/**
	 * Full, unfiltered contacts; the filter always searches this list, so a query can widen again
	 * when characters are deleted.
	 */
	private ArrayList<ContactData> items;
	private Context context;
	
	public ContactAdapter(Context context, ArrayList<ContactData> list) {
		super(context, R.layout.listitem_scenedevice, list);

		this.items = list;
		this.context = context;
		
		// Starts as a copy of the list as it was at construction, so until the filter first
		// publishes, rows match that snapshot.
		filteredItems = new ArrayList<>(this.items);
		filter = new ContactFilter();
	}

	/**
	 * Returns null instead of throwing for a position at or past the filtered size; getView then
	 * returns the row without binding it.
	 */
	public ContactData getItemAt(int position) {
		if (filteredItems != null && position < filteredItems.size()) {
			return filteredItems.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Routed through getItemAt so ListView callers get the filtered item at a position, matching
	 * getCount.
	 */
	@Override
	public Object getItem(int position) {
		return this.getItemAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.listitem_hawescontact, parent, false);
		}
		view.setClickable(true);
		final ContactData contact = getItemAt(position);
		
		if (contact != null) {

			// View formation...
			final TextView contactTextView = (TextView) view.findViewById(R.id.contactTextView);
			TextView contactdescription = (TextView) view.findViewById(R.id.contactdescription);
			contactTextView.setText(contact.contactName);
			contactdescription.setText(contact.contactDescription);
						
			final LinearLayout rly = (LinearLayout) view.findViewById(R.id.view1);
			rly.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Any host that is not MainActivity is cast to OfflineActivity.
					if(context instanceof MainActivity) {
						((MainActivity) context).openContact(contact);
					} else {
						((OfflineActivity) context).openContact(contact);
					}
				}
			});

			final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.viewFlipper);
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			
			// Swiping is disabled in offline mode
			if (context instanceof OfflineActivity) {
				// Keeps the remove button below out of reach, since its handler casts the context
				// to MainActivity.
				swipeLayout.setSwipeEnabled(false);
			}
			
        	final LinearLayout remove = (LinearLayout) view.findViewById(R.id.rl_Remove_Cell);
			remove.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletion waits for the proceed button; the current fragment must be a
					// ContactsFragment at that moment or the cast fails.
					new AlertDialog.Builder(getContext())
						.setMessage(R.string.confirmdeletecontact)
						.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	((ContactsFragment)((MainActivity) context).getCurrentFragment()).deleteContact(contact);
		                        dialog.dismiss();
		                    }
		                })
		                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                    }
		                })
		                .create().show();
				}
			});

        	// The remove cell is the panel pulled out when the row is dragged from its right edge.
        	swipeLayout.addDrag(SwipeLayout.DragEdge.Right, remove);

			// Every callback is empty; the listener changes nothing.
			swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
				@Override
				public void onStartOpen(SwipeLayout layout) {
				}

				@Override
				public void onUpdate(SwipeLayout layout, int leftOffset,
						int topOffset) {
				}

				@Override
				public void onOpen(SwipeLayout layout) {
				}

				@Override
				public void onStartClose(SwipeLayout layout) {
				}

				@Override
				public void onClose(SwipeLayout layout) {
				}

				@Override
				public void onHandRelease(SwipeLayout layout, float leftOffset,
						float topOffset) {
					
				}
			});
		}
		return view;
	}
	
	// Filter
	private class ContactFilter extends Filter {
		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence cs) {
			
			FilterResults filteringTypes = new FilterResults();
			
			// Runs on the Filter worker thread. A non-empty query keeps each contact whose name,
			// description, both phones and email, joined into one string, contain it ignoring
			// case: "ANN" becomes "ann" and matches the name "Joanna". Fields are joined with no
			// separator, so a match can span two of them. A null or empty query returns a copy of
			// every contact.
			if (cs != null && cs.length() != 0 && cs.toString().length() != 0) {
				ArrayList<ContactData> tempDevices = new ArrayList<>();
				for (int i = 0; i < items.size(); i++) {
					ContactData device = items.get(i);
					String checker = device.contactName + device.contactDescription + device.contactPhone1 + device.contactPhone2 + device.contactEmail;
					if (checker.toLowerCase(Locale.US).contains(cs.toString().toLowerCase(Locale.US))) {
						tempDevices.add(device);
					}
				}
				filteringTypes.values = tempDevices;
				filteringTypes.count = tempDevices.size();
			} else {
				ArrayList<ContactData> nullString = new ArrayList<>(items);
				filteringTypes.values = nullString;
				filteringTypes.count = nullString.size();
			}
			return filteringTypes;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread; swaps in the new list, then notifyDataSetChanged makes the
			// list re-query getCount and getView.
			filteredItems = (ArrayList<ContactData>) results.values;
			notifyDataSetChanged();
		}
	}
}
