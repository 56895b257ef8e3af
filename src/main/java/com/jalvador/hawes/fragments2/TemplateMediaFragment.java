/*
 * Loads the media engines for one template, shows each engine that matches one of the template's
 * modules as a tab in a pager that cannot be swiped, and runs a master volume control for one
 * chosen engine. onViewCreated reads the template and optional module from the arguments and wires
 * the volume controls. It then fetches the media template items (request type 4) when a module is
 * given and the cache lacks them, or goes straight to the engine list (type 2). Replies reach
 * onResult by type: 4 caches and then asks for the engines, 2 runs loadTemplates and setupPager,
 * and 5 reads the volume level. Commands sent with type 3 have their replies ignored. Choosing a
 * tab sends that module's stored actions one after another.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.EntryList;
import com.jalvador.hawes.data.objects.IntValueData;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.ValueEntry;
import com.jalvador.hawes.data.objects.ViewPagerNoSwipe;

import java.util.ArrayList;

/**
 * Every RequestTask started here passes this fragment as the listener, so replies and failures
 * return through onResult and onError under the int type given to the task.
 */
public class TemplateMediaFragment extends SignInFragment2 implements RequestListener {

    /**
     * Set by showLoading, loadModuleItems and loadTemplateList, and cleared by onSignInDone and
     * onError. When onViewCreated finds it true, a request is still running, so it only shows the
     * spinner and starts nothing new.
     */
    public boolean loading;

    protected TemplatePagerAdapter pagerAdapter;

    public ProgressBar loadingBar;

    public static String templateKey = "TEMPLATESELECTED";
    public static String moduleKey = "MODULESELECTED";

    public static int pendingRequest;

    /**
     * Read from the arguments in onViewCreated; loadTemplates needs it to be non-null because it
     * filters modules by template.typeId.
     */
    ModuleType template;
    /**
     * Optional; when present, setupPager opens the tab whose module has the same mhdId.
     */
    ModuleDisplay module;

    ViewPagerNoSwipe pager;
    TabLayout tabs;
    LinearLayout tabsLayout;
    LinearLayout volumeLayout;

    /**
     * Engines in tab order: the adapter, prepareMenu and getCurrentTemplate all index it by the
     * pager position.
     */
    ArrayList<MediaDevice> items;

    /**
     * Cached schedule items whose mhdtId equals the template's typeId; setupPager and the page
     * listener index it by pager position to pick the actions to send.
     */
    ArrayList<ModuleDisplay> modules;

    /**
     * Engine the volume controls act on: the one whose id equals the first module's typeExtra, or
     * null when there is no such engine.
     */
    MediaDevice currentItem;
    /**
     * -1 means no level has arrived yet; while it is -1 the buttons do nothing for engines other
     * than type 4.
     */
    int volume = -1;

    @Override
    public int getPaneId() {
        return R.string.HAWES;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPaneTMP;
    }

    SeekBar volumeSeekBar;
    TextView volumeText;
    Button volumeUpButton;
    Button volumeDownButton;

    @Override
    public int getLayoutId() {
        return com.jalvador.hawes.R.layout.fragment_templatemediaparent;
    }

    /**
     * Returns an empty list for a null result or a null item list. It resets currentItem, rebuilds
     * modules from the cache, and then gathers matches with modules as the outer loop and engines
     * as the inner one. One engine can therefore appear once for each module it matches. Example:
     * for a module with moduleInfoId 7, an engine with extraInfo "7" is added by the first test,
     * and an engine with extraInfo "x" and id 7 is added by the fallback.
     */
    public ArrayList<MediaDevice> loadTemplates(ApiResult apiResult) {

        if(apiResult == null) return new ArrayList<>();

        currentItem = null;

        ApiResponse resultData = apiResult.getResponse();

        ArrayList<ModuleDisplay> allModules = DataCache.getScheduleItems();

        modules = new ArrayList<ModuleDisplay>();

        for(ModuleDisplay item: allModules){

            if(item.mhdtId == template.typeId){
                modules.add(item);
            }
        }

        ArrayList<MediaDevice> matched = new ArrayList<>();

        if(resultData.items != null) {

            for (ValueParser valueParser : resultData.items) {

                // The first engine whose id equals the first module's typeExtra wins. When there
                // are no modules, currentItem stays null and the volume panel is hidden later.
                if(currentItem == null && ! modules.isEmpty()){

                    MediaDevice item = (MediaDevice) valueParser;

                    if(item.id == modules.get(0).typeExtra) currentItem = item;
                }
            }

            for (ModuleDisplay m : modules) {
                for (ValueParser valueParser : resultData.items) {

                    try {

                        // extraInfo is tried first as an integer module id; continue skips the id
                        // test, so an engine that passes both tests is not added twice for the
                        // same module.
                        if (Integer.parseInt(((MediaDevice) valueParser).extraInfo) == m.moduleInfoId) {
                            matched.add((MediaDevice) valueParser);

                            continue;
                        }

                    } catch (Exception e) {

                    }

                    // Reached when extraInfo does not parse or does not match; the engine's own id
                    // is then compared instead.
                    if (((MediaDevice) valueParser).id == m.moduleInfoId)
                        matched.add((MediaDevice) valueParser);
                }
            }
            return matched;
        }

        return new ArrayList<>();
    }

    /**
     * Step command ("VOLM") used by engines of type 4. It is sent as type 3, so onResult ignores
     * the reply. currentItem must be non-null, which the button checks.
     */
    public void requestVolumeDown(){

        BaseRequest request = ApiRequests.setMediaEngineVolumeRequest(currentItem.id,"VOLM");
        request.useCache=true;
        new RequestTask(request, this, 3, true).start("");
    }

    /**
     * Step-up counterpart ("VOLP"); like the down step, it needs a non-null currentItem.
     */
    public void requestVolumeUp(){

        BaseRequest request = ApiRequests.setMediaEngineVolumeRequest(currentItem.id,"VOLP");
        request.useCache=true;
        new RequestTask(request, this, 3, true).start("");
    }

    /**
     * Sent as type 5; onResult takes the first reply item as an IntValueData, stores it in volume
     * and moves the slider.
     */
    public void requestVolumeLevel(){

        BaseRequest request = ApiRequests.getMediaEngineVolumeRequest(currentItem.id);
        request.useCache=true;
        new RequestTask(request, this, 5, true).start("");
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View nullView) {

        loadingBar = (ProgressBar) nullView.findViewById(com.jalvador.hawes.R.id.loadingTemplateEngines);

        ImageView imageView = (ImageView) nullView.findViewById(com.jalvador.hawes.R.id.label3);

        template = (ModuleType) getArguments().getSerializable(templateKey);
        module = (ModuleDisplay) getArguments().getSerializable(moduleKey);

        pager = (ViewPagerNoSwipe) nullView.findViewById(R.id.pager);
        tabs = (TabLayout) nullView.findViewById(R.id.tabs_indicator);
        tabsLayout =(LinearLayout) nullView.findViewById(R.id.tabslayout);

        volumeLayout =(LinearLayout) nullView.findViewById(R.id.mastervolumell);

        volume=-1;

        volumeUpButton = (Button) nullView.findViewById(R.id.btn_volume_up);
        volumeDownButton = (Button) nullView.findViewById(R.id.btn_volume_down);

        // A type 4 engine gets a step command. Other engines move the known level up by 5, capped
        // at 100 (93 becomes 98, 97 becomes 100), and send it as an absolute level.
        volumeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItem != null) {

                    if(currentItem.typeId ==4){
                        requestVolumeUp();
                    }else{
                        if(volume!=-1){
                            if(volume<95) volume+=5;
                            else volume=100;

                            selectVolume(volume);
                            volumeSeekBar.setProgress(volume);
                        }
                    }
                }
            }
        });

        // Mirrors the up button with a floor of 0: 7 becomes 2, and 4 becomes 0.
        volumeDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(currentItem!=null) {

                    if(currentItem.typeId ==4){
                        requestVolumeDown();
                    }else{
                        if(volume!=-1){
                            if(volume>5) volume-=5;
                            else volume=0;

                            selectVolume( volume );
                            volumeSeekBar.setProgress(volume);
                        }
                    }
                }
            }
        });

        // The button listeners above read volumeSeekBar only when clicked, which happens after
        // this assignment.
        volumeSeekBar = (SeekBar) nullView.findViewById(R.id.mastervolumeseekBar);
        volumeSeekBar.setProgress(0);

        volumeText = (TextView) nullView.findViewById(R.id.mastervolumeText);

        ((MainActivity)getActivity()).setTitle(HawesSettings.defaultValue);

        // Has to follow the assignment of volumeSeekBar, because it tints and listens on that
        // view.
        setupVolumeSlider();

        if (loading) {
            showLoading();
            return;
        }

        else if (HawesSettings.getUserId() == -1 || HawesSettings.getUsername() == null || HawesSettings.getUsername().isEmpty()
                || HawesSettings.getPassword() == null || HawesSettings.getPassword().isEmpty()) {
            // Without a stored user id, username and password, no request is sent.
            return;

        } else
            if (module != null) {
                // The media template items have to be cached first; the type 4 reply then calls
                // loadTemplateList itself.
                if(!DataCache.hasMediaTemplateItems()){
                loadModuleItems();
                return;
            }
        }
        loadTemplateList();
    }

    /**
     * Hides the settings and add actions until engines are loaded; after that the current tab's
     * TemplateTabFragment updates the menu for the engine at the same position.
     */
    @Override
    public void prepareMenu(Menu menu) {

        if(pagerAdapter == null || pager == null || items == null || items.isEmpty()){
            menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);

        }else {
            TemplateTabFragment fragment = (TemplateTabFragment) pagerAdapter.getItem(pager.getCurrentItem());
            fragment.updateMenu(menu, items.get(pager.getCurrentItem()));
        }

        if(this.template != null){
            getActivity().setTitle(this.template.typeName);
        }

    }

    @Override
    public void onResult(Object result, int type) {

        // Only type 4 replies are read as HawesResponseHandler; the inner switch has no other
        // case.
        if (result != null && type == 4) {

            HawesResponseHandler response = ( HawesResponseHandler ) result;

            if (!response.hasError()) {

                switch (type) {
                    case 4:

                        DataCache.setMediaTemplateItems(response);

                        loadTemplateList();

                        break;
                }

            } else {

                if (( MainActivity ) getActivity() != null){
                    (( MainActivity ) getActivity()).showErrorMessage(response.getErrorMessage());
                }

                // A rejected login clears the stored credentials and logs out when an activity is
                // attached. Every other error stops after its message.
                if(response.getErrorCode().equalsIgnoreCase("ERR_INVALID_LOGIN")){
                    HawesSettings.clearCredentials();

                    if(( MainActivity ) getActivity() == null) return;
                }else{
                    return;
                }

                (( MainActivity ) getActivity()).logoutAndFinish();
                return;
            }

        } else if (result != null && type != 3){

            // Each type except 3 is read here as an ApiResult; replies to volume and action
            // commands (type 3) are dropped.
            ApiResult apiResult = ( ApiResult ) result;

            if (!apiResult.hasError()) {

                switch (type) {

                    case 5:

                        volume=((IntValueData)apiResult.getResponse().items.get(0)).value;
                        volumeSeekBar.setProgress(volume);

                        break;

                    case 2:

                        // A null engine list hides the pager, tabs and volume panel and ends the
                        // loading state, without building tabs.
                        if(apiResult.getResponse().items == null){
                            pager.setVisibility(View.GONE);
                            tabs.setVisibility(View.GONE);
                            volumeLayout.setVisibility(View.GONE);
                            onSignInDone();

                            break;
                        }

                        pager.setVisibility(View.VISIBLE);
                        tabs.setVisibility(View.VISIBLE);

                        // setupPager must run after loadTemplates, because it needs both the items
                        // and the modules that loadTemplates fills.
                        items = loadTemplates( apiResult );

                        setupPager();

                        if (items == null || items.size() == 0) {
                            pager.setVisibility(View.GONE);
                            tabs.setVisibility(View.GONE);
                        }

                        onSignInDone();

                        // The level is requested only when there is an engine to control.
                        if(currentItem==null){
                            volumeLayout.setVisibility(View.GONE);
                        }else{
                            requestVolumeLevel();

                            volumeLayout.setVisibility(View.VISIBLE);
                            // Type 4 engines change volume only in steps, so they show a label
                            // with the engine name in place of the slider.
                            if(currentItem.typeId == 4) {
                                volumeText.setText("Volume: "+currentItem.name);
                                volumeText.setVisibility(View.VISIBLE);
                                volumeSeekBar.setVisibility(View.GONE);
                            } else {
                                volumeText.setVisibility(View.GONE);
                                volumeSeekBar.setVisibility(View.VISIBLE);
                            }
                        }

                        break;
                }

            } else {
                if (( MainActivity ) getActivity() != null){
                    (( MainActivity ) getActivity()).showErrorMessage(apiResult.getErrorMessage());
                }

                if(apiResult.getErrorCode().equalsIgnoreCase("ERR_INVALID_LOGIN")){
                    HawesSettings.clearCredentials();

                    if(( MainActivity ) getActivity() == null) return;
                }else{
                    return;
                }

                (( MainActivity ) getActivity()).logoutAndFinish();
            }
        }
    }

    /**
     * Posts one runnable for each entry, with delays of 200, 400, 600 ms and so on, so the
     * commands go out in order and spaced apart. Entry id 1 sets a device value, id 2 applies the
     * scene whose number is in name, and id 4 selects a line-in. Any other id, or a name that does
     * not parse, leaves request null.
     */
    public void scheduleFetches(ArrayList<ValueEntry> entries){

        int delay = 0;

        for(final ValueEntry valueEntry :entries){

            TemplateMediaFragment baseFragment = this;

            Runnable r = new Runnable() {
                @Override
                public void run() {

                    BaseRequest request = null;

                    if(valueEntry.id == 1) request = ApiRequests.applyDeviceValueRequest( valueEntry.name, valueEntry.value );
                    else if (valueEntry.id == 2) {

                        try{
                            request = ApiRequests.applySceneRequest(Integer.parseInt(valueEntry.name) );
                        } catch( Exception e){

                        }


                    } else if(valueEntry.id == 4) request = ApiRequests.useLineInRequest( valueEntry.name, valueEntry.value );

                    new RequestTask(request, baseFragment, 3, true).start("");

                }
            };

            Handler h = new Handler();
            // The Runnable will be executed after the given delay time
            h.postDelayed(r, (delay+=200));
        }
    }

    public void setupVolumeSlider(){

        volumeSeekBar.getProgressDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

        // onProgressChanged also runs on setProgress calls made by this code, but it only records
        // the value. A request is sent only in onStopTrackingTouch, once per drag, when the user
        // lets go.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress=0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(currentItem != null) selectVolume(progress);
            }
        });
    }

    /**
     * Stores the level and sends it as an absolute value (type 3, reply ignored); currentItem must
     * be non-null.
     */
    public void selectVolume(int vol){

        volume = vol;

        BaseRequest request = ApiRequests.setMediaEngineVolumeByIdRequest( currentItem.id, vol );
        request.useCache=true;
        new RequestTask(request, this, 3, true).start("");
    }

    /**
     * Ends the loading state: it shows the pager and tabs, hides the spinner and invalidates the
     * menu so that prepareMenu runs again.
     */
    @Override
    public void onSignInDone() {

        loading = false;

        if (pager != null) {

            pager.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);
            tabsLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);

            if (getActivity() != null && !getActivity().isFinishing())
                getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Only failures of types 1, 2 and 4 are handled; failed volume and command requests (3 and 5)
     * pass silently.
     */
    @Override
    public void onError(int type) {
        switch (type) {
            case 1:
            case 2:
            case 4:

                onSignInDone();

                loading = false;

                if (( MainActivity ) getActivity() != null && !((MainActivity) getActivity()).isFinishing())
                    (( MainActivity ) getActivity()).showMessage( R.string.connectionerror );

                break;
        }
    }

    /**
     * Type 4 request; its reply is cached and then triggers loadTemplateList.
     */
    public void loadModuleItems() {

        showLoading();

        BaseRequest request = ApiRequests.mediaTemplateItemsRequest( );
        RequestTask task = new RequestTask( request, this, 4, true );
        loading = true;
        task.start( "" );
    }

    /**
     * Dropping items and the adapter makes prepareMenu hide the actions while the new list loads.
     * The reply comes back as type 2.
     */
    public void loadTemplateList() {

        showLoading();

        if(items!=null){
            items.clear();
            items = null;
            pagerAdapter=null;
        }

        BaseRequest request = ApiRequests.mediaEnginesRequest();
        request.allowRedirects=true;
        RequestTask task = new RequestTask( request, this, 2, true );
        loading = true;
        task.start( "" );
    }

    /**
     * INVISIBLE rather than GONE keeps the pager and tabs taking up their space while the spinner
     * shows. Before onViewCreated sets pager, only the flag changes.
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

    /**
     * Engine of the shown tab, or null before items load or while the activity is finishing.
     */
    public MediaDevice getCurrentTemplate(){

        if(items != null && getActivity() != null && !getActivity().isFinishing())
            return items.get(pager.getCurrentItem());

        return null;
    }

    /**
     * The remote control of the shown tab, or null when that tab is not an engine's remote.
     */
    public RemoteControlFragment getCurrentRemote() {
        if (pagerAdapter == null || pager == null || pager.getCurrentItem() >= pagerAdapter.getCount())
            return null;
        Fragment tab = pagerAdapter.getItem(pager.getCurrentItem());
        return tab instanceof RemoteControlFragment2 ? ((RemoteControlFragment2) tab).getRemote() : null;
    }

    /**
     * Runs only when both modules and items exist, modules is not empty and the activity is alive.
     */
    public void setupPager() {

        if(modules == null) return;

        if(modules.isEmpty()) return;

        if(items == null || getActivity() == null || getActivity().isFinishing()){
            return;
        }

        // Without this, getCurrentRemote would find no tab after the screen's view is built again.
        dropChildFragments();
        pagerAdapter = new TemplatePagerAdapter(getChildFragmentManager(), getActivity(), items);

        pager.setAdapter(pagerAdapter);

        // Keeps every tab's page loaded instead of only the neighbours of the shown one.
        pager.setOffscreenPageLimit(items.size());

        tabs.setupWithViewPager(pager);

        // Each page change refreshes the menu and sends the actions stored in infoAction for the
        // module at that position. The guard stops a position that is past the end of modules.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                if (getActivity() != null && !getActivity().isFinishing())
                    getActivity().invalidateOptionsMenu();

                if (modules == null || modules.isEmpty() || pager.getCurrentItem() >= modules.size()) {
                    return;
                }

                scheduleFetches( new EntryList(modules.get(pager.getCurrentItem()).infoAction).getEntries() );
            }

            @Override
            public void onPageScrollStateChanged(int arg0) { }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }
        });

        if(modules == null || modules.isEmpty()){
            return;
        }

        // When several modules share the mhdId, the last one found decides the tab.
        if(module!=null){

            for(int i=0; i<modules.size();i++){
                if(module.mhdId==modules.get(i).mhdId) pager.setCurrentItem(i);
            }
        }

        // Sends the actions for the tab shown at start, whether it is the first tab or the one
        // chosen above.
        scheduleFetches(new EntryList(modules.get(pager.getCurrentItem()).infoAction).getEntries());
    }


    /**
     * Creates each tab fragment on first request and keeps it in fragments at its position. Engine
     * type 3 gets an AmpSourceFragment2, type 4 an IrRemoteFragment2 and any other type a
     * RemoteControlFragment2. Each tab receives its position, the template and its engine under
     * the key its class reads.
     */
    public class TemplatePagerAdapter extends FragmentPagerAdapter {

        ArrayList<MediaDevice> templates;
        ArrayList<TemplateTabFragment> fragments;
        Context context;

        public TemplatePagerAdapter(FragmentManager fm, Context context, ArrayList<MediaDevice> templates) {
            super(fm);
            this.context = context;
            this.templates = templates;

            // Filled with nulls so that getItem can set and read any position from 0 to size-1.
            this.fragments = new ArrayList<TemplateTabFragment>(templates.size());

            for(int i=0; i<templates.size(); i++)
                this.fragments.add(null);
        }

        @Override
        public int getCount() {
            return templates.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return templates.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {

            if (fragments.get(position) == null) {

                TemplateTabFragment tab;

                if(templates.get(position).typeId == 3){
                    tab = new AmpSourceFragment2();
                } else if(templates.get(position).typeId == 4){
                    tab = new IrRemoteFragment2();
                }
                else {
                    tab = new RemoteControlFragment2();
                }

                Bundle args = new Bundle();
                args.putSerializable(TemplateTabFragment.POSITION_ARG, position);

                args.putSerializable(TemplateTabFragment.TEMPLATE_ARG, template);

                if(templates.get(position).typeId == 3){
                    args.putSerializable(AmpSourceFragment2.ENGINE_OBJECT_KEY, templates.get(position));
                } else if(templates.get(position).typeId == 4){
                    args.putSerializable(IrRemoteFragment2.engineKey, templates.get(position));
                }
                else {
                    args.putSerializable(RemoteControlFragment2.engineObjectKey, templates.get(position));
                }

                tab.setArguments(args);

                fragments.set(position, tab);
            }
            return fragments.get(position);
        }
    }
}
