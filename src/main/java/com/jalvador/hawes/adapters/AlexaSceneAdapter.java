/*
 * Binds each SceneData in the given list to a row that shows its name and has a switch and an
 * editable name for exposing the scene to Alexa. There is no filter: rows come straight from
 * scenes, the same list passed to ArrayAdapter, which also supplies the row count. Toggling or
 * renaming changes SceneData.alexaIntegrate in place and passes the scene to updateScene or
 * renameScene on the current AlexaFragment, so the context must be a MainActivity showing that
 * fragment.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.fragments2.AlexaFragment;

import java.util.ArrayList;

public class AlexaSceneAdapter extends ArrayAdapter<SceneData> {
    private ArrayList<SceneData> scenes;
    private Context context;

    public AlexaSceneAdapter(Context context, ArrayList<SceneData> devices) {
        super(context, R.layout.listitem_alexascene, devices);
        // This is the same list object that ArrayAdapter holds, so the positions getView receives
        // from the inherited getCount index it directly.
        this.scenes=devices;
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_alexascene, parent, false);

        }
        convertView.setClickable(true);
        // A null element is skipped, and the row is returned without being bound.
        final SceneData device = scenes.get(position);
        if (device != null) {

            TextView name_textView =  ((TextView) convertView.findViewById(R.id.alexasceneTextView));

            ImageView deviceType = (ImageView)convertView.findViewById(R.id.devicetype);
            RelativeLayout devicecolor = (RelativeLayout)convertView.findViewById(R.id.devicecolor);

            final Button rename = (Button) convertView.findViewById(R.id.setscenebtn);
            final LinearLayout lytName = (LinearLayout) convertView.findViewById(R.id.alexascenenamelayout);
            final EditText edtName = ((EditText) convertView.findViewById(R.id.edtSceneName));

            deviceType.setVisibility(View.VISIBLE);
            name_textView.setText(device.sceneName);

            Switch swtblnm = (((Switch) convertView.findViewById(R.id.switchAlexa)));
            // Clearing the listener before setChecked keeps a recycled row's previous listener
            // from toggling its old scene.
            swtblnm.setOnCheckedChangeListener(null);
            swtblnm.setChecked(!device.alexaIntegrate.isEmpty());

            if(!device.alexaIntegrate.isEmpty())
            {
                edtName.setText("" + device.alexaIntegrate);
                lytName.setVisibility(View.VISIBLE);
            }
            else
            {
                edtName.setText("");
                lytName.setVisibility(View.GONE);
            }

            // Rename starts disabled when the text equals the scene name or the stored Alexa name,
            // ignoring case; for a scene that is off, the field "" equals alexaIntegrate "", so
            // the button is disabled.
            if(edtName.getText().toString().equalsIgnoreCase(device.sceneName) || edtName.getText().toString().equalsIgnoreCase(device.alexaIntegrate))
            {
                rename.setEnabled(false);
            }
            else
            {
                rename.setEnabled(true);
            }

            // A reused row swaps out its previous watcher; any text change, including the setText
            // calls above on the next redraw, enables rename.
            TextWatcher oldWatcher = (TextWatcher) edtName.getTag(R.id.edtSceneName);
            if (oldWatcher != null) {
                edtName.removeTextChangedListener(oldWatcher);
            }
            TextWatcher watcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    rename.setEnabled(true);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            edtName.addTextChangedListener(watcher);
            edtName.setTag(R.id.edtSceneName, watcher);

            swtblnm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggles from the stored value rather than isChecked: "" becomes sceneName,
                    // and a non-empty value becomes "", which decides the boolean passed to
                    // updateScene.
                    if(device.alexaIntegrate.isEmpty()){
                        edtName.setText(device.sceneName);
                        device.alexaIntegrate=device.sceneName;
                    } else {
                        edtName.setText("");
                        device.alexaIntegrate="";
                    }
                    ((AlexaFragment)(((MainActivity) context).currentFragment())).updateScene(device, !device.alexaIntegrate.isEmpty());
                    notifyDataSetChanged();
                }
            });

            // Sends the text as currently typed to renameScene; alexaIntegrate itself is left
            // unchanged here.
            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AlexaFragment)(((MainActivity) context).currentFragment())).renameScene(device, edtName.getText().toString());
                }
            });
        }

        return convertView;
    }
}
