/*
 * Builds one tile of a dashboard grid: the abstract view sizes itself from its ModuleDisplay's
 * cell position and span, adds itself to the GridLayout of whichever fragment hosts it, then
 * inflates the content layout that the subclass supplies. When the host is a TemplateFragment, a
 * full-size delete or edit overlay is laid over the content, and its clicks either send the item
 * back to the fragment's item lists or pass it to MainActivity for editing. The static factory
 * picks the subclass from moduleTypeId, and the pointer casts let the edit handler reach subclass
 * data.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.fragments2.TemplateFragment;
import com.jalvador.hawes.fragments2.TemplateTabFragment2;
import com.jalvador.hawes.fragments3.TemplateTabFragment;
import com.jalvador.net.RequestListener;

import java.util.ArrayList;

public abstract class GridItemView extends RelativeLayout implements RequestListener {
  ModuleDisplay item;
  Context context;
  GridLayout grid;
  View contentView,
       editView,
       deleteView;
  /**
   * selected starts true and is flipped by each tap on the delete overlay.
   */
  boolean selected = true,
          inEditMode;

  public GridItemView(Context context, Fragment fragment, ModuleDisplay item) {
    super(context);

    // Host resolution: a TemplateFragment is used directly; otherwise an OfflineActivity context
    // means the fragment is cast to TemplateTabFragment, and any other context to
    // TemplateTabFragment2.
    boolean isTemplateF = fragment instanceof TemplateFragment;

    this.context = context;
    grid = isTemplateF ? ((TemplateFragment) fragment).getGrid()
        : context instanceof OfflineActivity ? ((TemplateTabFragment) fragment).getGrid()
            : ((TemplateTabFragment2) fragment).getGrid();

    this.item = item;

    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
    // Both specs are in grid cells, so an item with x=2, y=1, width=2, height=1 covers row 1 and
    // columns 2 to 3.
    layoutParams.rowSpec = GridLayout.spec(this.item.y, this.item.height, GridLayout.FILL);
    layoutParams.columnSpec = GridLayout.spec(this.item.x, this.item.width, GridLayout.FILL);
    layoutParams.setGravity(Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.FILL_VERTICAL);
    // Pixel size is the host's cell size times the span, so a 100 px cell with height 2 gives 200
    // px.
    layoutParams.height = isTemplateF ? ((TemplateFragment) fragment).getCellSize() * this.item.height
        : context instanceof OfflineActivity ? ((TemplateTabFragment) fragment).getCellSize() * this.item.height
            : ((TemplateTabFragment2) fragment).getCellSize() * this.item.height;
    layoutParams.width = isTemplateF ? ((TemplateFragment) fragment).getCellSize() * this.item.width
        : context instanceof OfflineActivity ? ((TemplateTabFragment) fragment).getCellSize() * this.item.width
            : ((TemplateTabFragment2) fragment).getCellSize() * this.item.width;
    layoutParams.setMargins(0, 0, 0, 0);

    setLayoutParams(layoutParams);

    grid.addView(this);

    // The subclass's layout is inflated with no parent, then added as the first child, so any
    // overlay added later draws above it.
    contentView = inflate(context, getContentResourceId(), null);
    addView(contentView);

    // True for every TemplateFragment host, whether or not it is removing or editing.
    inEditMode = isTemplateF;

    // isRemoving is checked before isEditing, so the delete overlay wins when both are set; with
    // neither set, no overlay is added.
    if (isTemplateF)
      if (((TemplateFragment) fragment).isRemoving) {
        deleteView = inflate(context, R.layout.itemview_delete, null);
        RelativeLayout.LayoutParams deleteLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        deleteView.setLayoutParams(deleteLayoutParams);
        deleteView.bringToFront();
        deleteView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Moves the item from the fragment's visible list back to its items list, then
            // redrawGrid rebuilds the tiles so this one disappears.
            selected = !selected;
            ((TemplateFragment) fragment).items.add(item);
            ((TemplateFragment) fragment).visibleItems.remove(item);
            ((TemplateFragment) fragment).redrawGrid();
          }
        });

        addView(deleteView);
      } else if (((TemplateFragment) fragment).isEditing) {
        editView = inflate(context, R.layout.itemview_edit, null);
        RelativeLayout.LayoutParams editLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editView.setLayoutParams(editLayoutParams);
        editView.bringToFront();
        editView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            MainActivity mainActivity;
            // The ids mirror the factory: 1 builds an ItemView, 12 a CameraItemView and 14 an
            // IrRemoteView, so each branch's pointer cast matches this view's class; every branch
            // needs the context to be a MainActivity.
            if (item.moduleTypeId == 1) {
              mainActivity = (MainActivity) GridItemView.this.context;

              mainActivity.editModule(item, getPointer().device);
            } else if (item.moduleTypeId == 12) {
              mainActivity = (MainActivity) GridItemView.this.context;

              mainActivity.editModule(item, getCameraPointer().camera);
            } else if (item.moduleTypeId == 14) {
              mainActivity = (MainActivity) GridItemView.this.context;

              mainActivity.editModule(item, getIRRemotePointer().state);
            } else {
              mainActivity = (MainActivity) GridItemView.this.context;

              mainActivity.editModule(item, null);
            }
          }
        });

        addView(editView);
      }
  }

  /**
   * Layout resource the constructor inflates as this tile's content.
   */
  protected abstract int getContentResourceId();

  public void setObjects(ArrayList<Device> devices) {
  }

  // Returns null for module types that are not available in the current context.
  public static GridItemView create(Context context, Fragment fragment, ModuleDisplay item) {
    // Types 9 and 12 are skipped under OfflineActivity, 13 needs HawesSettings version 8 or more,
    // and 14 needs both a non-offline context and version 9 or more; unknown ids fall back to
    // ItemView.
    switch (item.moduleTypeId) {
      case 1:
        return new ItemView(context, fragment, item);
      case 2:
        return new SceneItemView(context, fragment, item);
      case 3:
        return new ZoneView(context, fragment, item);
      case 4:
        return new HawesDeviceView(context, fragment, item);
      case 5:
        return new PhoneDeviceView(context, fragment, item);
      case 6:
        return new WeatherView(context, fragment, item);
      case 7:
        return new NewsView(context, fragment, item);
      case 8:
        return new StockItemView(context, fragment, item);
      case 9:
        if (!(context instanceof OfflineActivity))
          return new MediaView(context, fragment, item);

        break;
      case 10:
        return new CityTimeView(context, fragment, item);
      case 11:
        return new SimpleTextView(context, fragment, item);
      case 12:
        if (!(context instanceof OfflineActivity))
          return new CameraItemView(context, fragment, item);

        break;
      case 13:
        if (HawesSettings.getHawesVersion() >= 8)
          return new ShortcutItemView(context, fragment, item);

        break;
      case 14:
        if (!(context instanceof OfflineActivity) && HawesSettings.getHawesVersion() >= 9)
          return new IrRemoteView(context, fragment, item);

        break;
      default:
        return new ItemView(context, fragment, item);
    }

    return null;
  }

  /**
   * These casts throw ClassCastException unless this view is that subclass, so callers pick them
   * by moduleTypeId.
   */
  public ItemView getPointer() {
    return (ItemView) this;
  }

  public CameraItemView getCameraPointer() {
    return (CameraItemView) this;
  }

  public IrRemoteView getIRRemotePointer() {
    return (IrRemoteView) this;
  }
}
