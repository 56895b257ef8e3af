/*
 * Renders each scene device action of one trigger device as a swipeable list row. getView inflates
 * or reuses a row, then bindDescription builds a sentence from the trigger's sensor and value
 * types plus the action's comparison type and value, and shows which scene the action fires.
 * Tapping the row opens the action in MainActivity for editing. Swiping right reveals a remove
 * control that asks for confirmation before passing the action to ActionsFragment.deleteAction.
 * Both handlers cast the stored context to MainActivity, so the adapter must be built with that
 * activity.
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
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.SceneDeviceAction;
import com.jalvador.hawes.fragments2.ActionsFragment;

import java.util.ArrayList;

public class ActionListAdapter extends ArrayAdapter<SceneDeviceAction> {
    private Context context;
    private ArrayList<SceneDeviceAction> actions;
    /**
     * Device whose sensor fires every action in this list; its sensorType, valueType and label
     * drive all of the description text.
     */
    private Device trigger;

    public ActionListAdapter(Context context, ArrayList<SceneDeviceAction> actions, Device trigger) {
        super(context, R.layout.listitem_action, actions);
        this.actions = actions;
        this.context = context;
        this.trigger = trigger;
    }

    /**
     * Takes its context, views and trigger as arguments rather than reading the fields. The
     * sentence is built in up to three steps: a sensor prefix chosen by sensorType, a comparison
     * phrase chosen by daComparisonType, then a noun or a value. A non-button trigger whose value
     * type is neither 1 nor 4 skips all three steps.
     */
    public void bindDescription(Context context, TextView sensoractiontv, TextView sceneinfotv, SceneDeviceAction action, Device trigger)
    {
        String description = "";
        // Sensor type 41 is a button
        if (trigger.sensorType == 41)
        {
            // Button triggers skip the comparison wording and quote the trigger's label on its own
            // line.
            description = context.getResources().getString(R.string.btnsensoraction) + "\n\"" + trigger.label + "\"";
        }
        else
        {
            if (trigger.valueType == 1) //Binary
            {

                // Each sensor type from 16 to 24 gets its own prefix; any other type gets none, so
                // the sentence starts at the comparison phrase.
                if (trigger.sensorType == 16) description = context.getResources().getString(R.string.alertlabel) + " Temp Sensor";
                if (trigger.sensorType == 17) description = context.getResources().getString(R.string.alertlabel) + " Humidity Sensor";
                if (trigger.sensorType == 18) description = context.getResources().getString(R.string.alertlabel) + " Light Sensor";
                if (trigger.sensorType == 19) description = context.getResources().getString(R.string.alertlabel) + " Motion Sensor";
                if (trigger.sensorType == 20) description = context.getResources().getString(R.string.alertlabel) + " Vibration Sensor";
                if (trigger.sensorType == 21) description = context.getResources().getString(R.string.alertlabel) + " UV Sensor";
                if (trigger.sensorType == 22) description = context.getResources().getString(R.string.alertlabel) + " Door Sensor";
                if (trigger.sensorType == 23) description = context.getResources().getString(R.string.alertlabel) + " Smoke Sensor";
                if (trigger.sensorType == 24) description = context.getResources().getString(R.string.alertlabel) + " Flood Sensor";

                // Comparison type 0 reads as the end of detection and 1 as its start; any other
                // value adds no phrase.
                switch (action.daComparisonType)
                {
                    case 0: description = description + " stops detecting "; break;
                    case 1: description = description + " detects "; break;
                    default: break;
                }

                if (trigger.sensorType == 16) description = description + "change";
                if (trigger.sensorType == 17) description = description + "humidity";
                if (trigger.sensorType == 18) description = description + "light";
                if (trigger.sensorType == 19) description = description + "motion";
                if (trigger.sensorType == 20) description = description + "vibration";
                if (trigger.sensorType == 21) description = description + "UV";
                if (trigger.sensorType == 22) description = description + "an open door";
                if (trigger.sensorType == 23) description = description + "smoke";
                if (trigger.sensorType == 24) description = description + "water";

                // For sensorType 19 with comparison 1 the result is the alertlabel string followed
                // by " Motion Sensor detects motion."
                description = description + ".";
            }
            else if (trigger.valueType == 4) //Float
            {

                if (trigger.sensorType == 16) description = context.getResources().getString(R.string.alertvaluelabel) + " Temp Sensor";
                if (trigger.sensorType == 17) description = context.getResources().getString(R.string.alertvaluelabel) + " Humidity Sensor";
                if (trigger.sensorType == 18) description = context.getResources().getString(R.string.alertvaluelabel) + " Light Sensor";
                if (trigger.sensorType == 19) description = context.getResources().getString(R.string.alertvaluelabel) + " Motion Sensor";
                if (trigger.sensorType == 20) description = context.getResources().getString(R.string.alertvaluelabel) + " Vibration Sensor";
                if (trigger.sensorType == 21) description = context.getResources().getString(R.string.alertvaluelabel) + " UV Sensor";
                if (trigger.sensorType == 22) description = context.getResources().getString(R.string.alertvaluelabel) + " Door Sensor";
                if (trigger.sensorType == 23) description = context.getResources().getString(R.string.alertvaluelabel) + " Smoke Sensor";
                if (trigger.sensorType == 24) description = context.getResources().getString(R.string.alertvaluelabel) + " Flood Sensor";

                switch (action.daComparisonType)
                {
                    // Smaller
                    case 0: description = description + " will be smaller than "; break;
                    // Bigger
                    case 1: description = description + " will be bigger than "; break;
                    default: break;
                }

                // The threshold and the trigger's label are joined with no separator. For example,
                // sensorType 16, comparison 1 and daValue 25 give the alertvaluelabel string, then
                // " Temp Sensor will be bigger than 25", then the label directly after.
                description = description + action.daValue + trigger.label;

            }
        }

        // Callers may pass null here to fill only the action text.
        if (sceneinfotv != null) {

            // A sceneId of 0 is treated as no scene linked to this action.
            if (action.sceneId != 0)
                sceneinfotv.setText("The scene '" + action.sceneName + "' will be triggered");
            else
                sceneinfotv.setText("No scene assigned");
        }



        sensoractiontv.setText(description);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: an existing convertView is reused, and for a non-null action its text
        // and listeners are set again below, so none from the previous item remain.
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_action, parent, false);
        }

        convertView.setClickable(true);

        // A null entry returns the inflated or recycled row without binding, so a recycled row
        // keeps its earlier content.
        final SceneDeviceAction action = actions.get(position);
        if (action != null) {

            TextView sensoractiontv = (TextView) convertView.findViewById(R.id.sensoraction);
            TextView sceneinfotv = (TextView) convertView.findViewById(R.id.sceneinfo);

            bindDescription(context, sensoractiontv, sceneinfotv, action, trigger);

            LinearLayout actioncontrol = (LinearLayout) convertView.findViewById(R.id.view1);
            // The listener captures this position's action, so rebinding a recycled row points the
            // tap at the current item.
            actioncontrol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Editing only opens for user type 1; for other users the tap does nothing.
                    if (com.jalvador.hawes.data.HawesSettings.getUserType() == 1)
                        ((MainActivity)context).editAction(action);
                }
            });

            final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(R.id.viewFlipper);
            // PullOut slides the remove control in beside the row surface as the row is dragged.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            LinearLayout btnRemove = (LinearLayout) convertView.findViewById(R.id.rl_Remove_Cell);
            // Removal takes two steps: tapping the revealed control opens a confirm dialog, and
            // only its positive button deletes.
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                // Deletion goes through the fragment currently shown by
                                // MainActivity, which must be an ActionsFragment or the cast
                                // fails.
                                case DialogInterface.BUTTON_POSITIVE:
                                    ((ActionsFragment) ((MainActivity) context).getCurrentFragment()).deleteAction(action);
                                    dialog.dismiss();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };

                    // Uses the adapter's own context, the same one given to the constructor.
                    AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                    ab.setMessage(R.string.confirmdeleteaction).setPositiveButton(R.string.proceed, dialogClickListener)
                            .setNegativeButton(R.string.cancel, dialogClickListener)
                            .create().show();
                }
            });

            // Attaches the remove control as the view revealed by dragging from the right edge.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, btnRemove);

            // Every callback is empty, so swipe events add no behavior beyond the reveal.
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float x, float y) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int surfaceLeft, int surfaceTop) {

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
