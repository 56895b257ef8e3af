/*
 * Lists saved servers by name and address and turns a tap into a server choice. A tap stores the
 * server's value and name as offline defaults in HawesSettings and refreshes notification URLs. It
 * then asks the hosting MainActivity or SignInActivity either to use the server or to reopen its
 * form, depending on the stored version and the notified flag. Swiping is disabled, so a swipe
 * cannot reveal the remove cell.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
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
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ServerInfo;

import java.util.ArrayList;

public class ServersAdapter extends ArrayAdapter<ServerInfo> {

    private ArrayList<ServerInfo> servers;

    private Context context;

    public ServersAdapter(Context context, ArrayList<ServerInfo> servers) {
        super(context, R.layout.listitem_server, servers);
        this.servers = servers;
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listitem_server, parent, false);
        }
        view.setClickable(true);

        // The index is not checked here, so position must be below servers.size().
        final ServerInfo server = servers.get(position);
        if (server != null) {

            TextView serverNameTextView = (TextView) view.findViewById(R.id.nameTextView);
            TextView ipTextView = (TextView) view.findViewById(R.id.ipTextView);
            TextView connectedTextView = (TextView) view.findViewById(R.id.connectedTextView);

            serverNameTextView.setText(server.serverName);
            ipTextView.setText(server.ip);

            // Set to empty text on every bind, so a reused row shows no leftover status.
            connectedTextView.setText("");

            final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.view1);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both settings are written and refreshNotificationUrls runs before the branch
                    // below, so they take effect even when the context is neither activity.
                    HawesSettings.setOfflineDefaultSysValue(server.value);
                    HawesSettings.setOfflineDefaultServerName(server.serverName);
                    ApiRequests.refreshNotificationUrls();
                    // With a version of 18 or more and notified set, MainActivity selects the
                    // server and SignInActivity opens the offline screen for it. A version of 17
                    // always takes the form branch. Each context type is checked on its own, and
                    // any other context does nothing further.
                    if (HawesSettings.getHawesVersion() >= 18 && HawesSettings.notified) {
                        if (ServersAdapter.this.context instanceof MainActivity) {
                            MainActivity activity = (MainActivity)ServersAdapter.this.context;
                            activity.selectServer(server);
                        }
                        if (ServersAdapter.this.context instanceof SignInActivity) {
                            SignInActivity activity = (SignInActivity)ServersAdapter.this.context;
                            activity.openOfflineActivity(server);
                        }
                    } else {
                        if (ServersAdapter.this.context instanceof MainActivity) {
                            MainActivity activity = (MainActivity)ServersAdapter.this.context;
                            activity.reopenServerForm(server);
                        }
                        if (ServersAdapter.this.context instanceof SignInActivity) {
                            SignInActivity activity = (SignInActivity)ServersAdapter.this.context;
                            activity.reopenServerForm(server);
                        }
                    }
                }
            });

            final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.viewFlipper);
            SwipeLayout.ShowMode showmode = SwipeLayout.ShowMode.PullOut;
            swipeLayout.setShowMode(showmode);
            // Swipe is turned off for every server row, so the remove cell attached below cannot
            // be dragged into view.
            swipeLayout.setSwipeEnabled(false);

            LinearLayout removecell = (LinearLayout) view.findViewById(R.id.rl_Remove_Cell);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, removecell);
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity) {

                }

                @Override
                public void onStartOpen(SwipeLayout layout) {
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
                public void onUpdate(SwipeLayout layout, int x, int y) {

                }
            });
        }
        return view;
    }

}
