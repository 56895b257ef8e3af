/*
 * Shows a template's picture above a grid of the devices that belong to it, taken from
 * MainDemoActivity.devices by matching mhdtId to the template's typeId. onViewCreated reads the
 * template from the arguments and draws its image, then shows the spinner while loading is set or
 * builds the list at once. Rebuilding clears the GridLayout, fills it with empty square cells a
 * fifth of the screen width wide, then creates one DeviceView per matched device. onResult and
 * onError come from request callbacks and switch the grid back on.
 */
package com.jalvador.hawes.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.net.RequestListener;
import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.views.DeviceView;

import java.io.File;
import java.util.ArrayList;

/**
 * Used to show the children of a template/theme
 */
public class TemplateTabFragment extends AbstractFragment implements RequestListener {

    GridLayout gridView;

    ProgressBar loadingIndicator;

    public static String TEMPLATE_KEY = "TEMPLATESELECTED";
    public static String POSITION_KEY = "POSITION";

    ModuleType template;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_templatetab;
    }

    public ImageView previewImage;

    //grid
    int baseSize = 500;
    int columnCount = 5;
    int cellSize = baseSize/columnCount;
    /**
     * Minimum row count; refreshItems raises it to reach the lowest device.
     */
    int rowCount = 10;
    /**
     * Cached cell edge in pixels; 0 means it has not been computed yet.
     */
    int cellPixels = 0;



    /**
     * The cell edge is the screen width in pixels divided by the column count, computed once, e.g.
     * 1080 px over 5 columns gives 216 px squares.
     */
    public int computeCellSize(){
        if(cellPixels==0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float logicalDensity = getResources().getDisplayMetrics().density;
            int wd = (metrics.widthPixels / columnCount);
            cellPixels = wd;
        }
        return cellPixels;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view){
        gridView = (GridLayout) view.findViewById(R.id.grid);
        loadingIndicator = (ProgressBar) view.findViewById(R.id.loadingTemplateItems);
        // Arguments holding a template under TEMPLATE_KEY are required; without them this line
        // throws.
        template = (ModuleType) this.getArguments().getSerializable(TEMPLATE_KEY);

        previewImage = (ImageView) view.findViewById(R.id.ttimgView);

        // Same image rule as the editor: a numeric path is a default image, any other non-blank
        // path is decoded as a file, and a file that cannot be read leaves the preview empty.
        if(template.imagePath !=null && !template.imagePath.trim().isEmpty()) {
            try {
                // check if default
                int colorIndex = Integer.parseInt(template.imagePath);
                ColorUtils.setDefaultImage(getContext(), colorIndex, previewImage);
            } catch (Exception ex) {
                Uri uri = null;
                try {
                    uri = Uri.fromFile(new File(template.imagePath));

                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            getActivity().getContentResolver(), uri);

                    previewImage.setImageBitmap(bitmap);
                } catch (Exception e) {
                }
            }
        }

        // While a request is marked loading, the spinner is shown and the grid is built later in
        // onResult; otherwise the devices are listed right away.
        if(loading){
            showLoading();
        }else{
            loadTemplateItems();
        }
    }

    @Override
    public void onResult(Object response, int what) {

        // A null response is ignored and an error shows its message; a successful result with what
        // equal to 1 rebuilds the device list and reveals the grid.
        if (response == null) {
            //ignore
        } else {
            final HawesResponseHandler aResponse = (HawesResponseHandler) response;
            if (aResponse.hasError()) {

                // something failed
                int error = aResponse.getErrorResId();
                ((MainDemoActivity) getActivity()).showMessage(error);
            } else {

                // decide what to do based on 'what' value
                switch(what) {
                    case 1:{
                        //retrieve devices
                        refreshItems();
                        showGrid();

                    }
                }
            }
        }
    }

    public ArrayList<ModuleDisplay> items;
    public ArrayList<DeviceView> itemViews;
    public GridLayout getGridView(){
        return gridView;
    }

    public boolean loading;
    public void loadTemplateItems(){
        // load the deviceModuleList into display list
        items = new ArrayList<ModuleDisplay>();
        for(ModuleDisplay module : MainDemoActivity.devices){
            if(module.mhdtId == template.typeId){
                items.add(module);
            }
        }
        refreshItems();
    }

    @Override
    public  void onError(int errorCode) {
        showGrid();
        loading = false;

        if ((MainDemoActivity) getActivity() != null) {
            ((MainDemoActivity) getActivity()).showMessage(R.string.connectionerror);
        }
    }

    public void showGrid(){
        loading = false;
        // The views may not exist yet if this runs before onViewCreated; then only the flag
        // changes.
        if (gridView != null) {
            gridView.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    public void showLoading(){
            loading = true;
            if(gridView!=null){
                gridView.setVisibility(View.INVISIBLE);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
    }


    public void refreshItems(){

        // Resets to the minimum before each scan so the grid can shrink. The row count is the
        // largest y plus height among matching devices and at least 10, e.g. y 8 and height 4 give
        // 12. With no devices at all, items keeps its previous value.
        rowCount = 10;

        if((MainDemoActivity.devices == null || MainDemoActivity.devices.isEmpty())){
        }else {

            items = new ArrayList<ModuleDisplay>();
            for (ModuleDisplay module : MainDemoActivity.devices) {
                if (module.mhdtId == template.typeId) {
                    items.add(module);
                    // compute row count
                    if ((module.y + module.height) > rowCount)
                        rowCount  = (module.y + module.height);
                }
            }
        }

        rebuildGrid();
    }

    public void rebuildGrid(){
        // Skips when nothing has been listed or the fragment has no live activity, since the views
        // are created from getActivity().
        if(items==null)
            return;

        if(getActivity()==null || getActivity().isFinishing())
            return;

        resetGridLayout();
        createItemViews();
        gridView.requestLayout();
    }


    @Override
    public Context getContext(){
        return getActivity();
    }

    public void createItemViews(){

        // DeviceView.create receives this fragment, which exposes the grid through getGridView; a
        // device whose view cannot be created is skipped so the rest still appear.
        itemViews = new ArrayList<DeviceView>();
        for(ModuleDisplay chlidModule:items){

            DeviceView dview;
            try {
                dview = DeviceView.create(getActivity(), this, chlidModule);
            }catch(Exception ex){
                continue;
            }

                itemViews.add(dview);


        }
    }

    public void resetGridLayout(){
        gridView.removeAllViews();
        gridView.setColumnCount(columnCount);
        // Declares one row beyond rowCount but fills only columnCount times rowCount placeholder
        // cells, e.g. 5 by 12 gives 60.
        gridView.setRowCount(rowCount+1);
        gridView.setAlignmentMode(GridLayout.ALIGN_MARGINS);
        int totalNumberOfCells = columnCount * rowCount;
        int childViewId = 0;
        int col = 0;
        int row = 0;
        // Fills cells left to right and wraps to the next row after columnCount; each cell is an
        // empty View with a fixed square size and no margins, which sets the grid's cell geometry.
        while (childViewId < totalNumberOfCells) {
            if (col == columnCount) {
                row++;
                col=0;
            }

            // create a grid square that matches screen size

            View cell = new View(getActivity());
            GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams ();
            gridLayoutParams.height = computeCellSize();
            gridLayoutParams.width = computeCellSize();
            gridLayoutParams.setMargins(0, 0, 0, 0);
            gridLayoutParams.setGravity(Gravity.FILL);
            gridLayoutParams.columnSpec = GridLayout.spec(col);
            gridLayoutParams.rowSpec = GridLayout.spec(row);

            // Add views to layout
            cell.setLayoutParams(gridLayoutParams);
            gridView.addView(cell);
            childViewId++;
            col++;
        }
    }
}
