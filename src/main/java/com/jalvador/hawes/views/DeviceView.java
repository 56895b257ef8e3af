/*
 * Places one device tile in a fragment's GridLayout, sized and positioned from the ModuleDisplay's
 * cell coordinates, then fills it with a subclass-chosen layout. The constructor sets grid params
 * and adds itself to the grid. It then inflates the subclass content and, in a TemplateFragment,
 * lays a delete or edit mask over it depending on the fragment's mode. The static create factory
 * maps moduleTypeId to the concrete subclass. The edit mask's click handler relies on that mapping
 * when it downcasts for types 1 and 12.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.net.RequestListener;
import com.jalvador.hawes.fragments.TemplateFragment;
import com.jalvador.hawes.fragments.TemplateTabFragment;

import java.util.ArrayList;

/**
 * The base view of every type of device
 */
public abstract class DeviceView extends RelativeLayout implements RequestListener {
    /**
     * Grid of the hosting fragment. The fragment must be a TemplateFragment or a
     * TemplateTabFragment, because any other type fails the cast in the else branch.
     */
    GridLayout grid;
    ModuleDisplay device;
    /**
     * Flipped on each tap of the delete mask.
     */
    boolean toggled = true;
    Context context;
    boolean isGridFragment = false;
    View contentView;
    View deleteButton;
    View editButton;

    public DeviceView (Context context, Fragment fragment, ModuleDisplay device) {
        super(context);
        this.context = context;

        if(fragment instanceof  TemplateFragment)
            grid = ((TemplateFragment)fragment).getGridLayout();
        else {
            grid = ((TemplateTabFragment)fragment).getGridView();
        }

        this.device = device;

        /**
         * Grid settings
         */
        GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();

        // Spans come straight from the ModuleDisplay. For example, x=2, y=1, width=2, height=1
        // occupies row 1 and columns 2 and 3.
        gridParams.rowSpec = GridLayout.spec(this.device.y,this.device.height, GridLayout.FILL);
        gridParams.columnSpec = GridLayout.spec(this.device.x, this.device.width, GridLayout.FILL);


        gridParams.setGravity(Gravity.FILL);
        if(fragment instanceof  TemplateFragment) {
            // Pixel size is cell size times span, so a cell size of 100 with width 2 gives 200
            // pixels. TemplateTabFragment recomputes the cell size on each call.
            gridParams.height = ((TemplateFragment) fragment).getCellSize() * this.device.height;
            gridParams.width = ((TemplateFragment) fragment).getCellSize() * this.device.width;
        }else{
            gridParams.height = ((TemplateTabFragment) fragment).computeCellSize() * this.device.height;
            gridParams.width = ((TemplateTabFragment) fragment).computeCellSize() * this.device.width;
        }
        gridParams.setMargins(0, 0, 0, 0);
        setLayoutParams(gridParams);

        // The tile joins the grid before its children exist. Content and masks are added to it
        // afterwards.
        grid.addView(this);

        // getContentResourceId runs inside this superclass constructor, before subclass field
        // initializers. Implementations must therefore not depend on subclass instance fields.
        contentView = inflate(this.context, getContentResourceId(), null);
        addView(contentView);

        if(fragment instanceof  TemplateFragment)
            isGridFragment = true;
        else
            isGridFragment = false;

        // removing is checked before editing, so when both flags are set only the delete mask
        // appears.
        if(fragment instanceof  TemplateFragment) {
            if(((TemplateFragment)fragment).removing) {
                /**
                 * In case we are in remove mode we add a delete mask
                 */
                deleteButton = inflate(this.context, R.layout.itemview_delete, null);
                // The mask fills the tile. Added after contentView, it draws on top and takes taps
                // first.
                RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                deleteButton.setLayoutParams(params);

                deleteButton.bringToFront();
                deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap records the device in selectedItems, drops it from the template's
                        // item list returned by asFragment(), and redraws the whole grid.
                        toggled = !toggled;
                        ((TemplateFragment) fragment).selectedItems.add(device);
                        TemplateFragment frag = (TemplateFragment) fragment;
                        frag.asFragment().templateItems.remove(device);
                        ((TemplateFragment) fragment).redrawGrid();
                    }
                });
                addView(deleteButton);
            }else if(((TemplateFragment)fragment).editing){
                editButton = inflate(this.context, R.layout.itemview_edit, null);
                RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                editButton.setLayoutParams(params);

                editButton.bringToFront();
                editButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Types 1 and 12 are the ids that create maps to DeviceController and
                        // CameraCard, so the getPointer and getCameraPointer downcasts match views
                        // built by create.
                        if(DeviceView.this.device.moduleTypeId == 1)
                            ((MainDemoActivity)DeviceView.this.context).openDevice(DeviceView.this.device, getPointer().device);
                        else if(DeviceView.this.device.moduleTypeId == 12)
                            ((MainDemoActivity)DeviceView.this.context).openDevice(DeviceView.this.device, getCameraPointer().item);
                        else
                            ((MainDemoActivity)DeviceView.this.context).openDevice(DeviceView.this.device, null);
                    }
                });
                addView(editButton);
            }
        }
    }

    /**
     * Downcast that throws ClassCastException unless this tile is a CameraCard.
     */
    public CameraCard getCameraPointer() {
        return (CameraCard)(this);
    }

    /**
     * Downcast that throws ClassCastException unless this tile is a DeviceController.
     */
    public DeviceController getPointer() {
        return (DeviceController)(this);
    }

    /**
     * Layout resource inflated as contentView by the constructor.
     */
    protected abstract int getContentResourceId();

    /**
     * Empty hook that subclasses override to react to a batch of changed devices.
     */
    public void checkItemChange(ArrayList<Device> changeItems) {
    }

    static public DeviceView create(Context context, Fragment fragment, ModuleDisplay device) {
        // For example, moduleTypeId 3 yields a ZoneCard. Ids with no case, such as 4 or 7, fall
        // through to a DeviceController.
        switch(device.moduleTypeId) {
            case 1:
                return new DeviceController(context, fragment, device);
            case 2:
                return new SceneView(context, fragment, device);
            case 3:
                return new ZoneCard(context, fragment, device);
            case 5:
                return new PhoneItemView(context, fragment, device);
            case 6:
                return new WeatherView(context, fragment, device);
            case 8:
                return new StockView(context, fragment, device);
            case 9:
                return new MediaItemView(context, fragment, device);
            case 10:
                return new CityTimeCard(context, fragment, device);
            case 11:
                return new SimpleTextView(context, fragment, device);
            case 12:
                return new CameraCard(context, fragment, device);
        }

        return new DeviceController(context, fragment, device);
    }
}
