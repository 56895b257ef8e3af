/*
 * Shows news feeds as swipeable rows labelled with the feed name and category name. Tapping a row
 * opens the feed through MainActivity. Dragging from the right reveals a remove cell; confirming
 * it calls loadNewsItem on the current NewsFragment with that feed. The fragment is fetched from
 * MainActivity at click time, so the host must be MainActivity and its current fragment a
 * NewsFragment.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.NewsFeed;
import com.jalvador.hawes.fragments2.NewsFragment;

import java.util.ArrayList;

/**
 * An adapter for news items.
 */
public class NewsAdapter extends ArrayAdapter<NewsFeed> {

	/**
	 * The same list handed to ArrayAdapter; rows read it by position directly.
	 */
	private ArrayList<NewsFeed> newsItems;
	private Context context;
	
	public NewsAdapter(Context context, ArrayList<NewsFeed> list) {
		super(context, R.layout.listitem_news, list);

		this.newsItems = list;
		this.context = context;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.listitem_news, parent, false);
		}
		view.setClickable(true);
		final NewsFeed newsFeed = newsItems.get(position);
		
		// A null feed leaves the row unbound and returns it as is.
		if (newsFeed != null) {

			// View formation...
			TextView newsSource = (TextView) view.findViewById(R.id.newsSource);
			TextView subCatNewsSource = (TextView) view.findViewById(R.id.subCatNewsSource);
			newsSource.setText(newsFeed.name);
			subCatNewsSource.setText(newsFeed.categoryName);
			
			
			// Rendering the View
			final LinearLayout rly = (LinearLayout) view.findViewById(R.id.view1);
			// Listeners are attached anew on each bind, so a recycled row acts on the feed it now
			// shows, not the one it showed before.
			rly.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MainActivity) context).openNewsFeed(newsFeed);
				}
			});

			final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.viewFlipper);
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			
        	final LinearLayout remove = (LinearLayout) view.findViewById(R.id.rl_Remove_Cell);
			remove.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirming calls the fragment with the feed, then closes the dialog; cancel
					// only closes it.
					new AlertDialog.Builder(getContext())
						.setMessage(R.string.confirmdeletenewsfeed)
						.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	((NewsFragment)((MainActivity) context).getCurrentFragment()).loadNewsItem(newsFeed);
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

        	// The remove cell is the panel pulled out from the right edge.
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
}
