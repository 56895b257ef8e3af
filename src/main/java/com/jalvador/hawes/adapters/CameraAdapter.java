/*
 * Renders each CameraItem as a list row showing its name and door name inside a SwipeLayout whose
 * right-edge panel holds a remove button. getView inflates a row only when no recycled view is
 * passed in, then rebinds the text and listeners on every call, so a reused row picks up the
 * current camera. Tapping the remove panel opens a confirmation dialog built from string
 * resources. The constructor hands the same list to ArrayAdapter, so item count comes from the
 * superclass while getView reads the stored reference directly.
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
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.models.CameraItem;
import com.jalvador.hawes.data.objects.ModuleDisplay;

import java.util.ArrayList;

public class CameraAdapter extends ArrayAdapter<CameraItem> {

    /**
     * Same list object the superclass adapts, so getView's items.get(position) and ArrayAdapter's
     * count stay in step; a position at or past its size throws IndexOutOfBoundsException.
     */
    private ArrayList<CameraItem> items;

    private Context context;
    private String label;

    private ModuleDisplay owner;


    public CameraAdapter(Context context, ArrayList<CameraItem> _items, String _label, ModuleDisplay _owner) {
        super(context, R.layout.listitem_camera, _items);

        this.items = _items;
        this.context = context;
        this.label = _label;
        this.owner = _owner;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.listitem_camera, parent, false);
        }

        v.setClickable(true);

        final CameraItem item = items.get(position);


        // A null element leaves the row as it was inflated or last bound, with no text or
        // listeners changed.
        if (item != null) {

            TextView nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            TextView doornameTextView = (TextView) v.findViewById(R.id.doornameTextView);

            nameTextView.setText(item.name);

            // With no door name the text view is cleared, so a recycled row does not show the
            // door name of another camera.
            if (item.doorName != null && !item.doorName.isEmpty())
                doornameTextView.setText(item.doorName);
            else
                doornameTextView.setText("");


            LinearLayout mainCell = (LinearLayout)  v.findViewById(R.id.view1);

            // Swiping is disabled, so a drag gesture does not reveal the remove panel; PullOut
            // mode slides the panel in beside the main cell whenever it is shown.
            SwipeLayout sl = (SwipeLayout) v.findViewById(R.id.viewFlipper);
            sl.setSwipeEnabled(false);
            sl.setShowMode(SwipeLayout.ShowMode.PullOut);

            // swipe remove item
            LinearLayout remove = (LinearLayout) v.findViewById(R.id.rl_Remove_Cell);
            remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // The dialog is built on the adapter's context, which has to be an activity
                    // context for show() to succeed.
                    AlertDialog.Builder alertNo = new AlertDialog.Builder(getContext())
                            .setMessage(R.string.confirmdeletecamera).setPositiveButton(
                                    R.string.proceed,
                                    new DialogInterface.OnClickListener() {

                                        // Both the proceed and cancel handlers only dismiss the
                                        // dialog; neither one changes items here.
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alertUserNo = alertNo.create();
                    alertUserNo.show();
                }
            });

            // Registers the remove layout as the panel pulled in from the right edge.
            sl.addDrag(SwipeLayout.DragEdge.Right, remove);
            // Every callback body is empty, so no swipe event triggers any action.
            sl.addSwipeListener(new SwipeLayout.SwipeListener() {

                @Override
                public void onStartOpen(SwipeLayout arg0) {

                }

                @Override
                public void onHandRelease(SwipeLayout arg0, float arg1, float arg2) {

                }

                @Override
                public void onUpdate(SwipeLayout swipeLayout, int i, int i2) {

                }

                @Override
                public void onOpen(SwipeLayout arg0) {
                }

                @Override
                public void onStartClose(SwipeLayout arg0) {

                }

                @Override
                public void onClose(SwipeLayout arg0) {

                }

            });

        }

        return v;

    }

}
