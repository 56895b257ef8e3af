/*
 * Hosts the offline dashboard: it turns integer positions into fragments, sends network results to
 * the screen showing, and keeps a polling loop for offline values. Callers first store the shared
 * navigation fields (navigationMode, selectedItem, secondaryItem, extraItem) and then call
 * showFragment; createFragment copies those fields into the new fragment's arguments.
 * BackBut_Clicked reads the same fields and the static fromSearch flag to decide whether back
 * finishes the activity, clears the whole stack to the feed, or steps back normally. Results
 * arrive in onResult by request id; id 38 closes a loop of refreshHeader, schedulePolling,
 * checkServerVersion and onResult again. The network receiver is registered on resume and in
 * initViews, and unregistered on pause and in finishSession.
 */
package com.jalvador.hawes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.lib.ui.NavigationActivity;
import com.jalvador.hawes.adapters.AddProfileTemplateAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ContactData;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.hawes.fragments2.ActionsFragment;
import com.jalvador.hawes.fragments2.AddActionFragment;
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
import com.jalvador.hawes.fragments2.DashboardHistoryFragment;
import com.jalvador.hawes.fragments2.DevicesFragment3;
import com.jalvador.hawes.fragments2.EditItemNameFragment;
import com.jalvador.hawes.fragments2.FavoritesFragment;
import com.jalvador.hawes.fragments2.GenresFragment;
import com.jalvador.hawes.fragments2.IrEngineFragment;
import com.jalvador.hawes.fragments2.IrRemoteFragment;
import com.jalvador.hawes.fragments2.MainMediaFragment;
import com.jalvador.hawes.fragments2.MainSettingsFragment;
import com.jalvador.hawes.fragments2.MessageUsersFragment;
import com.jalvador.hawes.fragments2.ModuleDetailFragment;
import com.jalvador.hawes.fragments2.MoreFragment;
import com.jalvador.hawes.fragments2.MovieDetailFragment;
import com.jalvador.hawes.fragments2.MovieSearchFragment;
import com.jalvador.hawes.fragments2.MusicListFragment;
import com.jalvador.hawes.fragments2.NestWebviewFragment;
import com.jalvador.hawes.fragments2.NewContactFragment;
import com.jalvador.hawes.fragments2.NewDeviceFragment;
import com.jalvador.hawes.fragments2.NewEngineFragment;
import com.jalvador.hawes.fragments2.NewUserFragment;
import com.jalvador.hawes.fragments2.NewsFeedFragment;
import com.jalvador.hawes.fragments2.OfflineFragment;
import com.jalvador.hawes.fragments2.PlaylistsFragment;
import com.jalvador.hawes.fragments2.ProfileFragment;
import com.jalvador.hawes.fragments2.ProfileTemplatesFragment;
import com.jalvador.hawes.fragments2.RecentlyAddedEpisodesFragment;
import com.jalvador.hawes.fragments2.RecentlyAddedMoviesFragment;
import com.jalvador.hawes.fragments2.RemoteControlFragment;
import com.jalvador.hawes.fragments2.ScenesFragment;
import com.jalvador.hawes.fragments2.ScheduleDevicesFragment;
import com.jalvador.hawes.fragments2.ScheduleFragment;
import com.jalvador.hawes.fragments2.SchedulersFragment;
import com.jalvador.hawes.fragments2.SecurityFragment;
import com.jalvador.hawes.fragments2.SecuritySettingsFragment;
import com.jalvador.hawes.fragments2.SensorFragment;
import com.jalvador.hawes.fragments2.SensorNotificationFragment;
import com.jalvador.hawes.fragments2.SensorsFragment;
import com.jalvador.hawes.fragments2.SeriesFragment2;
import com.jalvador.hawes.fragments2.ServerUpdateFragment;
import com.jalvador.hawes.fragments2.ServersFragment;
import com.jalvador.hawes.fragments2.ServersFragment2;
import com.jalvador.hawes.fragments2.SetIpFragment;
import com.jalvador.hawes.fragments2.SetPasscodeFragment;
import com.jalvador.hawes.fragments2.SetTaskTimeFragment;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.hawes.fragments2.SongsFragment;
import com.jalvador.hawes.fragments2.TaskController;
import com.jalvador.hawes.fragments2.TemplateFragment;
import com.jalvador.hawes.fragments2.TemplateInfoFragment;
import com.jalvador.hawes.fragments2.TemplatesFragment;
import com.jalvador.hawes.fragments2.UnvalidServerFragment;
import com.jalvador.hawes.fragments2.UpdateEngineFragment;
import com.jalvador.hawes.fragments2.UpdateServerFragment;
import com.jalvador.hawes.fragments2.WeatherCitiesFragment;
import com.jalvador.hawes.fragments2.WeatherDetailsFragment;
import com.jalvador.hawes.fragments2.WeatherFragment;
import com.jalvador.hawes.fragments3.OfflineScenesFragment;
import com.jalvador.hawes.fragments3.ProfilesFragment;
import com.jalvador.hawes.fragments3.SensorHistoryFragment;
import com.jalvador.hawes.fragments3.TemplateTabParentFragment;
import com.jalvador.hawes.utils.DelegatingReceiver;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflineActivity extends NavigationActivity implements
        RequestListener, AddProfileTemplateAdapter.ProfileTemplateListener,

        DelegatingReceiver.ReceiverListener {
	/**
	 * Footer icons assigned in bindFooter from onCreate; clearFooterSelection and several back
	 * paths touch all of them, so they must be bound before any back press or footer change.
	 */
	ImageView feedIcon;
	ImageView sceneIcon;
	/**
	 * Loaded in onCreate from the database for HawesSettings.defaultName; static, so every
	 * instance shares the last loaded value.
	 */
	public static long hashCreated;
	/**
	 * Epoch milliseconds compared with System.currentTimeMillis in createFragment; a value of 0 or
	 * any time already past triggers showSecurityBlock.
	 */
	public static long validityDate;
	ImageView scheduleIcon;
	ImageView contactsIcon;
	ImageView exitIcon;
	/**
	 * Set near the end of onCreate; createFragment skips the validity check while this is still
	 * null.
	 */
	HawesDatabase database;
	ArrayList<ServerInfo> servers;
	boolean initialized = true;
	/**
	 * Filter and receiver are built together in registerNetworkReceiver; onResume reuses them when
	 * both exist and otherwise builds new ones.
	 */
	IntentFilter networkFilter;
	DelegatingReceiver receiver;
	/**
	 * Created lazily in schedulePolling, so it stays null until the first poll; every other use
	 * checks for null first.
	 */
	Handler handler;
	/**
	 * Holds a String such as "from_module", "from_module_and_remote", "settings", "task",
	 * "back_main", "edit_template", "schedule", "playlist" or "". createFragment and
	 * BackBut_Clicked cast it to String. Several positions call equalsIgnoreCase on it without a
	 * null check.
	 */
	Serializable navigationMode;
	/**
	 * The object the next fragment works on, stored before showFragment. It is not cleared after
	 * use, so a value left by an earlier navigation is passed on unless the caller overwrites it.
	 */
	Serializable selectedItem;

	/**
	 * Schedule object handed to position 35; onActivityResult for request 106 reopens that screen
	 * only when this and selectedItem are both non-null.
	 */
	Serializable secondaryItem;
	/**
	 * New-item info handed to positions 2, 3 (edit_template mode only), 68, 69, 70, 71 and 110.
	 */
	Serializable extraItem;
	/**
	 * Kept in a field so the dialog's own button listeners can cancel it.
	 */
	Dialog contactDialog;
	/**
	 * Set by openAppFromSearch; a back press from one of the media list screens checked in
	 * BackBut_Clicked clears the stack to the feed and resets this flag.
	 */
	public static boolean fromSearch;

	/**
	 * The base class receives the layout, the drawer, the content frame and the footer ids.
	 * fromSearch is static and outlives any single activity, so it is reset for each new instance.
	 */
	public OfflineActivity() {
		super(R.layout.activity_offline, R.id.drawer_layout,
				R.id.left_drawer, R.id.content_frame, null);
		setupDrawer(R.drawable.drawer_shadow, R.string.drawer_open,
				R.string.drawer_close);

		setMenuResource(R.menu.menu_main);
		setFooterId(R.id.footer);
		setTitleResource(R.string.app_name);
		setSelectedDrawerItem(0);
		fromSearch = false;

	}
/**
 * Called from onNewIntent, including with the launch intent that initViews passes on; intents
 * other than ACTION_SEARCH are ignored.
 */
private void handleSearchIntent(Intent intent) {

	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	        intent.getStringExtra(SearchManager.QUERY);

	    }
	}

	public static String SELECTED_SERVER_KEY = "SELECTEDSERVER";

	/**
	 * Goes through launchPackage, so if the app is not installed its store listing opens instead.
	 */
	public void openWhatsApp() {
		launchPackage("com.whatsapp");
	}

	/**
	 * Decides what back means for the current fragment. Root screens finish the activity, screens
	 * reached from a module or from search clear the back stack to the feed, and a setup screen is
	 * swapped for the dashboard. Every path that does not return falls through to
	 * super.BackBut_Clicked, even after the stack was cleared.
	 */
	@Override
	public void BackBut_Clicked(View view) {

		// Captured once, before any popping, so every check below tests the screen that was
		// showing when back was pressed.
		final AbstractFragment curFrag = getCurrentFragment();
		Runnable refresh = new Runnable() {

			@Override
			public void run() {
				refresh();

			}
		};
		// The refresh is queued before the root-screen checks; those checks then empty the
		// handler's queue, which drops this refresh together with any pending poll.
		if (handler != null) {

			handler.post(refresh);
		}
			// This is the dashboard built for position 0 when an IP is set. Backing out of it ends
			// the activity with RESULT_OK and clears SignInActivity.mainLaunched.
			if (curFrag instanceof TemplateTabParentFragment) {
			if (handler != null)
				handler.removeCallbacksAndMessages(null);
			setResult(RESULT_OK);
			SignInActivity.mainLaunched = false;
			finish();
			return;
		}
		// Handled exactly like the dashboard root: stop queued work, report RESULT_OK and finish.
		if (curFrag instanceof UnvalidServerFragment) {
			if (handler != null)
				handler.removeCallbacksAndMessages(null);
			setResult(RESULT_OK);
			SignInActivity.mainLaunched = false;
			finish();
			return;
		}
		// No return follows this dialog, so the back step at the end of the method still runs. The
		// 300 ms delayed runnables then look at whichever fragment is current and act only if it
		// is AlexaSettingsFragment.
		if (curFrag instanceof AlexaFragment) {

			AlertDialog.Builder builder = new
					AlertDialog.Builder(
					getContext());
			builder.setMessage(R.string.preparealexaprompt)
					.setPositiveButton(R.string.prepare, new
							DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					Runnable run = new Runnable
							() {

						@Override
						public void run() {
							AbstractFragment fr =

									getCurrentFragment();
							if (fr instanceof
									AlexaSettingsFragment) {

								AlexaSettingsFragment
										f2 = (AlexaSettingsFragment)
										fr;

								f2.openDiscovery();
							}

						}
					};
					// A fresh Handler on the main thread; the activity's handler field is left
					// untouched, so removeCallbacksAndMessages elsewhere does not cancel this
					// runnable.
					new Handler().postDelayed
							(run, 300);

					dialog.dismiss();
				}
			})
					.setNegativeButton(R.string.notnow, new DialogInterface.OnClickListener()
{
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					// After the delay the reminder appears only if the settings screen is current;
					// otherwise nothing is shown.
					Runnable run = new
							Runnable() {


						@Override
						public void run() {
							if (getCurrentFragment() instanceof AlexaSettingsFragment)
								showMessage(R.string.discoveryreminder);
						}
					};

					new Handler().postDelayed
							(run, 300);

				}
			}).create().show();
		}

		// Once an IP is saved and nothing is stacked, back rebuilds position 0. createFragment
		// then yields the dashboard instead of the IP screen, and the activity stays open.
		if (curFrag instanceof SetIpFragment) {
			if
					((HawesSettings.getIp() != null && !HawesSettings.getIp().isEmpty()) &&
							getSupportFragmentManager().getBackStackEntryCount() == 0) {

				showFragment(0, true);

				return;
			}
		}
		if (curFrag instanceof MainSettingsFragment) {
			// Only when an IP exists; without one, back from settings takes the normal path
			// through super.
			if
					((HawesSettings.getIp() != null && !HawesSettings.getIp().isEmpty())
					) {

				// A flag of 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name, every
				// back stack entry is popped.
				getSupportFragmentManager().popBackStackImmediate(null, 1);
				clearFooterSelection();
				feedIcon.setSelected(true);
				showFragment(0, true);

				return;
			}
		}
		// Detail screens opened through openDevice, openModule or openShortcut carry
		// "from_module", so back clears the whole stack to the dashboard. The mode is then reset
		// to "" so that later back presses behave normally.
		if ((curFrag instanceof DashboardDetailFragment || curFrag instanceof
				DashboardHistoryFragment ||

				curFrag instanceof WeatherDetailsFragment || curFrag instanceof
				CameraDetailFragment || curFrag instanceof SensorHistoryFragment ||
				curFrag instanceof RemoteControlFragment || curFrag instanceof
				AmpSourceFragment || curFrag instanceof IrRemoteFragment)

				&& navigationMode != null && ((String)
				navigationMode).equalsIgnoreCase("from_module")) {
			getSupportFragmentManager().popBackStackImmediate(null, 1);
			navigationMode = "";
			clearFooterSelection();
			feedIcon.setSelected(true);
		}
		// This runs after the check above. For example, with "from_module_and_remote" the check
		// above does not match, so this press steps back normally. The mode becomes "from_module",
		// and the next back press from a listed screen, such as IrRemoteFragment, clears the
		// stack.
		if (curFrag instanceof AmpSourceFragment && navigationMode != null
				&& ((String)
				navigationMode).equalsIgnoreCase("from_module_and_remote")) {
			navigationMode = "from_module";

		}
		// The same downgrade for the engine update screen, which the list above does not include.
		if (curFrag instanceof UpdateEngineFragment && navigationMode != null
				&& ((String)
				navigationMode).equalsIgnoreCase("from_module_and_remote")) {
			navigationMode = "from_module";

		}

		// Media lists reached through openAppFromSearch go straight back to the feed.
		// PlaylistsFragment counts only in "playlist" mode. fromSearch is cleared so that later
		// back presses from these screens step back normally.
		if ((curFrag instanceof MovieSearchFragment ||
				curFrag instanceof RecentlyAddedMoviesFragment ||
				curFrag instanceof FavoritesFragment ||
				((curFrag instanceof PlaylistsFragment) && navigationMode != null && ((String)
						navigationMode).equalsIgnoreCase("playlist")) ||
				curFrag instanceof MusicListFragment ||
				curFrag instanceof RecentlyAddedEpisodesFragment ||
				curFrag instanceof SeriesFragment2 || curFrag instanceof GenresFragment)

				&& fromSearch) {
			fromSearch = false;
			getSupportFragmentManager().popBackStackImmediate(null, 1);
			navigationMode = "";
			clearFooterSelection();
			feedIcon.setSelected(true);
		}

		// Footer tab roots and the other section roots return to the feed. CameraListFragment.mode
		// is dereferenced, so it must be non-null there. ProfilesFragment qualifies only when its
		// own navigationMode is set, which createFragment passes for "back_main" alone.
		if (curFrag instanceof OfflineScenesFragment || curFrag instanceof
				com.jalvador
						.hawes.fragments3.ContactsFragment
				|| curFrag instanceof
				com.jalvador.hawes.fragments3.SchedulersFragment || curFrag instanceof MoreFragment
				|| curFrag instanceof
				OfflineFragment || curFrag instanceof MainMediaFragment ||
				curFrag instanceof SecurityFragment || (curFrag instanceof
				CameraListFragment && ((CameraListFragment) curFrag).mode.equalsIgnoreCase
				("security")) || (curFrag instanceof ProfilesFragment &&

				((ProfilesFragment) curFrag).navigationMode != null)) {
			getSupportFragmentManager().popBackStackImmediate(null, 1);

			clearFooterSelection();
			feedIcon.setSelected(true);
		}


		// Reached after every branch above that did not return, including those that already
		// cleared the stack.
		super.BackBut_Clicked(view);
	}

	/**
	 * Maps a position to a new fragment and packs the shared navigation fields into its arguments.
	 * Unknown positions give null.
	 */
	@Override
	public AbstractFragment createFragment(int position) {
		
		getCurrentFragment();

		// Runs on every fragment creation once the database is loaded. For example, if
		// validityDate is 0, or any time before now, the block screen is requested;
		// showSecurityBlock may still return early.
		if ((database != null)

				&& (validityDate == 0 || validityDate < System.currentTimeMillis())) {
			showSecurityBlock();
		}
		AbstractFragment fr;

		switch (position) {
			case 0:
				// Until an IP has been saved, position 0 is the IP setup screen instead of the
				// dashboard.
				if (HawesSettings.getIp() == null ||
						HawesSettings.getIp().isEmpty())
					fr = new SetIpFragment();
				else fr = new TemplateTabParentFragment();
				break;

			// navigationMode is cast and compared here without a null check; setDevices stores
			// "default" before showing this position. extraItem is added only in "edit_template"
			// mode.
			case 2:

				fr = new DevicesFragment3();
				Bundle args = new Bundle();
				args.putSerializable(DevicesFragment3.navigationModeKey, navigationMode);

				if (((String) navigationMode).equalsIgnoreCase("edit_template")) {
					args.putSerializable(DevicesFragment3.newItemInfoKey, extraItem); }
				fr.setArguments(args);

				break;

			// Same pattern as position 2; setScenes stores "settings" first.
			case 3:

				fr = new ScenesFragment();
				args = new Bundle();
				args.putSerializable(ScenesFragment.NAVIGATION_MODE_KEY, navigationMode);

				if (((String) navigationMode).equalsIgnoreCase("edit_template"))
					args.putSerializable(ScenesFragment.NEW_ITEM_INFO_KEY, extraItem);
				fr.setArguments(args);

				break;

			case 31:

				// The mode goes under this fragment's own key, and selectedItem serves as the
				// schedule object.
				fr = new ScheduleDevicesFragment();
				args = new Bundle();
				args.putSerializable(ScheduleDevicesFragment.NAVIGATION_MODE_KEY, navigationMode);
				args.putSerializable(ScheduleDevicesFragment.SCHEDULE_OBJECT_KEY, selectedItem);
				fr.setArguments(args);

				break;

			case 32:

				fr = new SchedulersFragment();
				break;

			case 33:

				// setTasks stores "task", so no schedule object is added; only "schedule" mode
				// passes selectedItem.
				fr = new TaskController();
				args = new Bundle();
				args.putSerializable(TaskController.NAVIGATION_MODE_KEY, navigationMode);

				if (((String)
						navigationMode).equalsIgnoreCase("schedule")) {
					args.putSerializable(TaskController.SCHEDULE_OBJECT_KEY, selectedItem);
				}
				fr.setArguments(args);

				break;

			case 35:

				// The mode is stored under ScheduleDevicesFragment's key name, not one of
				// SetTaskTimeFragment's. secondaryItem is the schedule and selectedItem is the
				// chosen item, the same pair onActivityResult checks for request 106.
				fr = new SetTaskTimeFragment();
				args = new Bundle();
				args.putSerializable(ScheduleDevicesFragment.NAVIGATION_MODE_KEY, navigationMode);
				args.putSerializable(SetTaskTimeFragment.SCHEDULE_OBJECT, secondaryItem);
				args.putSerializable(SetTaskTimeFragment.OBJECT_SELECTED, selectedItem);
				fr.setArguments(args);

				break;

			case 36:

				// The mode is passed only for "back_main", set by showMainProfiles.
				// setMyHawesProfiles ("settings") and resetToProfiles (null) give an empty bundle,
				// so back from those profile screens does not clear the stack.
				fr = new ProfilesFragment();
				args = new Bundle();
				if (navigationMode != null && ((String)
						navigationMode).equalsIgnoreCase("back_main"))
					args.putSerializable(ProfilesFragment.navigationModeKey, navigationMode);
				fr.setArguments(args);

				break;

			case 37:

				fr = new ProfileTemplatesFragment();
				args = new Bundle();
				args.putSerializable(ProfileTemplatesFragment.KEY_PROFILE_SELECTED, selectedItem);
				fr.setArguments(args);

				break;

			// Positions 68 to 71 each pass the mode and extraItem under the target fragment's own
			// key names.
			case 68:

				fr = new CityTimeFragment();
				args = new Bundle();
				args.putSerializable(CityTimeFragment.navigationModeKey, navigationMode);
				args.putSerializable(CityTimeFragment.itemInfoKey, extraItem);
				fr.setArguments(args);

				break;

			case 69:

				fr = new ModuleDetailFragment();
				args = new Bundle();
				args.putSerializable(ModuleDetailFragment.NAVIGATION_MODE_KEY, navigationMode);
				args.putSerializable(ModuleDetailFragment.NEW_ITEM_INFO_KEY, extraItem);
				fr.setArguments(args);

				break;

			case 70:

				fr = new WeatherFragment();
				args = new Bundle();
				args.putSerializable(WeatherFragment.NAVIGATION_MODE_KEY, navigationMode);
				args.putSerializable(WeatherFragment.NEW_ITEM_INFO_KEY, extraItem);
				fr.setArguments(args);

				break;

			case 71:

				fr = new ContactsFragment2();
				args = new Bundle();
				args.putSerializable(ContactsFragment2.navigationModeKey, navigationMode);
				args.putSerializable(ContactsFragment2.itemInfoKey, extraItem);
				fr.setArguments(args);

				break;

			case 73:

				// Reached from editModule and openModule, which store a ModuleDisplay in
				// selectedItem.
				fr = new WeatherDetailsFragment();
				args = new Bundle();
				args.putSerializable(WeatherDetailsFragment.NAVIGATION_MODE_KEY, navigationMode);
				args.putSerializable(WeatherDetailsFragment.ITEM_INFO_KEY, selectedItem);
				fr.setArguments(args);

				break;

			case 74:

				fr = new WeatherCitiesFragment();
				args = new Bundle();
				args.putSerializable(WeatherCitiesFragment.navigationModeKey, navigationMode);
				args.putSerializable(WeatherCitiesFragment.newItemKey, selectedItem);
				fr.setArguments(args);

				break;

			case 76:

				fr = new ServerUpdateFragment();
				args = new Bundle();
				args.putSerializable(ServerUpdateFragment.serverInfoKey, selectedItem);
				fr.setArguments(args);

				break;

			case 77:

				fr = new ServersFragment2();
				break;

			case 78:

				fr = new OfflineFragment();
				break;

			case 82:

				fr = new SensorsFragment();
				break;

			case 83:

				// 83 and 84 build the same fragment; only 84 hands it the selected device.
				fr = new SensorFragment();
				break;

			case 84:

				fr = new SensorFragment();
				args = new Bundle();
				args.putSerializable(SensorFragment.DEVICE_INFO_KEY, selectedItem);
				fr.setArguments(args);

				break;

			case 85:

				// Reached from editDevice and openDevice with a Device in selectedItem; in
				// "from_module" mode, back from here clears the stack.
				fr = new SensorHistoryFragment();
				args = new Bundle();
				args.putSerializable(SensorHistoryFragment.navigationModeKey, navigationMode);
				args.putSerializable(SensorHistoryFragment.selectedSensorKey, selectedItem);
				fr.setArguments(args);

				break;

			case 86:

				fr = new ActionsFragment();
				args = new Bundle();
				args.putSerializable(ActionsFragment.ARG_SELECTED_SENSOR, selectedItem);
				fr.setArguments(args);

				break;
			case 87:

				fr = new AddActionFragment();
				args = new Bundle();
				args.putSerializable(AddActionFragment.SENSOR_OBJECT_KEY, selectedItem);
				fr.setArguments(args);

				break;
			case 89:

				fr = new DashboardHistoryFragment();
				args = new Bundle();
				args.putSerializable(DashboardHistoryFragment.deviceKey, selectedItem);
				fr.setArguments(args);

				break;

			case 90:

				fr = new ServersFragment();
				break;
			case 94:

				fr = new SecuritySettingsFragment();
				break;
			case 102:

				fr = new AmpSourceFragment();
				args = new Bundle();
				args.putSerializable(AmpSourceFragment.ENGINE_OBJECT_KEY, selectedItem);
				fr.setArguments(args);

				break;
			case 104:

				fr = new MoreFragment();
				break;

			case 105:

				// 105 edits the stored contact, while 106 opens the same fragment blank for a new
				// one.
				fr = new NewContactFragment();
				args = new Bundle();
				args.putSerializable(NewContactFragment.CONTACT_OBJECT, selectedItem);
				fr.setArguments(args);
				break;

			case 106:

				fr = new NewContactFragment();
				break;

			case 107:

				fr = new ContactsFragment();
				break;

			case 109:

				fr = new IrRemoteFragment();
				args = new Bundle();
				args.putSerializable(IrRemoteFragment.ENGINE_OBJECT_KEY, selectedItem);
				fr.setArguments(args);

				break;
			case 110:

				fr = new IrEngineFragment();
				args = new Bundle();
				args.putSerializable(IrEngineFragment.templateSelectedKey, selectedItem);
				args.putSerializable(IrEngineFragment.newItemInfoKey, extraItem);
				fr.setArguments(args);

				break;
			case 113:

				fr = new SensorNotificationFragment();
				args = new Bundle();
				args.putSerializable(SensorNotificationFragment.ARG_ACTION_SELECTED, selectedItem);
				fr.setArguments(args);

				break;
			case 114:

				fr = new UpdateServerFragment();
				break;

			case 115:

				fr = new MessageUsersFragment();
				break;
			case 116:

				fr = new ComposeMessageFragment();
				args = new Bundle();
				args.putSerializable(ComposeMessageFragment.OBJECT_SELECTED_KEY, selectedItem);
				fr.setArguments(args);

				break;
			case 117:

				// Positions 117 to 119 are the scene, schedule and contact footer tabs, built
				// without arguments.
				fr = new OfflineScenesFragment();
				break;

			case 118:

				fr = new com.jalvador.hawes.fragments3.SchedulersFragment();
				break;

			case 119:

				fr = new com.jalvador.hawes.fragments3.ContactsFragment();
				break;

	
			// Unknown positions give null, which the base class receives as is.
			default:
				fr = null;

		}

		return fr;

	}

	/**
	 * Ends loading on the current screen after a failed request and shows a connection message
	 * only for ids 1, 2, 29 and 36. For ids 37 and 38 it refreshes the header, which can schedule
	 * the next poll, so a failed poll keeps the polling loop alive. Other ids return silently.
	 * onError always passes deviceDown as true.
	 */
	public void handleError(int requestId, boolean deviceDown) {

		switch (requestId) {
			case 1:
			case 2:
			case 36: {
				AbstractFragment
						frag = getCurrentFragment();

				// The current fragment is cast straight to the expected type; the only check is
				// for null.
				if (frag != null) {
					ScenesFragment f =
							(ScenesFragment) frag;
					f.onSignInDone();

					// loading is cleared after onSignInDone, so that the screen can start a new
					// request.
					f.loading = false; }
				break;
			}
			case 29: {
				AbstractFragment frag = getCurrentFragment();

				if (frag
						!= null) {

					TemplatesFragment f = (TemplatesFragment) frag;
					f.onSignInDone();

					f.loading = false;
				}
				break;
			}
			case 37:
			case 38:
				refreshHeader();
				return;
			default:
				return;
		}
		if (deviceDown) {
			showMessage(R.string
					.connectionerror);
		}

	}

	/**
	 * Called by DelegatingReceiver for the Wi-Fi state and network state actions registered in
	 * registerNetworkReceiver.
	 */
	@Override
	public void onIntentReceived(Context context, Intent intent) {

		refresh();
	}

	/**
	 * Image and data caches are set up first, then the launch intent goes through the same path as
	 * later intents, and finally network broadcasts start.
	 */
	@Override
	public void initViews(Bundle bundle) {
		ImageLoader.initInstance(this).enableDiskCache();
		DataCache.initCacheDir(this);

		onNewIntent(getIntent());

		registerNetworkReceiver();
	}

	@Override
	public void prepareOptionsMenu(Menu menu) {

	}

	/**
	 * Builds a dialog for one contact each time it is called and replaces the earlier dialog in
	 * the field. The update button is hidden, so only cancel and call remain.
	 */
	public void openContact(final ContactData contact) {
		contactDialog = new
				Dialog(this);

		contactDialog.setContentView(R.layout.dialog_hawescontact);
		contactDialog.setTitle(R.string.app_name);

		((Button) contactDialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contactDialog.cancel();
			}
		});

		((Button) contactDialog.findViewById(R.id.btn_update_info)).setVisibility(View.GONE);

		final Button btnCall = (Button) contactDialog.findViewById
				(R.id.btn_call);
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contactDialog.cancel();
				// ACTION_CALL dials directly and needs the CALL_PHONE permission; the number is
				// contactPhone1 placed after the "tel:" scheme.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:"
								+ contact.contactPhone1));
				startActivity(callIntent);
			}
		});

		contactDialog.show();
	}

	/**
	 * Keeps whatever navigationMode is already stored, unlike openDevice, which sets "from_module"
	 * so that back returns to the dashboard.
	 */
	public void editDevice(Device device) {
		selectedItem = device;
		showFragment(85, false);
	}

	/**
	 * The module counterpart of editDevice: position 73 with the module in selectedItem and the
	 * mode left unchanged.
	 */
	public void editModule(ModuleDisplay module) {
		selectedItem = module;
		showFragment(73, false);
	}

	/**
	 * Sends a network result by request id. Errors are shown first; ERR_INVALID_LOGIN ends the
	 * session. getErrorCode must be non-null whenever hasError is true, since equalsIgnoreCase is
	 * called on it.
	 */
	@Override
	public void onResult(final Object result, int requestId) {
		if (result != null) {
			final AbstractFragment currentFragment =
					getCurrentFragment();

			HawesResponseHandler res = (HawesResponseHandler) result;

			if (res.hasError()) {
				showErrorMessage(res.getErrorMessage());
				// The sign-in spinner is cleared only when SignInFragment2 is visible.
				SignInFragment2 signIn = currentFragment instanceof SignInFragment2
						? (SignInFragment2) currentFragment : null;

				if (signIn != null) {
					signIn.onSignInDone();
				}
				String str = res.getErrorCode();

				if (str.equalsIgnoreCase
						("ERR_INVALID_LOGIN")) {
					finishSession();
					return;
				}
			} else {
				// Each success case stores data only while the matching fragment is current. For
				// example, a request 1 result that arrives while ScenesFragment is showing is
				// dropped and never reaches DataCache.
				switch (requestId) {

					case 1:

						if (currentFragment instanceof DevicesFragment3) {
							DataCache.setDevices(res);
							DevicesFragment3 f2 = (DevicesFragment3) currentFragment;
							f2.loadDevices();

							f2.onSignInDone();
						}
						break;

					case 2:

						if (currentFragment instanceof ScenesFragment) {
							DataCache.setScenesList(res);

							ScenesFragment f =

									(ScenesFragment) currentFragment;
							f.loadScenes();

							f.onSignInDone();
						}
						break;

					case 29:

						if (currentFragment instanceof TemplatesFragment) {
							DataCache.setTemplates(res);
							TemplatesFragment f2 =

									(TemplatesFragment) currentFragment;
							f2.loadItems();

							f2.onSignInDone();
						}
						break;

					case 31:

						if (currentFragment instanceof TemplateFragment) {
							DataCache.setTemplateItemsList(res);
							TemplateFragment f =
									(TemplateFragment) currentFragment;
							f.refreshGrid();

							f.onSignInDone();
						}

						break;

					case 34:

						if (currentFragment instanceof NewDeviceFragment) {
							NewDeviceFragment f = (NewDeviceFragment) currentFragment;
							f.loadDevices(res);
							f.onSignInDone();
						}

						break;

					case 36:


						// Unlike case 2, this stores nothing in DataCache before loadScenes is
						// called.
						if (currentFragment instanceof ScenesFragment) {
							ScenesFragment f =

									(ScenesFragment) currentFragment;
							f.loadScenes();

							f.onSignInDone();

						}
						break;

					case 38:
						// The poll result from checkServerVersion. With a signed-in user it
						// updates the scene devices and schedules for the default sys value, then
						// redraws the dashboard. refreshHeader below schedules the next poll,
						// which closes the loop.
						if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null) {
							DataCache.updateSceneDevices(
									res, HawesSettings.getOfflineDefaultSysValue());

							DataCache.updateSchedules(
									res, HawesSettings.getOfflineDefaultSysValue());
							if (getCurrentFragment() instanceof
									TemplateTabParentFragment) {

								((TemplateTabParentFragment) getCurrentFragment())
										.refreshIfReady();
							}
						}

						refreshHeader();

						break;


				}
			}
		}
	}


	/**
	 * "from_module" makes back from the history screen clear the stack to the dashboard.
	 */
	public void openDevice(Device device) {
		selectedItem = device;
		navigationMode = "from_module";
		showFragment(85, false);
	}

	public void openModule(ModuleDisplay module) {
		selectedItem = module;
		navigationMode = "from_module";
		showFragment(73, false);
	}

	/**
	 * The mode is stored before another app launches, so it is already set when the user returns
	 * to this activity.
	 */
	public void openShortcut(String app) {
		navigationMode = "from_module";
		fromSearch = false;
		openKnownApp(app);
	}

	/**
	 * A shortcut tapped in edit mode opens its app without the "from_module" path.
	 */
	public void editShortcut(String app) {
		navigationMode = "";
		fromSearch = false;
		openKnownApp(app);
	}

	/**
	 * "back_main" makes createFragment hand the mode to ProfilesFragment, and back from that
	 * screen then clears the stack to the feed.
	 */
	public void showMainProfiles(boolean is) {
		selectedItem = null;
		navigationMode = "back_main";
		showFragment(36, false);
	}

	/**
	 * fromSearch stays true until a back press from one of the media lists checked in
	 * BackBut_Clicked.
	 */
	public void openAppFromSearch(String app) {
		fromSearch = true;
		openKnownApp(app);
	}

	/**
	 * Cases that break fall through to invalidateOptionsMenu and return true; unknown ids return
	 * false. The edit, trailer, write, send and clear items cast the current fragment directly, so
	 * each must only be offered while that fragment is showing.
	 */
	@Override
	public boolean onMenuSelected(int id) {
		switch (id) {
			case R.id.action_add:
				invalidateOptionsMenu();
				return true;
			case R.id.action_cities:
				openWeatherDetailsFromMenu();
				break;
			case R.id.action_server:

				showFragment(90, false);
				break;
			case R.id.action_update:
				updateCurrent();
				break;
			case R.id.action_edit:

				SongsFragment f =
						(SongsFragment) getCurrentFragment();
				f.enterEditMode();

				break;
			case R.id.action_settings:
				invalidateOptionsMenu();
				return true;
			case R.id.action_cancel:
				invalidateOptionsMenu();
				return true;

			case R.id.action_door:
				openDoorAction();
				break;
			case R.id.action_trailer:

				MovieDetailFragment f2 = (MovieDetailFragment)
						getCurrentFragment();
				f2.openTrailer();
				break;
			case R.id.action_save:
				save();
				break;
			case R.id.action_change:
				changeName();
				break;
			case R.id.action_write:

				MessageUsersFragment f3 = (MessageUsersFragment)
						getCurrentFragment();
				f3.confirmSelection();
				break;
			case R.id.action_offline:
				showFragment(78, false);
				break;
			case R.id.action_settings_update:

				showFragment(114, false);

				break;
			case R.id.action_send:
				ComposeMessageFragment f4 = (ComposeMessageFragment)
						getCurrentFragment();
				f4.sendMessage();
				break;
				
			case R.id.action_clear:

				SensorHistoryFragment f5 = (SensorHistoryFragment)
						getCurrentFragment();
				f5.clearHistory();

				break;
			default:
				return false;
		}
		invalidateOptionsMenu();
		return true;
	}

	@Override
	public void onError(int requestId) {
		handleError(requestId, true);

	}

	/**
	 * App codes are matched case-insensitively; a code that matches none of the four does nothing.
	 */
	public void openKnownApp(String app) {
		if (app.equalsIgnoreCase("FB")) {
			openFacebook();
			return;
		}
		if (app.equalsIgnoreCase("WHATSAPP")) {
			openWhatsApp();
			return;
		}
		if (app.equalsIgnoreCase("NEST")) {
			openNest();
			return;
		}
		if (app.equalsIgnoreCase("INSTAGRAM")) {

			openInstagram();

		}

	}

	/**
	 * Uses the package's launch intent when the app is installed. Otherwise it opens a market
	 * details URI for that package, both in a new task.
	 */
	public void launchPackage(String appPkgName) {
		Intent appIntent =

				getPackageManager().getLaunchIntentForPackage(appPkgName);
		if (appIntent !=
				null) {

			appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			appIntent = new Intent(Intent.ACTION_VIEW);
			appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			appIntent.setData(Uri.parse("market://details?id=" + appPkgName));
		}

		startActivity(appIntent);

	}

	/**
	 * Steps back first, then after 500 ms adds the type only if the profile templates screen is
	 * current; on any other screen the type is dropped.
	 */
	@Override
	public void onAddTemplate(final ModuleType type) {
		BackBut_Clicked(null);
		Runnable addTemplate = new Runnable() {

			@Override
			public void run() {

				AbstractFragment curFrag = getCurrentFragment();
				if (curFrag instanceof
						ProfileTemplatesFragment) {


					ProfileTemplatesFragment f0 =
							(ProfileTemplatesFragment) curFrag;
					f0.addTemplate(type);
				}
			}
		};

		new Handler().postDelayed(addTemplate, 500);
	}

	@Override
	public int getToolbarId() {

		return R.id.toolbar;
	}

	/**
	 * Stops everything tied to this session: the receiver, cached devices, queued handler work and
	 * the pending poll. It finishes with RESULT_CANCELED, while the back and security-block exits
	 * use RESULT_OK. The empty catch covers a receiver that is not registered.
	 */
	public void finishSession() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		DataCache.clearDevices();

		if (handler != null)
			handler.removeCallbacksAndMessages(null);

		if (pendingTask != null) {
			pendingTask.cancel();
		}
		setResult(RESULT_CANCELED);
		SignInActivity.mainLaunched = false;
		finish();
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Any earlier registration is dropped first, so repeated calls never leave two registrations
	 * active. The failure from a receiver that is not registered is ignored.
	 */
	public void registerNetworkReceiver() {
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}

		} catch (Exception e) {
		}
		receiver = new DelegatingReceiver();
		receiver.attach(this);
		networkFilter = new IntentFilter();
		networkFilter.addAction(WifiManager
				.WIFI_STATE_CHANGED_ACTION);

		networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(receiver, networkFilter);

	}

	/**
	 * The dashboard's tabs are built: the header is refreshed, which starts the offline value
	 * polling while cached devices exist.
	 */
	public void onTemplatesLoaded() {
		refreshHeader();
	}

	/**
	 * The title shows the default server's name. Polling is scheduled only while DataCache reports
	 * scene devices to add for the default sys value; otherwise the loop stops here.
	 */
	public void refreshHeader() {
		if (this != null)
			setTitle(HawesSettings.getOfflineDefaultServerName());

		if (DataCache.hasSceneDevicesToAdd(HawesSettings.getOfflineDefaultSysValue())

				) {
			schedulePolling();

		}
	}

	/**
	 * Redraws the dashboard at once, then keeps a single version check pending. For example, if
	 * refreshHeader runs twice within 2 s, the first task is cancelled and one check fires 2000 ms
	 * after the second call.
	 */
	public void schedulePolling() {
		if (getCurrentFragment() instanceof TemplateTabParentFragment) {
			((TemplateTabParentFragment) getCurrentFragment()).refreshIfReady();
		}

		if
				(handler == null) {

			handler = new Handler();
		}
		if (pendingTask != null)
			pendingTask.cancel();
		pendingTask = new CancelableTask() {
			@Override
			public void execute() { checkServerVersion(); }
		};
		handler.postDelayed(pendingTask, 2000);
	}

	/**
	 * Handler.postDelayed keeps the Runnable queued even after cancel, so run rechecks the flag
	 * and does nothing once it is set. As an inner class, each task holds a reference to this
	 * activity.
	 */
	public abstract class CancelableTask implements Runnable {
		private boolean
				cancelled = false;

		public abstract void execute();

		public final void cancel() {

			cancelled = true;

		}

		@Override
		public final void run() {
			if (!cancelled) {

				execute();
			}
		}
	}

	/**
	 * The latest task from schedulePolling; the feed tap, finishSession and schedulePolling itself
	 * cancel it.
	 */
	public CancelableTask pendingTask;

	/**
	 * A user id of -1 or a null username ends the session. Otherwise the offline values request is
	 * started as id 38, which onResult and handleError both handle.
	 */
	public void checkServerVersion() {
		if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null) {
			BaseRequest req =
					ApiRequests.offlineValuesRequest(HawesSettings.getOfflineDefaultSysValue());

			req.allowRedirects = true;
			new RequestTask(req, this, 38, true).start("");
		} else {
			finishSession();
		}
	}

	/**
	 * Called from onCreate after setupToolbar. Each tab clears the footer selection, shows its
	 * position and marks its own icon; the feed is selected at the start.
	 */
	public void bindFooter() {
		feedIcon = (ImageView) findViewById
				(R.id.iv_Footer_Feed);
		sceneIcon = (ImageView) findViewById(R
				.id.iv_Footer_Scene);
		scheduleIcon = (ImageView) findViewById(R
				.id.iv_Footer_Schedule);
		contactsIcon = (ImageView) findViewById(R
				.id.iv_Footer_Contacts);
		exitIcon = (ImageView) findViewById(R.id
				.iv_Footer_Exit);
		feedIcon.setSelected(true);

		feedIcon.setOnClickListener(new View.OnClickListener()

		{
			@Override
			public void onClick(View v) {
				// Tapping the feed stops polling by emptying the queue and flagging the pending
				// task. The poll restarts only when refreshHeader runs again, for example through
				// onTemplatesLoaded.
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
				}
				if (pendingTask != null) {
					pendingTask.cancel();
				}

				showFragment(0, true);

				popToFeed();

			}
		});
		sceneIcon.setOnClickListener(new View.OnClickListener()

		{
			@Override
			public void onClick(View v) {
				clearFooterSelection();
				showFragment(117, false);
				sceneIcon.setSelected(true);
			}
		});
		scheduleIcon.setOnClickListener(new View

.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFooterSelection();
				navigationMode = "security";
				showFragment(118, false);
				scheduleIcon.setSelected(true);
			}
		});
		contactsIcon.setOnClickListener(new View
.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFooterSelection();
				showFragment(119, false);
				contactsIcon.setSelected(true);
			}
		});
		exitIcon.setOnClickListener(new View
.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without calling setResult, so the caller receives the default
				// RESULT_CANCELED.
				clearFooterSelection();
				finish();
			}
		});
	}

	/**
	 * Needs every footer icon bound by bindFooter.
	 */
	public void clearFooterSelection() {
		feedIcon.setSelected(false);
		sceneIcon.setSelected(false);
		scheduleIcon.setSelected(false);
		contactsIcon.setSelected(false);
	
		exitIcon.setSelected(false);
	}
	
	
	/**
	 * Returns early when there is no default server name, when HawesSettings.enabled is already
	 * true, or when the activity is finishing. Otherwise it opens SecurityBlockActivity for
	 * request 110 with no transition animation; onActivityResult finishes this activity unless
	 * that screen returns RESULT_OK.
	 */
	public void showSecurityBlock() {
		if (HawesSettings.defaultName == null || HawesSettings.defaultName.isEmpty()) return;
		
		// this server id is always let through without the security block
		if (HawesSettings.defaultName.equalsIgnoreCase("UNLOCKED-SERVER-ID-PLACEHOLDER")) HawesSettings.enabled = true;
		if (HawesSettings.enabled) return;
		
	
		if (isFinishing()) return;
		Intent intent = new Intent(this, SecurityBlockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 110);
		
		overridePendingTransition(0, 0);
		

		
	}

	public AbstractFragment getCurrentFragment() {
		return super.getCurrentFragment();

	}

	/**
	 * Request 106 reopens the task time screen when both items are stored. Request 111 tints the
	 * dashboard's progress indicator white. Request 110 is the security block, and any result
	 * other than RESULT_OK stops queued work and finishes with RESULT_OK.
	 */
	@Override
	public void onActivityResult(int arg0, int resultCode, Intent data) {

		super.onActivityResult(arg0, resultCode, data);
		if (arg0 == 106 && resultCode == RESULT_OK &&
				selectedItem != null && secondaryItem != null) {

			showFragment(35, false);
		}
		if (arg0 == 111 && resultCode == RESULT_OK) {

			
			if (getCurrentFragment() instanceof TemplateTabParentFragment)
			
			((TemplateTabParentFragment) getCurrentFragment()).loadingIndicator.getProgressDrawable().setColorFilter
					(Color.WHITE, PorterDuff.Mode.SRC_IN);
		}
	
		if (arg0 == 110) {

			if (resultCode == RESULT_OK) {
				return;
			} else {


				if (handler != null)
					handler.removeCallbacksAndMessages(null);
				setResult(RESULT_OK);
				SignInActivity.mainLaunched = false;
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Settings are initialized ahead of super.onCreate and of every HawesSettings read below.
		HawesSettings.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		getActionBarHelper().setHomeEnabled(false);
		getActionBarHelper().setTitleEnabled(false);

		setupToolbar();

		bindFooter();
		// With a translucent navigation bar the footer is made taller by getFooterExtraHeight.
		if (hasTranslucentNavigation()) {
			View v = findViewById(R.id.footer);
			RelativeLayout.LayoutParams params = (RelativeLayout
					.LayoutParams) v.getLayoutParams();
			params.height += getFooterExtraHeight();
			v.setLayoutParams(params);
		}
		// Lock mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED, so the drawer cannot be opened.
		if (drawerLayout != null) drawerLayout.setDrawerLockMode
				(1);
		// The database is assigned last, so fragments created before this point skip the validity
		// check in createFragment.
		database = HawesDatabase.getInstance(getContext());
		// Hash, validity date and the server list are read for HawesSettings.defaultName, the name
		// initialized at the start of this method.
		hashCreated = database.getHashCreated(HawesSettings.defaultName);

		validityDate = database.getValidityDate(HawesSettings.defaultName);
		servers = database.getAllServers();
		initialized = true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		intent.getExtras();
		handleSearchIntent(intent);
	}

	/**
	 * Unregisters before super.onPause; the failure from a receiver that is not registered is
	 * ignored.
	 */
	@Override
	public void onPause() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		super.onPause();
	}

	@Override
	public void onResume() {
	
	
		refresh();

		// Reuses the existing receiver and filter when both exist; otherwise
		// registerNetworkReceiver builds and registers new ones.
		if (receiver != null && networkFilter != null)
			registerReceiver(receiver, networkFilter);
		else registerNetworkReceiver();
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Both template screens are left out; every other screen triggers refresh on any focus
		// change.
		if (!(getCurrentFragment() instanceof TemplateFragment) && !(getCurrentFragment()

				instanceof TemplatesFragment))
			refresh();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Runs for the update menu item and calls the current fragment's update or submit method. The
	 * checks are separate, and a fragment of none of these types is left alone.
	 */
	public void updateCurrent() {
		final AbstractFragment curFrag = getCurrentFragment();
		if (curFrag instanceof SensorFragment) {
			((SensorFragment) curFrag).saveSensor();
		}
		if (curFrag instanceof NewUserFragment) {
			((NewUserFragment) curFrag).updateUser();
		}
		if (curFrag instanceof ChangePasswordFragment) {
			((ChangePasswordFragment) curFrag).submit();
		}
		if (curFrag instanceof ScheduleFragment) {
			((ScheduleFragment)
					curFrag).updateSchedule();
		}
		if (curFrag instanceof ProfileFragment) {
			((ProfileFragment) curFrag).updateProfile();
		}

		if (curFrag instanceof NewsFeedFragment) {
			((NewsFeedFragment) curFrag).updateFeed();
		}

		if (curFrag instanceof UpdateEngineFragment) {
			((UpdateEngineFragment) curFrag).saveEngine();
		}
		if (curFrag instanceof CameraInfoFragment) {
			((CameraInfoFragment) curFrag).updateCamera();
		}
		if (curFrag instanceof TemplateInfoFragment) {
			((TemplateInfoFragment) curFrag).updateTemplate();
		}
		if (curFrag instanceof NewContactFragment) {
			((NewContactFragment) curFrag).updateContact();
		}
	}

	@Override
	public ListAdapter getDrawerAdapter() {
		return null;
	}
	
	/**
	 * Only the name editing screen responds; on other screens nothing happens.
	 */
	public void changeName() {
		final AbstractFragment curFrag = getCurrentFragment();
		if (curFrag instanceof EditItemNameFragment) {
			((EditItemNameFragment) curFrag).submitName();
		} 
	}
	
	public void openWeatherDetailsFromMenu() {
		final AbstractFragment curFrag = getCurrentFragment();
		if (curFrag instanceof WeatherDetailsFragment) {
			((WeatherDetailsFragment) curFrag).showWeatherDetails();
		} 
	}
	
	/**
	 * Runs for the save menu item, which creates or saves where updateCurrent updates.
	 * SongsFragment also leaves the edit mode entered through the edit item.
	 */
	public void save() {
		final AbstractFragment curFrag = getCurrentFragment();
		if (curFrag instanceof SensorFragment) {
			((SensorFragment) curFrag).updateSensor();
		}
		if (curFrag instanceof NestWebviewFragment) {
			((NestWebviewFragment) curFrag).submitPin();
		}
		if (curFrag instanceof NewUserFragment) {
			((NewUserFragment) curFrag).createUser();
		}
		if (curFrag instanceof ScheduleFragment) {
			((ScheduleFragment)
					curFrag).saveSchedule();
		}
		if (curFrag instanceof SetTaskTimeFragment) {
			((SetTaskTimeFragment)
					curFrag).submitItems();
		}
		if (curFrag instanceof ProfileFragment) {
			((ProfileFragment) curFrag).createProfile();
		}

		if (curFrag instanceof NewsFeedFragment) {
			((NewsFeedFragment) curFrag).createFeed();
		}

		if (curFrag instanceof NewEngineFragment) {
			((NewEngineFragment) curFrag).save();
		}
		if (curFrag instanceof CameraInfoFragment) {
			((CameraInfoFragment) curFrag).saveCamera();
		}
		if (curFrag instanceof TemplateInfoFragment) {
			((TemplateInfoFragment) curFrag).saveTemplate();
		}
		
		if (curFrag instanceof ServerUpdateFragment) {
			((ServerUpdateFragment)
					curFrag).onSaveClicked();
		}
		
		if (curFrag instanceof SongsFragment) {
			SongsFragment f = ((SongsFragment) curFrag);
			f.savePlaylist();
			f.exitEditMode();
		}
		if (curFrag instanceof AddActionFragment) {
			((AddActionFragment)
					curFrag).saveAction();
		}
		
		if (curFrag instanceof SetPasscodeFragment) {
			((SetPasscodeFragment)
					curFrag).submitPasscode();
		}
		if (curFrag instanceof NewContactFragment) {
			((NewContactFragment) curFrag).saveContact();
		}
		
	}
	
	/**
	 * These take a View to fit the click handler signature; the view is never read.
	 */
	public void setMessage(View view) {

		showFragment(115, false);

	}
	
	public void setContacts(View view) {

		showFragment(107, false);

	}

	/**
	 * Stores "default" because createFragment compares the mode for position 2 without a null
	 * check.
	 */
	public void setDevices(View view) {
		navigationMode = "default";
		showFragment(2,
				false);

	}

	public void setScenes(View view) {
		navigationMode = "settings";
		showFragment(3,
				false);

	}

	public void setSchedules(View view) {
		navigationMode = "settings";
		showFragment(32,
				false);

	}

	public void setSensors(View view) {
		navigationMode = "settings";
		showFragment(82, false);

	}

	public void setMyHawesProfiles(View view) {
		navigationMode = "settings";
		showFragment(36,
				false);
	}
	
	public void setServers(View view) {
		showFragment(77,
				false);
	}
	
	/**
	 * With "task", position 33 gets no schedule object.
	 */
	public void setTasks(View view) {
		navigationMode = "task";
		showFragment(33,
				false);
	}
	
	public void openDoorAction() {
		final AbstractFragment curFrag = getCurrentFragment();
		if (curFrag instanceof CameraDetailFragment) {
			((CameraDetailFragment) curFrag).unlockDoor();
		} 
	}

	/**
	 * A null mode makes createFragment pass no mode, so back from this profile screen does not
	 * clear the stack to the feed.
	 */
	public void resetToProfiles() {
		selectedItem = null;
		navigationMode = null;
		showFragment(36,
				false);
	}
	
	/**
	 * Clears every back stack entry and ignores any exception from the pop, then resets the mode
	 * and marks the feed icon as selected.
	 */
	public void popToFeed() {
		try {

			getSupportFragmentManager().popBackStackImmediate(null, 1);
		} catch (Exception e) {
            }
		navigationMode = "";
		clearFooterSelection(); feedIcon.setSelected(true);
	}

	public void refresh() {
		

	}

	/**
	 * The remaining launchers match codes from openKnownApp and all go through launchPackage, so a
	 * missing app opens its store listing.
	 */
	public void openNest() {
		launchPackage("com.nest.android");
	}

	public void openInstagram() {

		launchPackage("com.instagram.android");
	}

	public void openFacebook() {
		launchPackage("com.facebook.katana");
	}

}
