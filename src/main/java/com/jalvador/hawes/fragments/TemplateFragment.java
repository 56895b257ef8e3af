/*
 * Shows the modules that belong to one template on a scrollable grid five columns wide and lets
 * the user add, place, update, move or delete them. onViewCreated picks out the modules whose
 * mhdtId matches the template and stores them in DataCache. Every change then goes through
 * reloadItems, which rebuilds the list from DataCache and calls redrawGrid; redrawGrid draws the
 * empty cells, marks the occupied ones and draws the item being placed. The mode flags, the static
 * editingItem, DataCache and the shared MainDemoActivity.devices list are the state that the
 * buttons, the cell clicks and the request callbacks all read and change.
 */
package com.jalvador.hawes.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.fragments2.SignInFragment2;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.views.DeviceView;
import com.jalvador.net.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class TemplateFragment extends SignInFragment2 implements RequestListener {

    //argument key of the selected template
    public static String TEMPLATE_SELECTED_KEY = "TEMPLATESELECTED";

    public LinearLayout headerLayout;

    public RelativeLayout placeItemLayout;
    public ImageView templateImage;
    public Button addItemButton, removeItemButton,  editItemButton, saveItemButton, cancelItemButton;
    public TextView dimensionText;

    ProgressBar loadingProgress;
    public ModuleType template;

    public ArrayList<ModuleDisplay> templateItems;

    public ArrayList<ModuleDisplay> selectedItems;
    /**
     * Static, so it is shared by every instance of this fragment. It holds the module being
     * placed, and onResume reloads it from DataCache.getSelectedItem().
     */
    public static ModuleDisplay editingItem;
    /**
     * Only one of these mode flags is meant to be set at a time. The save and cancel handlers
     * check them in a fixed order, with removing before updating before moving before editing.
     */
    public boolean removing = false;
    public boolean editing = false;
    public boolean updating = false;
    public boolean moving = false;
    public boolean requestPending;


//-----------------------------------------------------------------

    GridLayout gridLayout;

    /**
     * With 500 cells in 5 columns, rowCount is 500 / 5 = 100 rows.
     */
    int maxCells = 500;
    int columnCount = 5;
    int rowCount = maxCells / columnCount;
    /**
     * Computed from the screen width in getCellSize() and cached after that.
     */
    int cellSize = 0; //will be initialized when first used...

    /**
     * Indexed as [column][row], so it is [x][y]; buildOccupancy rebuilds it on every redraw.
     */
    boolean[][] occupied;
    /**
     * The number of selected modules still waiting to be deleted. It is set in deleteSelected and
     * counted down there and in onResult type 2.
     */
    public int pendingDeletes = 0;

    public ArrayList<DeviceView> itemViews;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_opentemplate;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {

        gridLayout =  (GridLayout)view.findViewById(R.id.grid);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingTemplateItems);
        headerLayout  = (LinearLayout) view.findViewById(R.id.headTemplate);
        placeItemLayout = (RelativeLayout) view.findViewById(R.id.placeitem_rl);
        template = (ModuleType) getArguments().getSerializable(TEMPLATE_SELECTED_KEY);

        dimensionText = (TextView) view.findViewById(R.id.dimensionTV);
        selectedItems = new ArrayList<>();

        templateImage = (ImageView)view.findViewById(R.id.otimgView);

        // A numeric imagePath is taken as a drawable resource id. Any other value is taken as a
        // file path and decoded into a bitmap. If both fail, the layout's default image stays.
        if (template.imagePath != null && !template.imagePath.trim().isEmpty()) {
            try {
                int drawable = Integer.parseInt(template.imagePath);
                ColorUtils.setDefaultImage(this.getContext(), drawable, templateImage);
            } catch (Exception ee){

                try {
                    Uri uri = Uri.fromFile(new File(template.imagePath));
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    templateImage.setImageBitmap(bitmap);
                }catch (Exception ef){
                    //the image could not be loaded, keep the default one
                }

            }
        }

        placeItemLayout.setVisibility(View.GONE);
        addItemButton = (Button)view.findViewById(R.id.addItemBtn);

        // Starts a new item by passing the template and an empty ModuleDisplay to the activity.
        // The result comes back through DataCache.getSelectedItem() in onResume.
        addItemButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((MainDemoActivity)getActivity()).openRoomModule(template, new ModuleDisplay());
            }
        });

        editItemButton = (Button) view.findViewById(R.id.editItemBtn);

        editItemButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                editing = true;
                headerLayout.setVisibility(View.INVISIBLE);
                placeItemLayout.setVisibility(View.VISIBLE);

                dimensionText.setVisibility(View.INVISIBLE);
                reloadItems();
            }
        });

        cancelItemButton= (Button) view.findViewById(R.id.cancelItemBtn);

        cancelItemButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Leaving editing, updating or moving drops the item being placed from both the
                // field and DataCache, so the next redraw does not draw it. If no mode is active
                // and not removing, resetEditor does the same job and reloads the grid itself, so
                // the method returns early.
                if (editing || updating || moving){
                    editing=false;
                    updating = false;
                    moving = false;
                    headerLayout.setVisibility(View.VISIBLE);
                    placeItemLayout.setVisibility(View.INVISIBLE);

                    //remove selected item from display....
                    if (editingItem!=null) {
                        editingItem = null;
                        DataCache.setSelectedItem((ModuleDisplay) null);
                    }
                } else{
                    if (!removing) {
                        resetEditor();
                        return;
                    } else {
                        selectedItems.clear();
                        removing = false;
                        headerLayout.setVisibility(View.VISIBLE);
                        placeItemLayout.setVisibility(View.INVISIBLE);
                    }
                }
                reloadItems();

            }
        });



        saveItemButton = (Button) view.findViewById(R.id.saveItemBtn);

        saveItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Updating, moving and adding only go ahead when the item has real coordinates. An
                // item that was never placed, or for which findFreePosition found no slot, still
                // has x or y equal to -1 and is not saved. In plain editing mode, save does
                // nothing.
                if (removing) {
                    editingItem = null;
                    DataCache.setSelectedItem((ModuleDisplay)null);
                    deleteSelected();
                }
                else if (updating) {
                    //place the item to appropriate row and col
                    if (editingItem!=null && editingItem.x != -1 && editingItem.y != -1) {
                        updateItem();
                    }
                    return;
                }
                else if (moving) {
                    //place the item to appropriate row and col
                    if (editingItem!=null && editingItem.x != -1 && editingItem.y != -1) {
                        moveItem();
                    }
                    return;
                }
                else if (editing && !updating) {

                    return;
                }

                else  {
                    if (editingItem!=null && editingItem.x != -1 && editingItem.y != -1) {
                        addItem();
                    }
                    return;
                }

            }
        });


        removeItemButton = (Button) view.findViewById(R.id.removeItemBtn);

        removeItemButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                removing = true;
                headerLayout.setVisibility(View.INVISIBLE);
                placeItemLayout.setVisibility(View.VISIBLE);
                dimensionText.setVisibility(View.INVISIBLE);
                reloadItems();
            }
        });

        templateItems = new ArrayList<>();
        ModuleDisplay moduleDisplay;
        // Keeps only the modules whose mhdtId equals the template's typeId, and makes that list
        // the DataCache module list that reloadItems reads.
        for (int i=0; i< MainDemoActivity.devices.size(); i++){
            moduleDisplay = MainDemoActivity.devices.get(i);
            if (moduleDisplay.mhdtId == template.typeId ) {
                templateItems.add(moduleDisplay);
            }
        }
        DataCache.setModules(templateItems);

        reloadItems();

    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public void onResult(Object data, int type) {
        // The response is cast to HawesResponseHandler. An error shows the message and then still
        // reaches onSignInDone at the end.
        if (data == null) return;
        HawesResponseHandler response = (HawesResponseHandler) data;

        if (response.hasError()) {
            ((MainActivity) getActivity()).showErrorMessage(response.getErrorMessage());
        } else {
            switch (type) {
                // Types 1, 3 and 4 all store the returned list and leave every placing mode.
                case 1:
                case 3:
                case 4:

                    if (updating){
                        updating = false;
                    }

                    if (moving){
                        moving = false;
                    }

                    DataCache.setTemplateItemsList(response);
                    resetEditor();
                    reloadItems();

                    break;

                // Type 2 arrives once per deleted module. Only the last one, when the count
                // reaches zero, clears the selection and redraws. Earlier ones return before
                // onSignInDone.
                case 2:
                    //one module of the selection was removed
                    pendingDeletes--;
                    if (pendingDeletes == 0) {
                        resetEditor();
                        for (ModuleDisplay item : selectedItems) {
                            DataCache.getModules().remove(item);
                        }
                        selectedItems.clear();
                        removing = false;
                        headerLayout.setVisibility(View.VISIBLE);
                        placeItemLayout.setVisibility(View.INVISIBLE);
                        reloadItems();
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }
        }

        onSignInDone();
    }

    /**
     * Checks the bounds first, then checks each covered cell. For example, a 2-wide item at x = 4
     * gives 2 + 4 = 6 > 5 and is refused. The first check also keeps the loop inside the occupied
     * array.
     */
    public boolean canPlace(ModuleDisplay curItem, int x, int y) {
        if (curItem.width + x > columnCount) return false;
        if (curItem.height + y > rowCount) return false;

        for (int i = x; i < curItem.width + x; i++) {
            for (int j = y; j < curItem.height + y; j++) {
                if (occupied[i][j]) return false;
            }
        }
        return true;
    }

    @Override
    public int getPaneId() {
        return R.string.template;
    }

    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }


    @Override
    public void onError(int type) {
        // Request types 1 to 4 end the sign-in progress, clear requestPending and show a
        // connection error. Other types are ignored.
        switch(type){
            case 1:
            case 2:
            case 3:
            case 4:
                onSignInDone();
                requestPending = false;
                ((MainActivity)getActivity()).showMessage(R.string.connectionerror);
                break;
            default:
                break;
        }

    }

    /**
     * Cells are square, and five of them fill the screen width. On a screen 1080 pixels wide each
     * cell is 1080 / 5 = 216 pixels. The value is cached after the first call.
     */
    public int getCellSize() {
        if (cellSize == 0) {
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            float dpHeight = getResources().getDisplayMetrics().density;
            cellSize = displaymetrics.widthPixels/columnCount;
        }
        return cellSize;
    }

    @Override
    public Context getContext() {
        return this.getActivity();
    }

    public GridLayout getGridLayout() {
        return gridLayout;
    }

    /**
     * pendingDeletes starts at the selection size and is lowered once for each selected item, after
     * its entries are removed from devices. When it reaches zero, the editor is reset and the
     * selection cleared.
     */
    public void deleteSelected() {
        // The count starts at the number of selected modules and drops by one after all device
        // entries with that mhdId are removed. For an empty selection the loop never runs, so the
        // editor stays in removing mode.
        pendingDeletes = selectedItems.size();
        for (ModuleDisplay item: selectedItems ) {
            for (Iterator<ModuleDisplay> i = MainDemoActivity.devices.iterator(); i.hasNext();) {
                ModuleDisplay freshItem = i.next();
                if (freshItem.mhdId == item.mhdId) {
                    i.remove();
                }
            }
            pendingDeletes--;
            // The break is needed because selectedItems was just cleared inside its own for-each
            // loop, and going on iterating would fail.
            if (pendingDeletes == 0) {

                resetEditor();
                for (ModuleDisplay mod : selectedItems) {
                    DataCache.getModules().remove(mod);
                    templateItems.remove(mod);
                }
                selectedItems.clear();
                removing = false;
                headerLayout.setVisibility(View.VISIBLE);
                placeItemLayout.setVisibility(View.INVISIBLE);
                reloadItems();
                //selectedItems was cleared, stop iterating over it
                break;

            }

        }
    }

    public TemplateFragment asFragment(){
        return this;
    }

    /**
     * Clears the item being placed from the field and from DataCache, then shows the header again
     * and redraws. addItem, updateItem and moveItem call this and then call reloadItems again, so
     * the grid is redrawn twice.
     */
    public void resetEditor () {

        editingItem = null;
        DataCache.setSelectedItem((ModuleDisplay)null);
        headerLayout.setVisibility(View.VISIBLE);
        placeItemLayout.setVisibility(View.INVISIBLE);
        reloadItems();


    }

    public void addItem () {
        //add item
        MainDemoActivity.devices.add(editingItem);
        templateItems.add(editingItem);

        if (updating){
            updating = false;
        }

        if (moving){
            moving = false;
        }

        DataCache.setModules(templateItems);
        resetEditor();
        reloadItems();

    }

    public void updateItem () {
        //replace the stored item
        for (Iterator<ModuleDisplay> i = MainDemoActivity.devices.iterator(); i.hasNext();) {
            ModuleDisplay freshItem = i.next();
            if (freshItem.mhdId == editingItem.mhdId) {
                i.remove();
                break;
            }
        }

        MainDemoActivity.devices.add(editingItem);

        // While updating, reloadItems rebuilt templateItems without the entry that has this mhdId,
        // so adding editingItem back leaves exactly one copy.
        templateItems.add(editingItem);

        if (updating){
            updating = false;
        }

        if (moving){
            moving = false;
        }

        DataCache.setModules(templateItems);
        resetEditor();
        reloadItems();

    }


    public void moveItem () {
        //move item
        for (Iterator<ModuleDisplay> i = MainDemoActivity.devices.iterator(); i.hasNext();) {
            ModuleDisplay freshItem = i.next();
            if (freshItem.mhdId == editingItem.mhdId) {
                i.remove();
                break;
            }
        }

        MainDemoActivity.devices.add(editingItem);

        templateItems.add(editingItem);

        if (updating){
            updating = false;
        }

        if (moving){
            moving = false;
        }

        DataCache.setModules(templateItems);
        resetEditor();
        reloadItems();

    }


    /**
     * The list is rebuilt only when MainDemoActivity.rooms has entries; otherwise the current
     * templateItems is redrawn as it is. While updating or moving, the stored copy of the item
     * being edited is left out, so its old cells do not block its new position in canPlace.
     */
    public void reloadItems() {
        if (MainDemoActivity.rooms != null && !MainDemoActivity.rooms.isEmpty()) {
            templateItems = new ArrayList<>();
            for(ModuleDisplay item: DataCache.getModules()){
                if (updating || moving) {
                    if (editingItem != null && item.mhdId == editingItem.mhdId)
                        continue;
                }
                templateItems.add(item);
            }
        }
        redrawGrid();
    }


    public void redrawGrid() {
        // Nothing is drawn once the fragment has no activity or the activity is finishing, because
        // the cell and item views need one.
        if (templateItems == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The order matters: cells are laid out first, then occupied is filled from the placed
        // items, and only then can showEditingItem test a position against it.
        fillGridCells();
        buildOccupancy();
        try {
            showEditingItem();
        }catch (Exception ex1){
            //the editing item is left out when it cannot be shown
        }

        gridLayout.requestLayout();
    }

    /**
     * When updating or moving, a blocked position is replaced by the first free slot. In other
     * modes the item is drawn only after a cell click has given it coordinates.
     */
    public void showEditingItem() {
        if (editingItem != null) {
            if (updating ||moving) {
                if (!canPlace(editingItem, editingItem.x, editingItem.y)) {
                    findFreePosition();
                } else {
                    DeviceView item = DeviceView.create(getActivity(), asFragment(), editingItem);
                }
            } else if (editingItem.x != -1 && editingItem.y != -1) {
                DeviceView item = DeviceView.create(getActivity(), asFragment(), editingItem);
            }
        }

    }

    /**
     * Scans row by row, left to right, and stops at the first fit. For example, a 2-wide item with
     * cells (0,0) and (1,0) taken is placed at (2,0). If nothing fits, x and y are left at the
     * last cell tried, (4, 99), not -1.
     */
    public void findFreePosition() {
        editingItem.x = -1;
        editingItem.y = -1;
        for (int j = 0; j < rowCount; j++) {
                for (int i = 0; i < columnCount; i++) {
                editingItem.x = i;
                editingItem.y = j;
                if (canPlace(editingItem, editingItem.x, editingItem.y)) {
                    DeviceView item = DeviceView.create(getActivity(), asFragment(), editingItem);
                    return;
                }
            }
        }
    }


    @Override
    public void  onResume() {
        super.onResume();
        // The item chosen on another screen comes back through DataCache, which opens the
        // placement panel and shows its size, for example "2 x 3".
        editingItem = DataCache.getSelectedItem();
        if (editingItem != null) {
            placeItemLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.INVISIBLE);
            dimensionText.setVisibility(View.VISIBLE);

            dimensionText.setText(editingItem.width +
                    " x "
                    + editingItem.height );
        }
    }

    public void buildOccupancy () {

        boolean[][] array=new boolean[columnCount][rowCount];

        for (int i=0; i< columnCount; i++)
        {
            for (int j=0; j< rowCount; j++)
            {
                array[i][j]=false;
            }
        }

        // A DeviceView is created for each module, and any module whose view cannot be created is
        // skipped. The marking loop below still counts every module.
        itemViews = new ArrayList();
        DeviceView curItem;

        for (ModuleDisplay item : templateItems) {
            try {
                curItem = DeviceView.create(getActivity(), this, item);
                itemViews.add(curItem);
            }catch(Exception ex){
                //items that cannot be shown are skipped
            }
        }


        int x1;
        int y1;
        int x2;
        int y2;
        // Marks every cell from (x, y) up to but not including (x + width, y + height). A 2×3 item
        // at (1, 4) marks columns 1–2 and rows 4–6.
        for (ModuleDisplay item : templateItems) {
            x1 = item.x;
            y1 = item.y;
            x2 = x1 + item.width;
            y2 = y1 + item.height;
            for (int i=x1; i< x2; i++)
            {
              for (int j=y1; j< y2; j++)
                {
                    array[i][j]=true;
                }
            }
        }

        occupied  = array;


    }

    public void fillGridCells() {

        gridLayout.removeAllViews();

        gridLayout.setColumnCount(columnCount);
        // The grid gets one row more than the cells fill.
        gridLayout.setRowCount(rowCount+1);
        gridLayout.setAlignmentMode(GridLayout.ALIGN_MARGINS);

        GridLayout.LayoutParams params;

        View space;
        int currentCol = 0;
        int currentRow = 0;
        int cellCount = 0;
        // Lays out 500 bordered cells, each getCellSize() square, moving to the next row whenever
        // the column reaches 5. Cell 7, for example, lands in row 1, column 2.
        while (cellCount<maxCells)
         {
             if (currentCol == columnCount) {
                 currentRow++;
                 currentCol = 0;
             }

             space = new View(getActivity());

             space.setBackgroundResource(R.drawable.gridborder);

             params = new GridLayout.LayoutParams();
             params.height = getCellSize();
             params.width = getCellSize();
             params.setMargins(0,0,0,0);
             params.setGravity(Gravity.FILL);

             params.columnSpec = GridLayout.spec(currentCol);
             params.rowSpec = GridLayout.spec(currentRow);
             space.setLayoutParams(params);
             final int row = currentRow;
             final int col = currentCol++;
             // Clicking a cell moves the item being placed so its top-left corner is at that cell,
             // but only if canPlace accepts the spot. The grid is then rebuilt so the item is
             // drawn there.
             space.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (editingItem!=null) {
                         if (canPlace(editingItem, col, row)) {
                             editingItem.x = col;
                             editingItem.y = row;
                             reloadItems();
                         }
                     }
                 }
             });
             gridLayout.addView(space);

             cellCount++;
         }
    }


}
