/*
 * Runs the app's signed-in screens inside one activity whose fragments are created on demand from
 * shared selection fields, and routes each toolbar action and server reply to whichever screen is
 * on top at that moment. Server work always goes out through startRequest with a numeric code.
 * Replies are matched to a screen by its type, so a reply for a screen the user has already left
 * only updates caches or is dropped. A repeating session check, driven by handler and pendingTask,
 * refreshes the device cache and the security badge every few seconds until the activity leaves.
 * Passcode prompts and the security block run as separate activities whose results return to
 * onActivityResult by request code.
 */
package com.jalvador.hawes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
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
import com.jalvador.net.ValueParser;
import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.lib.ui.NavigationActivity;
import com.jalvador.hawes.adapters.AddProfileTemplateAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.media.Episodes;
import com.jalvador.hawes.data.media.MediaCollections;
import com.jalvador.hawes.data.media.MediaObject;
import com.jalvador.hawes.data.media.Playlist;
import com.jalvador.hawes.data.models.CameraItem;
import com.jalvador.hawes.data.objects.AuthCredentials;
import com.jalvador.hawes.data.objects.ContactData;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleDimensions;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.ModuleType2;
import com.jalvador.hawes.data.objects.NewsFeed;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.SceneDeviceAction;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.data.objects.UserProfileData;
import com.jalvador.hawes.data.objects.ZoneData;
import com.jalvador.hawes.fragments2.ActionsFragment;
import com.jalvador.hawes.fragments2.AddActionFragment;
import com.jalvador.hawes.fragments2.AddProfileTemplatesFragment;
import com.jalvador.hawes.fragments2.AddSceneDeviceFragment;
import com.jalvador.hawes.fragments2.AddZoneDeviceFragment;
import com.jalvador.hawes.fragments2.AlexaFragment;
import com.jalvador.hawes.fragments2.AlexaSettingsFragment;
import com.jalvador.hawes.fragments2.AmpSourceFragment;
import com.jalvador.hawes.fragments2.CameraDetailFragment;
import com.jalvador.hawes.fragments2.CameraInfoFragment;
import com.jalvador.hawes.fragments2.CameraListFragment;
import com.jalvador.hawes.fragments2.ChangePasswordFragment;
import com.jalvador.hawes.fragments2.CityTimeFragment;
import com.jalvador.hawes.fragments2.ComposeMessageFragment;
import com.jalvador.hawes.fragments2.ContactsFragment;
import com.jalvador.hawes.fragments2.ContactsFragment2;
import com.jalvador.hawes.fragments2.DashboardDetailFragment;
import com.jalvador.hawes.fragments2.DashboardFragment;
import com.jalvador.hawes.fragments2.DashboardHistoryFragment;
import com.jalvador.hawes.fragments2.DevicesFragment2;
import com.jalvador.hawes.fragments2.DevicesFragment3;
import com.jalvador.hawes.fragments2.DoorsFragment;
import com.jalvador.hawes.fragments2.EditItemNameFragment;
import com.jalvador.hawes.fragments2.FavoritesFragment;
import com.jalvador.hawes.fragments2.GenreMoviesFragment;
import com.jalvador.hawes.fragments2.GenreMoviesFragment2;
import com.jalvador.hawes.fragments2.GenresFragment;
import com.jalvador.hawes.fragments2.GenresFragment2;
import com.jalvador.hawes.fragments2.ImageUpdateFragment;
import com.jalvador.hawes.fragments2.IrEngineFragment;
import com.jalvador.hawes.fragments2.IrRemoteFragment;
import com.jalvador.hawes.fragments2.LegrandSettingsFragment;
import com.jalvador.hawes.fragments2.LegrandWebviewFragment;
import com.jalvador.hawes.fragments2.MainMediaFragment;
import com.jalvador.hawes.fragments2.MainSettingsFragment;
import com.jalvador.hawes.fragments2.MeSettingFragment;
import com.jalvador.hawes.fragments2.MediaEnginesFragment;
import com.jalvador.hawes.fragments2.MediaSongsFragment;
import com.jalvador.hawes.fragments2.MessageUsersFragment;
import com.jalvador.hawes.fragments2.ModuleDetailFragment;
import com.jalvador.hawes.fragments2.ModuleDimensionsFragment;
import com.jalvador.hawes.fragments2.ModuleTypesFragment;
import com.jalvador.hawes.fragments2.MoreFragment;
import com.jalvador.hawes.fragments2.MovieDetailFragment;
import com.jalvador.hawes.fragments2.MovieListFragment;
import com.jalvador.hawes.fragments2.MovieSearchFragment;
import com.jalvador.hawes.fragments2.MusicListFragment;
import com.jalvador.hawes.fragments2.NestSettingsFragment;
import com.jalvador.hawes.fragments2.NestWebviewFragment;
import com.jalvador.hawes.fragments2.NewContactFragment;
import com.jalvador.hawes.fragments2.NewDeviceFragment;
import com.jalvador.hawes.fragments2.NewEngineFragment;
import com.jalvador.hawes.fragments2.NewUserFragment;
import com.jalvador.hawes.fragments2.NewZoneFragment;
import com.jalvador.hawes.fragments2.NewsFeedFragment;
import com.jalvador.hawes.fragments2.NewsFragment;
import com.jalvador.hawes.fragments2.OfflineFragment;
import com.jalvador.hawes.fragments2.DevicesFragment;
import com.jalvador.hawes.fragments2.PlaylistsFragment;
import com.jalvador.hawes.fragments2.ProfileFragment;
import com.jalvador.hawes.fragments2.ProfileTemplatesFragment;
import com.jalvador.hawes.fragments2.ProfilesFragment;
import com.jalvador.hawes.fragments2.RecentlyAddedEpisodesFragment;
import com.jalvador.hawes.fragments2.RecentlyAddedMoviesFragment;
import com.jalvador.hawes.fragments2.RemoteControlFragment;
import com.jalvador.hawes.fragments2.RemotesFragment;
import com.jalvador.hawes.fragments2.SceneDeviceValueFragment;
import com.jalvador.hawes.fragments2.SceneDevicesFragment;
import com.jalvador.hawes.fragments2.SceneFragment;
import com.jalvador.hawes.fragments2.SceneZonesFragment;
import com.jalvador.hawes.fragments2.ScenesFragment;
import com.jalvador.hawes.fragments2.ScheduleDevicesFragment;
import com.jalvador.hawes.fragments2.ScheduleFragment;
import com.jalvador.hawes.fragments2.ScheduleScenesFragment;
import com.jalvador.hawes.fragments2.SchedulersFragment;
import com.jalvador.hawes.fragments2.SecurityFragment;
import com.jalvador.hawes.fragments2.SecuritySettingsFragment;
import com.jalvador.hawes.fragments2.SensorFragment;
import com.jalvador.hawes.fragments2.SensorHistoryFragment;
import com.jalvador.hawes.fragments2.SensorNotificationFragment;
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
import com.jalvador.hawes.fragments2.SimpleTextFragment;
import com.jalvador.hawes.fragments2.SongsFragment;
import com.jalvador.hawes.fragments2.SonosSettingFragment;
import com.jalvador.hawes.fragments2.TaskController;
import com.jalvador.hawes.fragments2.TemplateFragment;
import com.jalvador.hawes.fragments2.TemplateInfoFragment;
import com.jalvador.hawes.fragments2.TemplateMediaFragment;
import com.jalvador.hawes.fragments2.TemplatePermissionFragment;
import com.jalvador.hawes.fragments2.TemplateTabParentFragment;
import com.jalvador.hawes.fragments2.TemplatesFragment;
import com.jalvador.hawes.fragments2.TransparencySettingFragment;
import com.jalvador.hawes.fragments2.UnvalidServerFragment;
import com.jalvador.hawes.fragments2.UpdateEngineFragment;
import com.jalvador.hawes.fragments2.UpdateServerFragment;
import com.jalvador.hawes.fragments2.UserSettingsFragment;
import com.jalvador.hawes.fragments2.UsersFragment;
import com.jalvador.hawes.fragments2.ViewsFragment;
import com.jalvador.hawes.fragments2.WeatherCitiesFragment;
import com.jalvador.hawes.fragments2.WeatherDetailsFragment;
import com.jalvador.hawes.fragments2.WeatherFragment;
import com.jalvador.hawes.fragments2.YearsFragment;
import com.jalvador.hawes.fragments2.ZoneDevicesFragment;
import com.jalvador.hawes.fragments2.ZonesFragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in hub: the home dashboard of module cards, the footer (Feed, Media, Security,
 * Remotes, More), the menus, and every screen of the live app, opened by number through
 * showFragment. Screens read what they show from selectedItem, selectedExtra, selectedDevice and
 * mode, so callers set those before showFragment. Requests started here come back to onResult and
 * onError under the request codes listed there.
 */
public class MainActivity extends NavigationActivity implements RequestListener,
    AddProfileTemplateAdapter.ProfileTemplateListener {

  /**
   * Time between two session checks (device refresh, request 37).
   */
  static final int SESSION_CHECK_INTERVAL = 5000;

  /**
   * Default video server of the signed-in user, set by the home dashboard.
   */
  public static MediaDevice currentModule;

  /**
   * These fields are the hand-off between a caller and the next screen: a method sets them, then
   * showFragment has createFragment copy them into the new screen's arguments. They are never
   * cleared after use. A position that reads a field the current flow did not set therefore
   * receives whatever an earlier flow left there.
   */
  Serializable selectedItem, selectedExtra, selectedDevice, mode;
  /**
   * Holds only the most recently built dialog. Every dialog method overwrites it, and the button
   * listeners cancel through this field rather than through a local, so they act on whichever
   * dialog was built last.
   */
  Dialog dialog;
  /**
   * Created lazily by scheduleSessionCheck, so it stays null until the first check is scheduled.
   * The back, logout, home and security-block paths each clear all of its pending callbacks at
   * once.
   */
  Handler handler;
  TextView notifCount;
  /**
   * Bound by bindFooter during onCreate. showUnreadBadge, clearFooterSelection and popToHome all
   * dereference these, so they depend on bindFooter having run first.
   */
  ImageView footerFeed, footerMedia, footerSecurity, footerRemotes, footerMore;
  /**
   * The saved server list, read from the database by checkServerHashes and walked again when the
   * reply to request 40 arrives. Both passes must use this same list, in the same order, for the
   * hash comparison to line up.
   */
  ArrayList<ServerInfo> sensors;
  /**
   * The database handle kept from checkServerHashes, so the reply to request 40 can read and
   * update the stored hashes without looking the handle up again.
   */
  HawesDatabase cache;

  /**
   * Set once the activity is leaving (logout); ServerDiscovery then stops retrying for it.
   */
  public boolean suppressBack = false;

  /**
   * Media lists kept while the activity lives, so that returning to a list does not fetch it
   * again: all movies, songs, albums, artists and TV shows of the media server.
   */
  public ArrayList<Episodes.Movie> songItems;
  public ArrayList<MediaCollections.Song> selectedItems;
  public ArrayList<MediaCollections.Album> albumItems;
  public ArrayList<MediaCollections.Artist> artistItems;
  public ArrayList<Episodes.SeriesItem> trackItems;

  /**
   * Configuration runs in the constructor, before onCreate, so the layout, drawer, menu, footer
   * and title ids are already stored when the activity builds its views.
   */
  public MainActivity() {
    super(R.layout.activity_home, R.id.drawer_layout, R.id.left_drawer, R.id.content_frame, null);
    setupDrawer(R.drawable.drawer_shadow, R.string.drawer_open, R.string.drawer_close);
    setMenuResource(R.menu.menu_main);
    setFooterId(R.id.footer);
    setTitleResource(R.string.app_name);
    setSelectedDrawerItem(0);
  }

  private void handleSearchIntent(Intent intent) {
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      intent.getStringExtra(SearchManager.QUERY);
    }
  }

  /**
   * mode can hold any Serializable, but only a String can match, and the comparison ignores case.
   * A null or non-string mode gives false. Example: a mode of "From_Module" matches
   * isMode("from_module").
   */
  boolean isMode(String value) {
    return mode instanceof String && ((String) mode).equalsIgnoreCase(value);
  }

  /**
   * Both settings must be present: a user id of -1 or a missing username counts as signed out.
   * That stops reconnectSession from sending a check and stops the reply to request 37 from
   * filling the cache.
   */
  boolean isSignedIn() {
    return HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null;
  }

  /**
   * Back handling. Leaving the dashboard (the root) finishes the activity with RESULT_OK and
   * clears SignInActivity.mainLaunched. Footer screens, screens opened from a dashboard card
   * ("from_module") and the profile switch go straight back to the dashboard.
   */
  @Override
  public void BackBut_Clicked(View view) {
    // The branches below are tested in order and the first match decides. Only screens that none
    // of them claim reach the inherited back handling at the end.
    final AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof TemplateTabParentFragment || fragment instanceof UnvalidServerFragment) {
      // Leaving the root has to stop everything queued on the handler and the pending session
      // check; otherwise a queued check could fire and start a request after finish.
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
      if (pendingTask != null) {
        pendingTask.cancel();
      }
      setResult(RESULT_OK);
      SignInActivity.mainLaunched = false;
      finish();
      return;
    } else if (fragment instanceof SetIpFragment
        && HawesSettings.getIp() != null
        && !HawesSettings.getIp().isEmpty()
        && getSupportFragmentManager().getBackStackEntryCount() == 0) {
      // With an address stored and nothing on the back stack, the set-IP screen was the first
      // screen shown. createFragment(0) now returns the dashboard, so back shows the dashboard
      // instead of closing the activity.
      showFragment(0, true);
      return;
    } else if (fragment instanceof AlexaFragment) {
      // Leaving the Alexa device list offers to run the Alexa discovery, which the settings
      // screen below it starts once it is shown again.
      new AlertDialog.Builder(getContext())
          .setMessage(R.string.preparealexaprompt)
          .setPositiveButton(R.string.prepare, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              Runnable run = new Runnable() {

                @Override
                public void run() {
                  AbstractFragment current = getCurrentFragment();
                  if (current instanceof AlexaSettingsFragment) {
                    ((AlexaSettingsFragment) current).openDiscovery();
                  }
                }
              };
              // The 300 ms delay lets the back navigation that follows this branch finish first,
              // so the settings screen is current when openDiscovery is looked up. If some other
              // screen is on top by then, nothing happens.
              new Handler().postDelayed(run, 300);
              // Inside these listeners, dialog is the DialogInterface parameter, which shadows the
              // activity's dialog field.
              dialog.dismiss();
            }
          })
          .setNegativeButton(R.string.notnow, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              Runnable run = new Runnable() {

                @Override
                public void run() {
                  if (getCurrentFragment() instanceof AlexaSettingsFragment)
                    showMessage(R.string.discoveryreminder);
                }
              };
              // Uses the same 300 ms wait as the positive button: the reminder is shown only if
              // the Alexa settings screen is on top once the back navigation has finished.
              new Handler().postDelayed(run, 300);
            }
          }).create().show();
    } else if ((fragment instanceof DashboardDetailFragment
        || fragment instanceof DashboardHistoryFragment
        || fragment instanceof WeatherDetailsFragment
        || fragment instanceof CameraDetailFragment
        || fragment instanceof SensorHistoryFragment
        || fragment instanceof RemoteControlFragment
        || fragment instanceof AmpSourceFragment
        || fragment instanceof IrRemoteFragment
        || fragment instanceof TemplateMediaFragment)
        && isMode("from_module")) {
      // A detail screen opened from a dashboard card clears the whole back stack instead of
      // stepping back one level. It therefore lands on the dashboard whatever screens were in
      // between.
      popToHome();
      return;
    }
    // Leaving an amplifier or engine screen that was opened from a remote, itself opened from a
    // card, drops one level: the remote then goes back to the dashboard.
    if ((fragment instanceof AmpSourceFragment || fragment instanceof UpdateEngineFragment)
        && isMode("from_module_and_remote")) {
      mode = "from_module";
    }
    // Footer roots, and the screens that behave like them, go straight to the dashboard. The
    // camera list counts only when it was opened as the security list. The profile list counts
    // only when it was given a navigation mode, which createFragment passes only for "back_main".
    if (fragment instanceof RemotesFragment
        || fragment instanceof MoreFragment
        || fragment instanceof OfflineFragment
        || fragment instanceof MainMediaFragment
        || fragment instanceof SecurityFragment
        || fragment instanceof MainSettingsFragment
        || (fragment instanceof CameraListFragment
            && "security".equalsIgnoreCase(((CameraListFragment) fragment).mode))
        || (fragment instanceof ProfilesFragment && ((ProfilesFragment) fragment).navigationMode != null)) {
      popToHome();
      return;
    }
    // Every screen not handled above goes through the inherited back handling. This includes the
    // Alexa list after its dialog has been shown, because that branch does not return.
    super.BackBut_Clicked(view);
  }

  /**
   * Maps a position to a new screen, passing the activity's current selections as arguments under
   * the keys each screen reads. Unknown positions return null.
   */
  @Override
  public AbstractFragment createFragment(int position) {
    // Each case builds a fresh screen and reads the selection fields right now, at creation time,
    // so later changes to them do not reach a screen that is already shown. Positions without a
    // case, for example 1, 6, 7, 8, 12, 103 and 108, fall through to the null at the end.
    switch (position) {
      case 0:
        // Position 0 depends on the stored address. When none is stored (null or empty), the
        // set-IP screen is shown in place of the dashboard.
        if (HawesSettings.getIp() == null || HawesSettings.getIp().isEmpty()) {
          SetIpFragment setIpFragment = new SetIpFragment();
          return setIpFragment;
        }
        TemplateTabParentFragment fragment = new TemplateTabParentFragment();
        return fragment;
      // The picker lists (positions 2, 3, 4, 5, 42 and 61) always receive the mode. Only in
      // "edit_template" mode do they also receive the draft module from selectedDevice, which they
      // fill with the picked item.
      case 2:
        DevicesFragment3 fragment3 = new DevicesFragment3();
        Bundle arguments3 = new Bundle();
        arguments3.putSerializable(DevicesFragment3.navigationModeKey, mode);
        if (isMode("edit_template"))
          arguments3.putSerializable(DevicesFragment3.newItemInfoKey, selectedDevice);
        fragment3.setArguments(arguments3);
        return fragment3;
      case 3:
        ScenesFragment fragment4 = new ScenesFragment();
        Bundle arguments4 = new Bundle();
        arguments4.putSerializable(ScenesFragment.NAVIGATION_MODE_KEY, mode);
        if (isMode("edit_template"))
          arguments4.putSerializable(ScenesFragment.NEW_ITEM_INFO_KEY, selectedDevice);
        fragment4.setArguments(arguments4);
        return fragment4;
      case 4:
        ZonesFragment fragment5 = new ZonesFragment();
        Bundle arguments5 = new Bundle();
        arguments5.putSerializable(ZonesFragment.navigationModeKey, mode);
        if (isMode("edit_template"))
          arguments5.putSerializable(ZonesFragment.newItemInfoKey, selectedDevice);
        fragment5.setArguments(arguments5);
        return fragment5;
      case 5:
        ViewsFragment fragment7 = new ViewsFragment();
        Bundle arguments7 = new Bundle();
        arguments7.putSerializable(ViewsFragment.navigationModeKey, mode);
        if (isMode("edit_template"))
          arguments7.putSerializable(ViewsFragment.newItemKey, selectedDevice);
        fragment7.setArguments(arguments7);
        return fragment7;
      // Position 9 opens the device form empty, to add a device. Position 11 passes selectedItem,
      // so the same form edits that device instead.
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
        // Position 19 lists the devices that can be added to a scene. selectedItem is the zone to
        // list from and selectedExtra is the scene, as set by openZone(SceneData, ZoneData).
        AddSceneDeviceFragment fragment17 = new AddSceneDeviceFragment();
        Bundle arguments17 = new Bundle();
        arguments17.putSerializable(AddSceneDeviceFragment.ZONE_KEY, selectedItem);
        arguments17.putSerializable(AddSceneDeviceFragment.SCENE_KEY, selectedExtra);
        fragment17.setArguments(arguments17);
        return fragment17;
      case 20:
        // Needs three selections: the device in selectedItem, the scene in selectedExtra and the
        // zone in selectedDevice. These are the same three that addDeviceToScene and
        // openDeviceSettings store.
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
      case 24:
        // The size screen reads the picked item from selectedItem, the draft module from
        // selectedDevice, and the mode, all three of which openTemplateEditor sets just before
        // opening it.
        ModuleDimensionsFragment fragment22 = new ModuleDimensionsFragment();
        Bundle arguments22 = new Bundle();
        arguments22.putSerializable(ModuleDimensionsFragment.objectSelectedKey, selectedItem);
        arguments22.putSerializable(ModuleDimensionsFragment.newInfoItemKey, selectedDevice);
        arguments22.putSerializable(ModuleDimensionsFragment.navigationModeKey, mode);
        fragment22.setArguments(arguments22);
        return fragment22;
      case 25:
        MainSettingsFragment settingsFragment = new MainSettingsFragment();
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
      case 33:
        // The task list receives the schedule only in "schedule" mode, which onScheduleSelected
        // sets. Other modes, such as "task" from the drawer, open the list without a schedule.
        TaskController fragment32 = new TaskController();
        Bundle arguments32 = new Bundle();
        arguments32.putSerializable(TaskController.NAVIGATION_MODE_KEY, mode);
        if (isMode("schedule")) {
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
        // selectedExtra holds the schedule and selectedItem the picked device or scene, as stored
        // by onDeviceSelected and onSceneSelected.
        SetTaskTimeFragment fragment34 = new SetTaskTimeFragment();
        Bundle arguments34 = new Bundle();
        arguments34.putSerializable(ScheduleDevicesFragment.NAVIGATION_MODE_KEY, mode);
        arguments34.putSerializable(SetTaskTimeFragment.SCHEDULE_OBJECT, selectedExtra);
        arguments34.putSerializable(SetTaskTimeFragment.OBJECT_SELECTED, selectedItem);
        fragment34.setArguments(arguments34);
        return fragment34;
      case 36:
        ProfilesFragment fragment35 = new ProfilesFragment();
        Bundle arguments35 = new Bundle();
        // Only "back_main" (the profile switch from the dashboard) reaches the screen; its
        // navigationMode is then non-null, which BackBut_Clicked uses to return to the dashboard.
        if (isMode("back_main")) {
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
        if (isMode("edit_template"))
          arguments41.putSerializable(MediaEnginesFragment.NEW_ITEM_INFO_KEY, selectedDevice);
        fragment41.setArguments(arguments41);
        return fragment41;
      case 43:
        UpdateEngineFragment fragment42 = new UpdateEngineFragment();
        Bundle arguments42 = new Bundle();
        arguments42.putSerializable(UpdateEngineFragment.engineObjectKey, selectedItem);
        arguments42.putSerializable(UpdateEngineFragment.navigationModeKey, mode);
        fragment42.setArguments(arguments42);
        return fragment42;
      case 44:
        NewEngineFragment fragment43 = new NewEngineFragment();
        return fragment43;
      case 45:
        MainMediaFragment fragment44 = new MainMediaFragment();
        return fragment44;
      case 46:
        MovieListFragment fragment45 = new MovieListFragment();
        return fragment45;
      case 47:
        GenresFragment fragment46 = new GenresFragment();
        return fragment46;
      case 48:
        // Position 48 receives a genre string. Position 126 further down receives a year string
        // through openGenre.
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
      case 51:
        RemoteControlFragment fragment51 = new RemoteControlFragment();
        Bundle arguments51 = new Bundle();
        arguments51.putSerializable(RemoteControlFragment.engineKey, selectedItem);
        arguments51.putSerializable(RemoteControlFragment.mediaKey, selectedExtra);
        fragment51.setArguments(arguments51);
        return fragment51;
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
        arguments57.putSerializable(SeriesFragment.SELECTED_GENRE, selectedItem);
        fragment57.setArguments(arguments57);
        return fragment57;
      case 58:
        SeriesFragment2 fragment58 = new SeriesFragment2();
        return fragment58;
      case 59:
        // selectedItem here is the series id that openSeries stores, not the series object.
        SeriesInfoFragment fragment59 = new SeriesInfoFragment();
        Bundle arguments60 = new Bundle();
        arguments60.putSerializable(SeriesInfoFragment.SELECTED_SHOW_KEY, selectedItem);
        fragment59.setArguments(arguments60);
        return fragment59;
      case 60:
        // The season number and the show id, both stored by openSeason.
        SeriesInfoFragment2 fragment61 = new SeriesInfoFragment2();
        Bundle arguments61 = new Bundle();
        arguments61.putSerializable(SeriesInfoFragment2.ARG_SELECTED_SEASON, selectedItem);
        arguments61.putSerializable(SeriesInfoFragment2.ARG_SELECTED_SHOW, selectedExtra);
        fragment61.setArguments(arguments61);
        return fragment61;
      case 61:
        CameraListFragment fragment62 = new CameraListFragment();
        Bundle arguments62 = new Bundle();
        arguments62.putSerializable(CameraListFragment.navigationModeKey, mode);
        if (isMode("edit_template"))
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
        arguments66.putSerializable(DashboardDetailFragment.selectedDeviceKey, selectedItem);
        fragment66.setArguments(arguments66);
        return fragment66;
      case 66:
        TemplateInfoFragment fragment67 = new TemplateInfoFragment();
        Bundle arguments70 = new Bundle();
        arguments70.putSerializable(TemplateInfoFragment.SELECTED_TEMPLATE_ARG, selectedItem);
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
        // The parent device, stored by showChildDevices.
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
      case 83:
        // Position 83 opens SensorFragment empty to create a new sensor; position 84 passes the
        // selected sensor to edit it.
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
      case 102:
        // The engine, stored by showEngine or openAmplifier.
        AmpSourceFragment fragment104 = new AmpSourceFragment();
        Bundle arguments104 = new Bundle();
        arguments104.putSerializable(AmpSourceFragment.ENGINE_OBJECT_KEY, selectedItem);
        fragment104.setArguments(arguments104);
        return fragment104;
      case 104:
        MoreFragment fragment105 = new MoreFragment();
        return fragment105;
      case 105:
        // Position 105 edits the contact held in selectedItem; position 106 opens the same form
        // empty, to add a contact.
        NewContactFragment fragment106 = new NewContactFragment();
        Bundle arguments106 = new Bundle();
        arguments106.putSerializable(NewContactFragment.CONTACT_OBJECT, selectedItem);
        fragment106.setArguments(arguments106);
        return fragment106;
      case 106:
        NewContactFragment fragment107 = new NewContactFragment();
        return fragment107;
      case 107:
        ContactsFragment fragment108 = new ContactsFragment();
        return fragment108;
      case 109:
        IrRemoteFragment fragment110 = new IrRemoteFragment();
        Bundle arguments110 = new Bundle();
        arguments110.putSerializable(IrRemoteFragment.ENGINE_OBJECT_KEY, selectedItem);
        fragment110.setArguments(arguments110);
        return fragment110;
      case 110:
        IrEngineFragment fragment111 = new IrEngineFragment();
        Bundle arguments111 = new Bundle();
        arguments111.putSerializable(IrEngineFragment.templateSelectedKey, selectedItem);
        arguments111.putSerializable(IrEngineFragment.newItemInfoKey, selectedDevice);
        fragment111.setArguments(arguments111);
        return fragment111;
      case 113:
        SensorNotificationFragment fragment114 = new SensorNotificationFragment();
        Bundle arguments114 = new Bundle();
        arguments114.putSerializable(SensorNotificationFragment.ARG_ACTION_SELECTED, selectedItem);
        fragment114.setArguments(arguments114);
        return fragment114;
      case 114:
        UpdateServerFragment fragment115 = new UpdateServerFragment();
        return fragment115;
      case 115:
        MessageUsersFragment fragment116 = new MessageUsersFragment();
        return fragment116;
      case 116:
        ComposeMessageFragment fragment117 = new ComposeMessageFragment();
        Bundle arguments117 = new Bundle();
        arguments117.putSerializable(ComposeMessageFragment.OBJECT_SELECTED_KEY, selectedItem);
        fragment117.setArguments(arguments117);
        return fragment117;
      // Positions from 120 on are screens that only the signed-in hub opens.
      case 120:
        // selectedExtra is null when the screen is opened from the remotes list, and holds the
        // card's module when it is opened from the dashboard or from the template editor.
        TemplateMediaFragment fragment120 = new TemplateMediaFragment();
        Bundle arguments120 = new Bundle();
        arguments120.putSerializable(TemplateMediaFragment.templateKey, selectedItem);
        arguments120.putSerializable(TemplateMediaFragment.moduleKey, selectedExtra);
        fragment120.setArguments(arguments120);
        return fragment120;
      case 121:
        MeSettingFragment fragment121 = new MeSettingFragment();
        Bundle arguments121 = new Bundle();
        arguments121.putSerializable(MeSettingFragment.ENGINE_OBJECT_KEY, selectedItem);
        fragment121.setArguments(arguments121);
        return fragment121;
      case 122:
        NestSettingsFragment fragment122 = new NestSettingsFragment();
        return fragment122;
      case 123:
        NestWebviewFragment fragment123 = new NestWebviewFragment();
        return fragment123;
      case 124:
        LegrandSettingsFragment fragment124 = new LegrandSettingsFragment();
        return fragment124;
      case 125:
        LegrandWebviewFragment fragment125 = new LegrandWebviewFragment();
        return fragment125;
      case 126:
        GenreMoviesFragment fragment126 = new GenreMoviesFragment();
        Bundle arguments126 = new Bundle();
        arguments126.putSerializable(GenreMoviesFragment.selectedYearKey, selectedItem);
        fragment126.setArguments(arguments126);
        return fragment126;
      case 127:
        YearsFragment fragment127 = new YearsFragment();
        return fragment127;
    }
    return null;
  }

  /**
   * Failure handler for every request code started here, reached through onError. The spinner of
   * the screen that asked is stopped if that screen is still shown.
   */
  public void handleTaskResult(int task, boolean error) {
    // Looked up once, when the failure arrives, so only the screen now on top has its spinner
    // stopped.
    AbstractFragment fragment = getCurrentFragment();
    switch (task) {
      case 37:
        // A failed session check still schedules the next one, so the loop survives network
        // errors.
        scheduleSessionCheck();
        // Returning here also skips the connection toast at the end, so a failing session check
        // stays silent for the user.
        return;
      // A failed hash check is ignored entirely: no toast is shown, and the stored validities stay
      // as they were.
      case 40:
        return;
      case 5:
      case 6:
      case 7:
      case 8:
      case 11:
      case 34:
        // These are all the device-editor requests, including the four sent together when the form
        // opens. Each failure stops only that form's progress and resets its loading flag.
        if (fragment instanceof NewDeviceFragment) {
          ((NewDeviceFragment) fragment).hideProgress();
          ((NewDeviceFragment) fragment).loading = false;
        }
        break;
      default:
        // onSignInDone is the same call the success paths make to end a screen's loading, so
        // whatever other screen is on top is released from its spinner.
        if (fragment != null) {
          fragment.onSignInDone();
        }
        break;
    }
    if (error)
      showMessage(R.string.connectionerror);
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    // The image and data caches are set up before the launch intent is handled, so anything that
    // intent opens can use them. onNewIntent is called by hand with the starting intent, so one
    // path handles both the first launch and later intents.
    ImageLoader.initInstance(this).enableDiskCache();
    DataCache.initCacheDir(this);
    onNewIntent(getIntent());
  }

  /**
   * Offline mode is offered to signed-in users of type 1 only; the update entry appears when the
   * server reports another latest version (servers of version 11 or later).
   */
  @Override
  public void prepareOptionsMenu(Menu menu) {
    // findItem returns null when the current menu has no such item, and each check is then
    // skipped.
    MenuItem offline = menu.findItem(R.id.action_offline);
    if (offline != null) {
      boolean admin = isSignedIn() && HawesSettings.getUserType() == 1;
      offline.setVisible(admin).setEnabled(admin);
    }
    MenuItem update = menu.findItem(R.id.action_settings_update);
    if (update != null) {
      int version = HawesSettings.getHawesVersion();
      // Example: version 12 with latest 13 shows the entry; version 13 with latest 13 hides it;
      // version 10 hides it whatever the latest version is.
      boolean outdated = version >= 11 && version != HawesSettings.getLatestHawesVersion();
      update.setVisible(outdated).setEnabled(outdated);
    }
  }

  /**
   * Every request reports to this activity as its listener, tagged with code, so onResult and
   * onError choose their handling by that number.
   */
  void startRequest(BaseRequest req, int code) {
    RequestTask rt = new RequestTask(req, this, code, true);
    rt.start("");
  }

  /**
   * Request codes 1 to 4: the device, scene, zone and view lists of the settings screens.
   */
  public void requestDevices(DevicesFragment3 fragment) {
    // The spinner started here is ended through onSignInDone, either when the reply reaches
    // onResult or when a failure reaches handleTaskResult.
    fragment.showLoading();
    startRequest(ApiRequests.devicesRequest(), 1);
  }

  public void requestScenes(ScenesFragment fragment) {
    fragment.showLoading();
    startRequest(ApiRequests.scenesRequest(), 2);
  }

  public void loadZonesFor(ZonesFragment fragment) {
    fragment.showLoading();
    startRequest(ApiRequests.zonesRequest(), 3);
  }

  public void fetchViews(ViewsFragment fragment) {
    fragment.showLoading();
    startRequest(ApiRequests.viewsRequest(), 4);
  }

  /**
   * The device editor needs the protocol, category and category-type lists (5, 6, 7) and, for the
   * parent picker, the device list (34). The form shows once the three reference lists are in.
   */
  public void loadDeviceEditorData(NewDeviceFragment fragment, int deviceId) {
    fragment.showProgress();
    // The four requests run side by side and may answer in any order. onResult hands each list to
    // the form as it arrives, provided the form is still on screen.
    startRequest(ApiRequests.protocolsRequest(), 5);
    startRequest(ApiRequests.categoriesRequest(0), 6);
    startRequest(ApiRequests.categoryTypesRequest(0), 7);
    startRequest(ApiRequests.devicesRequest(), 34);
  }

  /**
   * The request task id depends on what the image belongs to: 10 for a device, 14 for a zone, 28
   * for a scene. onResult uses that id to refresh the matching cache.
   */
  public void saveImageUpdate(ImageUpdateFragment fragment) {
    BaseRequest req = fragment.buildUpdateRequest();
    if (req == null) {
      showMessage(R.string.missingdataerror);
      return;
    }
    hideKeyboard();
    int code;
    if (fragment.target instanceof Device) {
      code = 10;
    } else if (fragment.target instanceof ZoneData) {
      code = 14;
    } else if (fragment.target instanceof SceneData) {
      code = 28;
    } else {
      // Any other target sends nothing and starts no spinner.
      return;
    }
    fragment.showLoading();
    // Cleared again by the success path for codes 10, 14 and 28 in onResult.
    fragment.loading = true;
    startRequest(req, code);
  }

  /**
   * A null request means the form is incomplete, so nothing is sent. Task 8 marks this as an add;
   * updateDevice sends the same form as task 11.
   */
  public void saveDevice(NewDeviceFragment fragment) {
    BaseRequest req = fragment.buildRequest();
    if (req == null) {
      showMessage(R.string.missingdataerror);
      return;
    }
    hideKeyboard();
    fragment.showProgress();
    startRequest(req, 8);
  }

  public void updateDevice(NewDeviceFragment fragment) {
    BaseRequest req = fragment.buildRequest();
    if (req == null) {
      showMessage(R.string.missingdataerror);
      return;
    }
    hideKeyboard();
    fragment.showProgress();
    // onResult handles task 11 exactly like task 8: the form closes and "saved" is shown.
    startRequest(req, 11);
  }

  public void saveScene(SceneFragment fragment) {
    BaseRequest req = fragment.buildRequest();
    if (req == null) {
      showMessage(R.string.missingdataerror);
      return;
    }
    hideKeyboard();
    fragment.showLoading();
    // Reset in onResult case 20, after the scene form's save succeeds.
    fragment.loading = true;
    startRequest(req, 20);
  }

  public void saveZone(NewZoneFragment fragment) {
    BaseRequest req = fragment.buildZoneRequest();
    if (req == null) {
      showMessage(R.string.missingdataerror);
      return;
    }
    hideKeyboard();
    fragment.showProgress();
    fragment.loading = true;
    // Task 13: on success, onResult stops the progress, resets loading and goes back from the zone
    // form.
    startRequest(req, 13);
  }

  public void saveSceneDeviceValue(SceneDeviceValueFragment fragment) {
    BaseRequest req = fragment.buildRequest();
    if (req == null) {
      showMessage(R.string.missingdataerror);
      return;
    }
    fragment.showLoading();
    fragment.loading = true;
    // A null zone marks a scene-wide value (26); otherwise the value is zone-specific (27). Both
    // are handled alike on success.
    startRequest(req, fragment.zone == null ? 26 : 27);
  }

  /**
   * Request 9; the reply carries the refreshed device list, which replaces the cache.
   */
  public void deleteDevice(Device device) {
    // The spinner is shown only if the device list is still on top. The request goes out either
    // way, and its reply refreshes the device cache whatever screen is showing by then.
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof DevicesFragment3) {
      ((DevicesFragment3) fragment).showLoading();
    }
    startRequest(ApiRequests.deleteDeviceRequest(device.deviceId), 9);
  }

  public void removeZone(ZoneData zone) {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof ZonesFragment) {
      ((ZonesFragment) fragment).showLoading();
    }
    // Request 12. Like request 9, its reply replaces the cached zones even if the zone list is no
    // longer shown.
    startRequest(ApiRequests.removeZoneRequest(zone.zoneId), 12);
  }

  /**
   * Requests 15 to 18: the devices of a zone (16), removing one (15), the devices that can still
   * be added (18) and adding one (17).
   */
  public void removeDeviceFromZone(ZoneData zone, Device device) {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof ZoneDevicesFragment) {
      ((ZoneDevicesFragment) fragment).showLoading();
    }
    startRequest(ApiRequests.removeDeviceFromZoneRequest(zone.zoneId, device.deviceId), 15);
  }

  public void loadDevicesFor(ZoneDevicesFragment fragment) {
    fragment.showLoading();
    // The zone is taken from the screen itself, so fragment.zone must be set before this is
    // called.
    startRequest(ApiRequests.zoneDevicesRequest(fragment.zone.zoneId), 16);
  }

  public void registerFragment(AddZoneDeviceFragment fragment) {
    fragment.showLoading();
    startRequest(ApiRequests.devicesToAddForZoneRequest(fragment.zone.zoneId), 18);
  }

  public void onDeviceSelected(ZoneData zone, Device device) {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof AddZoneDeviceFragment) {
      ((AddZoneDeviceFragment) fragment).showLoading();
    }
    // The add request takes the device ids as text, so the single id is concatenated into a
    // string. On success, onResult goes back from the add screen.
    startRequest(ApiRequests.addDevicesToZoneRequest(zone.zoneId, "" + device.deviceId), 17);
  }

  /**
   * Requests 19 to 27: scene removal (19), the devices of a scene (21) and removing one (23), the
   * zones to add from (22), the devices to add (24), adding all devices or a zone's devices (25).
   */
  public void removeScene(SceneData scene) {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof ScenesFragment) {
      ((ScenesFragment) fragment).showLoading();
    }
    // Request 19. Its reply replaces the cached scenes and shows "deleted", whatever screen is
    // current.
    startRequest(ApiRequests.removeSceneRequest(scene.sceneId), 19);
  }

  public void requestSceneDevices(SceneDevicesFragment fragment) {
    fragment.showLoading();
    startRequest(ApiRequests.sceneDevicesRequest(fragment.scene.sceneId), 21);
  }

  public void removeDeviceFromScene(SceneData scene, Device device) {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof SceneDevicesFragment) {
      ((SceneDevicesFragment) fragment).showLoading();
    }
    startRequest(ApiRequests.removeDeviceFromSceneRequest(scene.sceneId, device.deviceId), 23);
  }

  public void requestSceneZones(SceneZonesFragment fragment) {
    fragment.showLoading();
    // Sends the plain zone-list request under its own code, 22, whose reply onResult stores with
    // setZonesWithDefault for the scene's zone picker.
    startRequest(ApiRequests.zonesRequest(), 22);
  }

  /**
   * A real zone lists its own devices; the "All Devices" entry (zone 0) lists every device that
   * can still be added to the scene.
   */
  public void loadDevicesFor(AddSceneDeviceFragment fragment) {
    fragment.showLoading();
    // Example: zone 7 lists zone 7's own devices, while a null zone or zone 0 lists what the scene
    // can still take. Both replies come back under code 24.
    if (fragment.zone != null && fragment.zone.zoneId != 0)
      startRequest(ApiRequests.zoneDevicesRequest(fragment.zone.zoneId), 24);
    else
      startRequest(ApiRequests.devicesToAddForSceneRequest(fragment.scene.sceneId), 24);
  }

  /**
   * Both init methods expect a SceneZonesFragment on screen and use task 25.
   */
  public void initSceneDevices(SceneData scene) {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof SceneZonesFragment) {
      ((SceneZonesFragment) fragment).showLoading();
    }
    // On success, onResult goes back from the zone picker and shows "saved".
    startRequest(ApiRequests.initSceneAllDevicesRequest(scene.sceneId), 25);
  }

  public void initSceneZoneDevices(SceneData scene, ZoneData zone) {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof SceneZonesFragment) {
      ((SceneZonesFragment) fragment).showLoading();
    }
    startRequest(ApiRequests.initSceneZoneDevicesRequest(scene.sceneId, zone.zoneId), 25);
  }

  /**
   * Adding every device asks for the passcode (request 109) when a zone holds devices that need
   * one; adding a zone's devices asks for it (108) when that zone does.
   */
  public void addAllDevicesToScene(SceneData scene) {
    // The first zone that needs a passcode decides: its passcode is the one asked for, and the
    // loop stops there. Example: with zones A (no passcode) and B and C (both with one), there is
    // a single prompt, using B's passcode. With no such zone, or no cached zones, the devices are
    // added at once.
    for (ZoneData zone : DataCache.getZones()) {
      if (zone.requirePasscode) {
        Intent intent = new Intent(this, PasscodeActivity.class);
        // The scene travels in the intent and, on RESULT_OK, is read back from the returned intent
        // by onActivityResult (109), so no activity field has to survive the prompt.
        intent.putExtra(PasscodeActivity.EXTRA_CASE, "from_add_all_devices_to_scene");
        intent.putExtra(PasscodeActivity.EXTRA_SCENE, scene);
        intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, zone.passcode);
        startActivityForResult(intent, 109);
        // Passing 0 for both animations makes the prompt appear without a transition.
        overridePendingTransition(0, 0);
        return;
      }
    }
    initSceneDevices(scene);
  }

  public void addZoneDevicesToScene(SceneData scene, ZoneData zone) {
    if (zone.requirePasscode) {
      Intent intent = new Intent(this, PasscodeActivity.class);
      intent.putExtra(PasscodeActivity.EXTRA_CASE, "from_add_zone_devices_to_scene");
      intent.putExtra(PasscodeActivity.EXTRA_SCENE, scene);
      intent.putExtra(PasscodeActivity.EXTRA_ZONE, zone);
      intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, zone.passcode);
      startActivityForResult(intent, 108);
      overridePendingTransition(0, 0);
      return;
    }
    initSceneZoneDevices(scene, zone);
  }

  /**
   * A device that needs the passcode is only set in the scene after PasscodeActivity returns OK
   * (request 107).
   */
  public void addDeviceToScene(SceneData scene, ZoneData zone, Device device) {
    // The three selections are stored before the prompt because onActivityResult (107) opens
    // position 20 from them once the passcode succeeds.
    selectedItem = device;
    selectedExtra = scene;
    selectedDevice = zone;
    // requirePasscode is a Boolean object. Boolean.TRUE.equals treats null as false instead of
    // failing on unboxing.
    if (Boolean.TRUE.equals(device.requirePasscode)) {
      Intent intent = new Intent(this, PasscodeActivity.class);
      intent.putExtra(PasscodeActivity.EXTRA_CASE, "from_add_scene_device");
      intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, device.passcode);
      startActivityForResult(intent, 107);
      overridePendingTransition(0, 0);
      return;
    }
    // Without a passcode, the value screen opens at once with the three selections just stored.
    showFragment(20, false);
  }

  public void openDeviceSettings(SceneData scene, ZoneData zone, Device device) {
    selectedItem = device;
    selectedExtra = scene;
    selectedDevice = zone;
    showFragment(20, false);
  }

  public void openZone(SceneData scene, ZoneData zone) {
    selectedItem = zone;
    selectedExtra = scene;
    // Opens position 19 with the zone to list devices from and the scene to add them to.
    showFragment(19, false);
  }

  /**
   * Requests 29 to 31: the design templates (29), removing one (30), a template's grid items (31).
   */
  public void registerTemplatesFragment(TemplatesFragment fragment) {
    fragment.showLoading();
    startRequest(ApiRequests.designTemplatesRequest(), 29);
  }

  public void deleteTemplate(ModuleType template) {
    AbstractFragment fragment = getCurrentFragment();
    if (fragment instanceof TemplatesFragment) {
      ((TemplatesFragment) fragment).showLoading();
    }
    startRequest(ApiRequests.removeTemplateRequest(template.typeId), 30);
  }

  public void loadTemplateItems(TemplateFragment fragment) {
    fragment.showLoading();
    // Requests the grid items of fragment.template. When the reply arrives, onResult stores the
    // items and redraws the grid.
    startRequest(ApiRequests.designRequest(fragment.template.typeId), 31);
  }

  /**
   * Request 33; a device module's sizes depend on the device's category, other modules use 0.
   */
  public void loadModuleDimensions(ModuleDimensionsFragment fragment, Object selectedObject, ModuleDisplay module) {
    fragment.showLoading();
    // Example: a device whose categoryTypeId is 5 sends (moduleTypeId, 5); a scene or a zone sends
    // (moduleTypeId, 0).
    int categoryId = selectedObject instanceof Device ? ((Device) selectedObject).categoryTypeId : 0;
    startRequest(ApiRequests.moduleDimensionsRequest(module.moduleTypeId, categoryId), 33);
  }

  /**
   * Requests 38 and 39 fetch the signed-in user for the password (27) and user (26) screens.
   */
  public void loadFirstData() {
    // Both methods fetch the whole user list. The signed-in user is picked out of it in onResult
    // through findSignedInUser, and only the code decides which screen opens.
    startRequest(ApiRequests.usersRequest(), 39);
  }

  public void loadSecondData() {
    startRequest(ApiRequests.usersRequest(), 38);
  }

  /**
   * Scans the reply for the UserData whose userId equals the stored user id, skipping every other
   * item type. An absent item list, or no match, gives null, and onResult then opens nothing.
   */
  UserData findSignedInUser(HawesResponseHandler r) {
    if (r.getResponse().items == null)
      return null;
    for (ValueParser item : r.getResponse().items) {
      if (item instanceof UserData && ((UserData) item).userId == HawesSettings.getUserId())
        return (UserData) item;
    }
    return null;
  }

  /**
   * Request 40 compares the stored security hash of every saved server with the server's hash
   * list; the default server missing from that list opens SecurityBlockActivity.
   */
  public void checkServerHashes() {
    // Kept in fields because the reply to request 40 walks this same list and database. With no
    // saved servers, no request is sent and nothing is checked.
    cache = HawesDatabase.getInstance(this);
    sensors = cache.getAllServers();
    if (sensors == null || sensors.isEmpty())
      return;
    startRequest(ApiRequests.hashesRequest(sensors), 40);
  }

  public void showTaskDialog(final ScheduleData schedule) {
    // The new dialog replaces the field, and its listeners read the field, so they act on this
    // dialog as long as no other dialog is built while it is open.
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
        // The schedule is stored when a button is pressed, just before the screen is created, so
        // createFragment passes it to the device list (31) or the scene list (34).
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
   * A task picks a device or a scene, then its time (35). A device that needs the passcode goes
   * through PasscodeActivity first (request 106).
   */
  public void onDeviceSelected(Device device, String key) {
    AbstractFragment fragment = getCurrentFragment();
    // The schedule comes from the screen on top if that screen is the schedule's device list;
    // otherwise selectedExtra becomes null. key becomes the mode that position 35 receives.
    selectedExtra = fragment instanceof ScheduleDevicesFragment ? ((ScheduleDevicesFragment) fragment).schedule : null;
    selectedItem = device;
    mode = key;
    // Same Boolean check as in addDeviceToScene: only an explicit true asks for the passcode.
    if (Boolean.TRUE.equals(device.requirePasscode)) {
      Intent intent = new Intent(this, PasscodeActivity.class);
      intent.putExtra(PasscodeActivity.EXTRA_CASE, "from_scheduler_or_task");
      intent.putExtra(PasscodeActivity.EXTRA_PASSCODE, device.passcode);
      startActivityForResult(intent, 106);
      overridePendingTransition(0, 0);
      return;
    }
    // Without a passcode, the time screen opens at once with the schedule, the device and the mode
    // just stored.
    showFragment(35, false);
  }

  public void onSceneSelected(SceneData scene, String key) {
    AbstractFragment fragment = getCurrentFragment();
    selectedExtra = fragment instanceof ScheduleScenesFragment ? ((ScheduleScenesFragment) fragment).schedule : null;
    selectedItem = scene;
    mode = key;
    showFragment(35, false);
  }

  public void onScheduleSelected(ScheduleData schedule) {
    selectedItem = schedule;
    // "schedule" is the mode under which createFragment passes selectedItem to the task list as
    // its schedule.
    mode = "schedule";
    showFragment(33, false);
  }

  /**
   * In template editing there is no dialog: the device is bound to the module being edited and the
   * module editor (24) opens directly.
   */
  public void showDevice(final Device item, String fragmentMode, final ModuleDisplay mItem) {
    // The mode is compared ignoring case, and a null mode is treated as not editing.
    if (fragmentMode != null && fragmentMode.equalsIgnoreCase("edit_template")) {
      // Binds the picked device to the draft module by its id before the size screen opens.
      mItem.moduleInfoId = item.deviceId;
      openTemplateEditor("edit_template", item, mItem);
      return;
    }
    // Outside template editing, the dialog's info button opens the device form (11).
    showItemDialog(item, 11);
  }

  /**
   * The dialog of a device, zone or scene: its info (the device form 11, the devices of the zone
   * 13 or of the scene 16), or its name and picture (10).
   */
  void showItemDialog(final Serializable item, final int infoPosition) {
    // infoPosition chooses what the info button opens, while the image button always opens
    // position 10. Both buttons store the item at click time, right before the screen is created.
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
        showFragment(infoPosition, false);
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

  public void showChildDevices(Device device) {
    selectedItem = device;
    showFragment(75, false);
  }

  /**
   * Sensors: editing from the sensor list (84), the readings of the security list (85), and the
   * dashboard's charts (65) and discrete history (89).
   */
  public void openDevice(Device sensor, String listMode) {
    selectedItem = sensor;
    // Opens the sensor form (84) with this sensor to edit.
    showFragment(84, false);
  }

  public void onSensorSelected(Device sensor) {
    selectedItem = sensor;
    // "security" is passed to the readings screen as its navigation mode.
    mode = "security";
    showFragment(85, false);
  }

  public void showDevicePanel(Device device) {
    selectedItem = device;
    // Position 65 is not given the mode. The mode matters to BackBut_Clicked, where any value
    // other than "from_module" keeps the normal one-step back.
    mode = "settings";
    showFragment(65, false);
  }

  public void showDeviceDialog(Device device) {
    selectedItem = device;
    mode = "settings";
    showFragment(89, false);
  }

  /**
   * Cards of the dashboard open their screen "from_module", so back returns to the dashboard; the
   * same cards in the template editor open it plainly, so back returns to the editor.
   */
  public void openSensorDetails(Device device) {
    selectedItem = device;
    mode = "from_module";
    showFragment(65, false);
  }

  public void openAlertSensor(Device device) {
    selectedItem = device;
    mode = "from_module";
    showFragment(89, false);
  }

  public void openDeviceNotifications(Device device) {
    selectedItem = device;
    mode = "from_module";
    showFragment(85, false);
  }

  public void editDevice(Device device) {
    selectedItem = device;
    // An empty mode opens the readings screen plainly, so back steps one level instead of
    // returning to the dashboard.
    mode = "";
    showFragment(85, false);
  }

  public void openModule(ModuleDisplay module) {
    selectedItem = module;
    mode = "from_module";
    // Position 73 receives both the module and the mode, so the weather details screen is told
    // where it was opened from.
    showFragment(73, false);
  }

  public void editModule(ModuleDisplay module) {
    selectedItem = module;
    mode = "";
    showFragment(73, false);
  }

  public void showWeatherDetails(ModuleDisplay itemInfo, String navigationMode) {
    selectedItem = itemInfo;
    mode = navigationMode;
    // Position 74 gets the module as its new item and the caller's mode unchanged.
    showFragment(74, false);
  }

  /**
   * Media templates (120): from the remotes list, or from a media or IR-remote card.
   */
  public void openModule(ModuleType template) {
    selectedItem = template;
    // Clearing selectedExtra stops a module left over from an earlier card from reaching the
    // template screen.
    selectedExtra = null;
    mode = "";
    showFragment(120, false);
  }

  public void openModule(ModuleType template, ModuleDisplay module) {
    selectedItem = template;
    selectedExtra = module;
    mode = "from_module";
    showFragment(120, false);
  }

  public void editModule(ModuleType template, ModuleDisplay module) {
    selectedItem = template;
    selectedExtra = module;
    mode = "";
    showFragment(120, false);
  }

  /**
   * Opens the screen of a media engine by its type: amplifiers (3, and the amplifier of a remote,
   * which has no type) their source screen, IR receivers (4) the IR pad, others the remote.
   */
  void showEngine(MediaDevice engine) {
    // selectedExtra is cleared, so the engine screen opens with nothing to play. Example: typeId 3
    // or 0 opens 102, typeId 4 opens 109, and any other value, such as 1, opens 51.
    selectedItem = engine;
    selectedExtra = null;
    if (engine.typeId == 3 || engine.typeId == 0) {
      showFragment(102, false);
    } else if (engine.typeId == 4) {
      showFragment(109, false);
    } else {
      showFragment(51, false);
    }
  }

  public void openDevice(MediaDevice engine) {
    // From a remote that was itself opened from a card, the mode becomes "from_module_and_remote".
    // From a remote opened any other way, the mode is kept. From any other screen it becomes
    // "from_module". BackBut_Clicked later turns the first of these back into "from_module".
    if (getCurrentFragment() instanceof RemoteControlFragment) {
      if (isMode("from_module"))
        mode = "from_module_and_remote";
    } else {
      mode = "from_module";
    }
    showEngine(engine);
  }

  public void editDevice(MediaDevice engine) {
    mode = "";
    showEngine(engine);
  }

  public void showMediaDevice(MediaDevice engine) {
    mode = "from_module";
    showEngine(engine);
  }

  public void showMediaDeviceInEditMode(MediaDevice engine) {
    mode = "";
    showEngine(engine);
  }

  public void openRemoteEngine(MediaDevice engine) {
    // Goes straight to the remote (51), bypassing the type check in showEngine, with nothing to
    // play.
    selectedItem = engine;
    selectedExtra = null;
    showFragment(51, false);
  }

  public void openAmplifier(MediaDevice engine) {
    selectedItem = engine;
    showFragment(102, false);
  }

  public void openIrReceiver(MediaDevice engine) {
    selectedItem = engine;
    showFragment(109, false);
  }

  /**
   * Shortcut cards: the four known apps are launched (or their store page opened), the media
   * codes open the matching media screen.
   */
  public void openShortcut(String action) {
    mode = "from_module";
    openShortcutTarget(action);
  }

  public void editShortcut(String action) {
    mode = "";
    openShortcutTarget(action);
  }

  void openShortcutTarget(String action) {
    // Codes are compared ignoring case, and unknown codes do nothing. The app codes launch
    // packages, the movie and series codes open their lists, and the music codes open position 53
    // or the playlists for currentModule.
    if (action == null)
      return;
    if (action.equalsIgnoreCase("FB")) {
      launchPackage("com.facebook.katana");
    } else if (action.equalsIgnoreCase("WHATSAPP")) {
      launchPackage("com.whatsapp");
    } else if (action.equalsIgnoreCase("NEST")) {
      openNestApp();
    } else if (action.equalsIgnoreCase("INSTAGRAM")) {
      launchPackage("com.instagram.android");
    } else if (action.equalsIgnoreCase("MOV")) {
      showFragment(47, false);
    } else if (action.equalsIgnoreCase("MOVS")) {
      showFragment(99, false);
    } else if (action.equalsIgnoreCase("MOVR")) {
      showFragment(100, false);
    } else if (action.equalsIgnoreCase("MOVF")) {
      showFragment(81, false);
    } else if (action.equalsIgnoreCase("SER")) {
      showFragment(58, false);
    } else if (action.equalsIgnoreCase("SERR")) {
      showFragment(101, false);
    } else if (action.equalsIgnoreCase("MUSO")) {
      openMusicList("songs", currentModule);
    } else if (action.equalsIgnoreCase("MUAL")) {
      openMusicList("albums", currentModule);
    } else if (action.equalsIgnoreCase("MUAR")) {
      openMusicList("artists", currentModule);
    } else if (action.equalsIgnoreCase("MUPL")) {
      selectedItem = currentModule;
      // Mode "playlist" with no songs in selectedExtra opens the playlists for browsing rather
      // than for adding songs.
      selectedExtra = null;
      mode = "playlist";
      showFragment(52, false);
    }
  }

  /**
   * Opens the installed app in a new task, or its store page when it is not installed.
   */
  public void launchPackage(String appPkgName) {
    // getLaunchIntentForPackage returns null when the package has no launcher entry, which this
    // method takes to mean the app is not installed.
    Intent appIntent = getPackageManager().getLaunchIntentForPackage(appPkgName);
    if (appIntent != null) {
      appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    } else {
      appIntent = new Intent(Intent.ACTION_VIEW);
      appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The market: scheme opens the app's store page in whichever store app handles that scheme.
      appIntent.setData(Uri.parse("market://details?id=" + appPkgName));
    }
    startActivity(appIntent);
  }

  public void openNestApp() {
    launchPackage("com.nest.android");
  }

  /**
   * Request code 111 is not handled; the picker sends the colour itself.
   */
  public void showColorPicker(Device device, String codeR, String colorR, String codeG, String colorG,
      String codeB, String colorB) {
    // Each colour channel goes with its code and its current value, under fixed keys, together
    // with the device, so the picker has everything it needs from the intent alone.
    Intent intent = new Intent(this, ColorPickerActivity.class);
    intent.putExtra("CODER", codeR);
    intent.putExtra("COLORR", colorR);
    intent.putExtra("CODEG", codeG);
    intent.putExtra("COLORG", colorG);
    intent.putExtra("CODEB", codeB);
    intent.putExtra("COLORB", colorB);
    intent.putExtra("DEVICE", device);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivityForResult(intent, 111);
    overridePendingTransition(0, 0);
  }

  /**
   * Cameras: the security list opens one camera (62) or all of them (61, "security"); the camera
   * settings list opens a camera's settings (63), whose Door action picks the camera's door (80).
   */
  public void showCamera(CameraItem camera) {
    selectedItem = camera;
    showFragment(62, false);
  }

  public void showAllCameras(ArrayList<CameraItem> cameras) {
    // "security" mode makes back from the camera list return to the dashboard.
    mode = "security";
    showFragment(61, false);
  }

  public void openCameraSettings(CameraItem camera) {
    selectedItem = camera;
    showFragment(63, false);
  }

  public void openCameraDoors(CameraItem camera) {
    selectedItem = camera;
    showFragment(80, false);
  }

  /**
   * The mode decides what a tapped scene does. In template editing it fills the draft module. In
   * the sensor-action and engine start/stop pickers it is handed back to the asking screen
   * (targets 1, 2 and 3 of returnScene). With any other or null mode, the scene dialog opens, and
   * its info button shows the scene's devices (16).
   */
  public void openScene(SceneData scene, String sceneMode, ModuleDisplay template) {
    if (sceneMode != null && sceneMode.equalsIgnoreCase("edit_template")) {
      template.moduleInfoId = scene.sceneId;
      openTemplateEditor("edit_template", scene, template);
    } else if (sceneMode != null && sceneMode.equalsIgnoreCase("sensor_action")) {
      returnScene(scene, 1);
    } else if (sceneMode != null && sceneMode.equalsIgnoreCase("engine_start_scene")) {
      returnScene(scene, 2);
    } else if (sceneMode != null && sceneMode.equalsIgnoreCase("engine_stop_scene")) {
      returnScene(scene, 3);
    } else {
      showItemDialog(scene, 16);
    }
  }

  public void openZone(ZoneData zone, String zoneMode, ModuleDisplay template) {
    if (zoneMode != null && zoneMode.equalsIgnoreCase("edit_template")) {
      // Binds the zone to the draft module before the size screen opens. Otherwise the zone dialog
      // opens, and its info button shows the zone's devices (13).
      template.moduleInfoId = zone.zoneId;
      openTemplateEditor("edit_template", zone, template);
      return;
    }
    showItemDialog(zone, 13);
  }

  /**
   * Scene pickers: the sensor action (1) and the media engine's start (2) and stop (3) scenes. The
   * list goes back first; the scene is handed over once the asking screen is shown again, since it
   * clears its picks when its view is rebuilt.
   */
  public void openSensorAction() {
    // Each picker opens the scene list (3) with a mode that the list receives as its navigation
    // mode and that openScene branches on.
    mode = "sensor_action";
    showFragment(3, false);
  }

  public void openEngineStartScene() {
    mode = "engine_start_scene";
    showFragment(3, false);
  }

  public void openEngineStopScene() {
    mode = "engine_stop_scene";
    showFragment(3, false);
  }

  void returnScene(final SceneData scene, final int target) {
    // Going back first removes the scene list. The scene is delivered 500 ms later to whatever
    // screen is then on top, and only if that screen is the expected type for the target;
    // otherwise the scene is dropped.
    BackBut_Clicked(null);
    Runnable run = new Runnable() {

      @Override
      public void run() {
        AbstractFragment fragment = getCurrentFragment();
        if (target == 1 && fragment instanceof AddActionFragment) {
          ((AddActionFragment) fragment).setSelectedItem(scene);
        } else if (target == 2 && fragment instanceof MeSettingFragment) {
          ((MeSettingFragment) fragment).setScene(scene);
        } else if (target == 3 && fragment instanceof MeSettingFragment) {
          ((MeSettingFragment) fragment).setStopScene(scene);
        }
      }
    };
    new Handler().postDelayed(run, 500);
  }

  public void editAction(SceneDeviceAction action) {
    // Position 113 edits the notification of this action.
    selectedItem = action;
    showFragment(113, false);
  }

  /**
   * The sensor form (84) opens the sensor's actions (86).
   */
  public void openSensorActions(Device sensor) {
    selectedItem = sensor;
    showFragment(86, false);
  }

  /**
   * Template editing: the template dialog (info 66, open 22, permissions 79), adding an item (23),
   * the type pickers in "edit_template" mode, and the size screen (24).
   */
  public void showTemplateDialog(final ModuleType mt) {
    // Same dialog pattern as showItemDialog: each button cancels the dialog, stores the template,
    // then opens its screen.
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
    tpermission.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        selectedItem = mt;
        showFragment(79, false);
      }
    });
    Button duplicateTemplate = (Button) dialog.findViewById(R.id.btn_duplicate_template);
    // INVISIBLE hides the duplicate button but keeps its space in the layout, unlike GONE.
    duplicateTemplate.setVisibility(View.INVISIBLE);
    dialog.show();
  }

  public void showAddItem(ModuleType template, ModuleDisplay item) {
    // Ties the new module to its template by id before the type picker (23) receives both.
    item.mhdtId = template.typeId;
    selectedItem = item;
    selectedExtra = template;
    showFragment(23, false);
  }

  public void openModuleType(ModuleType template, ModuleType2 type, ModuleDisplay draft) {
    // Stored for the picker: the template in selectedItem, the type in selectedExtra, the draft in
    // selectedDevice, and "edit_template" as the mode, which makes the list screens receive the
    // draft.
    selectedItem = template;
    selectedExtra = type;
    selectedDevice = draft;
    mode = "edit_template";
    // Type to screen: 1 devices (2), 2 scenes (3), 3 zones (4), 4 views (5), 5 contacts (71), 6
    // weather (70), 8 module detail (69), 9 media engines (42), 10 city time (68), 11 simple text
    // (67), 12 cameras (61), and 13 and 14 IR engine (110). Any other type, 7 included, opens
    // nothing.
    switch (type.moduleTypeId) {
      case 1:
        showFragment(2, false);
        break;
      case 2:
        showFragment(3, false);
        break;
      case 3:
        showFragment(4, false);
        break;
      case 4:
        showFragment(5, false);
        break;
      case 5:
        showFragment(71, false);
        break;
      case 6:
        showFragment(70, false);
        break;
      case 8:
        showFragment(69, false);
        break;
      case 9:
        showFragment(42, false);
        break;
      case 10:
        showFragment(68, false);
        break;
      case 11:
        showFragment(67, false);
        break;
      case 12:
        showFragment(61, false);
        break;
      case 13:
      case 14:
        showFragment(110, false);
        break;
    }
  }

  public void selectModuleType(ModuleType template, ModuleType2 type, ModuleDisplay draft) {
    // Skips the item picker: the type itself becomes the picked item, and the size screen opens at
    // once.
    openTemplateEditor("edit_template", type, draft);
  }

  /**
   * With no item, the module's moduleInfoId is reset to 0 except for type 6 (weather).
   */
  public void openTemplateEditor(String editMode, Serializable item, ModuleDisplay module) {
    selectedItem = item;
    // Example: reshaping a type 9 module passes a null item, so its moduleInfoId becomes 0, while
    // a type 6 module reshaped the same way keeps its id.
    if (item == null && module.moduleTypeId != 6) {
      module.moduleInfoId = 0;
    }
    selectedDevice = module;
    this.mode = editMode;
    showFragment(24, false);
    hideKeyboard();
  }

  /**
   * The chosen size completes the module: it becomes the grid's selected item and the screens
   * opened for it are closed, back to the template grid, where it is placed and saved.
   */
  public void openModuleSize(ModuleDimensions dimensions, ModuleDisplay module) {
    // The size is copied onto the module itself before the module is handed to the grid through
    // both DataCache and the static TemplateFragment.selectedItem.
    module.width = dimensions.width;
    module.height = dimensions.height;
    DataCache.setSelectedItem(module);
    TemplateFragment.selectedItem = module;
    FragmentManager fm = getSupportFragmentManager();
    // popBackStackImmediate updates the current screen at once, so each pass of the loop tests the
    // new top. Example: grid, then type list (23), then device list (2), then size screen (24)
    // takes three pops. The loop also stops on an empty back stack, even if no grid was found.
    while (!(getCurrentFragment() instanceof TemplateFragment) && fm.getBackStackEntryCount() > 0) {
      fm.popBackStackImmediate();
    }
  }

  /**
   * The edit overlay of a grid item. Module types 8, 10 and 11 skip the dialog and go straight to
   * moving a copy of the module; the grid leaves the original out until the copy is saved.
   */
  public void editModule(final ModuleDisplay item, final Serializable extra) {
    // Acts only while the template grid is on top, because startModuleMove and the rename button
    // cast the current screen to TemplateFragment.
    if (!(getCurrentFragment() instanceof TemplateFragment))
      return;
    if (item.moduleTypeId == 8
        || item.moduleTypeId == 10
        || item.moduleTypeId == 11) {
      startModuleMove(item, false);
      // Types 8, 10 and 11 never reach the dialog, so the hidden-button rules below never apply to
      // them.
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
        // A move keeps the module's shape: the copy is placed as a new position only.
        startModuleMove(item, false);
      }
    });
    final Button changeShape = (Button) dialog.findViewById(R.id.btn_edit_shape);
    changeShape.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        // A reshape makes the copy first, then opens the size screen for that copy in "edit_shape"
        // mode.
        ModuleDisplay copy = startModuleMove(item, true);
        // Only module types 1 and 12 keep the extra item when reshaped
        if (copy.moduleTypeId != 1
            && copy.moduleTypeId != 12) {
          openTemplateEditor("edit_shape", null, copy);
        } else {
          openTemplateEditor("edit_shape", extra, copy);
        }
      }
    });
    Button changeName = (Button) dialog.findViewById(R.id.btn_edit_name);
    changeName.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        // Both flags are cleared so that the grid leaves its editing state while the rename screen
        // (72) is shown.
        selectedItem = item;
        ((TemplateFragment) getCurrentFragment()).isEditing = false;
        ((TemplateFragment) getCurrentFragment()).isAdding = false;
        showFragment(72, false);
      }
    });
    // Types 2 to 5 cannot change shape, and types 6, 10 and 11 cannot be renamed, so those buttons
    // are hidden.
    if (item.moduleTypeId == 2
        || item.moduleTypeId == 3
        || item.moduleTypeId == 4
        || item.moduleTypeId == 5) {
      changeShape.setVisibility(View.GONE);
    }
    if (item.moduleTypeId == 6 || item.moduleTypeId == 10
        || item.moduleTypeId == 11) {
      changeName.setVisibility(View.GONE);
    }
    dialog.show();
  }

  /**
   * A move is saved as a new position (isAdding), a reshape as a new position and size
   * (isReplacing).
   */
  ModuleDisplay startModuleMove(ModuleDisplay item, boolean reshape) {
    // The cast relies on the caller having already checked that the grid is on top.
    TemplateFragment fragment = (TemplateFragment) getCurrentFragment();
    // The copy is moved, not the original, so the original stays intact in the grid's data until
    // the copy is saved.
    ModuleDisplay copy = new ModuleDisplay(item);
    DataCache.setSelectedItem(copy);
    TemplateFragment.selectedItem = copy;
    fragment.isEditing = false;
    // Exactly one of isAdding and isReplacing is true, chosen by reshape. refreshGrid then redraws
    // the grid with the copy in hand.
    fragment.isAdding = !reshape;
    fragment.isReplacing = reshape;
    fragment.refreshGrid();
    return copy;
  }

  /**
   * Profiles: from the dashboard the list switches the profile ("back_main"); from the settings
   * a profile opens its templates (37).
   */
  public void handleNoProfileClick() {
    selectedItem = null;
    // "back_main" is the only mode that createFragment passes to the profile list, so from here
    // the list returns to the dashboard on back.
    mode = "back_main";
    showFragment(36, false);
  }

  public void handleLabelClick(boolean fromDashboard) {
    selectedItem = null;
    // With "settings", createFragment passes no mode, so the profile list behaves like an ordinary
    // settings screen.
    mode = fromDashboard ? "back_main" : "settings";
    showFragment(36, false);
  }

  public void applyProfile(UserProfileData profile) {
    selectedItem = profile;
    // Position 37 lists the templates of the chosen profile.
    showFragment(37, false);
  }

  /**
   * Goes back first, then adds the template after 500 ms, once the ProfileTemplatesFragment is
   * current again.
   */
  @Override
  public void onAddTemplate(final ModuleType item) {
    BackBut_Clicked(null);
    final Runnable run = new Runnable() {

      @Override
      public void run() {
        AbstractFragment fragment = getCurrentFragment();
        // If the user has left the profile's templates within those 500 ms, the template is not
        // added anywhere.
        if (fragment instanceof ProfileTemplatesFragment) {
          ((ProfileTemplatesFragment) fragment).addTemplate(item);
        }
      }
    };
    new Handler().postDelayed(run, 500);
  }

  /**
   * Media: the movie and series choosers, the music chooser and lists, playlists, playback.
   */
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
        // Button to position: genres 47, all movies 46, search 99, recently added 100, years 127,
        // favourites 81. The mode is left as it was.
        showFragment(47, false);
      }
    });
    Button allMovies = (Button) dialog.findViewById(R.id.btn_all_movies);
    allMovies.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        showFragment(46, false);
      }
    });
    Button sMovies = (Button) dialog.findViewById(R.id.btn_search_movies);
    sMovies.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        showFragment(99, false);
      }
    });
    Button rAdded = (Button) dialog.findViewById(R.id.btn_added_movies);
    rAdded.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        showFragment(100, false);
      }
    });
    Button years = (Button) dialog.findViewById(R.id.btn_years);
    years.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        showFragment(127, false);
      }
    });
    Button mfav = (Button) dialog.findViewById(R.id.btn_favorite_movies);
    mfav.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        showFragment(81, false);
      }
    });
    dialog.show();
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
        // Button to position: genres 56, all shows 58, recently added episodes 101.
        showFragment(56, false);
      }
    });
    Button allshows = (Button) dialog.findViewById(R.id.btn_all_series);
    allshows.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        showFragment(58, false);
      }
    });
    Button rAdded = (Button) dialog.findViewById(R.id.btn_added_series);
    rAdded.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        showFragment(101, false);
      }
    });
    dialog.show();
  }

  /**
   * The list kind ("songs", "albums" or "artists") is carried as the mode, and the engine as
   * selectedExtra, into the music list (53).
   */
  void openMusicList(String listMode, MediaDevice engine) {
    mode = listMode;
    selectedExtra = engine;
    showFragment(53, false);
  }

  public void openMusic(final MediaDevice obj) {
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
        openMusicList("songs", obj);
      }
    });
    Button albums = (Button) dialog.findViewById(R.id.btn_Album);
    albums.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        openMusicList("albums", obj);
      }
    });
    Button artists = (Button) dialog.findViewById(R.id.btn_Artist);
    artists.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        openMusicList("artists", obj);
      }
    });
    Button playlist = (Button) dialog.findViewById(R.id.btn_playlist);
    playlist.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        // Opens the playlists for browsing: the engine in selectedItem, no songs in selectedExtra,
        // and mode "playlist".
        selectedItem = obj;
        mode = "playlist";
        selectedExtra = null;
        showFragment(52, false);
      }
    });
    dialog.show();
  }

  public void openMediaMain() {
    selectedItem = null;
    // "MainMedia" is passed to the engine list. Since it is not "edit_template", no draft module
    // is attached.
    mode = "MainMedia";
    showFragment(42, false);
  }

  /**
   * The media engine list in settings: its details (43) and the default movie and music servers.
   */
  public void openSettings(final MediaDevice item) {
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
    Button updateInfo = (Button) dialog.findViewById(R.id.btn_update_info);
    updateInfo.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        selectedItem = item;
        mode = "settings";
        showFragment(43, false);
      }
    });
    Button movie = (Button) dialog.findViewById(R.id.btn_set_default_movie);
    movie.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        // The default-movie button calls updateEngine and the default-music button calls addEngine
        // on the engine list, and each does so only if that list is still on top when pressed.
        if (currentFragment() instanceof MediaEnginesFragment)
          ((MediaEnginesFragment) currentFragment()).updateEngine(item);
      }
    });
    Button music = (Button) dialog.findViewById(R.id.btn_set_default_music);
    music.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        if (currentFragment() instanceof MediaEnginesFragment)
          ((MediaEnginesFragment) currentFragment()).addEngine(item);
      }
    });
    Button engineSettings = (Button) dialog.findViewById(R.id.btn_engine_settings);
    engineSettings.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        dialog.cancel();
        selectedItem = item;
        // Position 121 shows the engine's own settings screen.
        showFragment(121, false);
      }
    });
    dialog.show();
  }

  /**
   * The settings action of a remote: the engine's commands (43) without renaming.
   */
  public void openEngineSettings(MediaDevice engine) {
    selectedItem = engine;
    // Example: from a remote opened from a card, the mode becomes "from_module_and_remote", so
    // back from the command screen only drops to "from_module"; otherwise the mode becomes
    // "from_remote".
    mode = isMode("from_module") ? "from_module_and_remote" : "from_remote";
    showFragment(43, false);
  }

  public void openMovie(Episodes.Movie movie) {
    selectedItem = movie;
    showFragment(49, false);
  }

  public void openMovieGenre(String genre) {
    selectedItem = genre;
    showFragment(48, false);
  }

  public void openGenre(String year) {
    selectedItem = year;
    showFragment(126, false);
  }

  public void openSeriesGenre(String genre) {
    selectedItem = genre;
    showFragment(57, false);
  }

  public void openSeries(Episodes.SeriesItem series) {
    // Only the id is passed, and the show screen (59) works from that id.
    selectedItem = series.seriesId;
    showFragment(59, false);
  }

  public void openSeason(Episodes.Season season, int showId) {
    selectedItem = season.number;
    // showId is boxed to an Integer to fit the Serializable field.
    selectedExtra = showId;
    showFragment(60, false);
  }

  public void openAlbum(MediaCollections.Album album, MediaDevice engine) {
    // The album is converted to the MediaObject that the song screen (55) reads: its id, its title
    // (also used as the name), its artist as the label and its image as the thumbnail.
    MediaObject item = new MediaObject();
    item.id = album.id;
    item.title = item.name = album.title;
    item.label = album.artist;
    item.thumbnail = album.imagePath;
    selectedItem = item;
    selectedExtra = engine;
    mode = "albums";
    showFragment(55, false);
  }

  public void openArtist(MediaCollections.Artist artist, MediaDevice engine) {
    MediaObject item = new MediaObject();
    item.id = artist.id;
    // For an artist, the title, name and label all hold the artist's name.
    item.title = item.name = item.label = artist.name;
    item.thumbnail = artist.imagePath;
    selectedItem = item;
    selectedExtra = engine;
    mode = "artists";
    showFragment(55, false);
  }

  public void openPlaylist(Playlist playlist, MediaDevice engine) {
    selectedItem = playlist;
    selectedExtra = engine;
    showFragment(54, false);
  }

  /**
   * Songs are added to a playlist chosen in the playlists screen (52, "additemstoplaylist").
   */
  public void addSongsToPlaylist(ArrayList<MediaCollections.Song> songs, MediaDevice engine) {
    // Each song is copied field by field into a MediaObject, and its album fills both info and
    // additionalInfo. An empty list still opens the playlists screen, with nothing to add.
    ArrayList<MediaObject> items = new ArrayList<MediaObject>();
    for (MediaCollections.Song song : songs) {
      MediaObject item = new MediaObject();
      item.id = song.songId;
      item.title = item.name = song.title;
      item.label = song.artist;
      item.info = item.additionalInfo = song.album;
      item.duration = song.duration;
      item.thumbnail = song.thumbnail;
      item.source = song.file;
      item.url = song.url;
      items.add(item);
    }
    selectedItem = engine;
    // The whole list goes into selectedExtra, which createFragment passes on as the playlist
    // items, under mode "additemstoplaylist".
    selectedExtra = items;
    mode = "additemstoplaylist";
    showFragment(52, false);
  }

  public void addSongToPlaylist(MediaCollections.Song song, MediaDevice engine) {
    ArrayList<MediaCollections.Song> songs = new ArrayList<MediaCollections.Song>();
    songs.add(song);
    addSongsToPlaylist(songs, engine);
  }

  /**
   * Playback started on an engine shows its remote (51); the local player (engine id 0) gets the
   * movie or episode to play.
   */
  public void showRemoteControl(MediaDevice engine) {
    selectedItem = engine;
    // A null selectedExtra opens the remote without starting anything.
    selectedExtra = null;
    showFragment(51, false);
  }

  public void playMovie(MediaDevice engine, Episodes.Movie movie) {
    selectedItem = engine;
    // The movie travels to the remote as its media argument.
    selectedExtra = movie;
    showFragment(51, false);
  }

  public void playLocally(MediaDevice engine, Episodes.EpisodeItem episode) {
    selectedItem = engine;
    selectedExtra = episode;
    showFragment(51, false);
  }

  /**
   * Users, contacts, messages, news feeds and servers.
   */
  public void openUser(UserData user, boolean ownAccount) {
    selectedItem = user;
    showFragment(26, false);
  }

  public void sendMessageToUsers(ArrayList<UserData> users) {
    // The ArrayList of recipients is itself the selected item for the compose screen (116).
    selectedItem = users;
    showFragment(116, false);
  }

  public void openNewsFeed(NewsFeed feed) {
    selectedItem = feed;
    showFragment(41, false);
  }

  public void openContact(final ContactData contact) {
    dialog = new Dialog(this);
    dialog.setContentView(R.layout.dialog_hawescontact);
    dialog.setTitle(R.string.app_name);
    ((Button) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.cancel();
      }
    });
    ((Button) dialog.findViewById(R.id.btn_update_info)).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.cancel();
        selectedItem = contact;
        showFragment(105, false);
      }
    });
    ((Button) dialog.findViewById(R.id.btn_call)).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.cancel();
        // ACTION_CALL places the call directly, without the dialer's confirmation step, using the
        // contact's first phone number.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.contactPhone1));
        startActivity(callIntent);
      }
    });
    dialog.show();
  }

  public void openServer(ServerInfo server) {
    selectedItem = server;
    showFragment(76, false);
  }

  public void selectServer(ServerInfo server) {
    // Offline use runs in its own activity, given the chosen server, while this activity stays
    // underneath it.
    Intent intent = new Intent(this, OfflineActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtra(OfflineActivity.SELECTED_SERVER_KEY, server);
    startActivity(intent);
    overridePendingTransition(0, 0);
  }

  public void reopenServerForm(ServerInfo server) {
    // Goes back, then 500 ms later refreshes the offline screen's lists if that screen is on top.
    BackBut_Clicked(null);
    Runnable r = new Runnable() {

      @Override
      public void run() {
        AbstractFragment f = getCurrentFragment();
        if (f instanceof OfflineFragment) {
          ((OfflineFragment) f).refreshLists();
        }
      }
    };
    new Handler().postDelayed(r, 500);
  }

  /**
   * After starting the server update the user goes on to the settings, which the update entry
   * replaced in the menu.
   */
  public void proceedAfterServerUpdate() {
    // The update screen is popped at once, and the settings then open on top of whatever was
    // underneath it.
    getSupportFragmentManager().popBackStackImmediate();
    showFragment(25, false);
  }

  /**
   * The Legrand sign-in page gave its code and the server kept it: the keyboard goes away (the
   * screen itself then goes back and says so, as the Nest page does).
   */
  public void onLegrandCodeSaved() {
    hideKeyboard();
  }

  @Override
  public void onResult(final Object resp, int flag) {
    // A null response is dropped silently.
    if (resp == null) {
      return;
    }
    final AbstractFragment currFragment = getCurrentFragment();
    // Every reply is expected to be a HawesResponseHandler, and the cast fails for any other type.
    HawesResponseHandler r = (HawesResponseHandler) resp;
    // An invalid-login error code closes the whole activity through logoutAndFinish.
    if (r.hasError()) {
      showErrorMessage(r.getErrorMessage());
      // Whatever request failed, the screen on top stops its spinner.
      if (currFragment != null) currFragment.onSignInDone();
      if ("ERR_INVALID_LOGIN".equalsIgnoreCase(r.getErrorCode())) {
        // The stored credentials are cleared first, so the sign-in screen does not reuse them.
        HawesSettings.clearCredentials();
        logoutAndFinish();
        return;
      }
      if (flag == 37) {
        // After other server errors, only the session check reschedules itself; an error on any
        // other code schedules nothing.
        scheduleSessionCheck();
      }
      return;
    }

    // Each flag is the task id passed to RequestTask. Every case first checks the current
    // fragment's type, because the user may have navigated away before the response arrived.
    switch (flag) {
      case 1: {
        // The list replies (1 to 4) update the cache only if their screen is still on top. A reply
        // for a screen the user has left is dropped, cache update included.
        if (currFragment instanceof DevicesFragment3) {
          DataCache.setDevices(r);
          ((DevicesFragment3) currFragment).loadDevices();
          ((DevicesFragment3) currFragment).onSignInDone();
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
        // Each of the device form's three reference lists is handed straight to the form, without
        // going through the cache.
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
      // Flags 8 and 11 are the add and update results from NewDeviceFragment. Both pop the form
      // and confirm the save.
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
        // Deletion replies (9, 12, 19 and 30) replace the cache even when the list screen is gone,
        // since each reply carries the refreshed list, and they always show "deleted".
        DataCache.setDevices(r);
        if (currFragment instanceof DevicesFragment3) {
          ((DevicesFragment3) currFragment).loadDevices();
          ((DevicesFragment3) currFragment).onSignInDone();
        }
        showMessage(R.string.deleted);
      }
      break;
      // Flags 10, 14 and 28 come from saveImageUpdate: devices for 10, zones for 14, scenes for 28.
      case 10:
      case 14:
      case 28: {
        if (flag == 10) DataCache.setDevices(r);
        if (flag == 14) DataCache.setZones(r);
        if (flag == 28) DataCache.setScenesList(r);
        if (currFragment instanceof ImageUpdateFragment) {
          ((ImageUpdateFragment) currFragment).onSignInDone();
          ((ImageUpdateFragment) currFragment).loading = false;
          // onBackPressed leaves the image screen only after the cache already holds the new list.
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 12: {
        DataCache.setZones(r);
        if (currFragment instanceof ZonesFragment) {
          ((ZonesFragment) currFragment).loadZones();
          ((ZonesFragment) currFragment).onSignInDone();
        }
        showMessage(R.string.deleted);
      }
      break;
      case 13: {
        if (currFragment instanceof NewZoneFragment) {
          ((NewZoneFragment) currFragment).onSignInDone();
          ((NewZoneFragment) currFragment).loading = false;
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 15:
      case 16: {
        if (currFragment instanceof ZoneDevicesFragment) {
          // Both the zone's device list (16) and the removal (15) reply with the zone's devices,
          // which are stored through setViews before the screen reloads them.
          DataCache.setViews(r);
          ((ZoneDevicesFragment) currFragment).loadDevices();
          ((ZoneDevicesFragment) currFragment).onSignInDone();
          if (flag == 15) showMessage(R.string.deleted);
        }
      }
      break;
      case 17: {
        if (currFragment instanceof AddZoneDeviceFragment) {
          ((AddZoneDeviceFragment) currFragment).onSignInDone();
          // Success closes the add screen and returns to the zone's device list underneath.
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
        DataCache.setScenesList(r);
        if (currFragment instanceof ScenesFragment) {
          ((ScenesFragment) currFragment).loadScenes();
          ((ScenesFragment) currFragment).onSignInDone();
        }
        showMessage(R.string.deleted);
      }
      break;
      case 20: {
        if (currFragment instanceof SceneFragment) {
          ((SceneFragment) currFragment).onSignInDone();
          ((SceneFragment) currFragment).loading = false;
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 21:
      case 23: {
        if (currFragment instanceof SceneDevicesFragment) {
          DataCache.setViews(r);
          ((SceneDevicesFragment) currFragment).loadDevices();
          ((SceneDevicesFragment) currFragment).onSignInDone();
          if (flag == 23) showMessage(R.string.deleted);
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
      case 24: {
        // The add screen lists the device cache.
        if (currFragment instanceof AddSceneDeviceFragment) {
          DataCache.setDevices(r);
          ((AddSceneDeviceFragment) currFragment).loadDevices();
          ((AddSceneDeviceFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 25: {
        if (currFragment instanceof SceneZonesFragment) {
          ((SceneZonesFragment) currFragment).onSignInDone();
          // Adding devices from the zone picker closes the picker on success.
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 26:
      case 27: {
        if (currFragment instanceof SceneDeviceValueFragment) {
          ((SceneDeviceValueFragment) currFragment).onSignInDone();
          ((SceneDeviceValueFragment) currFragment).loading = false;
          onBackPressed();
          showMessage(R.string.saved);
        }
      }
      break;
      case 29:
      case 30: {
        // The template list (29) and template removal (30) both reply with the full list of
        // templates.
        DataCache.setTemplates(r);
        if (currFragment instanceof TemplatesFragment) {
          ((TemplatesFragment) currFragment).loadItems();
          ((TemplatesFragment) currFragment).onSignInDone();
        }
        if (flag == 30) showMessage(R.string.deleted);
      }
      break;
      case 31: {
        if (currFragment instanceof TemplateFragment) {
          DataCache.setTemplateItemsList(r);
          ((TemplateFragment) currFragment).refreshGrid();
          ((TemplateFragment) currFragment).onSignInDone();
        }
      }
      break;
      case 33: {
        if (currFragment instanceof ModuleDimensionsFragment) {
          // Here the screen's spinner stops before loadDimensions reads the reply that was just
          // cached.
          DataCache.setWeatherData(r);
          ((ModuleDimensionsFragment) currFragment).onSignInDone();
          ((ModuleDimensionsFragment) currFragment).loadDimensions();
        }
      }
      break;
      case 34: {
        // Code 34 is the device list that the form offers as its parent choices.
        if (currFragment instanceof NewDeviceFragment) {
          ((NewDeviceFragment) currFragment).loadDevices(r);
          ((NewDeviceFragment) currFragment).onSignInDone();
        }
      }
      break;
      // Flag 37 is the session check. The cache is updated only while a user is signed in; the
      // next check is scheduled in every case, which keeps the loop going.
      case 37: {
        // Checked when the reply arrives, not only when the request left, so a reply that lands
        // after sign-out does not fill the cache.
        if (isSignedIn()) {
          DataCache.setDevices(r);
          if (currentFragment() instanceof TemplateTabParentFragment) {
            ((TemplateTabParentFragment) currentFragment()).dispatchData();
          }
          // The badge is recomputed from the fresh device cache.
          updateUnreadTotal();
        }
        scheduleSessionCheck();
      }
      break;
      // Flags 38 and 39 open the password (27) or user (26) screen for the signed-in user, if the
      // settings screen is still current.
      case 38:
      case 39: {
        UserData user = findSignedInUser(r);
        if (user != null && currFragment instanceof MainSettingsFragment) {
          selectedItem = user;
          showFragment(flag == 38 ? 27 : 26, false);
        }
      }
      break;
      case 40: {
        // A response with no item list leaves every stored validity unchanged.
        if (r.getResponse().items == null || sensors == null)
          return;
        // The reply becomes a list of uid and hash pairs.
        ArrayList<AuthCredentials> items = DataCache.getScreenList(r);
        // c indexes the server list and moves forward only when an entry matches, so both lists
        // must be in the same order. Stored servers with no entry in the reply lose their validity.
        int c = 0;
        // Example: stored servers [A, B, C] and reply [A, C]. A matches and c becomes 1; B does
        // not match C, so B loses its validity; C matches and c becomes 2. With the reply in the
        // order [C, A], only C matches, so A loses its validity even though it is listed.
        for (int x = 0; x < sensors.size(); x++) {
          if (c < items.size() && items.get(c).uid.equalsIgnoreCase(sensors.get(x).value)) {
            // A hash that matches the locally stored one is marked valid for ten days from now.
            if (items.get(c).hash.equalsIgnoreCase(cache.getSecurityHash(sensors.get(x).value))) {
              // 10*24*60*60*1000 is 864,000,000, computed in int arithmetic; that is below
              // Integer.MAX_VALUE, so it does not overflow before being added to the long time.
              long future = System.currentTimeMillis() + (10 * 24 * 60 * 60 * 1000);
              // The stored hash is replaced by the one the server sent back.
              cache.updateSecurityHashValidity(sensors.get(x).value, items.get(c).hash, true, future);
            } else {
              // A mismatched hash that is still in date gets one day of grace.
              long validity = cache.getValidityDate(items.get(c).uid);
              // Example: a stored validity two days ahead is reset to now plus one day (86,400,000
              // ms); a validity already past, or 0, is left as it is.
              if (validity != 0 && validity > System.currentTimeMillis()) {
                long future = System.currentTimeMillis() + (24 * 60 * 60 * 1000);
                cache.updateSecurityHashValidity(items.get(c).uid, sensors.get(x).port, false, future);
              }
            }
            c++;
          } else {
            // A validity of 0 marks the server as having no valid period left.
            cache.updateSecurityHashValidity(sensors.get(x).value, sensors.get(x).port, false, 0L);
            // Losing the default server blocks the app behind SecurityBlockActivity (request 110).
            if (sensors.get(x).value.equalsIgnoreCase(HawesSettings.defaultName)) {
              openSecurityBlock();
            }
          }
        }
      }
      break;
    }
  }

  @Override
  public void onError(int flag) {
    // Every failure goes through handleTaskResult with error set, so a toast follows unless that
    // method returns early (37 and 40).
    handleTaskResult(flag, true);
  }

  @Override
  public boolean onMenuSelected(int id) {
    // Looked up once. Each case acts only if the screen type fits, and even when it does not, the
    // item is still consumed.
    AbstractFragment fragment = getCurrentFragment();
    switch (id) {
      case R.id.action_save:
        save();
        break;
      case R.id.action_update:
        runUpdateAction();
        break;
      case R.id.action_add:
        runAddAction();
        break;
      case R.id.action_edit:
        if (fragment instanceof SongsFragment)
          ((SongsFragment) fragment).enterEditMode();
        break;
      // Door means unlock on the live camera screen and the door picker (80) on the camera
      // settings screen.
      case R.id.action_door:
        if (fragment instanceof CameraDetailFragment)
          ((CameraDetailFragment) fragment).unlockDoor();
        if (fragment instanceof CameraInfoFragment)
          openCameraDoors(((CameraInfoFragment) fragment).camera);
        break;
      case R.id.action_settings:
        // Settings from a remote or a media template opens that engine's command screen; anywhere
        // else it opens the main settings (25).
        if (fragment instanceof RemoteControlFragment)
          openEngineSettings(((RemoteControlFragment) fragment).currentItem);
        else if (fragment instanceof TemplateMediaFragment && ((TemplateMediaFragment) fragment).getCurrentTemplate() != null)
          openEngineSettings(((TemplateMediaFragment) fragment).getCurrentTemplate());
        else
          showFragment(25, false);
        break;
      case R.id.action_settings_update:
        showFragment(114, false);
        break;
      case R.id.action_change:
        if (fragment instanceof EditItemNameFragment)
          ((EditItemNameFragment) fragment).submitName();
        break;
      case R.id.action_cities:
        if (fragment instanceof WeatherDetailsFragment)
          ((WeatherDetailsFragment) fragment).showWeatherDetails();
        break;
      case R.id.action_clear:
        if (fragment instanceof SensorHistoryFragment)
          ((SensorHistoryFragment) fragment).clearNotifications();
        break;
      case R.id.action_trailer:
        if (fragment instanceof MovieDetailFragment)
          ((MovieDetailFragment) fragment).openTrailer();
        break;
      case R.id.action_write:
        if (fragment instanceof MessageUsersFragment)
          ((MessageUsersFragment) fragment).confirmSelection();
        break;
      case R.id.action_send:
        if (fragment instanceof ComposeMessageFragment)
          ((ComposeMessageFragment) fragment).sendMessage();
        break;
      case R.id.action_switch:
        if (fragment instanceof RemotesFragment)
          ((RemotesFragment) fragment).toggleView();
        break;
      case R.id.action_offline:
        showFragment(78, false);
        break;
      case R.id.action_server:
        showFragment(90, false);
        break;
      // Cancel is consumed without any action.
      case R.id.action_cancel:
        break;
      default:
        // Unknown ids return false, so the caller's own handling (home as back, then the
        // framework) runs instead.
        return false;
    }
    // Rebuilding the menu after every handled action lets prepareOptionsMenu and each screen's
    // prepareMenu show the changed state.
    invalidateOptionsMenu();
    return true;
  }

  /**
   * Routes the Save menu action to whichever screen is current. Screens not listed are ignored.
   */
  public void save() {
    // The checks are separate ifs, not else-ifs, so every listed type the current screen matches
    // is called. A screen of no listed type gets nothing.
    AbstractFragment fragment = getCurrentFragment();
    // Device, zone, scene and scene-value saves go through the request helpers of this class,
    // while every other screen saves through its own method.
    if (fragment instanceof NewDeviceFragment) {
      saveDevice((NewDeviceFragment) fragment);
    }
    if (fragment instanceof SensorFragment) {
      ((SensorFragment) fragment).updateSensor();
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
    if (fragment instanceof ProfileTemplatesFragment) {
      ((ProfileTemplatesFragment) fragment).saveTemplates();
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
      ((TemplateInfoFragment) fragment).saveTemplate();
    }
    if (fragment instanceof ServerUpdateFragment) {
      ((ServerUpdateFragment) fragment).onSaveClicked();
    }
    // The playlist is saved, then the list leaves edit mode, both in the same action.
    if (fragment instanceof SongsFragment) {
      ((SongsFragment) fragment).savePlaylist();
      ((SongsFragment) fragment).exitEditMode();
    }
    if (fragment instanceof AddActionFragment) {
      ((AddActionFragment) fragment).saveAction();
    }
    if (fragment instanceof SetPasscodeFragment) {
      ((SetPasscodeFragment) fragment).submitPasscode();
    }
    if (fragment instanceof NestWebviewFragment) {
      ((NestWebviewFragment) fragment).submitPin();
    }
    if (fragment instanceof NewContactFragment) {
      ((NewContactFragment) fragment).saveContact();
    }
  }

  /**
   * Routes the Update menu action. For device and scene-value screens it reuses the request paths
   * with update task ids.
   */
  public void runUpdateAction() {
    AbstractFragment fragment = getCurrentFragment();
    // The image screen uses the same save path as its own submit. The device form sends task 11
    // instead of 8, and the scene-value screen sends 26 or 27 exactly as Save does.
    if (fragment instanceof ImageUpdateFragment) {
      saveImageUpdate((ImageUpdateFragment) fragment);
    }
    if (fragment instanceof NewDeviceFragment) {
      updateDevice((NewDeviceFragment) fragment);
    }
    if (fragment instanceof SensorFragment) {
      ((SensorFragment) fragment).saveSensor();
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
      ((TemplateInfoFragment) fragment).updateTemplate();
    }
    if (fragment instanceof NewContactFragment) {
      ((NewContactFragment) fragment).updateContact();
    }
  }

  /**
   * Routes the Add menu action to the matching create screen. Some screens submit in place
   * instead, and the task screen shows a chooser dialog. Unlisted screens do nothing.
   */
  public void runAddAction() {
    int selection;
    AbstractFragment fragment = getCurrentFragment();
    // Both device lists open the empty device form (9).
    if (fragment instanceof DevicesFragment3 || fragment instanceof DevicesFragment2) {
      selection = 9;
    } else if (fragment instanceof ZonesFragment) {
      selection = 14;
    } else if (fragment instanceof ScenesFragment) {
      selection = 18;
    } else if (fragment instanceof ZoneDevicesFragment) {
      // The zone becomes selectedItem, so the add screen (15) lists devices for that zone.
      selectedItem = ((ZoneDevicesFragment) fragment).zone;
      selection = 15;
    } else if (fragment instanceof SceneDevicesFragment) {
      // The scene becomes selectedItem for the scene's zone picker (17).
      selectedItem = ((SceneDevicesFragment) fragment).scene;
      selection = 17;
    } else if (fragment instanceof UsersFragment) {
      // Clearing selectedItem makes forms such as the user form (26) open empty rather than with
      // an item left over from an earlier flow.
      selectedItem = null;
      selection = 26;
    } else if (fragment instanceof SchedulersFragment) {
      selectedItem = null;
      selection = 30;
    } else if (fragment instanceof TaskController) {
      TaskController f = (TaskController) fragment;
      // Tasks offer a device-or-scene chooser instead of opening a screen, and the schedule is
      // stored before the dialog opens.
      selectedItem = f.schedule;
      showTaskDialog(f.schedule);
      return;
    } else if (fragment instanceof ProfileTemplatesFragment) {
      selection = 39;
    } else if (fragment instanceof ProfilesFragment) {
      selectedItem = null;
      selection = 38;
    } else if (fragment instanceof NewsFragment) {
      selectedItem = null;
      selection = 41;
    } else if (fragment instanceof MediaEnginesFragment) {
      selection = 44;
    } else if (fragment instanceof CameraListFragment) {
      selectedItem = null;
      selection = 63;
    } else if (fragment instanceof TemplatesFragment) {
      selectedItem = null;
      selection = 66;
    } else if (fragment instanceof ContactsFragment) {
      selection = 106;
    } else if (fragment instanceof SimpleTextFragment) {
      ((SimpleTextFragment) fragment).saveText();
      // These three screens treat Add as their submit, so nothing is opened.
      return;
    } else if (fragment instanceof ModuleDetailFragment) {
      ((ModuleDetailFragment) fragment).submitStock();
      return;
    } else if (fragment instanceof WeatherCitiesFragment) {
      ((WeatherCitiesFragment) fragment).submit();
      return;
    } else if (fragment instanceof ServersFragment2) {
      // The server list adds a server through the set-IP screen (29).
      selection = 29;
    } else if (fragment instanceof SensorsFragment) {
      selection = 83;
    } else if (fragment instanceof ActionsFragment) {
      // selectedItem is not changed here, so the add-action screen (87) receives the sensor that
      // openSensorActions stored, unless another flow has replaced it since.
      selection = 87;
    } else
      return;
    showFragment(selection, false);
  }

  /**
   * Messages for the user: a string resource or a text sent by the server.
   */
  public void showMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  public void showToast(int resId) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
  }

  public void showErrorMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  @Override
  public int getToolbarId() {
    // setupToolbar looks this id up to install the toolbar as the action bar.
    return R.id.toolbar;
  }

  @Override
  public Context getContext() {
    return this;
  }

  /**
   * Ends the session: all posted callbacks and the pending session check are stopped, and the
   * activity finishes with RESULT_CANCELED, which makes SignInActivity show the sign-in.
   */
  public void logoutAndFinish() {
    // Set first so that scheduleSessionCheck and reconnectSession, which both test it, do nothing
    // from here on.
    suppressBack = true;
    if (handler != null)
      handler.removeCallbacksAndMessages(null);
    if (pendingTask != null)
      pendingTask.cancel();
    setResult(RESULT_CANCELED);
    SignInActivity.mainLaunched = false;
    finish();
  }

  /**
   * run() is final and checks cancelled first, so subclasses put their work in perform(), and
   * cancel() reliably stops work that has not started.
   */
  public abstract class CancellableTask implements Runnable {

    /**
     * Once set, the flag is never reset, so a cancelled task stays inert even if the handler still
     * runs it.
     */
    private boolean cancelled = false;

    public abstract void perform();

    public final void cancel() {
      // Cancelling only marks the task: it stays in the handler's queue, and its run() then
      // returns without doing any work.
      cancelled = true;
    }

    @Override
    public final void run() {
      if (!cancelled)
        perform();
    }
  }

  /**
   * Task that reconnects the session of the given activity when performed.
   */
  static class SessionTask extends MainActivity.CancellableTask {
    /**
     * The activity is held explicitly because a static nested class has no implicit outer instance
     * through which to call reconnectSession.
     */
    final MainActivity activity;

    /**
     * The qualified super call binds the inner CancellableTask to that activity.
     */
    SessionTask(MainActivity mainActivity) {
      mainActivity.super();
      this.activity = mainActivity;
    }

    @Override
    public void perform() {
      this.activity.reconnectSession();
    }
  }

  /**
   * The most recently scheduled session check, replaced on every scheduling and cancelled by back,
   * logout and the home footer.
   */
  public CancellableTask pendingTask;

  /**
   * Only one session check is pending at a time; any earlier one is cancelled first.
   */
  public void scheduleSessionCheck() {
    // Example: with a check already queued, calling this cancels it and queues a new one 5000 ms
    // out, so repeated calls never stack up checks. The old task is cancelled even when the
    // activity is leaving, before the early return.
    if (handler == null) handler = new Handler();
    if (pendingTask != null) {
      pendingTask.cancel();
    }
    if (suppressBack || isFinishing())
      return;
    pendingTask = new SessionTask(this);
    handler.postDelayed(pendingTask, SESSION_CHECK_INTERVAL);
  }

  /**
   * The session check: request 37 refreshes the device values while a user is signed in.
   */
  public void reconnectSession() {
    // Each guard ends the loop, because no request means no reply to schedule the next check.
    if (suppressBack || isFinishing() || !isSignedIn())
      return;
    startRequest(ApiRequests.devicesRequest(), 37);
  }

  /**
   * Sums notifCount over the cached devices for the security footer's badge.
   */
  public void updateUnreadTotal() {
    // Example: devices with notifCount 2, 0 and 3 give a badge of 5, and an empty cache gives 0.
    int count = 0;
    for (Device item : DataCache.getDevices()) {
      count += item.notifCount;
    }
    showUnreadBadge(count);
  }

  /**
   * Also publishes the count to BroadcastReceiver.badgeCount. A count of 0 hides the badge and
   * uses the plain footer icon.
   */
  public void showUnreadBadge(int count) {
    BroadcastReceiver.badgeCount = count;
    if (count == 0) {
      footerSecurity.setImageResource(R.drawable.selector_footer3);
      notifCount.setVisibility(View.GONE);
    } else {
      footerSecurity.setImageResource(R.drawable.selector_footer3_notif);
      // The count is turned into text first, because TextView.setText(int) would treat the number
      // as a string resource id.
      notifCount.setText("" + count);
      notifCount.setVisibility(View.VISIBLE);
    }
  }

  public void bindFooter() {
    // Run from onCreate; until then, all the footer fields are null.
    footerFeed = (ImageView) findViewById(R.id.iv_Footer_Feed);
    footerMedia = (ImageView) findViewById(R.id.iv_Footer_Media);
    footerSecurity = (ImageView) findViewById(R.id.iv_Footer_Security);
    footerRemotes = (ImageView) findViewById(R.id.iv_Footer_Remotes);
    footerMore = (ImageView) findViewById(R.id.iv_Footer_More);
    notifCount = (TextView) findViewById(R.id.notifCount);
    // The feed footer starts out selected, matching the dashboard shown first.
    footerFeed.setSelected(true);
    // Home clears every posted callback and the pending session check before returning to the
    // dashboard, which schedules a new check once it has loaded.
    footerFeed.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (pendingTask != null) pendingTask.cancel();
        showFragment(0, true);
        popToHome();
      }
    });
    footerMedia.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // Each tab clears every footer selection, opens its screen, then marks itself selected;
        // the security tab also sets mode "security".
        clearFooterSelection();
        showFragment(45, false);
        footerMedia.setSelected(true);
      }
    });
    footerSecurity.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        clearFooterSelection();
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
        showFragment(104, false);
        footerMore.setSelected(true);
      }
    });
  }

  public void clearFooterSelection() {
    footerFeed.setSelected(false);
    footerMedia.setSelected(false);
    footerSecurity.setSelected(false);
    footerRemotes.setSelected(false);
    footerMore.setSelected(false);
  }

  /**
   * Clears the whole back stack, resets mode and reselects the feed footer.
   */
  public void popToHome() {
    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, synchronously, so the first
    // screen is on top when this call returns.
    getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    // An empty mode keeps a leftover "from_module" from redirecting later back presses.
    mode = "";
    clearFooterSelection();
    footerFeed.setSelected(true);
  }

  public void openHomeFragment() {
    // Position 64 is the dashboard screen itself, without the set-IP check that position 0 makes.
    showFragment(64, false);
  }

  /**
   * Request code 110 is handled in onActivityResult. HawesSettings.enabled keeps the block off, as
   * everywhere else in the app.
   */
  public void openSecurityBlock() {
    // Nothing is launched from an activity that is already finishing.
    if (HawesSettings.enabled || isFinishing())
      return;
    Intent intent = new Intent(this, SecurityBlockActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivityForResult(intent, 110);
    overridePendingTransition(0, 0);
  }

  /**
   * Same result as getCurrentFragment, under a second name.
   */
  public AbstractFragment currentFragment() {
    return getCurrentFragment();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Requests 106 and 107 continue to task time (35) or scene device value (20) only when both
    // selections set before launching are still present.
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
    // Requests 108 and 109 read the scene, and for 108 the zone, from the returned intent. Both
    // then send request 25, which needs a SceneZonesFragment on screen.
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
    // Request 110 comes from openSecurityBlock. RESULT_OK keeps the user in this screen. Any other
    // result ends this activity with RESULT_OK and clears SignInActivity.mainLaunched, the same
    // way the root back press does.
    if (requestCode == 110) {
      if (resultCode == RESULT_OK) {
        return;
      }
      // Pending callbacks are dropped before finishing, as on the root back press.
      if (handler != null)
        handler.removeCallbacksAndMessages(null);
      setResult(RESULT_OK);
      SignInActivity.mainLaunched = false;
      finish();
    }
  }

  /**
   * Settings are initialised before super.onCreate, so they are ready before the base activity
   * sets up the fragments.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    HawesSettings.initialize(getApplicationContext());
    super.onCreate(savedInstanceState);
    // Home and title are switched off, then setupToolbar runs again so that the title resource and
    // these switches are applied to the toolbar this activity uses.
    getActionBarHelper().setHomeEnabled(false);
    getActionBarHelper().setTitleEnabled(false);
    setupToolbar();
    // The footer views are bound before any reply can reach showUnreadBadge.
    this.bindFooter();
    // On tablets the footer gets extra height.
    if (isTablet()) {
      // Only tablets change the footer, and the extra height is added to the height the layout
      // already set.
      View footer = findViewById(R.id.footer);
      RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) footer.getLayoutParams();
      p.height += getFooterExtraHeight();
      footer.setLayoutParams(p);
    }
    if (drawerLayout != null) {
      // Lock mode 1 (LOCK_MODE_LOCKED_CLOSED) keeps the drawer shut.
      drawerLayout.setDrawerLockMode(1);
    }
    // The server hashes are checked on every creation, and a failed check is ignored by
    // handleTaskResult.
    checkServerHashes();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleSearchIntent(intent);
  }

  /**
   * Getting the focus token fails when no view has focus; that case is ignored.
   */
  public void hideKeyboard() {
    try {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    } catch (Exception e) {}
  }

  @Override
  public ListAdapter getDrawerAdapter() {
    // No drawer list is supplied, and the drawer stays locked closed.
    return null;
  }

  /**
   * Drawer and settings handlers; each sets the mode its screen reads.
   */
  public void setCameras(View view) {
    // Opens the camera list in "settings" mode, so back is a normal step, unlike in "security"
    // mode.
    mode = "settings";
    showFragment(61, false);
  }

  public void setDevices(View view) {
    // "default" mode: the device list gets no draft module, because the mode is not
    // "edit_template".
    mode = "default";
    showFragment(2, false);
  }

  public void setMediaEngines(View view) {
    mode = "settings";
    showFragment(42, false);
  }

  public void setMyHawesProfiles(View view) {
    mode = "settings";
    // createFragment passes no mode to the profile list for "settings".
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
    // "settings" here, unlike the picker modes of openSensorAction and the engine scene pickers,
    // makes the scene list behave as an ordinary list.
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

  public void setServerIP(View view) {
    // Set-IP (29) always opens the form, without the stored-address check that position 0 makes.
    showFragment(29, false);
  }

  public void setServers(View view) {
    showFragment(77, false);
  }

  public void setTasks(View view) {
    // "task" mode opens the task list without a schedule, which createFragment passes only in
    // "schedule" mode.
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

  public void setContacts(View view) {
    showFragment(107, false);
  }

  public void setMessage(View view) {
    showFragment(115, false);
  }

  public void gotoUserSettings(View view) {
    mode = "settings";
    showFragment(91, false);
  }

  public void gotoSonosSettings(View view) {
    showFragment(92, false);
  }

  public void gotoTransparencySettings(View view) {
    showFragment(93, false);
  }

  public void gotoSecuritySettings(View view) {
    showFragment(94, false);
  }

  public void gotoSetPasscode(View view) {
    showFragment(95, false);
  }

  public void gotoPasscodeDevices(View view) {
    showFragment(96, false);
  }

  public void gotoAlexaSettings(View view) {
    showFragment(97, false);
  }

  public void gotoAlexaDevices(View view) {
    showFragment(98, false);
  }

  public void gotoNestSettingsFragment(View view) {
    showFragment(122, false);
  }

  public void gotoNestWebviewFragment(View view) {
    showFragment(123, false);
  }

  public void gotoLegrandSettingsFragment(View view) {
    showFragment(124, false);
  }

  public void gotoLegrandWebviewFragment(View view) {
    showFragment(125, false);
  }
}
