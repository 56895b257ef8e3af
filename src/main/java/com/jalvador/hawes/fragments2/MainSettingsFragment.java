/*
 * Builds the settings menu screen. When the view is created, it looks up every row of the layout
 * and shows or hides rows according to the user type in HawesSettings. It then wires each row's
 * click to a MainActivity method or to a local action. The reboot row opens a confirmation dialog
 * whose positive button starts an API request with this fragment as its RequestListener, so
 * onResult and onError report any failure through MainActivity. The logout row clears cached
 * files, stored settings and database credentials, then asks MainActivity to log out and finish.
 */
package com.jalvador.hawes.fragments2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

/**
 * Implements RequestListener so the reboot request started in rebootServer reports back to
 * onResult or onError. The other overrides only supply the layout, the pane title string, the
 * content container ID and menu adjustments.
 */
public class MainSettingsFragment extends SignInFragment2 implements RequestListener {

    /**
     * Header label that shows the signed-in username in upper case, set once in onViewCreated.
     */
    TextView loggedInUserText;
    /**
     * Created lazily on the first logout click and kept for later clicks; null until then.
     */
    HawesDatabase dataStore;

    /**
     * Row and header views looked up in onViewCreated; profilesLayout and logoutLayout are never
     * hidden here, so their visibility comes from the layout alone.
     */
    RelativeLayout profilesLayout;
    RelativeLayout templatesLayout;
    RelativeLayout configurationHeader;
    RelativeLayout devicesLayout;
    RelativeLayout scenesLayout;
    RelativeLayout zonesLayout;
    RelativeLayout viewsLayout;
    RelativeLayout camerasLayout;
    RelativeLayout sensorsLayout;
    RelativeLayout mediaHeader;
    RelativeLayout mediaEnginesLayout;
    RelativeLayout schedulersHeader;
    RelativeLayout schedulersLayout;
    RelativeLayout tasksLayout;
    RelativeLayout modulesHeader;
    RelativeLayout weatherLayout;
    RelativeLayout newsLayout;
    RelativeLayout settingsHeader;
    RelativeLayout serversLayout;
    RelativeLayout usersLayout;
    RelativeLayout changePasswordLayout;
    RelativeLayout changeImageLayout;
    RelativeLayout userSettingsLayout;
    RelativeLayout logoutLayout;
    RelativeLayout rebootLayout;
    RelativeLayout contactUsLayout;
 

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mainsettingslist;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {

        profilesLayout = (RelativeLayout) view.findViewById(R.id.rl_hawes_profiles);
        templatesLayout = (RelativeLayout) view.findViewById(R.id.rl_Templates);
        devicesLayout = (RelativeLayout) view.findViewById(R.id.rl_Devices);
        scenesLayout = (RelativeLayout) view.findViewById(R.id.rl_Scenes);
        zonesLayout = (RelativeLayout) view.findViewById(R.id.rl_Zones);
        viewsLayout = (RelativeLayout) view.findViewById(R.id.rl_Views);
        camerasLayout = (RelativeLayout) view.findViewById(R.id.rl_Cameras);
        mediaEnginesLayout = (RelativeLayout) view.findViewById(R.id.rl_MediaEngines);
        schedulersLayout = (RelativeLayout) view.findViewById(R.id.rl_Schedulers);
        tasksLayout = (RelativeLayout) view.findViewById(R.id.rl_Tasks);
        weatherLayout = (RelativeLayout) view.findViewById(R.id.rl_Weather);
        newsLayout = (RelativeLayout) view.findViewById(R.id.rl_News);
        sensorsLayout = (RelativeLayout) view.findViewById(R.id.rl_Sensors);
        serversLayout = (RelativeLayout) view.findViewById(R.id.rl_HawesServers);
        usersLayout = (RelativeLayout) view.findViewById(R.id.rl_Users);
        logoutLayout = (RelativeLayout) view.findViewById(R.id.rl_Logout);
        rebootLayout = (RelativeLayout) view.findViewById(R.id.rl_Reboot);
        contactUsLayout = (RelativeLayout) view.findViewById(R.id.rl_ContactUs);

        changeImageLayout = (RelativeLayout) view.findViewById(R.id.rl_change_image);
        changePasswordLayout = (RelativeLayout) view.findViewById(R.id.rl_change_password);
        userSettingsLayout = (RelativeLayout) view.findViewById(R.id.rl_user_settings);

        configurationHeader = (RelativeLayout) view.findViewById(R.id.rl_configuation_header);
        mediaHeader = (RelativeLayout) view.findViewById(R.id.rl_media_header);
        schedulersHeader = (RelativeLayout) view.findViewById(R.id.rl_schedulers_header);
        modulesHeader = (RelativeLayout) view.findViewById(R.id.rl_modules_header);
        settingsHeader = (RelativeLayout) view.findViewById(R.id.rl_settings_header);



        loggedInUserText = (TextView)view.findViewById(R.id.txt_loggedinuser_header);




        // Any exception, for example a null username, is swallowed and the label keeps its layout
        // text; a username "admin" is shown as "ADMIN".
        try
        {
            loggedInUserText.setText(HawesSettings.getUsername().toUpperCase());
        } catch (Exception ignored)
        {

        }

        // show or hide entries depending on the user's role

        if (HawesSettings.getUserType() == 3)
        {
            // User type 3 keeps only change image, change password and user settings visible (plus
            // the untouched profile and logout rows), and hides every section header and contact
            // row.
            templatesLayout.setVisibility(View.GONE);
            devicesLayout.setVisibility(View.GONE);
            scenesLayout.setVisibility(View.GONE);
            zonesLayout.setVisibility(View.GONE);
            viewsLayout.setVisibility(View.GONE);
            camerasLayout.setVisibility(View.GONE);
            mediaEnginesLayout.setVisibility(View.GONE);
            schedulersLayout.setVisibility(View.GONE);
            tasksLayout.setVisibility(View.GONE);
            weatherLayout.setVisibility(View.GONE);
            newsLayout.setVisibility(View.GONE);
            serversLayout.setVisibility(View.GONE);
            changeImageLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);
            usersLayout.setVisibility(View.GONE);
            sensorsLayout.setVisibility(View.GONE);
            rebootLayout.setVisibility(View.GONE);

            configurationHeader.setVisibility(View.GONE);
            mediaHeader.setVisibility(View.GONE);
            schedulersHeader.setVisibility(View.GONE);
            modulesHeader.setVisibility(View.GONE);
            settingsHeader.setVisibility(View.GONE);

            contactUsLayout.setVisibility(View.GONE);
            userSettingsLayout.setVisibility(View.VISIBLE);

        } else if (HawesSettings.getUserType() == 2)
        {
            // User type 2 shows templates, scenes, zones, schedulers, tasks, sensors, users,
            // reboot and contact rows under the configuration, schedulers and settings headers,
            // but hides devices, views, cameras, media engines, weather, news, servers and the
            // media and modules headers.
            templatesLayout.setVisibility(View.VISIBLE);
            devicesLayout.setVisibility(View.GONE);
            scenesLayout.setVisibility(View.VISIBLE);
            zonesLayout.setVisibility(View.VISIBLE);
            viewsLayout.setVisibility(View.GONE);
            camerasLayout.setVisibility(View.GONE);
            mediaEnginesLayout.setVisibility(View.GONE);
            schedulersLayout.setVisibility(View.VISIBLE);
            tasksLayout.setVisibility(View.VISIBLE);
            sensorsLayout.setVisibility(View.VISIBLE);
            weatherLayout.setVisibility(View.GONE);
            newsLayout.setVisibility(View.GONE);
            serversLayout.setVisibility(View.GONE);
            usersLayout.setVisibility(View.VISIBLE);
            changeImageLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);
            rebootLayout.setVisibility(View.VISIBLE);

            contactUsLayout.setVisibility(View.VISIBLE);


            // Headers are toggled in step with their entries, so a section with no visible rows
            // also has no visible title.
            configurationHeader.setVisibility(View.VISIBLE);
            mediaHeader.setVisibility(View.GONE);
            schedulersHeader.setVisibility(View.VISIBLE);
            modulesHeader.setVisibility(View.GONE);
            settingsHeader.setVisibility(View.VISIBLE);



            userSettingsLayout.setVisibility(View.VISIBLE);
        } else if (HawesSettings.getUserType() == 1)
        {
            // User type 1 sees everything type 2 sees plus devices, cameras, media engines,
            // servers and the media header; views, weather, news and the modules header stay
            // hidden. Any type other than 1, 2 or 3 matches no branch and leaves every row as the
            // layout defines it.
            templatesLayout.setVisibility(View.VISIBLE);
            devicesLayout.setVisibility(View.VISIBLE);
            scenesLayout.setVisibility(View.VISIBLE);
            zonesLayout.setVisibility(View.VISIBLE);
            viewsLayout.setVisibility(View.GONE);
            sensorsLayout.setVisibility(View.VISIBLE);
            camerasLayout.setVisibility(View.VISIBLE);
            mediaEnginesLayout.setVisibility(View.VISIBLE);
            schedulersLayout.setVisibility(View.VISIBLE);
            tasksLayout.setVisibility(View.VISIBLE);
            weatherLayout.setVisibility(View.GONE);
            newsLayout.setVisibility(View.GONE);
            serversLayout.setVisibility(View.VISIBLE);
            usersLayout.setVisibility(View.VISIBLE);
            changeImageLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);

            contactUsLayout.setVisibility(View.VISIBLE);

            configurationHeader.setVisibility(View.VISIBLE);
            mediaHeader.setVisibility(View.VISIBLE);
            schedulersHeader.setVisibility(View.VISIBLE);
            modulesHeader.setVisibility(View.GONE);
            settingsHeader.setVisibility(View.VISIBLE);

            userSettingsLayout.setVisibility(View.VISIBLE);
            rebootLayout.setVisibility(View.VISIBLE);

        }

        // Each listener reads getActivity at click time rather than capturing it, so a click after
        // the fragment detaches finds null and does nothing.
        profilesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setMyHawesProfiles(view);
                }
            }
        });

        templatesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setMyHawesTemplates(view);
                }
            }
        });

        devicesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setDevices(view);
                }
            }
        });

        scenesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setScenes(view);
                }
            }
        });

        zonesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setZones(view);
                }
            }
        });

        viewsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setViews(view);
                }
            }
        });

        camerasLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setCameras(view);
                }
            }
        });

        sensorsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setSensors(view);
                }
            }
        });

        mediaEnginesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setMediaEngines(view);
                }
            }
        });

        usersLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setUsers(view);
                }
            }
        });

        // Unlike the navigation rows, this one calls loadFirstData on the activity and passes no
        // view.
        changeImageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.loadFirstData();
                }
            }
        });

        // Calls loadSecondData on the activity, again without the clicked view.
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.loadSecondData();
                }
            }
        });

        // Leads to the user settings screen through MainActivity, which receives the clicked row.
        userSettingsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {

                    activity.gotoUserSettings(view);
                }
            }
        });

        schedulersLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setSchedules(view);
                }
            }
        });

        tasksLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setTasks(view);
                }
            }
        });
        // The news row is hidden in all three user-type branches, so this listener only fires when
        // no branch matched and the layout shows it.
        newsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setNewsFeeds(view);
                }
            }
        });
        // Only user type 1 has the servers row visible.
        serversLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setServers(view);
                }
            }
        });

        // The activity is only checked for null here; the dialog itself gets its context through
        // getContext, which also returns the activity.
        rebootLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    showRebootDialog();
                }
            }
        });

        // Opens the email chooser from sendFeedback while the fragment is attached.
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    sendFeedback();
                }
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // This runs before HawesSettings.clearCredentials(), so the account's cached files
                // are removed while the user is still signed in.
                DataCache.clearCacheFiles(HawesSettings.defaultName);

                // HawesSettings is cleared whether or not the fragment is still attached, because
                // this runs before the activity check below.
                HawesSettings.clearCredentials();
                
                // If the activity is null, the database credentials are left in place and no
                // logout navigation happens, although the cache and HawesSettings were already
                // cleared.
                MainActivity activity = (MainActivity) getActivity();


                if (activity != null) {

                    // HawesDatabase.getInstance needs a context, so the store is fetched only once
                    // an activity is known to exist.
                    if(dataStore == null)
                    {
                        dataStore = HawesDatabase.getInstance(getActivity());
                    }

                    // A failure here is ignored so that logoutAndFinish below still runs.
                    try {
                        dataStore.clearCredentials(HawesSettings.defaultName);
                    } catch (Exception ignored) {

                    }
                }

                // Looks up the same host activity again; the null check keeps the call safe from a
                // detached fragment.
                MainActivity mainActivity = (MainActivity) getActivity();

                if(mainActivity != null)
                {
                    mainActivity.logoutAndFinish();
                }
            }
        });
        
         
        
    } 
 
    @Override
    public void prepareMenu(Menu menu) {
        // Hides and disables the settings and add actions on this screen; Menu.findItem returns
        // null for an absent ID, so the menu must define both items.
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public void onResult(Object result, int resultCode) {

        // A null result carries nothing to report and is dropped before any cast.
        if (result == null)
            return;

        // Only result code 1 is handled, the code rebootServer passes to RequestTask. Successful
        // responses are dropped with no message to the user.
        if (resultCode == 1) {
            // The cast relies on the request started with code 1 delivering a
            // HawesResponseHandler; only its error branch reaches the user.
            HawesResponseHandler res = (HawesResponseHandler) result;
            if (res.hasError()) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.showErrorMessage(res.getErrorMessage());
                }
            }
        }
    }

    @Override
    public int getPaneId() {
        // Returns a string resource ID, not a view ID, used as the pane's title.
        return R.string.settings;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }

    @Override
    public void onError(int errorCode) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.showMessage(R.string.connectionerror);
        }
    }

    public void rebootServer() {

        // Builds the reboot API request, starts it asynchronously, and tells the user at once that
        // a reboot was requested.
        BaseRequest request = ApiRequests.createRebootRequest();

        // This fragment is the listener and 1 is the result code that onResult matches.
        RequestTask task = new RequestTask(request, this, 1, true);

        task.start("");

        // The message appears as soon as the task starts, before any response arrives, so it does
        // not confirm success; an error arrives later through onResult or onError.
        Activity activity = getActivity();

        // The instanceof test also covers a null activity, so a detached fragment shows no
        // message.
        if (activity instanceof MainActivity) {
            MainActivity ma = (MainActivity) activity;
            ma.showMessage(R.string.rebootservermessage2);
        }

    }

    /**
     * Asks for confirmation before rebooting: the positive button runs rebootServer and then
     * dismisses, and the negative button only dismisses.
     */
    public void showRebootDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
            .setMessage(R.string.rebootservermessage)
            .setPositiveButton(R.string.forcereboot, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    rebootServer();
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create();
        dialog.show();
    }


    @Override
    public Context getContext() {
        return getActivity();
    }
    
    /**
     * Uses ACTION_SENDTO with a mailto URI so only apps that handle email addresses are offered,
     * and wraps it in a chooser so the user picks one each time.
     */
    public void sendFeedback()
    {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto: contact@mail.example"));
        startActivity(Intent.createChooser(emailIntent, "Send feedback"));
    }

    
    
}
