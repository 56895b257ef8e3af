/*
 * Runs the demo build of the home-automation app: a NavigationActivity whose screens are fragments
 * that createFragment builds from an integer position. Before calling showFragment, callers set
 * the shared fields selectedItem, selectedExtra, selectedDevice and mode, and createFragment
 * copies them into the new fragment's arguments, so those fields must be set first. Server
 * requests run as RequestTask objects tagged with an integer flag. onResult (success) and
 * handleTaskResult (failure, through onError) switch on that flag and act only on the fragment
 * expected for it. Demo content sits in static lists filled by the constructor, a Handler drives a
 * self-renewing 500 ms refresh loop, and a five-icon footer switches between the main tabs.
 */
package com.jalvador.hawes;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.lib.ui.NavigationActivity;
import com.jalvador.hawes.adapters.AddProfileTemplateAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.fragments.DashboardDetailFragment;
import com.jalvador.hawes.fragments.DashboardFragment;
import com.jalvador.hawes.fragments.DemoTabsFragment;
import com.jalvador.hawes.fragments.MediaFragment;
import com.jalvador.hawes.fragments.ModulesFragment;
import com.jalvador.hawes.fragments.RemoteControlFragment;
import com.jalvador.hawes.fragments.RemotesFragment;
import com.jalvador.hawes.fragments.SecurityFragment;
import com.jalvador.hawes.fragments.SettingsFragment;
import com.jalvador.hawes.fragments.TemplateFragment;
import com.jalvador.hawes.fragments.TemplateInfoFragment;
import com.jalvador.hawes.fragments.TemplateTabFragment;
import com.jalvador.hawes.fragments.TemplatesFragment;
import com.jalvador.hawes.fragments2.ActionsFragment;
import com.jalvador.hawes.fragments2.AddActionFragment;
import com.jalvador.hawes.fragments2.AddProfileTemplatesFragment;
import com.jalvador.hawes.fragments2.AddSceneDeviceFragment;
import com.jalvador.hawes.fragments2.AddZoneDeviceFragment;
import com.jalvador.hawes.fragments2.AlexaFragment;
import com.jalvador.hawes.fragments2.AlexaSettingsFragment;
import com.jalvador.hawes.fragments2.CameraDetailFragment;
import com.jalvador.hawes.fragments2.CameraInfoFragment;
import com.jalvador.hawes.fragments2.CameraListFragment;
import com.jalvador.hawes.fragments2.ChangePasswordFragment;
import com.jalvador.hawes.fragments2.CityTimeFragment;
import com.jalvador.hawes.fragments2.ContactsFragment2;
import com.jalvador.hawes.fragments2.DashboardHistoryFragment;
import com.jalvador.hawes.fragments2.DevicesFragment;
import com.jalvador.hawes.fragments2.DevicesFragment2;
import com.jalvador.hawes.fragments2.DoorsFragment;
import com.jalvador.hawes.fragments2.EditItemNameFragment;
import com.jalvador.hawes.fragments2.FavoritesFragment;
import com.jalvador.hawes.fragments2.GenreMoviesFragment2;
import com.jalvador.hawes.fragments2.GenresFragment;
import com.jalvador.hawes.fragments2.GenresFragment2;
import com.jalvador.hawes.fragments2.ImageUpdateFragment;
import com.jalvador.hawes.fragments2.MainSettingsFragment;
import com.jalvador.hawes.fragments2.MediaEnginesFragment;
import com.jalvador.hawes.fragments2.MediaSongsFragment;
import com.jalvador.hawes.fragments2.ModuleDetailFragment;
import com.jalvador.hawes.fragments2.ModuleDimensionsFragment;
import com.jalvador.hawes.fragments2.ModuleTypesFragment;
import com.jalvador.hawes.fragments2.MovieDetailFragment;
import com.jalvador.hawes.fragments2.MovieListFragment;
import com.jalvador.hawes.fragments2.MovieSearchFragment;
import com.jalvador.hawes.fragments2.MusicListFragment;
import com.jalvador.hawes.fragments2.NewDeviceFragment;
import com.jalvador.hawes.fragments2.NewEngineFragment;
import com.jalvador.hawes.fragments2.NewUserFragment;
import com.jalvador.hawes.fragments2.NewZoneFragment;
import com.jalvador.hawes.fragments2.NewsFeedFragment;
import com.jalvador.hawes.fragments2.NewsFragment;
import com.jalvador.hawes.fragments2.OfflineFragment;
import com.jalvador.hawes.fragments2.PlaylistsFragment;
import com.jalvador.hawes.fragments2.ProfileFragment;
import com.jalvador.hawes.fragments2.ProfileTemplatesFragment;
import com.jalvador.hawes.fragments2.ProfilesFragment;
import com.jalvador.hawes.fragments2.RecentlyAddedEpisodesFragment;
import com.jalvador.hawes.fragments2.RecentlyAddedMoviesFragment;
import com.jalvador.hawes.fragments2.SceneDeviceValueFragment;
import com.jalvador.hawes.fragments2.SceneDevicesFragment;
import com.jalvador.hawes.fragments2.SceneFragment;
import com.jalvador.hawes.fragments2.SceneZonesFragment;
import com.jalvador.hawes.fragments2.ScenesFragment;
import com.jalvador.hawes.fragments2.ScheduleDevicesFragment;
import com.jalvador.hawes.fragments2.ScheduleFragment;
import com.jalvador.hawes.fragments2.ScheduleScenesFragment;
import com.jalvador.hawes.fragments2.SchedulersFragment;
import com.jalvador.hawes.fragments2.SecuritySettingsFragment;
import com.jalvador.hawes.fragments2.SensorFragment;
import com.jalvador.hawes.fragments2.SensorHistoryFragment;
import com.jalvador.hawes.fragments2.SensorsFragment;
import com.jalvador.hawes.fragments2.SeriesFragment;
import com.jalvador.hawes.fragments2.SeriesFragment2;
import com.jalvador.hawes.fragments2.SeriesInfoFragment;
import com.jalvador.hawes.fragments2.SeriesInfoFragment2;
import com.jalvador.hawes.fragments2.ServerUpdateFragment;
import com.jalvador.hawes.fragments2.ServersFragment;
import com.jalvador.hawes.fragments2.ServersFragment2;
import com.jalvador.hawes.fragments2.SetIpFragment;
import com.jalvador.hawes.fragments2.SetPasscodeFragment;
import com.jalvador.hawes.fragments2.SetTaskTimeFragment;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.hawes.fragments2.SimpleTextFragment;
import com.jalvador.hawes.fragments2.SongsFragment;
import com.jalvador.hawes.fragments2.SonosSettingFragment;
import com.jalvador.hawes.fragments2.TaskController;
import com.jalvador.hawes.fragments2.TemplatePermissionFragment;
import com.jalvador.hawes.fragments2.TransparencySettingFragment;
import com.jalvador.hawes.fragments2.UpdateEngineFragment;
import com.jalvador.hawes.fragments2.UserSettingsFragment;
import com.jalvador.hawes.fragments2.UnvalidServerFragment;
import com.jalvador.hawes.fragments2.UsersFragment;
import com.jalvador.hawes.fragments2.ViewsFragment;
import com.jalvador.hawes.fragments2.WeatherCitiesFragment;
import com.jalvador.hawes.fragments2.WeatherDetailsFragment;
import com.jalvador.hawes.fragments2.WeatherFragment;
import com.jalvador.hawes.fragments2.ZoneDevicesFragment;
import com.jalvador.hawes.fragments2.ZonesFragment;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.hawes.data.objects.AuthCredentials;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.data.objects.ZoneData;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleDimensions;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.ModuleType2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Each RequestTask is built with this activity and a flag, and the RequestListener callbacks
 * onResult and onError get the same numbers back (saveZone uses 13, and case 13 expects
 * NewZoneFragment). ProfileTemplateListener adds the onAddTemplate callback, used when a template
 * is picked for a profile.
 */
public class MainDemoActivity extends NavigationActivity implements RequestListener,
    AddProfileTemplateAdapter.ProfileTemplateListener {

  public static boolean autoRefresh = true;
  public static boolean hasPendingSync = false;
  /**
   * Hand-off slots for the next screen: callers fill them and then call showFragment, and
   * createFragment copies them into the new fragment's Bundle. They are not cleared between
   * navigations, so a value from an earlier screen is reused unless overwritten. setDevices sets
   * mode to "default" so that position 2 does not see an old "edit_template".
   */
  Serializable selectedItem, selectedExtra, selectedDevice, mode;
  /**
   * Every show*Dialog method replaces this field, and the button listeners cancel through the
   * field rather than a local. So at any moment only the most recently shown dialog is reachable
   * here.
   */
  Dialog dialog;
  public boolean isBusy = false;
  /**
   * Set true in onCreate and false once a flag-40 response has been processed in onResult.
   * handleTaskResult reads it on a flag-40 failure to decide whether to return to the home tab.
   */
  boolean canResume = true;
  /**
   * scheduleRefresh creates this lazily, so every other user checks it for null first. Calling
   * removeCallbacksAndMessages(null) on it drops both the pending RefreshTask and any refresh
   * runnables already posted.
   */
  Handler handler;
  /**
   * sessionDeadline is compared with System.currentTimeMillis() as epoch milliseconds, and zero
   * means no deadline is set.
   */
  public static long timeoutDeadline, sessionDeadline;
  TextView notifCount;
  ImageView footerFeed, footerMedia, footerSecurity, footerRemotes, footerMore;
  /**
   * Stored sensors, walked in order against the server list during flag-40 processing in onResult.
   * Each entry's value is matched against a server uid.
   */
  ArrayList<ServerInfo> sensors;
  /**
   * Local store that flag-40 processing reads and updates for security hashes and their validity
   * deadlines.
   */
  HawesDatabase cache;

  /**
   * The demo content is held in static fields, so every MainDemoActivity instance reads the same
   * lists. The constructor replaces all four whenever an instance is created, which discards
   * changes made through an earlier instance by deleteDevice or removeRoom.
   */
  public static ArrayList<ModuleDisplay> devices;
  public static ArrayList<ModuleType> rooms;
  public static ArrayList<Device> items;
  public static ArrayList<ModuleDimensions> scenes;

  /**
   * Runs before onCreate, so no view exists yet. It only hands the layout, drawer, menu, footer
   * and title resources to NavigationActivity and fills the static demo lists.
   */
  public MainDemoActivity() {
    super(R.layout.activity_home, R.id.drawer_layout, R.id.left_drawer, R.id.content_frame, null);
    setupDrawer(R.drawable.drawer_shadow, R.string.drawer_open, R.string.drawer_close);
    setMenuResource(R.menu.menu_main);
    setFooterId(R.id.footer);
    setTitleResource(R.string.app_name);
    setSelectedDrawerItem(0);

   // Two rooms. removeRoom deletes from this list by typeId and then asks the templates screen to
   // reload.
   rooms = new ArrayList<ModuleType>();
    
    
    rooms.add(new ModuleType(1,"Living Room", "5", 8));
    rooms.add(new ModuleType(2,"Bedroom", "4", 8));
    
    devices = new ArrayList<ModuleDisplay>();

    devices.add(new ModuleDisplay(1, 1, 0, 0, 1, 1, 1, 17,"Kitchen Light"));

    devices.add(new ModuleDisplay(2, 1, 4, 2, 1, 1, 1, 18,"Hood Fan"));

    devices.add(new ModuleDisplay(3, 1, 4, 0, 1, 1, 2, 37,""));

    devices.add(new ModuleDisplay(4, 1, 3, 1, 1, 1, 1, 39,""));

    devices.add(new ModuleDisplay(5, 1, 2, 4, 3, 2, 1, 44,""));

    devices.add(new ModuleDisplay(6, 1, 1, 5, 1, 1, 1,33,"Coffee:"));

    devices.add(new ModuleDisplay(7, 1, 2, 2, 1, 1, 1,34,"TV"));

    devices.add(new ModuleDisplay(8, 1, 1, 1, 1, 1,1 ,1,"Outdoor Light"));

    devices.add(new ModuleDisplay(9, 1, 0, 3, 2, 1, 1, 30,"Living Dimmer"));

    devices.add(new ModuleDisplay(10, 1, 3, 3, 2, 1, 1, 9,"Living Shutter"));

    devices.add(new ModuleDisplay(11, 2, 1, 0, 1, 1, 1, 3,"Bedroom Light"));

    devices.add(new ModuleDisplay(12, 2, 4, 3, 1, 1, 1, 21,"Temperature"));

    devices.add(new ModuleDisplay(13, 2, 1, 2, 3, 1, 1, 11,"Bedroom Shutters"));

    devices.add(new ModuleDisplay(14, 2, 0, 3, 1, 1, 1,45,"Bedroom AC"));

    devices.add(new ModuleDisplay(15, 2, 3, 4, 1, 1, 2, 41,""));

    devices.add(new ModuleDisplay(16, 2, 0, 5, 5, 1, 6, 1,"London"));

    devices.add(new ModuleDisplay(17, 2, 0, 1, 1, 1,1, 31,"Left Lamp"));

    devices.add(new ModuleDisplay(18, 2, 4, 1, 1, 1, 1, 32,"Right Lamp"));

    // Device ids skip values (5, 12, 20 and others), so a list index is not an id. Look devices up
    // by field, and remove them by object as deleteDevice does. updateUnreadTotal sums notifCount
    // over this list to set the footer badge.
    items = new ArrayList<Device>();

    items.add(new Device(1, 1, 1, 1, 0, "Living Room 1", "KSROOMDEV1L", "ON", 0, "","",0));

    items.add(new Device(2, 1, 1, 1, 0, "Living Room 2", "KSROOMDEV2L", "ON", 0, "","",0));

    items.add(new Device(3, 1, 1, 1, 0, "Bedroom 1", "KSROOMOFF1L", "OFF", 0, "","",0));

    items.add(new Device(4, 1, 1, 1, 0, "Bedroom 2", "KSROOMOFF2L", "OFF", 0, "","",0));

    items.add(new Device(6, 1, 1, 5, 0, "Living 1 AC", "KSROOMDEV1A", "ON", 0, "","",0));

    items.add(new Device(7, 1, 1, 5, 0, "Living 2 AC", "KSROOMDEV2A", "ON", 0, "","",0));

    items.add(new Device(8, 1, 2, 7, 0, "Dining Left", "KRSHUT1", "0", 0, "","",0));

    items.add(new Device(9, 1, 2, 7, 0, "Dining Center", "KRSHUT2", "0", 0, "","",0));

    items.add(new Device(10, 1, 2, 7, 0, "Dining Right", "KRSHUT3", "100", 0, "","",0));

    items.add(new Device(11, 1, 2, 7, 0, "Dining All", "KRSHUTALL", "0", 0, "","",0));

    items.add(new Device(13, 1, 1, 5, 0, "Bedroom 2 AC", "KSROOMOFF2A", "ON", 0, "","",0));

    items.add(new Device(14, 1, 1, 5, 0, "Mezanine AC", "KSMEZA", "ON", 0, "","",0));

    items.add(new Device(15, 1, 1, 1, 0, "Hot Water", "KSHOTWATER", "OFF", 0, "\u00b0C","",0));

    items.add(new Device(16, 1, 1, 1, 0, "Mezanine", "KSMEZLIGHT", "OFF", 0, "","",0));

    items.add(new Device(17, 1, 1, 1, 0, "Kitchen", "KSKITLIGHT", "ON", 0, "","",0));

    items.add(new Device(18, 1, 1, 15, 0, "Aspirator", "KSASPIRATOR", "OFF", 0, "","",0));

    items.add(new Device(19, 1, 1, 1, 0, "Water Pump", "KSPUMP", "ON", 0, "","",0));

    items.add(new Device(22, 1, 4, 4, 0, "Ampers", "KEAMPERES", "35.5", 0, "A","",0));

    items.add(new Device(23, 1, 4, 4, 0, "Hot Water Temp", "KTPHWT", "27", 0, "\u00b0C","",0));

    items.add(new Device(25, 1, 1, 1, 0, "All House", "KSALL", "OFF", 0, "","",0));

    items.add(new Device(26, 1, 1, 1, 0, "Irrigation", "KSIRRIGATION", "ON", 0, "","",0));

    items.add(new Device(27, 1, 1, 1, 0, "Out Light", "KSOUTLIGHT", "OFF", 0, "","",0));

    items.add(new Device(29, 1, 3, 6, 0, "Dining Dim", "KDCFLIGHT1", "0", 0, "","",0));

    items.add(new Device(30, 1, 3, 6, 0, "Main Living Dim", "KDSLLIGHT1", "100", 0, "","",0));

    items.add(new Device(31, 1, 1, 2, 0, "Main Living 1", "KSSLPRISE1", "OFF", 0, "","",0));

    items.add(new Device(32, 1, 1, 2, 0, "Main Living 2", "KSSLPRISE2", "OFF", 0, "","",0));

    items.add(new Device(33, 1, 1, 2, 0, "Main Living 3", "KSSLPRISE3", "OFF", 0, "","",0));

    items.add(new Device(34, 1, 1, 2, 0, "Main Living 4", "KSSLPRISE4", "OFF", 0, "","",0));

    items.add(new Device(35, 1, 3, 14, 0, "Main Living D1", "KDSLPR1", "0", 0, "","",0));

    items.add(new Device(36, 1, 3, 14, 0, "Main Living D2", "KDSLPR2", "4", 0, "","",0));

    items.add(new Device(37, 1, 3, 14, 0, "Main Living D3", "KDSLPRHAL1", "0", 0, "","",0));

    items.add(new Device(38, 1, 3, 14, 0, "Main Living D4", "KDSLPRHAL2", "0", 0, "","",0));

    items.add(new Device(39, 1, 1, 3, 0, "Main Door", "KSDOORLOCK", "ON", 0, "","",0));

    items.add(new Device(44, 1, 1, 9, 0, "Main Living AC", "KACSALON", "0", 0, "","",0));

    items.add(new Device(45, 1, 1, 5, 0, "Bedroom 1 AC", "KSROOMOFF1A", "ON", 0, "","",0));

    items.add(new Device(56, 1, 4, 12, 44, "AC Salon Fan", "KACSALON_FAN", "", 8, "","",0));

    items.add(new Device(57, 1, 4, 13, 44, "AC Salon Fan Status", "KACSALON_FANSTATUS", "", 8, "","",0));

    items.add(new Device(58, 1, 4, 11, 44, "AC Salon Temp", "KACSALON_TEMP", "", 8, "","",0));

    items.add(new Device(77, 4, 1, 24, 0, "Flood Sensor", "ZWFS_R1_A", "CLOSED", 8, "","",2));

    // Holds 52 ModuleDimensions entries with ids 1 to 53 (12 is absent). Like the other lists, it
    // is rebuilt with each new activity instance.
    scenes = new ArrayList<ModuleDimensions>();

    scenes.add(new ModuleDimensions(1, 1, 1, 1, 1));

    scenes.add(new ModuleDimensions(2, 1, 1, 2, 2));

    scenes.add(new ModuleDimensions(3, 1, 2, 1, 1));

    scenes.add(new ModuleDimensions(4, 1, 2, 2, 2));

    scenes.add(new ModuleDimensions(5, 3, 0, 1, 1));

    scenes.add(new ModuleDimensions(6, 3, 0, 2, 2));

    scenes.add(new ModuleDimensions(7, 3, 0, 3, 3));

    scenes.add(new ModuleDimensions(8, 2, 0, 1, 1));

    scenes.add(new ModuleDimensions(9, 4, 0, 1, 1));

    scenes.add(new ModuleDimensions(10, 1, 7, 3, 1));

    scenes.add(new ModuleDimensions(11, 1, 6, 3, 1));

    scenes.add(new ModuleDimensions(13, 1, 6, 2, 1));

    scenes.add(new ModuleDimensions(14, 1, 5, 1, 1));

    scenes.add(new ModuleDimensions(15, 1, 5, 2, 2));

    scenes.add(new ModuleDimensions(16, 1, 3, 1, 1));

    scenes.add(new ModuleDimensions(17, 1, 3, 2, 2));

    scenes.add(new ModuleDimensions(18, 5, 0, 1, 1));

    scenes.add(new ModuleDimensions(19, 6, 0, 5, 1));

    scenes.add(new ModuleDimensions(20, 7, 0, 5, 1));

    scenes.add(new ModuleDimensions(21, 7, 0, 5, 2));

    scenes.add(new ModuleDimensions(22, 1, 6, 1, 1));

    scenes.add(new ModuleDimensions(23, 1, 14, 3, 1));

    scenes.add(new ModuleDimensions(24, 1, 14, 2, 1));

    scenes.add(new ModuleDimensions(25, 1, 14, 1, 1));

    scenes.add(new ModuleDimensions(26, 6, 0, 4, 1));

    scenes.add(new ModuleDimensions(27, 1, 4, 1, 1));

    scenes.add(new ModuleDimensions(28, 1, 7, 2, 1));

    scenes.add(new ModuleDimensions(29, 1, 7, 1, 2));

    scenes.add(new ModuleDimensions(30, 8, 0, 1, 1));

    scenes.add(new ModuleDimensions(31, 6, 0, 3, 1));

    scenes.add(new ModuleDimensions(32, 6, 0, 2, 1));

    scenes.add(new ModuleDimensions(33, 9, 0, 3, 1));

    scenes.add(new ModuleDimensions(34, 10, 0, 1, 1));

    scenes.add(new ModuleDimensions(35, 11, 0, 5, 1));

    scenes.add(new ModuleDimensions(36, 12, 0, 1, 1));

    scenes.add(new ModuleDimensions(37, 12, 0, 2, 2));

    scenes.add(new ModuleDimensions(38, 1, 9, 3, 2));

    scenes.add(new ModuleDimensions(39, 1, 9, 2, 3));

    scenes.add(new ModuleDimensions(40, 1, 15, 1, 1));

    scenes.add(new ModuleDimensions(41, 1, 16, 1, 1));

    scenes.add(new ModuleDimensions(42, 1, 17, 1, 1));

    scenes.add(new ModuleDimensions(43, 1, 18, 1, 1));

    scenes.add(new ModuleDimensions(44, 1, 19, 1, 1));

    scenes.add(new ModuleDimensions(45, 1, 20, 1, 1));

    scenes.add(new ModuleDimensions(46, 1, 21, 1, 1));

    scenes.add(new ModuleDimensions(47, 1, 22, 1, 1));

    scenes.add(new ModuleDimensions(48, 1, 23, 1, 1));

    scenes.add(new ModuleDimensions(49, 1, 24, 1, 1));

    scenes.add(new ModuleDimensions(50, 1, 8, 1, 1));

    scenes.add(new ModuleDimensions(51, 1, 10, 3, 2));

    scenes.add(new ModuleDimensions(52, 1, 10, 2, 3));

    scenes.add(new ModuleDimensions(53, 1, 27, 3, 2));
  }

  /**
   * Only ACTION_SEARCH intents are looked at; any other action passes through without effect.
   */
  private void handleSearchIntent(Intent intent) {
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      intent.getStringExtra(SearchManager.QUERY);
    }
  }

  public void refresh() {

  }

  /**
   * Back handling. Leaving a root fragment (the demo tabs, the template tabs or UnvalidServerFragment)
   * finishes the activity with RESULT_OK and clears SignInActivity.mainLaunched. Other screens may
   * first clear the back stack and reselect the feed footer before the base class handles the
   * press.
   */
  @Override
  public void BackBut_Clicked(View view) {
    // Read once on entry. Every branch below tests this same instance, even after the back stack
    // has been popped.
    final AbstractFragment fragment = getCurrentFragment();
    // Posted before any branch runs, so a refresh is queued even when the activity then finishes.
    // In the root branches, removeCallbacksAndMessages(null) drops it again together with the
    // refresh loop.
    Runnable refresh = new Runnable() {

      @Override
      public void run() {
        refresh();
      }
    };
    if (handler != null) {
      handler.post(refresh);
    }
    // The cast to Object keeps this instanceof legal whatever TemplateTabFragment's relation to
    // AbstractFragment is.
    if (fragment instanceof DemoTabsFragment || (Object) fragment instanceof TemplateTabFragment) {
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
      setResult(RESULT_OK);
      SignInActivity.mainLaunched = false;
      finish();
      return;
    } else if (fragment instanceof UnvalidServerFragment) {
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
      setResult(RESULT_OK);
      SignInActivity.mainLaunched = false;
      finish();
      return;
    } else if (fragment instanceof SetIpFragment
        && HawesSettings.getIp() != null
        && !HawesSettings.getIp().isEmpty()
        && getSupportFragmentManager().getBackStackEntryCount() == 0) {
      // SetIpFragment returns to home only when an address is already stored and nothing lies
      // beneath it on the back stack. With no stored address, or with other screens beneath it,
      // the press falls through to the base class.
      showFragment(0, true);
      return;
    } else if (fragment instanceof SettingsFragment) {
      // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so with a null name this empties the
      // whole back stack at once, before the feed icon is reselected and home is shown.
      getSupportFragmentManager().popBackStackImmediate(null, 1);
      clearFooterSelection();
      footerFeed.setSelected(true);
      showFragment(0, true);
      return;
    } else if ((fragment instanceof DashboardDetailFragment
        || fragment instanceof DashboardHistoryFragment
        || fragment instanceof WeatherDetailsFragment
        || fragment instanceof CameraDetailFragment
        || fragment instanceof SensorHistoryFragment || fragment instanceof RemoteControlFragment)
        && mode != null
        && ((String) mode).equalsIgnoreCase("from_module")) {
      // A detail screen opened from a home module (mode "from_module", set by
      // openRemoteFromModule) unwinds to home. Mode becomes an empty string rather than null, so
      // later equalsIgnoreCase calls on it still work. This branch does not return, so the base
      // class still handles the press on the emptied stack.
      getSupportFragmentManager().popBackStackImmediate(null, 1);
      mode = "";
      clearFooterSelection();
      footerFeed.setSelected(true);
    }
    // Tab roots are cleared off the stack and the feed tab is marked as selected again.
    // CameraListFragment counts as a root only when opened with mode "security", and
    // ProfilesFragment only when its navigationMode is non-null.
    if (fragment instanceof RemotesFragment
        || fragment instanceof DashboardFragment
        || fragment instanceof OfflineFragment
        || fragment instanceof MediaFragment
        || fragment instanceof SecurityFragment
        || (fragment instanceof CameraListFragment
            && ((CameraListFragment) fragment).mode.equalsIgnoreCase("security"))
        || (fragment instanceof ProfilesFragment && ((ProfilesFragment) fragment).navigationMode != null)) {
      getSupportFragmentManager().popBackStackImmediate(null, 1);
      clearFooterSelection();
      footerFeed.setSelected(true);
    }
    // Reached by every branch that did not return above.
    super.BackBut_Clicked(view);
  }

  /**
   * Maps a position to a new fragment and returns null for positions without a case, such as 1, 6,
   * 7, 8 or 12. Cases 2, 3, 4, 5, 33, 42 and 61 cast mode to String and call equalsIgnoreCase
   * without a null check, so mode must be a non-null String when those positions are created.
   * Cases 24 and 36 test for null first.
   */
  @Override
  public AbstractFragment createFragment(int position) {
    getCurrentFragment();
    switch (position) {
      case 0:
        DemoTabsFragment fragment = new DemoTabsFragment();
        return fragment;
      case 2:
        // Position 2 builds the DevicesFragment from the fragments package, the list that
        // deleteDevice repopulates, not the fragments2 DevicesFragment used by position 96. With
        // mode "edit_template" it also receives selectedDevice, the ModuleDisplay that addTemplate
        // stored.
        com.jalvador.hawes.fragments.DevicesFragment fragment3 = new com.jalvador.hawes.fragments.DevicesFragment();
        Bundle arguments3 = new Bundle();
        arguments3.putSerializable(com.jalvador.hawes.fragments.DevicesFragment.NAVIGATION_MODE_KEY, mode);
        if (((String) mode).equalsIgnoreCase("edit_template"))
          arguments3.putSerializable(com.jalvador.hawes.fragments.DevicesFragment.NEW_ITEM_INFO_KEY, selectedDevice);
        fragment3.setArguments(arguments3);
        return fragment3;
      case 3:
        ScenesFragment fragment4 = new ScenesFragment();
        Bundle arguments4 = new Bundle();
        arguments4.putSerializable(ScenesFragment.NAVIGATION_MODE_KEY, mode);
        if (((String) mode).equalsIgnoreCase("edit_template"))
          arguments4.putSerializable(ScenesFragment.NEW_ITEM_INFO_KEY, selectedDevice);
        fragment4.setArguments(arguments4);
        return fragment4;
      case 4:
        ZonesFragment fragment5 = new ZonesFragment();
        Bundle arguments5 = new Bundle();
        arguments5.putSerializable(ZonesFragment.navigationModeKey, mode);
        if (((String) mode).equalsIgnoreCase("edit_template"))
          arguments5.putSerializable(ZonesFragment.newItemInfoKey, selectedDevice);
        fragment5.setArguments(arguments5);
        return fragment5;
      case 5:
        ViewsFragment fragment7 = new ViewsFragment();
        Bundle arguments7 = new Bundle();
        arguments7.putSerializable(ViewsFragment.navigationModeKey, mode);
        if (((String) mode).equalsIgnoreCase("edit_template"))
          arguments7.putSerializable(ViewsFragment.newItemKey, selectedDevice);
        fragment7.setArguments(arguments7);
        return fragment7;
      // Position 9 opens NewDeviceFragment with no arguments. Position 11 passes selectedItem as
      // DEVICE_INFO_KEY, as the update-info button in showDeviceDialog does.
      case 9:
        NewDeviceFragment fragment8 = new NewDeviceFragment();
        return fragment8;
      case 10:
        ImageUpdateFragment fragment10 = new ImageUpdateFragment();
        Bundle arguments10 = new Bundle();
        arguments10.putSerializable(ImageUpdateFragment.imageUpdateObjectKey, selectedItem);
        fragment10.setArguments(arguments10);
        return fragment10;
      case 11:
        NewDeviceFragment fragment9 = new NewDeviceFragment();
        Bundle arguments9 = new Bundle();
        arguments9.putSerializable(NewDeviceFragment.DEVICE_INFO_KEY, selectedItem);
        fragment9.setArguments(arguments9);
        return fragment9;
      case 13:
        ZoneDevicesFragment fragment11 = new ZoneDevicesFragment();
        Bundle arguments11 = new Bundle();
        arguments11.putSerializable(ZoneDevicesFragment.zoneKey, selectedItem);
        fragment11.setArguments(arguments11);
        return fragment11;
      case 14:
        NewZoneFragment fragment12 = new NewZoneFragment();
        return fragment12;
      case 15:
        AddZoneDeviceFragment fragment13 = new AddZoneDeviceFragment();
        Bundle arguments13 = new Bundle();
        arguments13.putSerializable(AddZoneDeviceFragment.ZONE_ARG, selectedItem);
        fragment13.setArguments(arguments13);
        return fragment13;
      case 16:
        SceneDevicesFragment fragment14 = new SceneDevicesFragment();
        Bundle arguments14 = new Bundle();
        arguments14.putSerializable(SceneDevicesFragment.SCENE_SELECTED_KEY, selectedItem);
        fragment14.setArguments(arguments14);
        return fragment14;
      case 17:
        SceneZonesFragment fragment15 = new SceneZonesFragment();
        Bundle arguments15 = new Bundle();
        arguments15.putSerializable(SceneZonesFragment.SCENE_SELECTED_KEY, selectedItem);
        fragment15.setArguments(arguments15);
        return fragment15;
      case 18:
        SceneFragment fragment16 = new SceneFragment();
        return fragment16;
      case 19:
        AddSceneDeviceFragment fragment17 = new AddSceneDeviceFragment();
        Bundle arguments17 = new Bundle();
        arguments17.putSerializable(AddSceneDeviceFragment.ZONE_KEY, selectedItem);
        arguments17.putSerializable(AddSceneDeviceFragment.SCENE_KEY, selectedExtra);
        fragment17.setArguments(arguments17);
        return fragment17;
      // Uses all three slots: device, scene and zone. onActivityResult reaches this position for
      // request code 107 only when selectedItem and selectedExtra are both set. selectedDevice,
      // the zone, may still be null.
      case 20:
        SceneDeviceValueFragment fragment18 = new SceneDeviceValueFragment();
        Bundle arguments18 = new Bundle();
        arguments18.putSerializable(SceneDeviceValueFragment.DEVICE_SELECTED_KEY, selectedItem);
        arguments18.putSerializable(SceneDeviceValueFragment.SCENE_SELECTED_KEY, selectedExtra);
        arguments18.putSerializable(SceneDeviceValueFragment.ZONE_SELECTED_KEY, selectedDevice);
        fragment18.setArguments(arguments18);
        return fragment18;
      case 21:
        TemplatesFragment fragment19 = new TemplatesFragment();
        return fragment19;
      case 22:
        TemplateFragment fragment20 = new TemplateFragment();
        Bundle arguments20 = new Bundle();
        arguments20.putSerializable(TemplateFragment.TEMPLATE_SELECTED_KEY, selectedItem);
        fragment20.setArguments(arguments20);
        return fragment20;
      case 23:
        ModuleTypesFragment fragment21 = new ModuleTypesFragment();
        Bundle arguments21 = new Bundle();
        arguments21.putSerializable(ModuleTypesFragment.NEW_ITEM_INFO_KEY, selectedItem);
        arguments21.putSerializable(ModuleTypesFragment.TEMPLATE_SELECTED_KEY, selectedExtra);
        fragment21.setArguments(arguments21);
        return fragment21;
      // Shared by showDeviceDialog in edit_template mode and by openModuleEditor, for example with
      // edit_shape. selectedItem is the chosen object and selectedDevice is the ModuleDisplay
      // being edited. openModuleSize later reads the navigationMode it sets to decide how many
      // screens to pop.
      case 24:
        ModulesFragment fragment22 = new ModulesFragment();
        Bundle arguments22 = new Bundle();
        arguments22.putSerializable(ModulesFragment.OBJECT_SELECTED_KEY, selectedItem);
        arguments22.putSerializable(ModulesFragment.NEW_INFO_ITEM_KEY, selectedDevice);
        if (mode != null)
          arguments22.putSerializable(ModulesFragment.NAVIGATION_MODE_KEY, mode);
        fragment22.setArguments(arguments22);
        return fragment22;
      case 25:
        SettingsFragment settingsFragment = new SettingsFragment();
        return settingsFragment;
      case 26:
        NewUserFragment fragment28 = new NewUserFragment();
        Bundle arguments25 = new Bundle();
        arguments25.putSerializable(NewUserFragment.userObjectKey, selectedItem);
        fragment28.setArguments(arguments25);
        return fragment28;
      case 27:
        ChangePasswordFragment fragment27 = new ChangePasswordFragment();
        Bundle arguments27 = new Bundle();
        arguments27.putSerializable(ChangePasswordFragment.userKey, selectedItem);
        fragment27.setArguments(arguments27);
        return fragment27;
      case 28:
        UsersFragment fragment29 = new UsersFragment();
        return fragment29;
      case 29:
        SetIpFragment setIpFragment = new SetIpFragment();
        return setIpFragment;
      case 30:
        ScheduleFragment fragment26 = new ScheduleFragment();
        Bundle arguments24 = new Bundle();
        arguments24.putSerializable(ScheduleFragment.SCHEDULE_KEY, selectedItem);
        fragment26.setArguments(arguments24);
        return fragment26;
      case 31:
        ScheduleDevicesFragment fragment30 = new ScheduleDevicesFragment();
        Bundle arguments30 = new Bundle();
        arguments30.putSerializable(ScheduleDevicesFragment.NAVIGATION_MODE_KEY, mode);
        arguments30.putSerializable(ScheduleDevicesFragment.SCHEDULE_OBJECT_KEY, selectedItem);
        fragment30.setArguments(arguments30);
        return fragment30;
      case 32:
        SchedulersFragment fragment31 = new SchedulersFragment();
        return fragment31;
      // Only mode "schedule" forwards selectedItem as the schedule. setTasks opens this position
      // with mode "task", so no schedule is passed on that path.
      case 33:
        TaskController fragment32 = new TaskController();
        Bundle arguments32 = new Bundle();
        arguments32.putSerializable(TaskController.NAVIGATION_MODE_KEY, mode);
        if (((String) mode).equalsIgnoreCase("schedule")) {
          arguments32.putSerializable(TaskController.SCHEDULE_OBJECT_KEY, selectedItem);
        }
        fragment32.setArguments(arguments32);
        return fragment32;
      case 34:
        ScheduleScenesFragment fragment33 = new ScheduleScenesFragment();
        Bundle arguments33 = new Bundle();
        arguments33.putSerializable(ScheduleScenesFragment.NAVIGATION_MODE_KEY, mode);
        arguments33.putSerializable(ScheduleScenesFragment.SCHEDULE_OBJECT_KEY, selectedItem);
        fragment33.setArguments(arguments33);
        return fragment33;
      case 35:
        SetTaskTimeFragment fragment34 = new SetTaskTimeFragment();
        Bundle arguments34 = new Bundle();
        arguments34.putSerializable(SetTaskTimeFragment.NAVIGATION_MODE_KEY, mode);
        arguments34.putSerializable(SetTaskTimeFragment.SCHEDULE_OBJECT, selectedExtra);
        arguments34.putSerializable(SetTaskTimeFragment.OBJECT_SELECTED, selectedItem);
        fragment34.setArguments(arguments34);
        return fragment34;
      // The navigation mode is forwarded only when it is "back_main". BackBut_Clicked treats
      // ProfilesFragment as a tab root when its navigationMode is non-null. setMyHawesProfiles
      // sets "settings", which is not forwarded.
      case 36:
        ProfilesFragment fragment35 = new ProfilesFragment();
        Bundle arguments35 = new Bundle();
        if (mode != null && ((String) mode).equalsIgnoreCase("back_main")) {
          arguments35.putSerializable(ProfilesFragment.KEY_NAVIGATION_MODE, mode);
        }
        fragment35.setArguments(arguments35);
        return fragment35;
      case 37:
        ProfileTemplatesFragment fragment36 = new ProfileTemplatesFragment();
        Bundle arguments36 = new Bundle();
        arguments36.putSerializable(ProfileTemplatesFragment.KEY_PROFILE_SELECTED, selectedItem);
        fragment36.setArguments(arguments36);
        return fragment36;
      case 38:
        ProfileFragment fragment37 = new ProfileFragment();
        Bundle arguments37 = new Bundle();
        arguments37.putSerializable(ProfileFragment.PROFILE_OBJECT_KEY, selectedItem);
        fragment37.setArguments(arguments37);
        return fragment37;
      case 39:
        AddProfileTemplatesFragment fragment38 = new AddProfileTemplatesFragment();
        return fragment38;
      case 40:
        NewsFragment fragment39 = new NewsFragment();
        return fragment39;
      case 41:
        NewsFeedFragment fragment40 = new NewsFeedFragment();
        Bundle arguments40 = new Bundle();
        arguments40.putSerializable(NewsFeedFragment.FEED_OBJECT_KEY, selectedItem);
        fragment40.setArguments(arguments40);
        return fragment40;
      case 42:
        MediaEnginesFragment fragment41 = new MediaEnginesFragment();
        Bundle arguments41 = new Bundle();
        arguments41.putSerializable(MediaEnginesFragment.NAVIGATION_MODE_KEY, mode);
        if (((String) mode).equalsIgnoreCase("edit_template"))
          arguments41.putSerializable(MediaEnginesFragment.NEW_ITEM_INFO_KEY, selectedDevice);
        fragment41.setArguments(arguments41);
        return fragment41;
      case 43:
        UpdateEngineFragment fragment42 = new UpdateEngineFragment();
        Bundle arguments42 = new Bundle();
        arguments42.putSerializable(UpdateEngineFragment.engineObjectKey, selectedItem);
        fragment42.setArguments(arguments42);
        return fragment42;
      case 44:
        NewEngineFragment fragment43 = new NewEngineFragment();
        return fragment43;
      case 45:
        MediaFragment fragment44 = new MediaFragment();
        return fragment44;
      case 46:
        MovieListFragment fragment45 = new MovieListFragment();
        return fragment45;
      case 47:
        GenresFragment fragment46 = new GenresFragment();
        return fragment46;
      case 48:
        GenreMoviesFragment2 fragment47 = new GenreMoviesFragment2();
        Bundle arguments47 = new Bundle();
        arguments47.putSerializable(GenreMoviesFragment2.genreKey, selectedItem);
        fragment47.setArguments(arguments47);
        return fragment47;
      case 49:
        MovieDetailFragment fragment48 = new MovieDetailFragment();
        Bundle arguments48 = new Bundle();
        arguments48.putSerializable(MovieDetailFragment.SELECTED_MOVIE_KEY, selectedItem);
        fragment48.setArguments(arguments48);
        return fragment48;
      case 50:
        RemotesFragment fragment50 = new RemotesFragment();
        return fragment50;
      // selectedItem here is the MediaDevice stored by openRemoteControl or openRemoteFromModule.
      case 51:
        RemoteControlFragment fragment51 = new RemoteControlFragment();
        Bundle arguments51 = new Bundle();
        arguments51.putSerializable(RemoteControlFragment.ARGUMENT_KEY, selectedItem);
        fragment51.setArguments(arguments51);
        return fragment51;
      // After the playlist choice in showMusicDialog, selectedItem holds the engine and
      // selectedExtra is null, so a fragment built here then gets a null playlist-items argument.
      case 52:
        PlaylistsFragment fragment52 = new PlaylistsFragment();
        Bundle arguments52 = new Bundle();
        arguments52.putSerializable(PlaylistsFragment.ENGINE_KEY, selectedItem);
        arguments52.putSerializable(PlaylistsFragment.PLAYLIST_ITEMS_KEY, selectedExtra);
        arguments52.putSerializable(PlaylistsFragment.NAVIGATION_MODE_KEY, mode);
        fragment52.setArguments(arguments52);
        return fragment52;
      case 53:
        MusicListFragment fragment53 = new MusicListFragment();
        Bundle arguments53 = new Bundle();
        arguments53.putSerializable(MusicListFragment.ARG_NAVIGATION_MODE, mode);
        arguments53.putSerializable(MusicListFragment.ARG_ENGINE_SELECTED, selectedExtra);
        fragment53.setArguments(arguments53);
        return fragment53;
      case 54:
        SongsFragment fragment54 = new SongsFragment();
        Bundle arguments54 = new Bundle();
        arguments54.putSerializable(SongsFragment.KEY_PLAYLIST_SELECTED, selectedItem);
        arguments54.putSerializable(SongsFragment.KEY_ENGINE_SELECTED, selectedExtra);
        arguments54.putSerializable(SongsFragment.KEY_NAVIGATION_MODE, mode);
        fragment54.setArguments(arguments54);
        return fragment54;
      case 55:
        MediaSongsFragment fragment55 = new MediaSongsFragment();
        Bundle arguments55 = new Bundle();
        arguments55.putSerializable(MediaSongsFragment.NAVIGATION_MODE, mode);
        arguments55.putSerializable(MediaSongsFragment.MEDIA_OBJECT_SELECTED, selectedItem);
        arguments55.putSerializable(MediaSongsFragment.ENGINE_SELECTED, selectedExtra);
        fragment55.setArguments(arguments55);
        return fragment55;
      case 56:
        GenresFragment2 fragment103 = new GenresFragment2();
        return fragment103;
      case 57:
        SeriesFragment fragment57 = new SeriesFragment();
        Bundle arguments57 = new Bundle();
        arguments57.putSerializable(GenreMoviesFragment2.genreKey, selectedItem);
        fragment57.setArguments(arguments57);
        return fragment57;
      case 58:
        SeriesFragment2 fragment58 = new SeriesFragment2();
        return fragment58;
      case 59:
        SeriesInfoFragment fragment59 = new SeriesInfoFragment();
        Bundle arguments60 = new Bundle();
        arguments60.putSerializable(SeriesInfoFragment.SELECTED_SHOW_KEY, selectedItem);
        fragment59.setArguments(arguments60);
        return fragment59;
      case 60:
        SeriesInfoFragment2 fragment61 = new SeriesInfoFragment2();
        Bundle arguments61 = new Bundle();
        arguments61.putSerializable(SeriesInfoFragment2.ARG_SELECTED_SEASON, selectedItem);
        arguments61.putSerializable(SeriesInfoFragment2.ARG_SELECTED_SHOW, selectedExtra);
        fragment61.setArguments(arguments61);
        return fragment61;
      // The mode given here is compared with "security" later in BackBut_Clicked. setCameras opens
      // this position with "settings".
      case 61:
        CameraListFragment fragment62 = new CameraListFragment();
        Bundle arguments62 = new Bundle();
        arguments62.putSerializable(CameraListFragment.navigationModeKey, mode);
        if (((String) mode).equalsIgnoreCase("edit_template"))
          arguments62.putSerializable(CameraListFragment.newItemInfoKey, selectedDevice);
        fragment62.setArguments(arguments62);
        return fragment62;
      case 62:
        CameraDetailFragment fragment63 = new CameraDetailFragment();
        Bundle arguments63 = new Bundle();
        arguments63.putSerializable(CameraDetailFragment.selectedCameraKey, selectedItem);
        fragment63.setArguments(arguments63);
        return fragment63;
      case 63:
        CameraInfoFragment fragment64 = new CameraInfoFragment();
        Bundle arguments64 = new Bundle();
        arguments64.putSerializable(CameraInfoFragment.selectedCameraKey, selectedItem);
        fragment64.setArguments(arguments64);
        return fragment64;
      case 64:
        DashboardFragment fragment65 = new DashboardFragment();
        return fragment65;
      case 65:
        DashboardDetailFragment fragment66 = new DashboardDetailFragment();
        Bundle arguments66 = new Bundle();
        arguments66.putSerializable(DashboardDetailFragment.SELECTED_DEVICE_KEY, selectedItem);
        fragment66.setArguments(arguments66);
        return fragment66;
      case 66:
        TemplateInfoFragment fragment67 = new TemplateInfoFragment();
        Bundle arguments70 = new Bundle();
        arguments70.putSerializable(TemplateInfoFragment.SELECTED_TEMPLATE_KEY, selectedItem);
        fragment67.setArguments(arguments70);
        return fragment67;
      case 67:
        SimpleTextFragment fragment68 = new SimpleTextFragment();
        Bundle arguments68 = new Bundle();
        arguments68.putSerializable(SimpleTextFragment.ARG_NAVIGATION_MODE, mode);
        arguments68.putSerializable(SimpleTextFragment.ARG_NEW_ITEM_INFO, selectedDevice);
        fragment68.setArguments(arguments68);
        return fragment68;
      case 68:
        CityTimeFragment fragment69 = new CityTimeFragment();
        Bundle arguments69 = new Bundle();
        arguments69.putSerializable(CityTimeFragment.navigationModeKey, mode);
        arguments69.putSerializable(CityTimeFragment.itemInfoKey, selectedDevice);
        fragment69.setArguments(arguments69);
        return fragment69;
      case 69:
        ModuleDetailFragment fragment70 = new ModuleDetailFragment();
        Bundle arguments71 = new Bundle();
        arguments71.putSerializable(ModuleDetailFragment.NAVIGATION_MODE_KEY, mode);
        arguments71.putSerializable(ModuleDetailFragment.NEW_ITEM_INFO_KEY, selectedDevice);
        fragment70.setArguments(arguments71);
        return fragment70;
      case 70:
        WeatherFragment fragment71 = new WeatherFragment();
        Bundle arguments72 = new Bundle();
        arguments72.putSerializable(WeatherFragment.NAVIGATION_MODE_KEY, mode);
        arguments72.putSerializable(WeatherFragment.NEW_ITEM_INFO_KEY, selectedDevice);
        fragment71.setArguments(arguments72);
        return fragment71;
      case 71:
        ContactsFragment2 fragment72 = new ContactsFragment2();
        Bundle arguments73 = new Bundle();
        arguments73.putSerializable(ContactsFragment2.navigationModeKey, mode);
        arguments73.putSerializable(ContactsFragment2.itemInfoKey, selectedDevice);
        fragment72.setArguments(arguments73);
        return fragment72;
      case 72:
        EditItemNameFragment fragment73 = new EditItemNameFragment();
        Bundle arguments74 = new Bundle();
        arguments74.putSerializable(EditItemNameFragment.ARG_SELECTED_ITEM, selectedItem);
        fragment73.setArguments(arguments74);
        return fragment73;
      case 73:
        WeatherDetailsFragment fragment74 = new WeatherDetailsFragment();
        Bundle arguments75 = new Bundle();
        arguments75.putSerializable(WeatherDetailsFragment.NAVIGATION_MODE_KEY, mode);
        arguments75.putSerializable(WeatherDetailsFragment.ITEM_INFO_KEY, selectedItem);
        fragment74.setArguments(arguments75);
        return fragment74;
      case 74:
        WeatherCitiesFragment fragment75 = new WeatherCitiesFragment();
        Bundle arguments76 = new Bundle();
        arguments76.putSerializable(WeatherCitiesFragment.navigationModeKey, mode);
        arguments76.putSerializable(WeatherCitiesFragment.newItemKey, selectedItem);
        fragment75.setArguments(arguments76);
        return fragment75;
      case 75:
        DevicesFragment2 fragment76 = new DevicesFragment2();
        Bundle arguments77 = new Bundle();
        arguments77.putSerializable(DevicesFragment2.parentDeviceKey, selectedItem);
        fragment76.setArguments(arguments77);
        return fragment76;
      case 76:
        ServerUpdateFragment fragment77 = new ServerUpdateFragment();
        Bundle arguments78 = new Bundle();
        arguments78.putSerializable(ServerUpdateFragment.serverInfoKey, selectedItem);
        fragment77.setArguments(arguments78);
        return fragment77;
      case 77:
        ServersFragment2 fragment78 = new ServersFragment2();
        return fragment78;
      case 78:
        OfflineFragment fragment79 = new OfflineFragment();
        return fragment79;
      case 79:
        TemplatePermissionFragment fragment80 = new TemplatePermissionFragment();
        Bundle arguments80 = new Bundle();
        arguments80.putSerializable(TemplatePermissionFragment.TEMPLATE_ARG, selectedItem);
        fragment80.setArguments(arguments80);
        return fragment80;
      case 80:
        DoorsFragment fragment81 = new DoorsFragment();
        Bundle arguments81 = new Bundle();
        arguments81.putSerializable(DoorsFragment.CAMERA_SELECTED_ARG, selectedItem);
        fragment81.setArguments(arguments81);
        return fragment81;
      case 81:
        FavoritesFragment fragment82 = new FavoritesFragment();
        return fragment82;
      case 82:
        SensorsFragment fragment83 = new SensorsFragment();
        return fragment83;
      // Position 83 opens a SensorFragment with no arguments, reached from SensorsFragment through
      // runAddAction. Position 84 passes selectedItem so an existing sensor is shown.
      case 83:
        SensorFragment fragment84 = new SensorFragment();
        return fragment84;
      case 84:
        SensorFragment fragment85 = new SensorFragment();
        Bundle arguments85 = new Bundle();
        arguments85.putSerializable(SensorFragment.DEVICE_INFO_KEY, selectedItem);
        fragment85.setArguments(arguments85);
        return fragment85;
      case 85:
        SensorHistoryFragment fragment86 = new SensorHistoryFragment();
        Bundle arguments86 = new Bundle();
        arguments86.putSerializable(SensorHistoryFragment.ARG_NAVIGATION_MODE, mode);
        arguments86.putSerializable(SensorHistoryFragment.ARG_SELECTED_SENSOR, selectedItem);
        fragment86.setArguments(arguments86);
        return fragment86;
      case 86:
        ActionsFragment fragment87 = new ActionsFragment();
        Bundle arguments87 = new Bundle();
        arguments87.putSerializable(ActionsFragment.ARG_SELECTED_SENSOR, selectedItem);
        fragment87.setArguments(arguments87);
        return fragment87;
      case 87:
        AddActionFragment fragment88 = new AddActionFragment();
        Bundle arguments88 = new Bundle();
        arguments88.putSerializable(AddActionFragment.SENSOR_OBJECT_KEY, selectedItem);
        fragment88.setArguments(arguments88);
        return fragment88;
      case 88:
        SecurityFragment fragment89 = new SecurityFragment();
        return fragment89;
      case 89:
        DashboardHistoryFragment fragment90 = new DashboardHistoryFragment();
        Bundle arguments90 = new Bundle();
        arguments90.putSerializable(DashboardHistoryFragment.deviceKey, selectedItem);
        fragment90.setArguments(arguments90);
        return fragment90;
      case 90:
        ServersFragment fragment91 = new ServersFragment();
        return fragment91;
      case 91:
        UserSettingsFragment fragment992 = new UserSettingsFragment();
        return fragment992;
      case 92:
        SonosSettingFragment fragment93 = new SonosSettingFragment();
        return fragment93;
      case 93:
        TransparencySettingFragment fragment94 = new TransparencySettingFragment();
        return fragment94;
      case 94:
        SecuritySettingsFragment fragment95 = new SecuritySettingsFragment();
        return fragment95;
      case 95:
        SetPasscodeFragment fragment96 = new SetPasscodeFragment();
        return fragment96;
      // This DevicesFragment is the fragments2 class imported at the top. gotoPasscodeDevices
      // opens it.
      case 96:
        DevicesFragment fragment97 = new DevicesFragment();
        return fragment97;
      case 97:
        AlexaSettingsFragment fragment98 = new AlexaSettingsFragment();
        return fragment98;
      case 98:
        AlexaFragment fragment99 = new AlexaFragment();
        return fragment99;
      case 99:
        MovieSearchFragment fragment100 = new MovieSearchFragment();
        return fragment100;
      case 100:
        RecentlyAddedMoviesFragment fragment101 = new RecentlyAddedMoviesFragment();
        return fragment101;
      case 101:
        RecentlyAddedEpisodesFragment fragment102 = new RecentlyAddedEpisodesFragment();
        return fragment102;
    }
    // Positions not listed above end here.
    return null;
  }

  /**
   * Failure path for request flags: onError calls this with error set to true. Each case casts
   * getCurrentFragment() to the fragment expected for that flag, ends its loading state, and then
   * shows the connection-error toast. The groupings follow the request helpers, so flags 10, 14
   * and 28 from saveImageUpdate all land on ImageUpdateFragment.
   */
  public void handleTaskResult(int task, boolean error) {
    switch (task) {
      case 1:
      // The unqualified DevicesFragment resolves to the fragments2 class, not the demo list built
      // at position 2.
      case 9: {
        DevicesFragment fragment = (DevicesFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 2:
      case 19:
      case 36: {
        ScenesFragment fragment = (ScenesFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 3:
      case 12: {
        ZonesFragment fragment = (ZonesFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 4: {
        ViewsFragment fragment = (ViewsFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 5:
      case 6:
      case 7:
      case 8:
      case 11: {
        NewDeviceFragment fragment = (NewDeviceFragment) getCurrentFragment();
        if (fragment != null) {
          // hideProgress pairs with the showProgress call in saveDevice and updateDevice.
          fragment.hideProgress();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 10:
      case 14:
      case 28: {
        ImageUpdateFragment fragment = (ImageUpdateFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 13: {
        NewZoneFragment fragment = (NewZoneFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 15:
      case 16: {
        ZoneDevicesFragment fragment = (ZoneDevicesFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 17:
      case 18: {
        ZoneDevicesFragment fragment = (ZoneDevicesFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 20: {
        SceneFragment fragment = (SceneFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 21:
      case 23: {
        SceneDevicesFragment fragment = (SceneDevicesFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 22: {
        SceneZonesFragment fragment = (SceneZonesFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 24: {
        AddSceneDeviceFragment fragment = (AddSceneDeviceFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      // Flag 25 comes from initSceneDevices and initSceneZoneDevices, both of which start while
      // SceneZonesFragment is current.
      case 25: {
        SceneZonesFragment fragment = (SceneZonesFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      // Flags 26 and 27 differ only in whether the SceneDeviceValueFragment had a zone; see
      // saveSceneDeviceValue.
      case 26:
      case 27: {
        SceneDeviceValueFragment fragment = (SceneDeviceValueFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      // Template-list flags use the fragments2 TemplatesFragment, written out in full because the
      // imported name TemplatesFragment is the fragments-package class.
      case 29:
      case 30:
      case 35: {
        com.jalvador.hawes.fragments2.TemplatesFragment fragment = (com.jalvador.hawes.fragments2.TemplatesFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      case 33: {
        ModuleDimensionsFragment fragment = (ModuleDimensionsFragment) getCurrentFragment();
        if (fragment != null) {
          fragment.onSignInDone();
          fragment.loading = false;
        }
        if (error)
          showMessage(R.string.connectionerror);
      }
      break;
      // A failed flag-37 request still re-arms the refresh loop, so one error does not stop the
      // periodic reloads.
      case 37: {
        scheduleRefresh();
      }
      break;
      case 40: {
        // && binds tighter than ||, so the test reads: (deadline set and already passed) or
        // finishing or canResume false. For example, sessionDeadline 1000 with the current time at
        // 2000 skips showFragment. Either way the refresh loop is re-armed.
        if (sessionDeadline != 0 && sessionDeadline <= System.currentTimeMillis()
            || this == null || this.isFinishing() || !canResume) {
          scheduleRefresh();
          return;
        }
        showFragment(0, true);
        scheduleRefresh();
      }
      break;
    }
  }

  /**
   * Enables disk caching on the shared ImageLoader and initialises DataCache from this context.
   * Then it sends the launching intent through onNewIntent, so it is handled the same way as a
   * later one.
   */
  @Override
  public void initViews(Bundle savedInstanceState) {
    ImageLoader.initInstance(this).enableDiskCache();
    DataCache.initCacheDir(this);
    onNewIntent(getIntent());
  }

  @Override
  public void prepareOptionsMenu(Menu menu) {

  }

  /**
   * Picks the request flag from the target's type: Device gives 10, ZoneData 14 and SceneData 28.
   * On success, onResult stores the response with setDevices, setZones or setScenesList to match,
   * then closes the screen. When buildUpdateRequest returns null, only the missing-data message is
   * shown and nothing is sent.
   */
  public void saveImageUpdate(ImageUpdateFragment fragment) {
    BaseRequest req = fragment.buildUpdateRequest();
    if (req == null) {
      showMessage(R.string.missingdataerror);
      return;
    }
    hideKeyboard();
    fragment.showLoading();
    RequestTask rt = null;
    if (fragment.target instanceof Device) {
      rt = new RequestTask(req, this, 10, true);
    } else if (fragment.target instanceof ZoneData) {
      rt = new RequestTask(req, this, 14, true);
    } else if (fragment.target instanceof SceneData) {
      rt = new RequestTask(req, this, 28, true);
    }
    // handleTaskResult clears this flag again if the request fails.
    fragment.loading = true;
    rt.start("");
  }

  /**
   * Creates with flag 8. updateDevice sends its request with flag 11, and onResult treats both the
   * same way: it goes back one screen and shows the saved toast.
   */
  public void saveDevice(NewDeviceFragment fragment) {
    BaseRequest req = fragment.buildRequest();
    if (req == null) {
      showMessage(R.string.missingdataerror);
      return;
    }
    fragment.showProgress();
    RequestTask rt = new RequestTask(req, this, 8, true);
    fragment.loading = true;
    rt.start("");
  }

  /**
   * Flag 20. On success onResult closes SceneFragment and shows the saved toast; on failure
   * handleTaskResult ends its loading state.
   */
  public void saveScene(SceneFragment fragment) {
    BaseRequest req = fragment.buildRequest();
    if (req == null) {
      showMessage(R.string.missingdataerror);
      return;
    }
    hideKeyboard();
    fragment.showLoading();
    RequestTask rt = new RequestTask(req, this, 20, true);
    fragment.loading = true;
    rt.start("");
  }

  /**
   * Flag 13 routes the result back to NewZoneFragment, which is closed on success.
   */
  public void saveZone(NewZoneFragment fragment) {
    BaseRequest req = fragment.buildZoneRequest();
    if (req == null) {
      showMessage(R.string.missingdataerror);
      return;
    }
    hideKeyboard();
    fragment.showProgress();
    RequestTask rt = new RequestTask(req, this, 13, true);
    fragment.loading = true;
    rt.start("");
  }

  /**
   * A fragment with no zone sends flag 26 and one with a zone sends 27. Both flags end the same
   * way in onResult and handleTaskResult.
   */
  public void saveSceneDeviceValue(SceneDeviceValueFragment fragment) {
    BaseRequest req = fragment.buildRequest();
    if (req == null) {
      showMessage(R.string.missingdataerror);
      return;
    }
    fragment.showLoading();
    RequestTask rt = null;
    if (fragment.zone == null)
      rt = new RequestTask(req, this, 26, true);
    else
      rt = new RequestTask(req, this, 27, true);
    fragment.loading = true;
    rt.start("");
  }

  /**
   * Expects SceneZonesFragment to be current. Requests all of the scene's devices by sceneId.
   * onActivityResult calls this for request code 109 with the scene returned by PasscodeActivity.
   * The flag-25 result lands in the SceneZonesFragment branch of onResult, which closes the
   * screen.
   */
  public void initSceneDevices(SceneData selectedItem) {
    SceneZonesFragment fragment = (SceneZonesFragment) getCurrentFragment();
    fragment.showLoading();
    BaseRequest req = ApiRequests.initSceneAllDevicesRequest(selectedItem.sceneId);
    RequestTask rt = new RequestTask(req, this, 25, true);
    fragment.loading = true;
    rt.start("");
  }

  /**
   * Works like initSceneDevices but limits the request to one zone by zoneId. onActivityResult
   * uses it for request code 108.
   */
  public void initSceneZoneDevices(SceneData selectedItem, ZoneData selectedExtra) {
    SceneZonesFragment fragment = (SceneZonesFragment) getCurrentFragment();
    fragment.showLoading();
    BaseRequest req = ApiRequests.initSceneZoneDevicesRequest(selectedItem.sceneId, selectedExtra.zoneId);
    RequestTask rt = new RequestTask(req, this, 25, true);
    fragment.loading = true;
    rt.start("");
  }

  /**
   * Expects the demo device list on screen. As with removeRoom, the device leaves the static demo
   * list; nothing is sent.
   */
  public void deleteDevice(Device device) {
    com.jalvador.hawes.fragments.DevicesFragment fragment = (com.jalvador.hawes.fragments.DevicesFragment) getCurrentFragment();
    items.remove(device);
    fragment.populateList();
  }

  /**
   * Opened by runAddAction from TaskController. Both add buttons store the schedule in
   * selectedItem before navigating, to position 31 (ScheduleDevicesFragment) or 34
   * (ScheduleScenesFragment), and both of those positions also forward the current mode.
   */
  public void showTaskDialog(final ScheduleData schedule) {
    dialog = new Dialog(this);
    dialog.setContentView(R.layout.dialog_task);
    dialog.setTitle(R.string.app_name);
    Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    Button devices = (Button) dialog.findViewById(R.id.btn_add_device);
    devices.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        selectedItem = schedule;
        showFragment(31, false);
      }
    });
    Button scenes = (Button) dialog.findViewById(R.id.btn_add_scene);
    scenes.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        selectedItem = schedule;
        showFragment(34, false);
      }
    });
    dialog.show();

  }

  /**
   * In edit_template mode no dialog appears: the device's id becomes the module's moduleInfoId,
   * and ModulesFragment opens with the device as selectedItem and the module as selectedDevice.
   * Otherwise the dialog offers update info (position 11) or update image (position 10), and both
   * read selectedItem. fragmentMode must be non-null.
   */
  public void showDeviceDialog(final Device item, String fragmentMode, final ModuleDisplay mItem) {
    if (fragmentMode.equalsIgnoreCase("edit_template")) {
      selectedItem = item;
      mItem.moduleInfoId = item.deviceId;
      selectedDevice = mItem;
      showFragment(24, false);
      return;
    }
    dialog = new Dialog(this);
    dialog.setContentView(R.layout.dialog_device);
    dialog.setTitle(R.string.app_name);
    Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    Button uinfo = (Button) dialog.findViewById(R.id.btn_update_info);
    uinfo.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        selectedItem = item;
        showFragment(11, false);
      }
    });
    Button uimage = (Button) dialog.findViewById(R.id.btn_update_image);
    uimage.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        selectedItem = item;
        showFragment(10, false);
      }
    });
    dialog.show();
  }

  /**
   * Module types 8, 10 and 11 skip the choice dialog and go straight into the same state the move
   * button sets. Other types get a dialog to move, reshape or rename the module. Move and reshape
   * build a new ModuleDisplay from item, store it in DataCache and in the static
   * TemplateFragment.editingItem, remove the original item from the grid and redraw.
   */
  public void openDevice(final ModuleDisplay item, final Serializable extra) {
    
    if (item.moduleTypeId == 8
    		|| item.moduleTypeId == 10 
    		|| item.moduleTypeId == 11) {
      // Expects the fragments-package TemplateFragment to be current. The flags set below (editing
      // false, updating true) are the same ones the move button sets.
      final ModuleDisplay mItemToSend = new ModuleDisplay(item);
      DataCache.setSelectedItem(mItemToSend);
      TemplateFragment.editingItem = mItemToSend;
      ((TemplateFragment) getCurrentFragment()).editing = false;
      ((TemplateFragment) getCurrentFragment()).updating = true;
      ((TemplateFragment) getCurrentFragment()).templateItems.remove(item);
      ((TemplateFragment) getCurrentFragment()).redrawGrid();
      return;
    }
    dialog = new Dialog(this);
    dialog.setContentView(R.layout.dialog_editchoice);
    dialog.setTitle(R.string.app_name);
    Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    Button moveModule = (Button) dialog.findViewById(R.id.btn_edit_position);
    moveModule.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        ModuleDisplay mItemToSend = new ModuleDisplay(item);
        DataCache.setSelectedItem(mItemToSend);
        TemplateFragment.editingItem = mItemToSend;
        ((TemplateFragment) getCurrentFragment()).editing = false;
        ((TemplateFragment) getCurrentFragment()).updating = true;
        ((TemplateFragment) getCurrentFragment()).templateItems.remove(item);
        ((TemplateFragment) getCurrentFragment()).redrawGrid();
      }
    });
    // Reshape sets moving instead of updating on the template screen. It then continues to
    // ModulesFragment through openModuleEditor with mode edit_shape.
    final Button changeShape = (Button) dialog.findViewById(R.id.btn_edit_shape);
    changeShape.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        ModuleDisplay mItemToSend = new ModuleDisplay(item);
        DataCache.setSelectedItem(mItemToSend);
        TemplateFragment.editingItem = mItemToSend;
        ((TemplateFragment) getCurrentFragment()).editing = false;
        ((TemplateFragment) getCurrentFragment()).moving = true;
        ((TemplateFragment) getCurrentFragment()).templateItems.remove(item);
        ((TemplateFragment) getCurrentFragment()).redrawGrid();
        // Only module types 1 and 12 keep the extra item when reshaped
        if (mItemToSend.moduleTypeId != 1
            && mItemToSend.moduleTypeId != 12) {
          // With a null item, openModuleEditor resets the module's moduleInfoId to 0 unless its
          // type is 6.
          openModuleEditor("edit_shape", null, mItemToSend);
        } else {
          openModuleEditor("edit_shape", extra, mItemToSend);
        }
      }
    });
    Button changeName = (Button) dialog.findViewById(R.id.btn_edit_name);
    changeName.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        // Rename leaves the module on the grid: it clears editing and updating and opens
        // EditItemNameFragment (position 72) with the module as selectedItem.
        selectedItem = item;
        ((TemplateFragment) getCurrentFragment()).editing = false;
        ((TemplateFragment) getCurrentFragment()).updating = false;
        showFragment(72, false);
      }
    });
    // Types 2 to 5 cannot be reshaped. GONE removes the button and leaves no gap in the layout.
    if (item.moduleTypeId == 2
        || item.moduleTypeId == 3
        || item.moduleTypeId == 4
        || item.moduleTypeId == 5) {
      changeShape.setVisibility(View.GONE);
    }

    // Types 6, 10 and 11 lose the rename button.
    if (item.moduleTypeId == 6 || item.moduleTypeId == 10
        || item.moduleTypeId == 11) {
      changeName.setVisibility(View.GONE);
    }

    dialog.show();
  }

  /**
   * Deletes only the first room whose typeId matches and then stops. The explicit Iterator allows
   * removal during the walk without a ConcurrentModificationException. Expects the
   * fragments-package TemplatesFragment to be current. When nothing matches, the list is unchanged
   * but loadTemplates still runs.
   */
  public void removeRoom(ModuleType type) {
    TemplatesFragment fragment = (TemplatesFragment) getCurrentFragment();
    for (Iterator<ModuleType> iterator = rooms.iterator(); iterator.hasNext();) {
      ModuleType f = iterator.next();
      if (type.typeId == f.typeId) {
        iterator.remove();
        break;
      }
    }
    fragment.loadTemplates();
  }

  /**
   * Tags the module with the room's typeId in mhdtId, then position 23 opens ModuleTypesFragment
   * with the module as NEW_ITEM_INFO_KEY and the room as TEMPLATE_SELECTED_KEY.
   */
  public void openRoomModule(ModuleType type, ModuleDisplay item) {
    item.mhdtId = type.typeId;
    selectedItem = item;
    selectedExtra = type;
    showFragment(23, false);
  }

  /**
   * Always records the room, the module type and the module, and switches mode to edit_template,
   * even for types that only show the demoaddmodule message. The next createFragment call
   * therefore sees edit_template. Names are compared ignoring case, and only "Device" navigates,
   * to position 2, which then forwards selectedDevice. A name matching none of the checks changes
   * the slots and nothing else.
   */
  public void addTemplate(ModuleType type, ModuleType2 item, ModuleDisplay mType) {
    selectedItem = type;
    selectedExtra = item;
    selectedDevice = mType;
    mode = "edit_template";
    if (item.moduleTypeName.equalsIgnoreCase("Device")) {
      showFragment(2, false);
    }
    if (item.moduleTypeName.equalsIgnoreCase("Scene")) {
      showMessage(R.string.demoaddmodule);
    }
    if (item.moduleTypeName.equalsIgnoreCase("Zone")) {
      showMessage(R.string.demoaddmodule);
    }
    if (item.moduleTypeName.equalsIgnoreCase("View")) {
      showMessage(R.string.demoaddmodule);
    }
    if (item.moduleTypeName.equalsIgnoreCase("Contact")) {
      showMessage(R.string.demoaddmodule);
    }
    if (item.moduleTypeName.equalsIgnoreCase("Weather")) {
      showMessage(R.string.demoaddmodule);
    }
    if (item.moduleTypeName.equalsIgnoreCase("Stocks")) {
      showMessage(R.string.demoaddmodule);
    }
    if (item.moduleTypeName.equalsIgnoreCase("Media Player")) {
      showMessage(R.string.demoaddmodule);
    }
    if (item.moduleTypeName.equalsIgnoreCase("City Time")) {
      showMessage(R.string.demoaddmodule);
    }
    if (item.moduleTypeName.equalsIgnoreCase("Simple Text")) {
      showMessage(R.string.demoaddmodule);
    }
    if (item.moduleTypeName.equalsIgnoreCase("Camera")) {
      showMessage(R.string.demoaddmodule);
    }
  }

  /**
   * The buttons record a browse choice: mode becomes songs, albums, artists or playlist. The
   * engine goes into selectedExtra, or into selectedItem for playlist, which also clears
   * selectedExtra. Positions 52 to 55 read these slots.
   */
  public void showMusicDialog(final MediaDevice obj) {
    dialog = new Dialog(this);
    dialog.setContentView(R.layout.dialog_music);
    dialog.setTitle(R.string.app_name);
    Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    Button songs = (Button) dialog.findViewById(R.id.btn_Songs);
    songs.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        mode = "songs";
        selectedExtra = obj;
      }
    });
    Button uimage = (Button) dialog.findViewById(R.id.btn_Album);
    uimage.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        mode = "albums";
        selectedExtra = obj;
      }
    });
    Button artists = (Button) dialog.findViewById(R.id.btn_Artist);
    artists.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        mode = "artists";
        selectedExtra = obj;
      }
    });
    Button playlist = (Button) dialog.findViewById(R.id.btn_playlist);
    playlist.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        selectedItem = obj;
        mode = "playlist";
        selectedExtra = null;
      }
    });
    dialog.show();

  }

  /**
   * Success path for request flags; a null response is ignored. An error response shows the server
   * message, and ERR_INVALID_LOGIN then leaves through abortToResult with RESULT_CANCELED.
   * Otherwise each case acts only if the expected fragment type is current. Both the DataCache
   * update and the reload sit inside that check, so a response that arrives after the user has
   * moved on is dropped without touching the cache.
   */
  @Override
  public void onResult(final Object resp, int flag) {
    if (resp == null) {
      return;
    }
    final AbstractFragment currFragment = getCurrentFragment();
    // Every response given to this listener is expected to be a HawesResponseHandler.
    HawesResponseHandler r = (HawesResponseHandler) resp;
    if (r.hasError()) {
      showMessage(r.getErrorMessage());
      // Only a current SignInFragment2 is told; any other current fragment is left alone.
      if (currentFragment() instanceof SignInFragment2) ((SignInFragment2) currentFragment()).onSignInDone();
      if (r.getErrorCode().equalsIgnoreCase("ERR_INVALID_LOGIN")) {
        abortToResult();
      }
      return;
    }

    switch (flag) {
      // Flags 1 and 9 both refill the device cache and list; 9 also confirms a deletion.
      case 1: {
        if (currFragment instanceof DevicesFragment) {
          DataCache.setDevices(r);
          ((DevicesFragment) currFragment).loadDevices();
          ((DevicesFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 2: {
        if (currFragment instanceof ScenesFragment) {
          DataCache.setScenesList(r);
          ((ScenesFragment) currFragment).loadScenes();
          ((ScenesFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 3: {
        if (currFragment instanceof ZonesFragment) {
          DataCache.setZones(r);
          ((ZonesFragment) currFragment).loadZones();
          ((ZonesFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 4: {
        if (currFragment instanceof ViewsFragment) {
          DataCache.setModules(r);
          ((ViewsFragment) currFragment).loadViews();
          ((ViewsFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 5: {
        if (currFragment instanceof NewDeviceFragment) {
          ((NewDeviceFragment) currFragment).loadProtocols(r);
          ((NewDeviceFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 6: {
        if (currFragment instanceof NewDeviceFragment) {
          ((NewDeviceFragment) currFragment).loadCategories(r);
          ((NewDeviceFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 7: {
        if (currFragment instanceof NewDeviceFragment) {
          ((NewDeviceFragment) currFragment).loadCategoryTypes(r);
          ((NewDeviceFragment) currFragment).onSignInDone();
        }
      }
      break;
      // Flags 8 (saveDevice) and 11 (updateDevice) both close the form and confirm the save.
      case 8:
      case 11: {
        if (currFragment instanceof NewDeviceFragment) {
          ((NewDeviceFragment) currFragment).onSignInDone();
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 9: {
        if (currFragment instanceof DevicesFragment) {
          DataCache.setDevices(r);
          ((DevicesFragment) currFragment).loadDevices();
          ((DevicesFragment) currFragment).onSignInDone();
          showMessage(R.string.deleted);
        }
      }
      break;
      // Image-update flags each refresh the cache that matches the edited type: 10 for devices, 14
      // for zones and 28 for scenes.
      case 10: {
        if (currFragment instanceof ImageUpdateFragment) {
          DataCache.setDevices(r);
          ((ImageUpdateFragment) currFragment).onSignInDone();
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 12: {
        if (currFragment instanceof ZonesFragment) {
          DataCache.setZones(r);
          ((ZonesFragment) currFragment).loadZones();
          ((ZonesFragment) currFragment).onSignInDone();
          showMessage(R.string.deleted);
        }
      }
      break;
      case 13: {
        if (currFragment instanceof NewZoneFragment) {
          ((NewZoneFragment) currFragment).onSignInDone();
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 14: {
        if (currFragment instanceof ImageUpdateFragment) {
          DataCache.setZones(r);
          ((ImageUpdateFragment) currFragment).onSignInDone();
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      // Flags 15 and 16 both store the response as the views list and reload the zone's devices;
      // only 15 announces a deletion.
      case 15: {
        if (currFragment instanceof ZoneDevicesFragment) {
          DataCache.setViews(r);
          ((ZoneDevicesFragment) currFragment).loadDevices();
          ((ZoneDevicesFragment) currFragment).onSignInDone();
          showMessage(R.string.deleted);
        }
      }
      break;
      case 16: {
        if (currFragment instanceof ZoneDevicesFragment) {
          DataCache.setViews(r);
          ((ZoneDevicesFragment) currFragment).loadDevices();
          ((ZoneDevicesFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 17: {
        if (currFragment instanceof AddZoneDeviceFragment) {
          DataCache.setViews(r);
          ((AddZoneDeviceFragment) currFragment).onSignInDone();
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 18: {
        if (currFragment instanceof AddZoneDeviceFragment) {
          DataCache.setZoneDevices(r);
          ((AddZoneDeviceFragment) currFragment).loadDevices();
          ((AddZoneDeviceFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 19: {
        if (currFragment instanceof ScenesFragment) {
          DataCache.setScenesList(r);
          ((ScenesFragment) currFragment).loadScenes();
          ((ScenesFragment) currFragment).onSignInDone();
          showMessage(R.string.deleted);
        }
      }
      break;
      case 20: {
        if (currFragment instanceof SceneFragment) {
          ((SceneFragment) currFragment).onSignInDone();
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 21: {
        if (currFragment instanceof SceneDevicesFragment) {
          DataCache.setViews(r);
          ((SceneDevicesFragment) currFragment).loadDevices();
          ((SceneDevicesFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 22: {
        if (currFragment instanceof SceneZonesFragment) {
          DataCache.setZonesWithDefault(r);
          ((SceneZonesFragment) currFragment).loadZones();
          ((SceneZonesFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 23: {
        if (currFragment instanceof SceneDevicesFragment) {
          DataCache.setViews(r);
          ((SceneDevicesFragment) currFragment).loadDevices();
          ((SceneDevicesFragment) currFragment).onSignInDone();
          showMessage(R.string.deleted);
        }
      }
      break;
      case 24: {
        if (currFragment instanceof AddSceneDeviceFragment) {
          DataCache.setViews(r);
          ((AddSceneDeviceFragment) currFragment).loadDevices();
          ((AddSceneDeviceFragment) currFragment).onSignInDone();
        }
      }
      break;
      // Flag 25 serves two screens. currFragment was captured before onBackPressed, so the second
      // test still sees the original screen, not the one revealed by going back.
      case 25: {
        if (currFragment instanceof AddSceneDeviceFragment) {
          DataCache.setViews(r);
          ((AddSceneDeviceFragment) currFragment).onSignInDone();
          onBackPressed();
          showMessage(R.string.saved);
        }
        if (currFragment instanceof SceneZonesFragment) {
          DataCache.setViews(r);
          ((SceneZonesFragment) currFragment).onSignInDone();
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 26:
      case 27: {
        if (currFragment instanceof SceneDeviceValueFragment) {
          DataCache.setViews(r);
          ((SceneDeviceValueFragment) currFragment).onSignInDone();
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 28: {
        if (currFragment instanceof ImageUpdateFragment) {
          DataCache.setScenesList(r);
          ((ImageUpdateFragment) currFragment).onSignInDone();
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 29:
      case 35: {
        if (currFragment instanceof com.jalvador.hawes.fragments2.TemplatesFragment) {
          DataCache.setTemplates(r);
          ((com.jalvador.hawes.fragments2.TemplatesFragment) currFragment).loadItems();
          ((com.jalvador.hawes.fragments2.TemplatesFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 30: {
        if (currFragment instanceof com.jalvador.hawes.fragments2.TemplatesFragment) {
          DataCache.setTemplates(r);
          ((com.jalvador.hawes.fragments2.TemplatesFragment) currFragment).loadItems();
          ((com.jalvador.hawes.fragments2.TemplatesFragment) currFragment).onSignInDone();
          showMessage(R.string.deleted);
        }
      }
      break;
      case 31: {
        if (currFragment instanceof com.jalvador.hawes.fragments2.TemplateFragment) {
          DataCache.setTemplateItemsList(r);
          ((com.jalvador.hawes.fragments2.TemplateFragment) currFragment).refreshGrid();
          ((com.jalvador.hawes.fragments2.TemplateFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 33: {
        if (currFragment instanceof ModuleDimensionsFragment) {
          DataCache.setWeatherData(r);
          ((ModuleDimensionsFragment) currFragment).loadDimensions();
          ((ModuleDimensionsFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 34: {
        if (currFragment instanceof NewDeviceFragment) {
          ((NewDeviceFragment) currFragment).loadDevices(r);
          ((NewDeviceFragment) currFragment).onSignInDone();
        }
      }
      break;
      // Unlike flags 2 and 19, this reloads the scenes from whatever DataCache already holds and
      // does not store the response.
      case 36: {
        if (currFragment instanceof ScenesFragment) {
          ((ScenesFragment) currFragment).loadScenes();
          ((ScenesFragment) currFragment).onSignInDone();
        }
      }
      break;
      // A flag-37 response counts only while a session is stored (userId not -1 and a non-null
      // username). Then devices are cached, the home tabs refresh their shared items and the badge
      // is recomputed. Both branches re-arm the refresh loop.
      case 37: {
        if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null) {
          DataCache.setDevices(r);
          if (currentFragment() instanceof DemoTabsFragment) {
            ((DemoTabsFragment) currentFragment()).refreshSharedItems();
          }
          scheduleRefresh();
          updateUnreadTotal();
        } else {
          scheduleRefresh();
        }
      }
      break;
      // The first returned user becomes selectedItem even when the settings screen is no longer
      // current. Navigation to ChangePasswordFragment (27) happens only from MainSettingsFragment,
      // and flag 39 does the same for NewUserFragment (26).
      case 38: {
        selectedItem = ((UserData) r.getResponse().items.get(0));
        if (currFragment instanceof MainSettingsFragment) {
          showFragment(27, false);
        }
      }
      break;
      case 39: {
        selectedItem = ((UserData) r.getResponse().items.get(0));
        if (currFragment instanceof MainSettingsFragment) {
          showFragment(26, false);
        }
      }
      break;
      // A response without an item list returns before the walk, and canResume stays unchanged.
      case 40: {
        if (r.getResponse().items == null)
          return;
        // Match each stored sensor against the server's list and refresh its security hash validity
        ArrayList<AuthCredentials> items = DataCache.getScreenList(r);
        // c is a cursor into the server list that advances only on a match, so both lists are
        // expected in the same order. For stored [A, B, C] and server [A, C]: A matches at c=0 and
        // c becomes 1; B is compared with C, fails and is invalidated with deadline 0; C matches
        // at c=1 and c becomes 2.
        int c = 0;
        for (int x = 0; x < sensors.size(); x++) {
          if (items.get(c).uid.equalsIgnoreCase(sensors.get(x).value)) {
            if (items.get(c).hash.equalsIgnoreCase(cache.getSecurityHash(sensors.get(x).value))) {
              // 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, ten days. It is computed in int, stays
              // below Integer.MAX_VALUE (2,147,483,647), and is widened when added to the long
              // time.
              long future = System.currentTimeMillis() + (10 * 24 * 60 * 60 * 1000);
              cache.updateSecurityHashValidity(sensors.get(x).value, items.get(c).hash, true, future);
            } else {
              // A changed hash gets a one-day window (86,400,000 ms) only when the stored validity
              // is non-zero and still in the future. An expired or unset validity is not updated.
              long validity = cache.getValidityDate(items.get(c).uid);
              if (validity != 0 && validity > System.currentTimeMillis()) {
                long future = System.currentTimeMillis() + (24 * 60 * 60 * 1000);
                cache.updateSecurityHashValidity(items.get(c).uid, sensors.get(x).port, false, future);
              }
            }
            c++;
          } else {
            cache.updateSecurityHashValidity(sensors.get(x).value, sensors.get(x).port, false, 0L);
            // A stored sensor missing from the server list loses validity (deadline 0). If it is
            // the one named by HawesSettings.defaultName, SecurityBlockActivity opens with request
            // code 110.
            if (sensors.get(x).value.equalsIgnoreCase(HawesSettings.defaultName)) {
              openSecurityBlock();
            }
          }
        }
        // Marks that a flag-40 response has been handled, so a later flag-40 failure no longer
        // returns to home in handleTaskResult.
        canResume = false;
      }
      break;
    }
  }

  /**
   * Stores the finished module in DataCache and goes back to the template grid. Outside edit_shape
   * it pops three screens, which matches the edit_template chain of openRoomModule (23),
   * addTemplate (2) and showDeviceDialog (24). In edit_shape, openModuleEditor opened
   * ModulesFragment from the template grid, so one press is enough. Expects ModulesFragment to be
   * current with a non-null navigationMode.
   */
  public void openModuleSize(Object result, ModuleDisplay carousel) {
    DataCache.setSelectedItem(carousel);

    if (!((ModulesFragment) getCurrentFragment()).navigationMode.equalsIgnoreCase("edit_shape")) {
      onBackPressed();
      onBackPressed();
    }
    onBackPressed();
  }

  /**
   * The parameter mode shadows the field, hence this.mode. With no item, the module's moduleInfoId
   * is reset to 0, except for type 6, which keeps its id. hideKeyboard runs after showFragment and
   * does nothing when no view has focus.
   */
  public void openModuleEditor(String mode, Serializable item, ModuleDisplay carousel) {
    selectedItem = item;
    if (item == null && carousel.moduleTypeId != 6) {
      carousel.moduleInfoId = 0;
    }

    selectedDevice = carousel;
    this.mode = mode;
    showFragment(24, false);
    hideKeyboard();
  }

  /**
   * Same as saveDevice except that it uses flag 11 and hides the keyboard first.
   */
  public void updateDevice(NewDeviceFragment fragment) {
    BaseRequest req = fragment.buildRequest();
    if (req == null) {
      showMessage(R.string.missingdataerror);
      return;
    }
    hideKeyboard();
    fragment.showProgress();
    RequestTask rt = new RequestTask(req, this, 11, true);
    fragment.loading = true;
    rt.start("");
  }

  /**
   * Info opens TemplateInfoFragment (66) and open shows the template grid (22), both with the room
   * as selectedItem. The permission button is GONE and takes no space; the duplicate button is
   * INVISIBLE and keeps its space in the layout.
   */
  public void showTemplateDialog(final ModuleType mt) {
    dialog = new Dialog(this);
    dialog.setContentView(R.layout.dialog_template);
    dialog.setTitle(R.string.app_name);
    Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    Button uinfo = (Button) dialog.findViewById(R.id.btn_update_info);
    uinfo.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        selectedItem = mt;
        showFragment(66, false);
      }
    });
    Button openTemplate = (Button) dialog.findViewById(R.id.btn_open_template);
    openTemplate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        selectedItem = mt;
        showFragment(22, false);
      }
    });
    Button tpermission = (Button) dialog.findViewById(R.id.btn_template_permission);
    tpermission.setVisibility(View.GONE);
    tpermission.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        selectedItem = mt;
      }
    });
    Button duplicateTemplate = (Button) dialog.findViewById(R.id.btn_duplicate_template);
    duplicateTemplate.setVisibility(View.INVISIBLE);
    duplicateTemplate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    dialog.show();

  }

  /**
   * Opens position 51 without touching mode, so back handling there depends on whatever mode was
   * already set. openRemoteFromModule is the variant that marks "from_module".
   */
  public void openRemoteControl(MediaDevice item) {
    this.selectedItem = item;
    showFragment(51, false);
  }

  /**
   * Returns false for ids it does not handle. Handled ids end with invalidateOptionsMenu, so the
   * menu is rebuilt for the screen now shown. action_edit and action_clear cast the current
   * fragment and so expect SongsFragment and SensorHistoryFragment respectively.
   */
  @Override
  public boolean onMenuSelected(int id) {
    switch (id) {
      case R.id.action_save:
        save();
        break;
      case R.id.action_edit:
        SongsFragment fragment = (SongsFragment) currentFragment();
        fragment.enterEditMode();
        break;
      case R.id.action_add:
        runAddAction();
        break;
      case R.id.action_update:
        runUpdateAction();
        break;
      case R.id.action_door:
        runDoorAction();
        break;
      case R.id.action_settings:
        showFragment(25, false);
        break;
      case R.id.action_change:
        runChangeAction();
        break;
      case R.id.action_cities:
        runCitiesAction();
        break;
      case R.id.action_clear:
        SensorHistoryFragment sfragment = (SensorHistoryFragment) currentFragment();
        sfragment.clearNotifications();
        break;
      case R.id.action_offline:
        showFragment(78, false);
        break;
      case R.id.action_server:
        showFragment(90, false);
        break;
      default:
        return false;
    }
    invalidateOptionsMenu();
    return true;
  }

  /**
   * Failures share the per-flag handling, with error set to true.
   */
  @Override
  public void onError(int flag) {
    handleTaskResult(flag, true);
  }

  /**
   * mode is set after showFragment. Position 51 does not read mode, so the order does not matter
   * there, and BackBut_Clicked later sees "from_module" and unwinds to home.
   */
  public void openRemoteFromModule(MediaDevice item) {
    this.selectedItem = item;
    showFragment(51, false);
    mode = "from_module";
  }

  /**
   * Also publishes the count in the static BroadcastReceiver.badgeCount. Zero restores the plain
   * footer icon and hides the counter; 5 selects the notification icon and shows "5". bindFooter
   * must have run first.
   */
  public void showUnreadBadge(int count) {
    BroadcastReceiver.badgeCount = count;
    if (count == 0) {
      footerSecurity.setImageResource(R.drawable.selector_footer3);
      notifCount.setVisibility(View.GONE);
    } else {
      footerSecurity.setImageResource(R.drawable.selector_footer3_notif);
      notifCount.setText("" + count);
      notifCount.setVisibility(View.VISIBLE);
    }
    footerSecurity.invalidate();
    notifCount.invalidate();
    View footer = findViewById(footerIconId);
    footer.refreshDrawableState();
  }

  /**
   * Update info opens UpdateEngineFragment (43) with the engine. The two default buttons call into
   * the current MediaEnginesFragment, which must be on screen.
   */
  public void showEngineDialog(final MediaDevice item) {
    dialog = new Dialog(this);
    dialog.setContentView(R.layout.dialog_engine);
    dialog.setTitle(R.string.app_name);
    Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    Button moveModule = (Button) dialog.findViewById(R.id.btn_update_info);
    moveModule.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        selectedItem = item;
        showFragment(43, false);
      }
    });
    Button uinfo = (Button) dialog.findViewById(R.id.btn_set_default_movie);
    uinfo.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        MediaEnginesFragment fragment = (MediaEnginesFragment) currentFragment();
        fragment.updateEngine(item);
      }
    });
    Button uimage = (Button) dialog.findViewById(R.id.btn_set_default_music);
    uimage.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        MediaEnginesFragment fragment = (MediaEnginesFragment) currentFragment();
        fragment.addEngine(item);
      }
    });
    dialog.show();

  }

  /**
   * Leaves the picker through the normal back handling, then after 500 ms checks which screen is
   * current and adds the template only if it is ProfileTemplatesFragment. The Handler is a new
   * local one, so removeCallbacksAndMessages on the handler field in abortToResult and the feed
   * button does not cancel this delayed task.
   */
  @Override
  public void onAddTemplate(final ModuleType item) {
    BackBut_Clicked(null);
    final Runnable run = new Runnable() {

      @Override
      public void run() {
        AbstractFragment fragment = getCurrentFragment();
        if (fragment instanceof ProfileTemplatesFragment) {
          ((ProfileTemplatesFragment) fragment).addTemplate(item);
        }
      }
    };
    Handler handler = new Handler();
    handler.postDelayed(run, 500);

  }

  @Override
  public int getToolbarId() {
    return R.id.toolbar;
  }
  
  /**
   * Stops the periodic refresh, both posted callbacks and the pending task, before finishing with
   * RESULT_CANCELED; back-button exits return RESULT_OK instead. onResult calls it on
   * ERR_INVALID_LOGIN.
   */
  public void abortToResult() {
    if (handler != null)
      handler.removeCallbacksAndMessages(null);
    if (pendingTask != null)
      pendingTask.cancel();
    setResult(RESULT_CANCELED);
    SignInActivity.mainLaunched = false;
    finish();
  }

  @Override
  public Context getContext() {
    return this;
  }

  /**
   * A Runnable that can be disarmed after being posted. cancel only sets a flag: the Handler still
   * delivers the task, and run checks the flag and skips execute. Because it is an inner class,
   * each instance is tied to an enclosing MainDemoActivity.
   */
  public abstract class CancellableTask implements Runnable {

    private boolean cancelled = false;

    public abstract void execute();

    public final void cancel() {
      cancelled = true;
    }

    @Override
    public final void run() {
      if (!cancelled)
        execute();
    }
  }
  
  /**
   * A static nested class extending the inner CancellableTask must supply the enclosing instance
   * itself; mainDemoActivity.super() is the qualified superclass constructor call that binds it.
   * execute calls refreshAll, which schedules the next RefreshTask, and that keeps the loop going.
   */
  static class RefreshTask extends MainDemoActivity.CancellableTask {
    final MainDemoActivity activity;

    RefreshTask(final MainDemoActivity mainDemoActivity) {
      mainDemoActivity.super();
      this.activity = mainDemoActivity;
    }

    @Override
    public void execute() {
      this.activity.refreshAll();
    }
  }

  /**
   * The most recent RefreshTask. scheduleRefresh cancels it before queuing a new one, and
   * abortToResult and the feed button cancel it to stop the loop.
   */
  public CancellableTask pendingTask;
  
  /**
   * The View parameter matches the signature Android requires for onClick handlers named in layout
   * XML.
   */
  public void gotoAlexaDevices(View view) {
    showFragment(98, false);
  }

  public void gotoAlexaSettings(View view) {
    showFragment(97, false);
  }

  public void gotoPasscodeDevices(View view) {
    showFragment(96, false);
  }

  public void gotoPrepareAlexa(View view) {
  }

  public void gotoSecuritySettings(View view) {
    showFragment(94, false);
  }

  public void gotoSetPasscode(View view) {
    showFragment(95, false);
  }

  public void gotoSonosSettings(View view) {
    showFragment(92, false);
  }

  public void gotoTransparencySettings(View view) {
    showFragment(93, false);
  }

  public void gotoUserSettings(View view) {
    mode = "settings";
    showFragment(91, false);
  }

  /**
   * Only one delayed reload is pending at a time. Any earlier one is cancelled before the new one
   * is queued, so repeated calls within 500 ms give a single refreshAll call.
   */
  public void scheduleRefresh() {
    if (handler == null) handler = new Handler();
    if (pendingTask != null) {
      pendingTask.cancel();
    }
    // Each RefreshTask calls refreshAll, which comes back here, so once started the loop re-arms
    // itself every 500 ms until the task is cancelled or the handler's callbacks are removed.
    pendingTask = new RefreshTask(this);
    handler.postDelayed(pendingTask, 500);
    // While a template screen is current, the immediate refresh post is skipped; the delayed
    // RefreshTask is still queued.
    if (!(currentFragment() instanceof TemplateFragment) && !(currentFragment() instanceof TemplatesFragment)) {
    Runnable refresh = new Runnable() {

      @Override
      public void run() {
        refresh();
      }
    };
    handler.post(refresh);
    }
  }

  /**
   * One tick of the loop: refresh the home tabs if they are showing, re-arm through
   * scheduleRefresh, then recompute the badge from the demo items.
   */
  public void refreshAll() {
    if (currentFragment() instanceof DemoTabsFragment) {
      ((DemoTabsFragment) currentFragment()).refreshSharedItems();
    }
    scheduleRefresh();
    updateUnreadTotal();
  }

  /**
   * A null or empty demo list returns early and leaves the badge as it was. Otherwise the
   * notifCount fields are summed; counts 0, 2 and 3 give a badge of 5.
   */
  public void updateUnreadTotal() {
    if (MainDemoActivity.items == null || MainDemoActivity.items.isEmpty()) {
      return;
    }

    ArrayList<Device> items = MainDemoActivity.items;
    int count = 0;
    if (items != null && !items.isEmpty()) {
      for (final Device item : items) {
        count += item.notifCount;
      }
    }
    showUnreadBadge(count);
  }

  /**
   * Must run after the layout exists (onCreate calls it after super.onCreate) and before
   * clearFooterSelection, showUnreadBadge or popToHome, which use these views without null checks.
   * The feed icon starts selected.
   */
  public void bindFooter() {
    footerFeed = (ImageView) findViewById(R.id.iv_Footer_Feed);
    footerMedia = (ImageView) findViewById(R.id.iv_Footer_Media);
    footerSecurity = (ImageView) findViewById(R.id.iv_Footer_Security);
    footerRemotes = (ImageView) findViewById(R.id.iv_Footer_Remotes);
    footerMore = (ImageView) findViewById(R.id.iv_Footer_More);
    notifCount = (TextView) findViewById(R.id.notifCount);
    footerFeed.setSelected(true);
    footerFeed.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // The feed button first stops the refresh loop and any posted refreshes, then shows home,
        // and popToHome empties the back stack.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (pendingTask != null) pendingTask.cancel();
        showFragment(0, true);
        popToHome();
      }
    });
    footerMedia.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        clearFooterSelection();
        showFragment(45, false);
        footerMedia.setSelected(true);

      }
    });
    footerSecurity.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        clearFooterSelection();
        // Position 88 takes no arguments, but "security" stays in mode for later screens. Position
        // 61 forwards it to CameraListFragment, which BackBut_Clicked then treats as a root.
        mode = "security";
        showFragment(88, false);
        footerSecurity.setSelected(true);

      }
    });
    footerRemotes.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        clearFooterSelection();
        showFragment(50, false);
        footerRemotes.setSelected(true);

      }
    });
    footerMore.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        clearFooterSelection();
        showFragment(64, false);
        footerMore.setSelected(true);

      }
    });
  }

  /**
   * Callers clear all five icons and then select one, so exactly one footer icon stays
   * highlighted.
   */
  public void clearFooterSelection() {
    footerFeed.setSelected(false);
    footerMedia.setSelected(false);
    footerSecurity.setSelected(false);
    footerRemotes.setSelected(false);
    footerMore.setSelected(false);
  }

  /**
   * Request code 110: onActivityResult keeps this activity only on RESULT_OK and finishes it on
   * any other result. The no-animation flag and overridePendingTransition(0, 0) switch screens
   * without a transition.
   */
  public void openSecurityBlock() {
    Intent intent = new Intent(this, SecurityBlockActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivityForResult(intent, 110);
    overridePendingTransition(0, 0);
  }

  /**
   * Launched from onCreate with request code 111, a code onActivityResult has no branch for.
   */
  public void openInfo() {
    Intent intent = new Intent(this, InfoDemoActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivityForResult(intent, 111);
    overridePendingTransition(0, 0);
  }

  public AbstractFragment currentFragment() {
    return getCurrentFragment();
  }

  /**
   * The request codes are tested one after another, and each call matches at most one. Codes 106
   * and 107 open SetTaskTimeFragment (35) or SceneDeviceValueFragment (20) when both selectedItem
   * and selectedExtra are still set. Codes 108 and 109 read the scene and zone extras from
   * PasscodeActivity and start the scene-device request, so data must be non-null on RESULT_OK.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 106) {
      if (resultCode == RESULT_OK) {
        if (selectedItem != null && selectedExtra != null) {
          showFragment(35, false);
        }
      }
    }
    if (requestCode == 107) {
      if (resultCode == RESULT_OK) {
        if (selectedItem != null && selectedExtra != null) {
          showFragment(20, false);
        }
      }
    }
    if (requestCode == 108) {
      if (resultCode == RESULT_OK) {
        SceneData scene = (SceneData) data.getSerializableExtra(PasscodeActivity.EXTRA_SCENE);
        ZoneData zone = (ZoneData) data.getSerializableExtra(PasscodeActivity.EXTRA_ZONE);
        initSceneZoneDevices(scene, zone);
      }
    }
    if (requestCode == 109) {
      if (resultCode == RESULT_OK) {
        SceneData scene = (SceneData) data.getSerializableExtra(PasscodeActivity.EXTRA_SCENE);
        initSceneDevices(scene);
      }
    }
    // Code 110 comes from openSecurityBlock. RESULT_OK keeps the user here; any other result,
    // including a cancel, stops the refresh callbacks and finishes with RESULT_OK to the caller.
    if (requestCode == 110) {
      if (resultCode == RESULT_OK) {
        return;
      }
      if (handler != null)
        handler.removeCallbacksAndMessages(null);
      setResult(RESULT_OK);
      SignInActivity.mainLaunched = false;
      finish();
    }
  }

  /**
   * HawesSettings is initialised before super.onCreate, ahead of any base-class setup. The footer
   * is bound before anything can select it, and on tablets its height grows by
   * getFooterExtraHeight(). canResume is set again, and InfoDemoActivity is launched at once.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    HawesSettings.initialize(getApplicationContext());
    super.onCreate(savedInstanceState);
    getActionBarHelper().setHomeEnabled(false);
    getActionBarHelper().setTitleEnabled(false);
    setupToolbar();
    this.bindFooter();
    if (isTablet()) {
      View footer = findViewById(R.id.footer);
      RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) footer.getLayoutParams();
      p.height += getFooterExtraHeight();
      footer.setLayoutParams(p);
    }
    if (drawerLayout != null) {
      drawerLayout.setDrawerLockMode(1);
    }
    canResume = true;
    openInfo();
  }

  @Override
  public void onNewIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    handleSearchIntent(intent);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Both onResume and onWindowFocusChanged call refresh() before delegating to the base class.
   */
  @Override
  public void onResume() {
    refresh();
    super.onResume();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    refresh();
    super.onWindowFocusChanged(hasFocus);
  }

  /**
   * With no focused view, getCurrentFocus() returns null and the resulting exception is swallowed,
   * so calling this when no field has focus does nothing.
   */
  public void hideKeyboard() {
    try {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    } catch (Exception e) {}
  }

  public void showMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  @Override
  public ListAdapter getDrawerAdapter() {
    return null;
  }

  public void showSeriesDialog() {
    dialog = new Dialog(this);
    dialog.setContentView(R.layout.dialog_series);
    dialog.setTitle(R.string.app_name);
    Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    Button genre = (Button) dialog.findViewById(R.id.btn_Genre);
    genre.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();

      }
    });
    Button allshows = (Button) dialog.findViewById(R.id.btn_all_series);
    allshows.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    Button rAdded = (Button) dialog.findViewById(R.id.btn_added_series);
    rAdded.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    dialog.show();
  }

  public void showMoviesDialog() {
    dialog = new Dialog(this);
    dialog.setContentView(R.layout.dialog_movies);
    dialog.setTitle(R.string.app_name);
    Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    Button genre = (Button) dialog.findViewById(R.id.btn_Genre);
    genre.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();

      }
    });
    Button allMovies = (Button) dialog.findViewById(R.id.btn_all_movies);
    allMovies.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    Button sMovies = (Button) dialog.findViewById(R.id.btn_search_movies);
    sMovies.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    Button rAdded = (Button) dialog.findViewById(R.id.btn_added_movies);
    rAdded.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    Button mfav = (Button) dialog.findViewById(R.id.btn_favorite_movies);
    mfav.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
      }
    });
    dialog.show();
  }

  /**
   * Dispatches the save menu action to the current screen through separate if tests; a screen type
   * not listed does nothing. NewDeviceFragment, NewZoneFragment, SceneFragment and
   * SceneDeviceValueFragment go through this activity's request helpers, and the others save
   * through their own methods.
   */
  public void save() {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof NewDeviceFragment) {
      saveDevice((NewDeviceFragment) fragment);
    }
    if (fragment instanceof SensorFragment) {
      ((SensorFragment)fragment).updateSensor();
    }
    if (fragment instanceof NewZoneFragment) {
      saveZone((NewZoneFragment) fragment);
    }
    if (fragment instanceof SceneFragment) {
      saveScene((SceneFragment) fragment);
    }
    if (fragment instanceof SceneDeviceValueFragment) {
      saveSceneDeviceValue((SceneDeviceValueFragment) fragment);
    }
    if (fragment instanceof NewUserFragment) {
      ((NewUserFragment) fragment).createUser();
    }
    if (fragment instanceof ScheduleFragment) {
      ((ScheduleFragment) fragment).saveSchedule();
    }
    if (fragment instanceof SetTaskTimeFragment) {
      ((SetTaskTimeFragment) fragment).submitItems();
    }
    if (fragment instanceof ProfileFragment) {
      ((ProfileFragment) fragment).createProfile();
    }
    if (fragment instanceof NewsFeedFragment) {
      ((NewsFeedFragment) fragment).createFeed();
    }
    if (fragment instanceof NewEngineFragment) {
      ((NewEngineFragment) fragment).save();
    }
    if (fragment instanceof CameraInfoFragment) {
      ((CameraInfoFragment) fragment).saveCamera();
    }
    if (fragment instanceof TemplateInfoFragment) {
      ((TemplateInfoFragment) fragment).save();
    }
    if (fragment instanceof ServerUpdateFragment) {
      ((ServerUpdateFragment) fragment).onSaveClicked();
    }
    if (fragment instanceof SongsFragment) {
      ((SongsFragment) fragment).savePlaylist();
    }
    if (fragment instanceof AddActionFragment) {
      ((AddActionFragment) fragment).saveAction();
    }
    if (fragment instanceof SetPasscodeFragment) {
      ((SetPasscodeFragment)fragment).submitPasscode();
    }
  }

  /**
   * Settings shortcuts set mode and then open a list screen. Positions that cast mode to String
   * (2, 3, 4, 5, 33, 42, 61) rely on mode being set before showFragment.
   */
  public void setCameras(View view) {
    mode = "settings";
    showFragment(61, false);
  }

  /**
   * Uses mode "default" instead of "settings". Any value other than edit_template keeps position 2
   * from forwarding selectedDevice.
   */
  public void setDevices(View view) {
    mode = "default";
    showFragment(2, false);
  }

  public void setMediaEngines(View view) {
    mode = "settings";
    showFragment(42, false);
  }

  public void setMyHawes(View view) {

  }

  public void setMyHawesProfiles(View view) {
    mode = "settings";
    showFragment(36, false);
  }

  public void setMyHawesTemplates(View view) {
    mode = "settings";
    showFragment(21, false);
  }

  public void setNewsFeeds(View view) {
    mode = "settings";
    showFragment(40, false);
  }

  public void setScenes(View view) {
    mode = "settings";
    showFragment(3, false);
  }

  public void setSchedules(View view) {
    mode = "settings";
    showFragment(32, false);
  }

  public void setSensors(View view) {
    mode = "settings";
    showFragment(82, false);
  }

  /**
   * Leaves mode unchanged; positions 29 and 77 take no arguments.
   */
  public void setServerIP(View view) {
    showFragment(29, false);
  }

  public void setServers(View view) {
    showFragment(77, false);
  }

  /**
   * With mode "task", position 33 does not forward a schedule, because only "schedule" does.
   */
  public void setTasks(View view) {
    mode = "task";
    showFragment(33, false);
  }

  public void setUsers(View view) {
    mode = "settings";
    showFragment(28, false);
  }

  public void setViews(View view) {
    mode = "settings";
    showFragment(5, false);
  }

  public void setZones(View view) {
    mode = "settings";
    showFragment(4, false);
  }

  /**
   * Update menu action, dispatched the same way as save. Image, device and scene-value edits go
   * through this activity's helpers (flags 10/14/28, 11 and 26/27); the others call their own
   * update method. For SceneDeviceValueFragment, save and update send the same request.
   */
  public void runUpdateAction() {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof ImageUpdateFragment) {
      ImageUpdateFragment f = (ImageUpdateFragment) fragment;
      saveImageUpdate(f);
    }
    if (fragment instanceof NewDeviceFragment) {
      updateDevice((NewDeviceFragment) fragment);
    }
    if (fragment instanceof SensorFragment) {
      ((SensorFragment)fragment).saveSensor();
    }
    if (fragment instanceof SceneDeviceValueFragment) {
      saveSceneDeviceValue((SceneDeviceValueFragment) fragment);
    }
    if (fragment instanceof NewUserFragment) {
      ((NewUserFragment) fragment).updateUser();
    }
    if (fragment instanceof ChangePasswordFragment) {
      ((ChangePasswordFragment) fragment).submit();
    }
    if (fragment instanceof ScheduleFragment) {
      ((ScheduleFragment) fragment).updateSchedule();
    }
    if (fragment instanceof ProfileFragment) {
      ((ProfileFragment) fragment).updateProfile();
    }
    if (fragment instanceof NewsFeedFragment) {
      ((NewsFeedFragment) fragment).updateFeed();
    }
    if (fragment instanceof UpdateEngineFragment) {
      ((UpdateEngineFragment) fragment).saveEngine();
    }
    if (fragment instanceof CameraInfoFragment) {
      ((CameraInfoFragment) fragment).updateCamera();
    }
    if (fragment instanceof TemplateInfoFragment) {
      ((TemplateInfoFragment) fragment).saveAndClose();
    }
  }

  /**
   * Acts only when EditItemNameFragment is current; otherwise the menu press is ignored.
   */
  public void runChangeAction() {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof EditItemNameFragment) {
      ((EditItemNameFragment) fragment).submitName();
    }
  }

  public void runCitiesAction() {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof WeatherDetailsFragment) {
      ((WeatherDetailsFragment) fragment).showWeatherDetails();
    }
  }

  public void runDoorAction() {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof CameraDetailFragment) {
      ((CameraDetailFragment) fragment).unlockDoor();
    }
  }

  /**
   * Chooses the screen for the add menu action from the current one. Every branch that reaches
   * showFragment assigns selection, and the final else returns, so selection is always assigned
   * before use. Zone and scene device lists pass their zone or scene through selectedItem. Several
   * list screens clear selectedItem first, so UsersFragment leads to position 26 with a null user.
   * TaskController opens the task dialog, and SimpleText, ModuleDetail and WeatherCities submit
   * instead of navigating.
   */
  public void runAddAction() {
    int selection;
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof DevicesFragment || fragment instanceof DevicesFragment2) {
      selection = 9;
    }
    else if (fragment instanceof ZonesFragment) {
      selection = 14;
    }
    else if (fragment instanceof ScenesFragment) {
      selection = 18;
    }
    else if (fragment instanceof ZoneDevicesFragment) {
      ZoneDevicesFragment f = (ZoneDevicesFragment) fragment;
      selectedItem = f.zone;
      selection = 15;
    }
    else if (fragment instanceof SceneDevicesFragment) {
      SceneDevicesFragment f = (SceneDevicesFragment) fragment;
      selectedItem = f.scene;
      selection = 17;
    }
    else if (fragment instanceof UsersFragment) {
      selectedItem = null;
      selection = 26;
    }
    else if (fragment instanceof SchedulersFragment) {
      selectedItem = null;
      selection = 30;
    }
    else if (fragment instanceof TaskController) {
      TaskController f = (TaskController) fragment;
      selectedItem = f.schedule;
      showTaskDialog(f.schedule);
      return;
    }
    else if (fragment instanceof ProfileTemplatesFragment) {
      selection = 39;
    }
    else if (fragment instanceof ProfilesFragment) {
      selectedItem = null;
      selection = 38;
    }
    else if (fragment instanceof NewsFragment) {
      selectedItem = null;
      selection = 41;
    }
    else if (fragment instanceof MediaEnginesFragment) {
      selection = 44;
    }
    else if (fragment instanceof CameraListFragment) {
      selectedItem = null;
      selection = 63;
    }
    else if (fragment instanceof TemplatesFragment) {
      selectedItem = null;
      selection = 66;
    }
    else if (fragment instanceof SimpleTextFragment) {
      SimpleTextFragment f = (SimpleTextFragment) fragment;
      f.saveText();
      return;
    }
    else if (fragment instanceof ModuleDetailFragment) {
      ModuleDetailFragment f = (ModuleDetailFragment) fragment;
      f.submitStock();
      return;
    }
    else if (fragment instanceof WeatherCitiesFragment) {
      WeatherCitiesFragment f = (WeatherCitiesFragment) fragment;
      f.submit();
      return;
    }
    else if (fragment instanceof ServersFragment2) {
      selection = 29;
    }
    else if (fragment instanceof SensorsFragment) {
      selection = 83;
    }
    else if (fragment instanceof ActionsFragment) {
      selection = 87;
    } else
      return;
    showFragment(selection, false);
  }

  /**
   * Mode "MainMedia" is not edit_template, so position 42 passes no selectedDevice; selectedItem
   * is cleared as well.
   */
  public void openMediaEngines() {
    selectedItem = null;
    mode = "MainMedia";
    showFragment(42, false);
  }

  /**
   * Empties the back stack (flag 1 is inclusive, as in BackBut_Clicked) and reselects the feed
   * icon. Mode becomes an empty string rather than null, so createFragment cases that call
   * equalsIgnoreCase on it still work.
   */
  public void popToHome() {
    getSupportFragmentManager().popBackStackImmediate(null, 1);
    mode = "";
    clearFooterSelection();
    footerFeed.setSelected(true);
  }
}
