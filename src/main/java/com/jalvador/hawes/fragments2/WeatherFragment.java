/*
 * Shows a weather pane with a link that opens the template editor for the ModuleDisplay received
 * in the arguments. The item's moduleInfoId is set to 1 first. The navigation mode argument is
 * read into mode alongside it.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleDisplay;

public class WeatherFragment extends SignInFragment2 {

  //this is to keep track of incoming info
  public static String NEW_ITEM_INFO_KEY = "NEWITEMINFO";
  public static String NAVIGATION_MODE_KEY = "NAVIGATIONMODE";
  public ModuleDisplay itemInfo;
  String mode;
  //content views
  LinearLayout innerContentPane;
  TextView openWeatherMapLink;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_weather;
  }

  @Override
  public void onViewCreated(Bundle savedInstanceState, View v) {

    innerContentPane = (LinearLayout) v.findViewById(R.id.innercontentPane);
    openWeatherMapLink = (TextView) v.findViewById(R.id.openweathermap);

    if (this.getArguments() != null) {
      this.itemInfo = (ModuleDisplay) this.getArguments().getSerializable(NEW_ITEM_INFO_KEY);
      this.mode = (String) this.getArguments().getSerializable(NAVIGATION_MODE_KEY);
    }

    // The click depends on itemInfo from the arguments, and moduleInfoId is set before the editor
    // opens so the editor receives the updated item.
    openWeatherMapLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        itemInfo.moduleInfoId = 1;
        openTemplateEditor();

      }
    });


  }

  @Override
  public void prepareMenu(Menu menu) {

    menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
    menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
  }

  @Override
  public int getPaneId() {
    return R.string.emptystring;
  }

  @Override
  public int getContentPaneId() {
    return R.id.weathercontentPane;
  }

  /**
   * The host must be a MainActivity; it receives the "edit_template" name, a null second argument
   * and the current item.
   */
  public void openTemplateEditor() {
    ((MainActivity) getActivity()).openTemplateEditor("edit_template", null, this.itemInfo);
  }
}
