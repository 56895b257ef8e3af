/*
 * Shows saved message snippets as swipeable rows. Tapping a row hands its snippet to the current
 * ComposeMessageFragment to fill the message being written. Dragging from the right reveals a
 * remove cell that asks for confirmation and then has the same fragment delete the snippet. Both
 * actions get the fragment from MainActivity.getCurrentFragment at click time, so the host must be
 * MainActivity and its current fragment a ComposeMessageFragment.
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
import com.jalvador.hawes.data.objects.Snippet;
import com.jalvador.hawes.fragments2.ComposeMessageFragment;

import java.util.ArrayList;

/**
 * An adapter for including messages.
 */
public class MessageAdapter extends ArrayAdapter<Snippet> {

	/**
	 * The same list handed to ArrayAdapter; rows read it by position directly.
	 */
	private ArrayList<Snippet> messages;
	private Context context;
	
	public MessageAdapter(Context context, ArrayList<Snippet> list) {
		super(context, R.layout.listitem_message, list);

		this.messages = list;
		this.context = context;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.listitem_message, parent, false);
		}
		view.setClickable(true);
		// A null entry leaves the row unbound and returns it as is.
		final Snippet snippet = messages.get(position);
		
		if (snippet != null) {

			// View formation...
			TextView messageTextView = (TextView) view.findViewById(R.id.message);
			
			messageTextView.setText(snippet.text);
			
			// Rendering the View
			final LinearLayout rly = (LinearLayout) view.findViewById(R.id.view1);
			// The fragment is looked up on each tap, not captured, so it is whichever fragment is
			// current when the row is tapped.
			rly.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((ComposeMessageFragment)((MainActivity) context).getCurrentFragment()).fillMessage(snippet);;
				}
			});

			final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.viewFlipper);
			// PullOut slides the remove cell in beside the row content as it is dragged.
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			
        	final LinearLayout remove = (LinearLayout) view.findViewById(R.id.rl_Remove_Cell);
			remove.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Nothing is deleted until proceed is pressed; cancel only closes the dialog.
					new AlertDialog.Builder(getContext())
						.setMessage(R.string.confirmdeletemessage)
						.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	((ComposeMessageFragment)((MainActivity) context).getCurrentFragment()).deleteMessage(snippet);;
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
