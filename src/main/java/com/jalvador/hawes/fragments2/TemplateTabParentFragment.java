/*
 * Shows the user's design templates as swipeable tabs and starts the server requests that fill
 * DataCache before and alongside building those tabs. onViewCreated starts the requests when
 * credentials are stored; each is tagged with an integer id, and onResult dispatches on that id to
 * store the payload in DataCache, usually under defaultName or, when that is empty, the system
 * value. Template request 1 chains profile request 3, and its first profile drives setupPages,
 * which builds a TabsPagerAdapter over the filtered templates. The loading flag and the visibility
 * of pager, tabs and progress bar are switched by showLoading, onSignInDone and showEmptyState.
 * dispatchData later pushes cached devices into the grid views of every tab already created.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.UserProfileData;
import com.jalvador.hawes.view.GridItemView;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class TemplateTabParentFragment extends SignInFragment2 implements RequestListener {
    public static int selectedIndex;
    protected TabsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    LinearLayout tabsLayout;
    /**
     * Set by showLoading and by most request starters; cleared by onSignInDone, showEmptyState and
     * onError. onViewCreated reads it to decide whether to start requests.
     */
    public boolean loading;
    /**
     * Templates filtered for the current profile; null until setupPages fills it, and reset by
     * reloadTabs.
     */
    ArrayList<ModuleType> pageTemplates;
    /**
     * Only replaced when DataCache has devices, so an empty cache keeps the previous list.
     */
    ArrayList<Device> sharedItems;
    ProgressBar progressBar;
    RelativeLayout noProfileLayout;
    ArrayList<MediaDevice> servers;
    HawesDatabase serverDatabase;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_templatetabparent;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.loadingTemplates);

        ((ImageView) view.findViewById(R.id.label3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).handleLabelClick(true);
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs_indicator);
        tabsLayout = (LinearLayout) view.findViewById(R.id.tabslayout);
        noProfileLayout = (RelativeLayout) view.findViewById(R.id.noprofile_rl);
        noProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).handleNoProfileClick();
            }
        });
        ((MainActivity) getActivity()).setTitle(HawesSettings.defaultValue);
        // While a load is already running, a recreated view only gets its spinner back and no
        // requests are sent a second time.
        if (loading) {
            showLoading();
        } else {
            // Requests start only with a user id other than -1 and a non-empty username and
            // password; otherwise nothing is fetched.
            if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null && !HawesSettings.getUsername().isEmpty() && HawesSettings.getPassword() != null && !HawesSettings.getPassword().isEmpty()) {

                requestPrimary();
                requestSecondary();
                // User type 1 also loads devices (6) and scenes (7). From version 18 it also loads
                // template items (11), schedules (10) and contacts (12).
                if (HawesSettings.getUserType() == 1) {
                    requestServers();
                    requestSeven();
                    if (HawesSettings.getHawesVersion() >= 18) {
                        requestEleven();
                        requestTen();
                        requestTwelve();
                    }
                }
                // The tabs appear only after two round trips: request 1 stores templates, then
                // triggers request 3, whose profile reaches setupPages.
                reloadTabs();
                requestSettings();
                requestNine();
                if (HawesSettings.getHawesVersion() >= 21)
                    requestThirteen();
            }
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        // From version 11 exactly one of settings and update is shown. For example, version 20
        // with latest 21 shows the update item. Below 11 the update item is left as it is.
        if (HawesSettings.getHawesVersion() >= 11) {
            int hawesVersion = HawesSettings.getHawesVersion();
            int latestHawesVersion = HawesSettings.getLatestHawesVersion();
            if (hawesVersion == latestHawesVersion) {
                menu.findItem(R.id.action_settings).setVisible(true).setEnabled(true);
                menu.findItem(R.id.action_settings_update).setVisible(false).setEnabled(false);
            } else {
                menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
                menu.findItem(R.id.action_settings_update).setVisible(true).setEnabled(true);
            }
        } else {
            menu.findItem(R.id.action_settings).setVisible(true).setEnabled(true);
        }
        // Offline mode is offered only to a signed-in user of type 1.
        if (HawesSettings.getUserId() == -1 || HawesSettings.getUsername() == null) {
            menu.findItem(R.id.action_offline).setVisible(false).setEnabled(false);
        } else {
            if (HawesSettings.getUserType() == 1)
                menu.findItem(R.id.action_offline).setVisible(true).setEnabled(true);
            else {
                menu.findItem(R.id.action_offline).setVisible(false).setEnabled(false);
            }
        }
        if (getActivity() != null && HawesSettings.defaultValue != null && !HawesSettings.defaultValue.isEmpty()) {
            getActivity().setTitle(HawesSettings.defaultValue);
        }
    }

    /**
     * If the cache has no template items, the earlier pageTemplates is kept; when that is still
     * null, nothing is rebuilt.
     */
    public void setupPages(UserProfileData profileData) {

        if (DataCache.hasTemplateItems())
            pageTemplates = DataCache.filterTemplates(profileData);
        if (pageTemplates != null) {
            // The child fragment manager and adapter need a live activity, so a detached or
            // finishing fragment skips the rebuild.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dropChildFragments();
                pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), getActivity(), pageTemplates);
                viewPager.setAdapter(pagerAdapter);
                // A limit equal to the page count keeps every tab alive once created, so
                // dispatchData can reach all of their views.
                viewPager.setOffscreenPageLimit(pageTemplates.size());
                tabLayout.setupWithViewPager(viewPager);
                ((MainActivity) getActivity()).scheduleSessionCheck();
            }
        }
    }

    // reqId is the id the request was started with; 4, 5 and 9 answer with an ApiResult, 10 with a ListResponse
    @Override
    public void onResult(Object result, int reqId) {
        // The first branch covers the HawesResponseHandler ids other than 10. Id 10 is handled
        // next, and ids 4, 5 and 9 last as ApiResult. A null result does nothing in any branch.
        if (result != null && reqId != 5 && reqId != 4 && reqId != 9 && reqId != 10) {
            HawesResponseHandler response = (HawesResponseHandler) result;
            if (!response.hasError()) {

                switch (reqId) {
                    case 6:
                        // The cache key is defaultName when it is non-empty, otherwise the system
                        // value. The same choice repeats in each case below.
                        DataCache.saveDevices(response, (HawesSettings.defaultName != null && !HawesSettings.defaultName.isEmpty()) ? HawesSettings.defaultName : HawesSettings.getSysValue());
                        break;
                    case 7:
                        DataCache.setScenes(response, (HawesSettings.defaultName != null && !HawesSettings.defaultName.isEmpty()) ? HawesSettings.defaultName : HawesSettings.getSysValue());
                        break;
                    case 1:
                        DataCache.setTemplates(response);
                        // From version 18 the templates are also saved under the cache key,
                        // besides the plain in-memory set.
                        if (HawesSettings.getHawesVersion() >= 18)
                            DataCache.setTemplatesAndSave(response, (HawesSettings.defaultName != null && !HawesSettings.defaultName.isEmpty()) ? HawesSettings.defaultName : HawesSettings.getSysValue());

                        // This is the only place that starts request 3; it needs a user id and
                        // username.
                        if (HawesSettings.getUserId() != -1 && HawesSettings.getUsername() != null)
                            requestThird();
                        break;
                    case 8:
                        DataCache.setProfiles(response);
                        if (HawesSettings.getHawesVersion() >= 18)
                            DataCache.setProfiles(response, (HawesSettings.defaultName != null && !HawesSettings.defaultName.isEmpty()) ? HawesSettings.defaultName : HawesSettings.getSysValue());
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).scheduleSessionCheck();
                        break;
                    case 3:
                        // Only the first profile in the response is used, both for the stored
                        // selection and for setupPages.
                        if (HawesSettings.getHawesVersion() >= 18 && response.getResponse().items != null) {

                            if (HawesSettings.defaultName != null && !HawesSettings.defaultName.isEmpty())
                                DataCache.updateProfileSelection((UserProfileData) response.getResponse().items.get(0), HawesSettings.defaultName);
                            else
                                DataCache.updateProfileSelection((UserProfileData) response.getResponse().items.get(0), HawesSettings.getSysValue());
                        }

                        if (response.getResponse().items != null) {
                            viewPager.setVisibility(View.VISIBLE);
                            tabLayout.setVisibility(View.VISIBLE);

                            noProfileLayout.setVisibility(View.GONE);

                            setupPages((UserProfileData) response.getResponse().items.get(0));

                            // Templates exist for this profile: onSignInDone reveals the pager and
                            // hides the spinner.
                            if (pageTemplates != null && pageTemplates.size() != 0)
                                onSignInDone();
                            else {
                                // A profile that filters down to no templates falls back to the
                                // same no-profile panel as a missing profile.
                                viewPager.setVisibility(View.GONE);
                                tabLayout.setVisibility(View.GONE);
                                noProfileLayout.setVisibility(View.VISIBLE);
                                showEmptyState();

                            }
                        } else {
                            viewPager.setVisibility(View.GONE);
                            tabLayout.setVisibility(View.GONE);
                            noProfileLayout.setVisibility(View.VISIBLE);
                            showEmptyState();

                        }
                        break;
                    case 11:
                        DataCache.setTemplateItems(response, (HawesSettings.defaultName != null && !HawesSettings.defaultName.isEmpty()) ? HawesSettings.defaultName : HawesSettings.getSysValue());
                        break;
                    case 12:
                        DataCache.setContacts(response, (HawesSettings.defaultName != null && !HawesSettings.defaultName.isEmpty()) ? HawesSettings.defaultName : HawesSettings.getSysValue());
                        break;
                    case 13:
                        DataCache.setMediaTemplateItems(response);
                        break;

                }

            } else {
                // On any error the server message is shown. ERR_INVALID_LOGIN also wipes the
                // stored credentials and ends the session through the activity. The same handling
                // repeats in the other two branches.
                if (((MainActivity) getActivity()) != null) {
                    ((MainActivity) getActivity()).showErrorMessage(response.getErrorMessage());
                }
                if (response.getErrorCode().equalsIgnoreCase("ERR_INVALID_LOGIN")) {

                    HawesSettings.clearCredentials();

                    if (((MainActivity) getActivity()) != null) {

                        ((MainActivity) getActivity()).logoutAndFinish();
                    }
                }
            }
        } else {
            if (result != null && reqId == 10) {
                HawesResponseHandler response = (HawesResponseHandler) result;
                if (!response.hasError()) {
                    switch (reqId) {
                        case 10:
                            DataCache.setSchedulesAndSave(response, (HawesSettings.defaultName != null && !HawesSettings.defaultName.isEmpty()) ? HawesSettings.defaultName : HawesSettings.getSysValue());
                            break;
                    }
                } else {
                    if (((MainActivity) getActivity()) != null) {
                        ((MainActivity) getActivity()).showErrorMessage(response.getErrorMessage());
                    }
                    if (response.getErrorCode().equalsIgnoreCase("ERR_INVALID_LOGIN")) {

                        HawesSettings.clearCredentials();

                        if (((MainActivity) getActivity()) != null) {

                            ((MainActivity) getActivity()).logoutAndFinish();
                        }
                    }
                }

            } else {
                // Only ids 4, 5 and 9 reach this point.
                if (result == null)
                    return;
                ApiResult response = (ApiResult) result;
                if (!response.hasError()) {
                    switch (reqId) {
                        case 4:
                            try {
                                MediaDevice mediaDevice = DataCache.toDeviceList(response).get(0);
                                HawesSettings.setMusicIp("http://" + mediaDevice.ipAddress + ":" + mediaDevice.port);
                            } catch (Exception e) {
                                HawesSettings.setMusicIp(null);
                            }
                            break;
                        case 5:

                            try {
                                MediaDevice mediaDevice = DataCache.toDeviceList(response).get(0);
                                HawesSettings.setMediaIp("http://" + mediaDevice.ipAddress + ":" + mediaDevice.port);
                                // The second URL sends images through the resizer script on the
                                // base IP, passing the device address and port as query
                                // parameters.
                                HawesSettings.setRectifiedMediaIp(HawesSettings.getBaseIp() + "/ws/imageresizer.php?IP=" + mediaDevice.ipAddress + "&Port=" + mediaDevice.port);
                                if (((MainActivity) getActivity()) != null) {
                                    // The device becomes the current module only while an activity
                                    // is attached.
                                    MainActivity.currentModule = mediaDevice;
                                }
                            } catch (Exception e) {

                                HawesSettings.setMediaIp(null);
                                HawesSettings.setRectifiedMediaIp(null);

                            }
                            break;
                        case 9:
                            servers = DataCache.toDeviceList(response);
                            serverDatabase = HawesDatabase.getInstance(getContext());

                            int eid = 0;

                            try {
                                // A failed lookup leaves eid at 0, which counts as having no
                                // stored engine.
                                eid = serverDatabase.getMediaEngineId(HawesSettings.defaultName);
                            } catch (Exception e) {

                            }
                            if (eid != 0) {
                                DataCache.currentSettings = null;
                                // There is no break, so if several servers share the id, the last
                                // one wins.
                                for (MediaDevice md : servers) {
                                    if (md.id == eid) {
                                        DataCache.currentSettings = md;
                                    }
                                }
                                // A match returns at once and keeps the stored default engine id.
                                // With no match, or with no stored engine, the default engine id
                                // is reset to 0.
                                if (DataCache.currentSettings != null)
                                    return;
                                else {
                                    HawesSettings.setDefaultEngineId(0);
                                }

                            } else {
                                HawesSettings.setDefaultEngineId(0);
                            }

                            break;
                    }
                } else {
                    if (((MainActivity) getActivity()) != null) {
                        ((MainActivity) getActivity()).showErrorMessage(response.getErrorMessage());
                    }
                    if (response.getErrorCode().equalsIgnoreCase("ERR_INVALID_LOGIN")) {

                        HawesSettings.clearCredentials();

                        if (((MainActivity) getActivity()) != null) {

                            ((MainActivity) getActivity()).logoutAndFinish();
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getPaneId() {
        return R.string.HAWES;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPaneTTP;
    }

    /**
     * Any failed request ends loading and reveals the pager, even when the tabs were never built,
     * then shows a connection error if the activity is still running.
     */
    @Override
    public void onError(int reqId) {
        onSignInDone();
        loading = false;

        if ((MainActivity) getActivity() != null && !((MainActivity) getActivity()).isFinishing()) {
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
        }
    }

    public void requestSettings() {
        // Id 8 returns the user profiles. Unlike most starters, it sets loading without calling
        // showLoading.
        BaseRequest baseRequest = ApiRequests.userProfilesRequest();
        RequestTask requestTask = new RequestTask(baseRequest, this, 8, true);
        loading = true;
        requestTask.start("");
    }

    public void requestPrimary() {
        // Id 4 gives the music server URL. It leaves the loading flag and spinner alone.
        BaseRequest baseRequest = ApiRequests.defaultMusicServerRequest();
        baseRequest.allowRedirects = true;
        RequestTask requestTask = new RequestTask(baseRequest, this, 4, true);
        requestTask.start("");
    }

    @Override
    public void onSignInDone() {

        loading = false;
        // A null viewPager means the view is not created yet; only the flag changes then.
        if (viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            tabsLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        // This is null while the fragment is detached; case 9 passes it to
        // HawesDatabase.getInstance.
        return getActivity();
    }

    public void requestSecondary() {

        // Id 5 gives the media server URL and current module. Like requestPrimary, it does not
        // touch loading.
        BaseRequest baseRequest = ApiRequests.defaultVideoServerRequest();
        baseRequest.allowRedirects = true;
        RequestTask requestTask = new RequestTask(baseRequest, this, 5, true);
        requestTask.start("");
    }

    /**
     * Starts over from request 1. The ViewPager keeps showing its current adapter until setupPages
     * installs a new one, while dispatchData sees no adapter in between.
     */
    public void reloadTabs() {
        showLoading();
        if (pageTemplates != null) {
            pageTemplates.clear();
            pageTemplates = null;
            pagerAdapter = null;
        }
        BaseRequest baseRequest = ApiRequests.designTemplatesRequest();
        baseRequest.allowRedirects = true;
        RequestTask task = new RequestTask(baseRequest, TemplateTabParentFragment.this, 1, true);
        loading = true;
        task.start("");
    }

    public void requestThird() {
        // Id 3 fetches the default profile. It is reached only from case 1 of onResult.
        showLoading();
        BaseRequest baseRequest = ApiRequests.defaultProfileRequest();
        baseRequest.allowRedirects = true;
        RequestTask task = new RequestTask(baseRequest, this, 3, true);
        loading = true;
        task.start("");
    }

    /**
     * INVISIBLE hides the pager and tabs but keeps their space in the layout.
     */
    public void showLoading() {
        loading = true;
        if (viewPager != null) {
            viewPager.setVisibility(View.INVISIBLE);
            tabLayout.setVisibility(View.INVISIBLE);
            tabsLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyState() {
        loading = false;
        // The pager's visibility is left to the caller; case 3 sets it to GONE just before.
        if (viewPager != null) {
            tabLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void requestServers() {
        showLoading();
        // Devices use id 6. From version 18 with notified set, the user-check request with
        // argument 1 replaces the default request.
        BaseRequest baseRequest = ApiRequests.devicesToAddForSceneRequest(0);
        if (HawesSettings.getHawesVersion() >= 18 && HawesSettings.notified)
            baseRequest = ApiRequests.devicesWithUserCheckRequest(1);
        baseRequest.allowRedirects = true;
        RequestTask requestTask = new RequestTask(baseRequest, this, 6, true);
        loading = true;
        requestTask.start("");
    }

    public void requestSeven() {
        showLoading();
        BaseRequest baseRequest = ApiRequests.scenesRequest();
        baseRequest.allowRedirects = true;
        RequestTask requestTask = new RequestTask(baseRequest, this, 7, true);
        loading = true;
        requestTask.start("");
    }

    public void requestTen() {
        showLoading();
        BaseRequest baseRequest = ApiRequests.schedulesRequest();
        baseRequest.allowRedirects = true;
        RequestTask requestTask = new RequestTask(baseRequest, this, 10, true);
        loading = true;
        requestTask.start("");
    }

    public void requestTwelve() {
        showLoading();
        BaseRequest baseRequest = ApiRequests.contactsRequest();
        baseRequest.allowRedirects = true;
        RequestTask requestTask = new RequestTask(baseRequest, this, 12, true);
        loading = true;
        requestTask.start("");
    }


    public void requestEleven() {
        showLoading();
        // Id 11 loads all template designs under the same cache key used when storing them.
        BaseRequest baseRequest = ApiRequests.allTemplatesDesignRequest((HawesSettings.defaultName != null && !HawesSettings.defaultName.isEmpty()) ? HawesSettings.defaultName : HawesSettings.getSysValue());
        baseRequest.allowRedirects = true;
        RequestTask requestTask = new RequestTask(baseRequest, this, 11, true);
        loading = true;
        requestTask.start("");
    }

    /**
     * Copies the cached device list into every grid view of every tab created so far. Slots still
     * null, meaning tabs not yet built, are skipped.
     */
    public void dispatchData() {

        if (DataCache.hasDevices())
            sharedItems = DataCache.getDevices();

        if (sharedItems != null) {

            if (pagerAdapter != null) {

                if (pagerAdapter.fragments != null) {

                    if (getActivity() != null && !getActivity().isFinishing()) {

                        for (TemplateTabFragment2 fragment : pagerAdapter.fragments) {
                            if (fragment != null) {

                                if (fragment.views != null) {

                                    for (GridItemView gridItemView : fragment.views) {
                                        if (gridItemView != null) {

                                            // Failures are swallowed per view, so one failing view
                                            // does not stop the others from being updated.
                                            try {
                                                gridItemView.setObjects(sharedItems);
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void requestThirteen() {
        showLoading();
        // Id 13 stores the media template items; it is started only from version 21.
        BaseRequest baseRequest = ApiRequests.defaultSettingsRequest();
        RequestTask requestTask = new RequestTask(baseRequest, this, 13, true);
        loading = true;
        requestTask.start("");
    }

    public void requestNine() {
        showLoading();
        // Id 9 lists the music players used to check the stored media engine.
        BaseRequest baseRequest = ApiRequests.musicPlayersRequest();
        RequestTask requestTask = new RequestTask(baseRequest, this, 9, true);
        requestTask.start("");
    }

    /**
     * Holds one slot per template and keeps each created tab fragment so dispatchData can reach it
     * later.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        Context context;
        ArrayList<ModuleType> items;
        ArrayList<TemplateTabFragment2> fragments;

        public TabsPagerAdapter(FragmentManager fm, Context context, ArrayList<ModuleType> items) {

            super(fm);
            this.context = context;
            this.items = items;
            // The capacity alone gives an empty list, so nulls are added to make set(i) valid for
            // every position.
            fragments = new ArrayList<>(items.size());
            for (int i = 0; i < items.size(); i++) {
                fragments.add(null);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int i) {

            // Each tab is created once on first request and then reused from its slot.
            if (fragments.get(i) == null) {
                TemplateTabFragment2 tabFragment = new TemplateTabFragment2();
                Bundle bundle = new Bundle();
                // The tab receives its position and its template as arguments.
                bundle.putSerializable(TemplateTabFragment2.POSITION_KEY, i);
                bundle.putSerializable(TemplateTabFragment2.templateKey, items.get(i));
                tabFragment.setArguments(bundle);
                fragments.set(i, tabFragment);
            }
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the template's type name.
            return items.get(position).typeName;
        }
    }
}
