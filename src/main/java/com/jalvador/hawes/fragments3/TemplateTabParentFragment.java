/*
 * Hosts one tab per template in a ViewPager and wires the new-scene and no-profile buttons.
 * onViewCreated calls loadTemplates. When credentials are stored, loadTemplates finds the first
 * cached profile marked as default and passes it to showTemplateGroup, which loads the filtered
 * templates and installs a fresh pager adapter. When no templates are available, the pager and
 * tabs are hidden and the no-profile layout is shown. refreshItems pushes the cached scene devices
 * into every item view of the tab fragments created so far, and a shared loading flag switches
 * between the pager and the progress indicator.
 */
package com.jalvador.hawes.fragments3;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalvador.net.RequestListener;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.UserProfileData;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.hawes.view.GridItemView;

import java.util.ArrayList;

public class TemplateTabParentFragment extends SignInFragment2 implements RequestListener {
    public static int selectedTab = 0;
    ViewPager viewPager;
    TabLayout tabLayout;
    protected TemplatePagerAdapter pagerAdapter;
    RelativeLayout noProfileLayout;
    ArrayList<ModuleType> templates;
    ArrayList<Device> categories;
    LinearLayout tabsContainer;
    /**
     * Set by showLoading and cleared by hideLoading, showNoProfile and onError; loadTemplates only
     * shows the indicator while it is set.
     */
    public boolean loading;
    public ProgressBar loadingIndicator;
    public TemplateTabParentFragment() {
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_templatetabparent;
    }
    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        loadingIndicator = (ProgressBar) view.findViewById(R.id.loadingTemplates);
        ImageView newscene = view.findViewById(R.id.label3);
        // Opens the main profile screen.
        newscene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OfflineActivity)getActivity()).showMainProfiles(true);
            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs_indicator);
        tabsContainer = (LinearLayout) view.findViewById(R.id.tabslayout);
        noProfileLayout = (RelativeLayout) view.findViewById(R.id.noprofile_rl);
        // Tapping the no-profile area returns to the profile list.
        noProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OfflineActivity) getActivity()).resetToProfiles();
            }
        });
        ((OfflineActivity) getActivity()).setTitle(HawesSettings.defaultValue);
        // Runs on every view creation, so the tabs are rebuilt from the cache each time the view
        // is recreated.
        loadTemplates();
    }
    @Override
    public void prepareMenu(Menu menu) {
        // Hides the settings and add actions; the title is set only when defaultValue is
        // non-empty.
        MenuItem item = menu.findItem(R.id.action_settings);
        item.setVisible(false).setEnabled(false);
        MenuItem item2 = menu.findItem(R.id.action_add);
        item2.setVisible(false).setEnabled(false);
        if (getActivity() != null && HawesSettings.defaultValue != null && !HawesSettings.defaultValue.isEmpty()) {
            getActivity().setTitle(HawesSettings.defaultValue);
        }
    }
    public void showTemplateGroup(UserProfileData profile) {
        // When the cache has no templates, the previous list is kept, which is null on the first
        // run.
        if(DataCache.hasTemplates(HawesSettings.getOfflineDefaultSysValue())) {
            templates = DataCache.loadFilteredTemplates(profile, HawesSettings.getOfflineDefaultSysValue());
        }
        if (templates == null||getActivity()==null||getActivity().isFinishing()) {
            return;
        }
        // Without this, a page could show another template's tiles after a profile choice.
        dropChildFragments();
        // A new adapter starts with an empty fragment slot for each template.
        pagerAdapter = new TemplatePagerAdapter(getChildFragmentManager(), getActivity(), templates);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every tab's fragment alive, so refreshItems can reach the item views of pages that
        // are not visible.
        viewPager.setOffscreenPageLimit(templates.size());
        // Tab titles come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        ((OfflineActivity)getActivity()).onTemplatesLoaded();
    }
    @Override
    public void onResult(Object result, int tag) {
        // Null results and tags 4, 5, 9 and 10 are ignored; for other tags only error responses
        // lead to any action.
        if (result == null||tag == 5||
                tag==4||tag ==9||tag == 10) {
            return;
        }
        HawesResponseHandler response = (HawesResponseHandler) result;
        if (response.hasError()) {
            if((OfflineActivity)getActivity() != null)
                ((OfflineActivity)getActivity()).showErrorMessage(response.getErrorMessage());
            // An invalid-login error clears the stored credentials and ends the session.
            if (response.getErrorCode().equalsIgnoreCase("ERR_INVALID_LOGIN")) {
                HawesSettings.clearCredentials();
                if((OfflineActivity)getActivity() != null)
                    ((OfflineActivity)getActivity()).finishSession();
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
    @Override
    public void onError(int tag) {
        hideLoading();
        loading = false;
        if((OfflineActivity)getActivity() !=null&&!((OfflineActivity)getActivity()).isFinishing())
            ((OfflineActivity)getActivity()).showMessage(R.string.connectionerror);
    }
    public void loadTemplates() {
        // While a load is marked as running, only the indicator is shown and no new load starts.
        if (loading) {
            showLoading();
            return;
        }
        // Needs a user id other than -1 and a non-empty username and password; otherwise nothing
        // on screen changes.
        if (HawesSettings.getUserId() != -1&&HawesSettings.getUsername()!=null&&!HawesSettings.getUsername().isEmpty()
                &&HawesSettings.getPassword()!=null&&!HawesSettings.getPassword().isEmpty()) {
            if(DataCache.hasProfiles(HawesSettings.getOfflineDefaultSysValue())){
                for(UserProfileData profile: DataCache.loadProfiles(HawesSettings.getOfflineDefaultSysValue())){
                    // Uses the first profile whose upDefault is "1" (case-insensitive); break
                    // stops at that one.
                    if(profile.upDefault.equalsIgnoreCase("1")) {
                        showTemplateGroup(profile);
                        break;
                    }
                }
            }
            // Also reached when no default profile exists or showTemplateGroup returned early.
            if (templates == null || templates.size() == 0) {
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                noProfileLayout.setVisibility(View.VISIBLE);
                showNoProfile();
            }
        }
    }
    public void showLoading() {
        loading = true;
        // Visibility changes only once the view has been created.
        if (viewPager != null) {
            viewPager.setVisibility(View.INVISIBLE);
            tabLayout.setVisibility(View.INVISIBLE);
            tabsContainer.setVisibility(View.INVISIBLE);
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void hideLoading() {
        loading = false;
        if (viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            tabsContainer.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
        }
    }
    @Override
    public Context getContext() {
        return getActivity();
    }
    public void showNoProfile() {
        loading = false;
        // Only the tabs and indicator are hidden here; loadTemplates hides the pager itself.
        if (viewPager != null) {
            tabLayout.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.GONE);
        }
    }
    public void refreshItems(){
        // Falls back to an empty list, so item views are cleared rather than skipped when the
        // cache has no devices.
        categories = DataCache.hasSceneDevicesToAdd(HawesSettings.getOfflineDefaultSysValue())?
                DataCache.loadSceneDevicesToAdd(HawesSettings.getOfflineDefaultSysValue()):new ArrayList<>();
       if(categories == null||pagerAdapter==null||pagerAdapter.fragments==null||getActivity()==null||getActivity().isFinishing())
           return;
        // Slots stay null until getItem creates that page, and itemViews stays null until its grid
        // is built; both cases are skipped.
        for(TemplateTabFragment fragment:pagerAdapter.fragments){
            if(fragment!=null&&fragment.itemViews!=null) {
                for(GridItemView view:fragment.itemViews){
                    if(view!=null) {
                        try {
                            // A failure in one view is swallowed so the remaining views are still
                            // updated.
                            view.setObjects(categories);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }
    public void refreshIfReady(){
        // Requires only a user id and a username, not the password check that loadTemplates uses.
        if(HawesSettings.getUserId()==-1||HawesSettings.getUsername() ==null){
            return;
        }
        refreshItems();
    }
    /**
     * Creates one TemplateTabFragment per template lazily and keeps it in fragments, so
     * refreshItems can reach it.
     */
    public class TemplatePagerAdapter extends FragmentPagerAdapter {
        Context context;
        ArrayList<ModuleType> templates;
        ArrayList<TemplateTabFragment> fragments;
        public TemplatePagerAdapter(FragmentManager fm, Context c, ArrayList<ModuleType> templates) {
            super(fm);
            context = c;
            this.templates = templates;
            // Filled with nulls because an ArrayList capacity alone leaves its size at 0, and
            // set(position) would throw.
            fragments = new ArrayList<>(templates.size());
            for (int i = 0; i < templates.size(); i++)
                fragments.add(null);
        }
        @Override
        public int getCount() {
            return templates.size();
        }
        @Override
        public Fragment getItem(int position) {
            // Builds each page once; its arguments carry the position and the template that
            // TemplateTabFragment reads.
            if (fragments.get(position) == null) {
                TemplateTabFragment fragment = new TemplateTabFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(TemplateTabFragment.positionKey, position);
                bundle.putSerializable(TemplateTabFragment.templateSelectedKey, templates.get(position));
                fragment.setArguments(bundle);
                fragments.set(position, fragment);
            }
            return fragments.get(position);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Tab label is the template's typeName.
            return templates.get(position).typeName;
        }
    }
}
