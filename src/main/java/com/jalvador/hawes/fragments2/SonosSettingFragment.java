/*
 * Lists the Sonos rooms the server knows and lets the user search for more or tick the room that
 * plays music. Every action goes through send, which runs one request at a time and tags it with
 * an id. onResult rebuilds the whole list from each reply, and onSignInDone always ends the
 * loading state. loading and rooms live in fields, so they outlast a rebuilt view.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

/**
 * The Sonos rooms the server knows (media engines of type 2), the search for more on the home's
 * network, and the room that plays the music (the default music player, ticked). Requests: 1 the
 * engines, 2 the search, 3 a new default; each reply is the whole engine list.
 */
public class SonosSettingFragment extends SignInFragment2 implements RequestListener {

    /**
     * metype_id of a Sonos room.
     */
    public static final int SONOS_TYPE = 2;

    /**
     * Single-flight guard: while true, send drops any new request, so taps during a search are
     * ignored.
     */
    public boolean loading;
    /**
     * Replaced wholesale by each successful reply; list positions match indices here because
     * showRooms builds the adapter in this order.
     */
    public ArrayList<MediaDevice> rooms = new ArrayList<MediaDevice>();
    ListView roomList;
    ProgressBar progressBar;
    TextView emptyLabel;
    RelativeLayout searchRow;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sonossetting;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    @Override
    public int getPaneId() {
        return R.string.sonossettings;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        roomList = (ListView) view.findViewById(R.id.sonoslistView);
        progressBar = (ProgressBar) view.findViewById(R.id.loadingSonos);
        emptyLabel = (TextView) view.findViewById(R.id.sonosEmptyLabel);
        searchRow = (RelativeLayout) view.findViewById(R.id.rl_sonos_search);
        searchRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(ApiRequests.discoverMediaEnginesRequest(), 2);
            }
        });
        // With single choice, the list shows at most one ticked row.
        roomList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        roomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                selectRoom(rooms.get(position));
            }
        });
        // A request still running when the view is rebuilt only brings the spinner back; its reply
        // fills the new list, so nothing is sent twice.
        if (loading) {
            showLoading();
        } else {
            send(ApiRequests.mediaEnginesRequest(), 1);
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    /**
     * Makes the room the one that plays the music.
     */
    public void selectRoom(MediaDevice room) {
        send(ApiRequests.setDefaultMusicServerRequest(room), 3);
    }

    /**
     * Ids used by onResult: 1 is the engine list, 2 is the search, and 3 is a new default, which
     * is the only one that also shows a saved message.
     */
    void send(BaseRequest request, int requestId) {
        if (loading) {
            return;
        }
        showLoading();
        RequestTask task = new RequestTask(request, this, requestId, true);
        loading = true;
        task.start("");
    }

    /**
     * Only the Sonos rooms of the reply, in its order.
     */
    public ArrayList<MediaDevice> toRooms(HawesResponseHandler response) {
        ArrayList<MediaDevice> result = new ArrayList<MediaDevice>();
        ApiResponse list = response.getResponse();
        if (list.items != null) {
            for (ValueParser item : list.items) {
                // Other items are skipped, as are media devices of other types; for example, a
                // typeId of 1 is dropped.
                if (item instanceof MediaDevice && ((MediaDevice) item).typeId == SONOS_TYPE) {
                    result.add((MediaDevice) item);
                }
            }
        }
        return result;
    }

    public void showRooms() {
        // A reply can arrive after the screen has gone; in that case only rooms is updated and
        // nothing is drawn.
        if (roomList == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (MediaDevice room : rooms) {
            names.add(room.name);
        }
        roomList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        // The server's isDefaultMusicServer flag sets the tick; if more than one room carries it,
        // single choice leaves the last one ticked.
        for (int i = 0; i < rooms.size(); i++) {
            roomList.setItemChecked(i, rooms.get(i).isDefaultMusicServer);
        }
        emptyLabel.setVisibility(rooms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResult(Object data, int requestId) {
        // Loading ends before any checks, so even a null or error reply unlocks send again.
        onSignInDone();
        if (data == null) {
            return;
        }
        HawesResponseHandler response = (HawesResponseHandler) data;
        MainActivity activity = (MainActivity) getActivity();
        if (response.hasError()) {
            if (activity != null) {
                activity.showErrorMessage(response.getErrorMessage());
            }
            return;
        }
        // Every successful reply carries the full engine list, so it replaces rooms instead of
        // merging with it.
        rooms = toRooms(response);
        showRooms();
        if (requestId == 3 && activity != null) {
            activity.showMessage(R.string.saved);
        }
    }

    @Override
    public void onError(int requestId) {
        // A failed request leaves the last shown list unchanged.
        onSignInDone();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
        }
    }

    public void showLoading() {
        loading = true;
        if (roomList != null) {
            roomList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (roomList != null) {
            roomList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }
}
