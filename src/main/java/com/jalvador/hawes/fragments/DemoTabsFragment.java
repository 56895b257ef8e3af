/*
 * Shows a tabbed pager with one tab per room type copied from MainDemoActivity.rooms, and handles
 * the results of several numbered requests made through RequestTask, with this fragment as the
 * listener. When no load is in progress, onViewCreated calls reloadTemplates, which fills the
 * static templates list, and setupPager then builds a TabPagerAdapter over that list. onResult
 * picks its branch by request code. Codes 4 and 5 carry ApiResult objects that set the music and
 * media addresses. The other codes carry HawesResponseHandler objects that start the profile
 * reload, switch between the pager and the no-profile layout, or store data in DataCache. The
 * templates, sharedItems and profileStore fields are static, so every instance shares them and
 * they outlive a recreated view.
 */
package com.jalvador.hawes.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.UserProfileData;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.hawes.views.DeviceView;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class DemoTabsFragment extends SignInFragment2 implements RequestListener {
    public static int defaultTab = 0;
    /**
     * Static, so it is shared by every instance. reloadTemplates replaces it with a new list, and
     * setupPager and the code-3 result branch read it.
     */
    static ArrayList<ModuleType> templates;
    static ArrayList<Device> sharedItems;
    static UserProfileData profileStore;
    ProgressBar loadingBar;
    ViewPager pager;
    TabLayout tabs;
    LinearLayout tabsLayout;
    /**
     * True while a request or the loading view is active. onViewCreated reads it, so a recreated
     * view only shows the spinner again and sends no new request.
     */
    public boolean loading;
    RelativeLayout noProfileLayout;
    /**
     * Rebuilt by each setupPager call. refreshSharedItems walks the tab fragments cached inside
     * it.
     */
    protected TabPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_templatetabdemoparent;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View parentView) {
        loadingBar = (ProgressBar) parentView.findViewById(R.id.loadingTemplates);
        pager = (ViewPager) parentView.findViewById(R.id.pager);
        tabs = (TabLayout) parentView.findViewById(R.id.tabs_indicator);
        tabsLayout = (LinearLayout) parentView.findViewById(R.id.tabslayout);
        noProfileLayout = (RelativeLayout)
                parentView.findViewById(R.id.noprofile_rl);

        // Consumes clicks so they do not reach the views underneath
        noProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ((MainDemoActivity) getActivity()).setTitle("Demo");

        // A load that is still running is not restarted; only its loading view is restored.
        if (loading) {

            showLoading();

        } else {

            // Each view creation that is not loading replaces the shared static UserProfileData
            // with a fresh one.
            profileStore = new UserProfileData();
            reloadTemplates();
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        // For this pane the settings item is shown and enabled, and the offline item is hidden and
        // disabled.
        MenuItem syncItem = menu.findItem(R.id.action_settings);
        syncItem.setVisible(true);
        syncItem.setEnabled(true);

        syncItem = menu.findItem(R.id.action_offline);
        syncItem.setVisible(false);
        syncItem.setEnabled(false);

        // getActivity returns null while the fragment is detached, so the title is only set when a
        // host activity exists.
        if (getActivity() != null)
            getActivity().setTitle("Demo");
    }

    @Override
    public int getPaneId() {
        return R.string.HAWES;
    }

    @Override
    public void onResult(Object result, int requestCode) {

        // Codes 4 and 5 deliver an ApiResult, and every other code delivers a
        // HawesResponseHandler, which is handled after this block. A null result is dropped here
        // for every code, so the cast further down never sees null.
        if (result == null || requestCode == 5 || requestCode == 4) {
            if (result == null)
                return;

            ApiResult apiResult = (ApiResult) result;

            if (apiResult.hasError()) {
                if ((MainDemoActivity) getActivity() != null)
                    ((MainDemoActivity) getActivity()).showMessage(apiResult.getErrorMessage());

                // An invalid-login error clears the stored credentials and, if the fragment is
                // still attached, calls abortToResult on the activity. Any other error only shows
                // its message.
                if (apiResult.getErrorCode().equalsIgnoreCase("ERR_INVALID_LOGIN")) {
                    HawesSettings.clearCredentials();
                    if ((MainDemoActivity) getActivity() == null)
                        return;
                    else
                        ((MainDemoActivity) getActivity()).abortToResult();
                }
            } else {
                switch (requestCode) {
                    case 4:
                        try {
                            ArrayList<MediaDevice> devices = DataCache.toDeviceList(apiResult);
                            MediaDevice audioDevice = (MediaDevice) devices.get(0);
                            HawesSettings.setMusicIp("http://" + audioDevice.ipAddress + ":" + audioDevice.port);
                        } catch (Exception e) {
                            HawesSettings.setMusicIp(null);
                        }
                        break;
                    case 5:
                        try {
                            // Works the same way as code 4, but sets the media address instead of
                            // the music address.
                            ArrayList<MediaDevice> devices = DataCache.toDeviceList(apiResult);
                            MediaDevice audioDevice = (MediaDevice) devices.get(0);
                            HawesSettings.setMediaIp("http://" + audioDevice.ipAddress + ":" + audioDevice.port);
                        } catch (Exception e) {
                            HawesSettings.setMediaIp(null);
                        }
                        break;

                }
            }
            return;
        }
        HawesResponseHandler response = (HawesResponseHandler) result;

        // Uses the same error handling as the ApiResult branch, so an invalid login on any of
        // these codes also clears the credentials.
        if (response.hasError()) {
            if ((MainDemoActivity) getActivity() != null)
                ((MainDemoActivity) getActivity()).showMessage(response.getErrorMessage());

            if (response.getErrorCode().equalsIgnoreCase("ERR_INVALID_LOGIN")) {

                HawesSettings.clearCredentials();
                if ((MainDemoActivity) getActivity() == null)
                    return;
                else
                    ((MainDemoActivity) getActivity()).abortToResult();
            }
            return;
        }

        switch (requestCode) {

            case 1:
                // Code 1 only starts the profile request, and that request's response comes back
                // here as code 3.
                loadTemplates();
                return;

            case 3:
                // Items are present: the pager is shown and rebuilt, and it stays visible only if
                // the static templates list is non-empty. Both a null items list and an empty
                // templates list end in the no-profile layout below.
                if (response.getResponse().items != null) {
                    pager.setVisibility(View.VISIBLE);
                    tabs.setVisibility(View.VISIBLE);
                    noProfileLayout.setVisibility(View.GONE);

                    // The pager is built from the static templates list; the response items are
                    // not used to build it.
                    setupPager();

                    if (templates != null && templates.size() != 0) {
                        onSignInDone();
                        return;
                    }
                }

                pager.setVisibility(View.GONE);
                tabs.setVisibility(View.GONE);
                noProfileLayout.setVisibility(View.VISIBLE);
                showEmptyState();
                return;

            case 6:
                // Codes 6 and 7 store the response under HawesSettings.defaultName when that name
                // is non-null and non-empty, and under getSysValue() otherwise.
                DataCache.setSceneDevicesToAddAndSave(response, HawesSettings.defaultName != null && !HawesSettings.defaultName.isEmpty() ? HawesSettings.defaultName : HawesSettings.getSysValue());
                return;

            case 7:

                DataCache.setScenes(response, HawesSettings.defaultName != null && !HawesSettings.defaultName.isEmpty() ? HawesSettings.defaultName : HawesSettings.getSysValue());
                return;

            case 8:
                // Code 8 stores the profiles and then, if the fragment is attached, asks the
                // activity to schedule a refresh.
                DataCache.setProfiles(response);
                if (getActivity() != null) {
                    ((MainDemoActivity) getActivity()).scheduleRefresh();
                }
                return;

        }
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPaneTTP;
    }

    @Override
    public void onError(int requestCode) {
        // A failed request of any code ends the loading state and shows the connection error.
        onSignInDone();
        loading = false;
        if ((MainDemoActivity) getActivity() != null)
            ((MainDemoActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    /**
     * Copies the activity's room list into a new static list and rebuilds the pager. Clearing the
     * old list first also empties any adapter that still holds it.
     */
    public void reloadTemplates() {

        if (templates != null) {
            templates.clear();
            templates = null;
            pagerAdapter = null;
        }

        templates = new ArrayList<ModuleType>();
        for (ModuleType moduleType : MainDemoActivity.rooms) {
            templates.add(moduleType);
        }

        setupPager();
    }

    /**
     * Shows the spinner and sends the default profile request with redirects allowed. The response
     * arrives in onResult as code 3.
     */
    public void loadTemplates() {
        showLoading();

        BaseRequest request = ApiRequests.defaultProfileRequest();

        request.allowRedirects = true;

        RequestTask requestTask = new RequestTask(request, this, 3, true);
        loading = true;
        requestTask.start("");
    }

    @Override
    public void onSignInDone() {
        // The view fields are null before onViewCreated, so the pager check guards every view call
        // here.
        loading = false;
        if (pager != null) {
            pager.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);
            tabsLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the tabs and the spinner. The code-3 branch sets the pager and the no-profile
     * layout itself before calling this.
     */
    public void showEmptyState() {
        loading = false;

        if (pager != null) {
            tabs.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the pager's layout space while the spinner is shown.
     */
    public void showLoading() {
        loading = true;
        if (pager != null) {
            pager.setVisibility(View.INVISIBLE);
            tabs.setVisibility(View.INVISIBLE);
            tabsLayout.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Context getContext() {
        // Returns the host activity as the context, so it is null while the fragment is detached.
        return getActivity();
    }

    /**
     * Hands the activity's current item list to every DeviceView of every tab fragment created so
     * far, then notifies the adapter. It does nothing when the list is null, the adapter is
     * missing, or the activity is gone or finishing.
     */
    public void refreshSharedItems() {

        sharedItems = MainDemoActivity.items;

        if (sharedItems == null)
            return;

        if (pagerAdapter != null && pagerAdapter.fragments != null && getActivity() != null && !getActivity().isFinishing()) {
            for (TemplateTabFragment fragment : pagerAdapter.fragments) {
                // Slots whose tab fragment has not been created yet are still null and are
                // skipped.
                if (fragment != null && fragment.itemViews != null)
                    for (DeviceView v : fragment.itemViews) {
                        if (v != null)
                            try {
                                v.checkItemChange(sharedItems);
                            } catch (Exception e) {
                                // a failing view must not stop the others from updating
                            }
                    }
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public void setupPager() {

        if (templates == null || getActivity()==null || getActivity().isFinishing())
            return;

        // Runs only while templates exists and the activity is present and not finishing. Child
        // fragments are used because the tabs live inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), getActivity(), templates);
        pager.setAdapter(pagerAdapter);
        // A limit equal to the template count keeps every created page alive, e.g. 4 templates
        // keep all 4 tabs, so refreshSharedItems can reach all of their views.
        pager.setOffscreenPageLimit(templates.size());
        tabs.setupWithViewPager(pager);

        ((MainDemoActivity) getActivity()).scheduleRefresh();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Creates one TemplateTabFragment per template, only when first requested, and keeps it in
     * fragments at the template's index.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        ArrayList<TemplateTabFragment> fragments;
        Context context;
        ArrayList<ModuleType> templates;

        public TabPagerAdapter(FragmentManager fm, Context context, ArrayList<ModuleType> templates) {
            super(fm);
            this.context = context;
            this.templates = templates;
            // Filled with null placeholders so getItem can call set for any index; fragments
            // always has as many entries as templates.
            fragments = new ArrayList(templates.size());
            for (int i = 0; i < templates.size(); i++)
                fragments.add(null);
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments.get(position) == null) {
                TemplateTabFragment fr = new TemplateTabFragment();
                Bundle bundle = new Bundle();
                // Each tab fragment receives its position and its template as arguments.
                bundle.putSerializable(TemplateTabFragment.POSITION_KEY, position);
                bundle.putSerializable(TemplateTabFragment.TEMPLATE_KEY, templates.get(position));
                fr.setArguments(bundle);
                // set(position, ...) replaces the placeholder, so the list keeps one entry per
                // template.
                fragments.set(position, fr);
            }

            return fragments.get(position);
        }

        @Override
        public int getCount () {
            // Shares the list passed in, so clearing that list in reloadTemplates makes this count
            // 0.
            return templates.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the template's typeName.
            return templates.get(position).typeName;
        }

    }
}
