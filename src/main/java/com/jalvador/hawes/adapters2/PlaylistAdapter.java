/*
 * Shows playlists with their track counts, and each row either opens the playlist or receives a
 * set of songs, depending on the action string given at construction. Rows have no view holder, so
 * every bind looks up the child views again and re-attaches the listeners. Each row is a
 * SwipeLayout whose pulled-out right edge holds a delete cell guarded by a confirmation dialog.
 * Opening, adding and deleting are all delegated to MainActivity or its current PlaylistsFragment,
 * so the context must be a MainActivity.
 */
package com.jalvador.hawes.adapters2;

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
import com.jalvador.hawes.data.media.MediaObject;
import com.jalvador.hawes.data.media.Playlist;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.fragments2.PlaylistsFragment;

import java.util.ArrayList;

public class PlaylistAdapter extends ArrayAdapter<Playlist> {
    private ArrayList<Playlist> items;
    private Context context;
    /**
     * Device info passed along when a playlist is opened.
     */
    private MediaDevice playlistInfo;
    /**
     * Songs to add when the adapter runs in add-to-playlist mode; if this is null or empty, taps
     * do nothing.
     */
    private ArrayList<MediaObject> songs;
    private String action;

    public PlaylistAdapter(Context context, ArrayList<Playlist> items, MediaDevice p, ArrayList<MediaObject> songs, String action) {
        super(context, R.layout.listitem_playlist, items);
        this.items = items;
        this.context = context;
        this.playlistInfo = p;
        this.songs = songs;
        this.action = action;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_playlist, parent, false);

        }
        convertView.setClickable(true);

        final Playlist playlistObj = items.get(position);
        // A null playlist leaves the row as it was inflated or recycled, with no text or listeners
        // rebound.
        if (playlistObj != null) {
            TextView titleView = (TextView)convertView.findViewById(R.id.plnameTextView);
            TextView childrenCountView = (TextView)convertView.findViewById(R.id.tracknumTextView);

            titleView.setText(playlistObj.name);


            // A count of zero or less shows an empty label instead of "0".
            childrenCountView.setText( playlistObj.trackCount > 0? playlistObj.trackCount + "" : "");


            LinearLayout contentView = (LinearLayout) convertView.findViewById(R.id.view1);


            // Any action other than "additemstoplaylist", compared without case, makes a tap open
            // the playlist.
            if (!action.equalsIgnoreCase("additemstoplaylist")) {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity)context).openPlaylist(playlistObj, playlistInfo);
                    }
                });
            } else
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The songs are added under the playlist's id, which requires the current
                        // fragment to be a PlaylistsFragment.
                        if (songs!=null && !songs.isEmpty())
                            ((PlaylistsFragment)((MainActivity)context).getCurrentFragment()).addItemsToPlaylist(playlistObj.id, songs);
                    }
                });


            SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(R.id.viewFlipper);
            // PullOut mode moves the delete cell in with the sliding content instead of revealing
            // it underneath.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);


            LinearLayout removeCell = (LinearLayout) convertView.findViewById(R.id.rl_Remove_Cell);
            removeCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion happens only after the user confirms; cancel just closes the
                    // dialog.
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.confirmdeleteplaylist)
                            .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((PlaylistsFragment)((MainActivity)context).getCurrentFragment()).deletePlaylist(playlistObj);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            });
            // Registers the delete cell as the view revealed by dragging from the right edge.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, removeCell);

            swipeLayout.addSwipeListener( new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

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

        return convertView;
    }
}
