/*
 * Shows one template's modules as views laid out on a GridLayout of square cells, five columns
 * wide, with the template image as a thumbnail. onViewCreated reads the template, shows the image
 * and calls loadData, which requests the template's design as type 1. A successful reply is cached
 * and refreshModules reads the modules back from DataCache. It sizes the rows to fit them and
 * calls rebuildGrid, which first fills the grid with placeholder cells and then creates the module
 * views.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.GridItemView;

import java.util.ArrayList;

public class TemplateTabFragment2 extends AbstractFragment implements RequestListener {

    public ArrayList<ModuleDisplay> modules;

    public ArrayList<GridItemView> views;

    public boolean loading;

    public ModuleType template;

    public static String templateKey = "TEMPLATESELECTED";

    public static String POSITION_KEY = "POSITION";

    GridLayout grid;

    ProgressBar loadingBar;

    /**
     * Worked out once, as screen width divided by columns, and reused (1080 px / 5 = 216 px). A
     * cached value of 0 means it has not been computed yet.
     */
    public int getCellSize(){

        if(cachedCellSize == 0){
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float logicalDensity = getResources().getDisplayMetrics().density;
            cachedCellSize = metrics.widthPixels / columns;
        }

        return cachedCellSize;
    }

    int baseSize = 500;
    int columns = 5;

    int cellSize = baseSize/columns;

    /**
     * At least 10; refreshModules raises it to the lowest edge of any module.
     */
    int rows = 10;

    int cachedCellSize=0;

    public ImageView thumbnail;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_templatetab;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View nullView) {

        grid = (GridLayout) nullView.findViewById(R.id.grid);
        loadingBar = (ProgressBar) nullView.findViewById(R.id.loadingTemplateItems);

        template = (ModuleType) getArguments().getSerializable(templateKey);
        thumbnail = (ImageView) nullView.findViewById(R.id.ttimgView);

        // An empty path leaves the thumbnail as the layout has it.
        if (template.imagePath == null || template.imagePath.trim().isEmpty()){
        }else {
            // A numeric path names a built-in image. Any other path throws here and is loaded as a
            // remote image with "480x640" inserted before the extension.
            try {
                int imageId = Integer.parseInt(template.imagePath);
                ColorUtils.setDefaultImage(getContext(), imageId, thumbnail);
            } catch (Exception e) {
                ImageLoader imgLoader = ImageLoader.initInstance(getContext());
                imgLoader.display(thumbnail, null, ColorUtils.insertBeforeExtension(template.imagePath,"480x640"));
            }

        }

        // A request already running only needs the spinner shown again.
        if (loading)
            showLoading();
        else
            loadData();
    }

    @Override
    public void onResult(Object result, int type) {

        // An error still hides the spinner and shows the grid; a null result changes nothing.
        if (result != null) {

            HawesResponseHandler response = (HawesResponseHandler) result;

            // The error is shown only while the activity is still attached.
            if (response.hasError()) {
                showGrid();
                if (getActivity() != null)
                    (( MainActivity ) getActivity()).showErrorMessage(response.getErrorMessage());
            }
            else switch (type) {

                case 1:

                    // Must come before refreshModules, which reads the modules back from the
                    // cache.
                    DataCache.setTemplateItemsList(response);
                    refreshModules();
                    showGrid();

                    break;
            }
        }
    }

    public GridLayout getGrid(){
        return grid;
    }

    public void loadData() {
        showLoading();
        BaseRequest request = ApiRequests.designRequest(template.typeId);
        request.allowRedirects=true;
        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
    }

    @Override
    public void onError(int type) {

        showGrid();

        loading = false;

        if (( MainActivity ) getActivity() != null)
            (( MainActivity ) getActivity()).showMessage(R.string.connectionerror);
    }

    public void showGrid() {

        loading = false;

        if (grid != null) {

            grid.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);

        }
    }

    public void showLoading() {

        loading = true;

        if (grid != null) {

            grid.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sets rows to the larger of 10 and the largest y + height; a module at y 8 with height 4
     * makes it 12. When the cache has no template items, the previous modules are kept.
     */
    public void refreshModules(){

        rows = 10;

        if(DataCache.hasTemplateItems()) {

            modules = new ArrayList<ModuleDisplay>();

            for(ModuleDisplay item: DataCache.getModules()){
                modules.add(item);

                if((item.y + item.height) > rows)
                    rows = item.y + item.height;
            }
        }

        rebuildGrid();
    }

    /**
     * Skipped while modules is null or the activity is gone, because building the views needs the
     * activity.
     */
    public void rebuildGrid(){

        if( modules != null ){

            if(getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            layoutGrid();
            createViews();
            grid.requestLayout();
        }
    }

    /**
     * Adds columns * rows empty placeholders in row order, each one cell square, so every column
     * and row takes the cell size. With 5 columns and 12 rows that is 60 cells, the last one at
     * column 4, row 11.
     */
    public void layoutGrid(){

        grid.removeAllViews();
        grid.setColumnCount(columns);
        grid.setRowCount(rows+1);
        grid.setAlignmentMode(GridLayout.ALIGN_MARGINS);
        int count = columns * rows;

        int x = 0;
        int y = 0;

        for (int i = 0; i < count; i++) {

            if (x == columns) {
                x = 0;
                y++;
            }

            View view = new View(getActivity());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = getCellSize(); params.width = getCellSize();
            params.setMargins(0,0,0, 0);
            params.setGravity(Gravity.FILL);
            params.columnSpec = GridLayout.spec(x);
            params.rowSpec = GridLayout.spec(y);

            view.setLayoutParams(params);

            grid.addView(view);

            x++;
        }

    }

    /**
     * A module for which GridItemView.create throws gets no view, and the remaining modules still
     * get theirs.
     */
    public void createViews(){

        views = new ArrayList<GridItemView>();

        for(ModuleDisplay item: modules){

            try {
                views.add(GridItemView.create(getActivity(), this, item));
            }catch(Exception e){

            }
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }
}
