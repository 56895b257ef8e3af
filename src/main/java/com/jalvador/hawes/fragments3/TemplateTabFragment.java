/*
 * Shows one template as a grid of square cells: a thumbnail at the top, then a GridLayout filled
 * with empty placeholder views plus one item view per ModuleDisplay. onViewCreated reads the
 * template from the fragment arguments and sets the thumbnail. It then either shows the loading
 * state or posts loadTemplatesForGroup. Both load methods fill templateItems and minRows from
 * DataCache, then call rebuildGrid, which lays out the placeholders before the item views are
 * created. The loading flag, together with showLoading and showGrid, switches between the grid and
 * the progress bar.
 */
package com.jalvador.hawes.fragments3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.RequestListener;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.GridItemView;

import java.util.ArrayList;

public class TemplateTabFragment extends AbstractFragment implements RequestListener {
    /**
     * Read from the arguments in onViewCreated; its typeId selects which cached items belong to
     * this tab.
     */
    ModuleType template;
    /**
     * Argument keys that the parent pager adapter uses to pass the template and the page position.
     */
    public static String templateSelectedKey = "TEMPLATESELECTED";
    public static String positionKey = "POSITION";
    public ArrayList<ModuleDisplay> templateItems;
    public ArrayList<GridItemView> itemViews;
    /**
     * Set by showLoading and cleared by showGrid; if it is already true when the view is created,
     * the loading UI is shown and no load is started.
     */
    public boolean loading;
    GridLayout gridLayout;
    public ImageView thumbnail;
    int totalSize = 500;
    int columnCount = 5;
    int baseCellSize = totalSize / columnCount;
    /**
     * Number of placeholder rows: at least 10, raised to the largest bottom edge (y + height) of
     * any loaded item.
     */
    int minRows = 10;
    /**
     * Cached cell size in pixels; 0 means it has not been computed yet.
     */
    int cellWidth = 0;
    ProgressBar loadingBar;

    public TemplateTabFragment() {
    }

    /**
     * Splits the screen width evenly across the columns, computed once and reused for both width
     * and height, so cells are square; e.g. 1080 px / 5 = 216 px, and integer division also gives
     * 216 for 1083 px.
     */
    public int getCellSize() {
        if(cellWidth == 0) {
            DisplayMetrics metrics=getResources().getDisplayMetrics();
            float dpi=getResources().getDisplayMetrics().density;
            cellWidth = metrics.widthPixels / columnCount;
        }
        return cellWidth;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_templatetab;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        gridLayout= (GridLayout)view.findViewById(R.id.grid);
        loadingBar = (ProgressBar)view.findViewById(R.id.loadingTemplateItems);
        // Requires arguments holding the template, which the parent adapter sets in getItem.
        template = (ModuleType)getArguments().getSerializable(templateSelectedKey);
        thumbnail = view.findViewById(R.id.ttimgView);
        if(template.imagePath!=null&&!template.imagePath.trim().isEmpty()){
            // a numeric path is an image resource id, anything else is loaded by url
            try{
                int colorId = Integer.parseInt(template.imagePath);
                ColorUtils.setDefaultImage(getContext(),colorId,thumbnail);
            }
            catch(Exception e){
                ImageLoader.initInstance(getContext()).display(thumbnail, null, ColorUtils.insertBeforeExtension(template.imagePath, "480x640"));
            }
        }
        if (loading) {
            showLoading();
        }
        else if(HawesSettings.getUserId() != -1&&HawesSettings.getUsername()!=null) {
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    loadTemplatesForGroup();
                }
            };
            // Posting defers the load until after onViewCreated has returned, so the view fields
            // above are already assigned.
            new Handler().post(task);
        }
    }
    @Override
    public void onResult(Object result, int tag) {
        if (result != null) {
            HawesResponseHandler response = (HawesResponseHandler) result;
            if (response.hasError()) {
                ((OfflineActivity)getActivity()).showErrorMessage(response.getErrorMessage());
                return;
            }
            switch (tag) {
                case 1:
                    DataCache.setTemplateItemsList(response);
                    loadAllTemplates();
                    showGrid();
                    break;
            }
        }
    }

    public GridLayout getGrid() {
        return gridLayout;
    }
    public void showGrid(){
        // Cleared even before the view exists, so a later onViewCreated will not show the loading
        // state.
        loading=false;
        if(gridLayout != null) {
            gridLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }
    @Override
    public void onError(int tag) {
        // Leaves loading mode and shows a connection error, but only while the fragment is
        // attached to an activity.
        showGrid();
        loading = false;
        if((OfflineActivity)getActivity() != null)
            ((OfflineActivity)getActivity()).showMessage(R.string.connectionerror);
    }
    public void showLoading() {
        loading = true;
        if (gridLayout != null) {
            gridLayout.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }
    public void loadAllTemplates(){
        // Reset so each rebuild sizes the grid from the current items only.
        minRows = 10;
        // If the cache has no items, templateItems keeps its previous value, and rebuildGrid
        // either reuses it or returns when it is null.
        if(DataCache.hasTemplateItems()) {
            templateItems = new ArrayList<ModuleDisplay>();
            for (ModuleDisplay item : DataCache.getModules()) {
                templateItems.add(item);
                // Example: an item at y = 8 with height 4 raises minRows from 10 to 12.
                if (item.y + item.height > minRows) {
                    minRows = item.y + item.height;
                }
            }
        }
        rebuildGrid();
    }

    public void loadTemplatesForGroup() {
        minRows = 10;
        if(DataCache.hasTemplateItemsFor(HawesSettings.getOfflineDefaultSysValue())) {
            templateItems = new ArrayList<ModuleDisplay>();
            for (ModuleDisplay item : DataCache.loadTemplateItems(HawesSettings.getOfflineDefaultSysValue())) {
                // Keeps only items whose mhdtId matches this tab's template typeId.
                if(item.mhdtId == template.typeId) {
                    templateItems.add(item);
                    if (item.y + item.height > minRows) {
                        minRows = item.y + item.height;
                    }
                }
            }
        }
        rebuildGrid();
    }
    public void rebuildGrid(){
        // Skips the build when there is nothing loaded or the activity is gone or finishing.
        if(templateItems == null||getActivity()==null||getActivity().isFinishing())
            return;
        // buildPlaceholders calls removeAllViews, so it must run before the item views are created
        // for this build.
        buildPlaceholders();
        createItemViews();
        gridLayout.requestLayout();
    }
    @Override
    public Context getContext(){
        // Returns null once the fragment is detached, which the guards in rebuildGrid and onError
        // rely on.
        return getActivity();
    }
    public void createItemViews(){
        // A new list on every rebuild; the parent fragment walks it in refreshItems.
        itemViews = new ArrayList<>();
        for(ModuleDisplay grid:templateItems) {
            try {
                itemViews.add(GridItemView.create(getActivity(), this, grid));
            } catch (Exception ignored) {
            }
        }
    }
    public void buildPlaceholders(){
        // Current row and column of the next placeholder.
        int cr=0,cc=0;
        gridLayout.removeAllViews();
        gridLayout.setColumnCount(columnCount);
        // One row more than the number of placeholder rows.
        gridLayout.setRowCount(minRows+1);
        gridLayout.setAlignmentMode(GridLayout.ALIGN_MARGINS);
        // Fills the grid row by row; e.g. 5 columns × 12 rows = 60 placeholders.
        int totalSize = columnCount*minRows;
        for(int g=0;g<totalSize;g++){
            // Wraps to the next row after the last column; for example, g = 5 goes to row 1,
            // column 0.
            if(cc==columnCount){
                cc=0;
                cr++;
            }
            View placeholder=new View(getActivity());
            GridLayout.LayoutParams lp= new GridLayout.LayoutParams();
            lp.height=this.getCellSize();
            lp.width=this.getCellSize();
            lp.setMargins(0, 0, 0, 0);
            lp.setGravity(Gravity.FILL);
            lp.columnSpec=GridLayout.spec(cc);
            lp.rowSpec=GridLayout.spec(cr);
            placeholder.setLayoutParams(lp);
            gridLayout.addView(placeholder);
            cc++;
        }
    }
}
