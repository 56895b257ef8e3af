/*
 * Lists saved ServerInfo entries, each showing name, IP and a default marker, and serves two host
 * activities. Tapping a row opens the server in MainActivity or shows the server dialog in
 * SignInActivity, chosen by the context's runtime type. Swiping reveals a remove panel. For a
 * non-default server the panel confirms, then passes the server to the ServersFragment2 that the
 * current host reports as its fragment. For the default server it only shows a message and deletes
 * nothing.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.SignInActivity;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.hawes.fragments2.ServersFragment2;

import java.util.ArrayList;

public class ServerListAdapter extends ArrayAdapter<ServerInfo> {
	private ArrayList<ServerInfo> items;
	/**
	 * The host activity; its runtime type decides both the tap route and how the current fragment
	 * is looked up.
	 */
	private Context context;
	
	public ServerListAdapter(Context context, ArrayList<ServerInfo> items) 
	{
		super(context, R.layout.listitem_server, items);
		this.items = items;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View listView;
        // If convertView is not null, then it can be reused; otherwise we
        // must inflate
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // item is not recycled; need to inflate
            listView = inflater.inflate(R.layout.listitem_server, parent, false);
            
        } else {
            // item is recycled, reuse it
            listView = convertView;
        }

        listView.setClickable(true);

        final ServerInfo server = items.get(position);
        if (server != null) {
			TextView name = (TextView) listView.findViewById(R.id.nameTextView);
			TextView ip = (TextView) listView.findViewById(R.id.ipTextView);
			TextView main = (TextView) listView.findViewById(R.id.connectedTextView);
			name.setText(server.serverName);
			ip.setText(server.ip);
			
			// Text is set in both cases, empty for a non-default server, so a recycled row never
			// keeps the previous row's marker.
			main.setText(server.isDefault ? context.getResources().getString(R.string.defaultWrd) : "");	

			LinearLayout view1 = (LinearLayout) listView.findViewById(R.id.view1);
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	// Two separate checks, so a context that is neither activity makes the tap do
                	// nothing.
                	if (context instanceof MainActivity) {
                		((MainActivity)context).openServer(server);
                	}
                	if (context instanceof SignInActivity) {
                		((SignInActivity)context).showServerDialog(server);
                	}
                }
            });

            final SwipeLayout swipeLayout = (SwipeLayout) listView.findViewById(R.id.viewFlipper);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			LinearLayout remove = (LinearLayout) listView.findViewById(R.id.rl_Remove_Cell);
			
            // the default server cannot be deleted
            if (!server.isDefault) {
    			// Both branches replace the listener on each bind, so a recycled row never keeps
    			// the other branch's delete behaviour.
    			remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						new AlertDialog.Builder(getContext())
	                    .setMessage(R.string.confirmdeleteserver)
	                    .setPositiveButton(R.string.proceed, new AlertDialog.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            ((ServersFragment2)(context instanceof MainActivity ? ((MainActivity) context).currentFragment() : ((SignInActivity) context).getCurrentFragment())).deleteServer(server);
	                            dialog.dismiss();
	                        }})
	                        .setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                dialog.dismiss();
	                            }
	                        }).create().show();
					}
				});
            } else {
    			// In the default-server branch, the dialog's only button just dismisses it.
    			remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(getContext())
	                    .setMessage(R.string.setotherserver)
	                    .setPositiveButton(R.string.proceed, new AlertDialog.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        	dialog.dismiss();
	                        }}).create().show();
					}
				});
            }
		
			// The drag is registered whatever isDefault is, so the default server's row still
			// swipes open to reach the message.
			swipeLayout.addDrag(SwipeLayout.DragEdge.Right, remove);
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    //when user's hand released. 
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    //you are swiping. 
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
            });	
		}
        return listView;    
    }
}
