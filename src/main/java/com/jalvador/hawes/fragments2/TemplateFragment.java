/*
 * Edits a template's layout as a grid of square cells, five columns by a hundred rows, holding
 * modules of a given width and height. Items come from DataCache: MainActivity.loadTemplateItems
 * starts the load, and each successful reply to ids 1, 3 or 4 is stored there before the grid is
 * rebuilt. Buttons set the mode flags that decide what save and cancel do. The static
 * selectedItem, mirrored into DataCache, is the module being placed and is restored in onResume.
 * refreshGrid picks the visible items, then redrawGrid lays out empty cells, marks occupied cells,
 * draws item views and finally places the selection, while removal sends one request per marked
 * item and counts the replies in pendingCount.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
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
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.view.GridItemView;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class TemplateFragment extends SignInFragment2 implements RequestListener {

	public LinearLayout headLayout;
	public RelativeLayout placeholderLayout;
	public boolean loading;
	public Button addItemButton;
	public Button editButton;
	public Button cancelButton;
	public Button saveButton;
	public Button removeButton;
	public ImageView templateImage;
	public TextView dimensionText;

	/**
	 * Indexed [column][row]; true where a visible item covers the cell. buildOccupancyGrid
	 * rebuilds it and canPlace reads it, so it must exist before canPlace runs.
	 */
	boolean[][] occupied;
	public ModuleType template;
	/**
	 * Modules marked for removal. deleteSelectedItems sends one request per entry, and the list is
	 * emptied on cancel or after the last reply.
	 */
	public ArrayList<ModuleDisplay> items;

	ProgressBar progressBar;

	/**
	 * The save button checks these flags in order: removing, adding, replacing, then the rest.
	 */
	public boolean isRemoving = false;
	public boolean isEditing = false;
	public boolean isAdding = false;
	public boolean isReplacing = false;

	/**
	 * Static, so it is shared by every instance. It is kept in DataCache too, so onResume can
	 * restore it after the fragment is rebuilt.
	 */
	public static ModuleDisplay selectedItem;
	public ArrayList<GridItemView> itemViews;

	public static String TEMPLATE_SELECTED_KEY = "TEMPLATESELECTED";

	GridLayout gridLayout;
	/**
	 * 500 cells over 5 columns gives rowCount 100; a cellSize of 0 means the size has not been
	 * computed yet.
	 */
	int totalCells = 500;
	int columnCount = 5;
	int rowCount = totalCells / columnCount;
	int cellSize = 0;

	/**
	 * Delete requests still awaiting a reply; the grid is only reset when this count reaches zero.
	 */
	public int pendingCount = 0;

	/**
	 * The modules drawn on the grid. It stays null until DataCache has items, and redrawGrid does
	 * nothing while it is null.
	 */
	public ArrayList<ModuleDisplay> visibleItems;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_opentemplate;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		gridLayout = (GridLayout) view.findViewById(R.id.grid);
		progressBar = (ProgressBar) view
				.findViewById(R.id.loadingTemplateItems);
		headLayout = (LinearLayout) view.findViewById(R.id.headTemplate);
		placeholderLayout = (RelativeLayout) view
				.findViewById(R.id.placeitem_rl);
		// The template argument is required; its fields are read just below.
		template = (ModuleType) getArguments().getSerializable(
				TEMPLATE_SELECTED_KEY);
		dimensionText = (TextView) view.findViewById(R.id.dimensionTV);
		items = new ArrayList<ModuleDisplay>();
		templateImage = (ImageView) view.findViewById(R.id.otimgView);
		if ((template.imagePath != null) && (!template.imagePath.trim().isEmpty())) {
			// Checks if the imagePath is a resource id or an image url and
			// fetch the image accordingly.
			try {
				// A numeric path is used as a drawable resource id. On a parse failure the catch
				// requests the url with "480x640" inserted before the extension.
				int imgId = Integer.parseInt(template.imagePath);
				ColorUtils.setDefaultImage(getContext(), imgId, templateImage);
			} catch (Exception e) {
				// It's a url
				ImageLoader
						.initInstance(getContext())
						.display(
								templateImage,
								null,
								ColorUtils.insertBeforeExtension(
										template.imagePath,
										"480x640"));
			}

		}
		placeholderLayout.setVisibility(View.GONE);
		addItemButton = (Button) view.findViewById(R.id.addItemBtn);
		// Opens the add screen for this template with a blank module.
		addItemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				((MainActivity) getActivity()).showAddItem(template,
						new ModuleDisplay());
			}
		});

		editButton = (Button) view.findViewById(R.id.editItemBtn);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode swaps the header for the placeholder bar and hides the size label.
				isEditing = true;
				headLayout.setVisibility(View.INVISIBLE);
				placeholderLayout.setVisibility(View.VISIBLE);
				dimensionText.setVisibility(View.INVISIBLE);
				refreshGrid();
			}
		});

		cancelButton = (Button) view.findViewById(R.id.cancelItemBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving add, edit or replace mode drops the selection in both places it is held,
				// and leaving remove mode discards the marks. With no mode active, resetSelection
				// already redraws, hence the early return.
				if (isEditing || isAdding || isReplacing) {
					isEditing = false;
					isAdding = false;
					isReplacing = false;
					headLayout.setVisibility(View.VISIBLE);
					placeholderLayout.setVisibility(View.INVISIBLE);
					if (selectedItem != null) {
						selectedItem = null;
						DataCache.setSelectedItem(null);
					}
				} else if (isRemoving) {
					items.clear();
					isRemoving = false;
					headLayout.setVisibility(View.VISIBLE);
					placeholderLayout.setVisibility(View.INVISIBLE);
				} else {
					resetSelection();
					return;
				}
				refreshGrid();
			}
		});

		saveButton = (Button) view.findViewById(R.id.saveItemBtn);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save needs a selection with both coordinates set, since -1 marks an unplaced
				// item. Removing deletes the marked items, adding sends a move (id 3) and
				// replacing sends a move with a resize (id 4).
				if (isRemoving) {
					selectedItem = null;
					DataCache.setSelectedItem(null);
					deleteSelectedItems();
				} else if (isAdding) {
					if ((selectedItem != null) && (selectedItem.x != -1)
							&& (selectedItem.y != -1)) {
						saveItemWithDimensions();
					}
				} else if (isReplacing) {
					if ((selectedItem != null) && (selectedItem.x != -1)
							&& (selectedItem.y != -1)) {
						saveItemWithFullSize();
					}
				} else if (!isEditing || isAdding) {
					if ((selectedItem != null) && (selectedItem.x != -1)
							&& (selectedItem.y != -1)) {
						saveNewItem();
					}
				}
			}
		});

		removeButton = (Button) view.findViewById(R.id.removeItemBtn);
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRemoving = true;
				headLayout.setVisibility(View.INVISIBLE);
				placeholderLayout.setVisibility(View.VISIBLE);
				dimensionText.setVisibility(View.INVISIBLE);
				refreshGrid();
			}
		});

		// A request still running keeps the spinner; otherwise MainActivity starts the item load
		// with this fragment as listener.
		if (loading) {
			showLoading();
		} else {
			((MainActivity) getActivity()).loadTemplateItems(this);
		}
	}

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
	}

	/**
	 * Replies to 1, 3 and 4 each carry the whole item list, so they replace the cache and end any
	 * add or replace mode.
	 */
	@Override
	public void onResult(Object data, int requestId) {
		if (data == null) {
			return;
		}
		HawesResponseHandler result = (HawesResponseHandler) data;
		if (result.hasError()) {
			if (getActivity() != null)
				((MainActivity) getActivity())
						.showErrorMessage(result.getErrorMessage());
		} else {
			switch (requestId) {
			case 1:
			case 3:
			case 4:
				if (isAdding) {
					isAdding = false;
				}
				if (isReplacing) {
					isReplacing = false;
				}
				DataCache.setTemplateItemsList(result);
				resetSelection();
				refreshGrid();
				break;
			case 2:
				// With three marked items, the first two replies only lower the count and return
				// with the spinner still up. The third removes the items from the cache locally,
				// without reloading, and leaves remove mode.
				pendingCount--;
				if (pendingCount == 0) {
					resetSelection();
					for (ModuleDisplay item : items) {
						DataCache.getModules().remove(item);
					}
					items.clear();
					isRemoving = false;
					headLayout.setVisibility(View.VISIBLE);
					placeholderLayout.setVisibility(View.INVISIBLE);
					refreshGrid();
					break;
				}
				return;
			default:
				return;
			}
		}
		onSignInDone();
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
	public void onError(int requestId) {
		// Only ids 1 to 4 are handled; any other id changes nothing.
		switch (requestId) {
		case 1:
		case 2:
		case 3:
		case 4:
			onSignInDone();
			loading = false;
			if (getActivity() != null)
				((MainActivity) getActivity()).showMessage(R.string.connectionerror);
			break;
		}
	}

	/**
	 * Each cell is a fifth of the screen width in pixels, e.g. 1080 / 5 = 216, computed once and
	 * cached.
	 */
	public int getCellSize() {
		if (cellSize == 0) {
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			float density = getResources().getDisplayMetrics().density;
			cellSize = displaymetrics.widthPixels
					/ (columnCount);
		}
		return cellSize;
	}

	public GridLayout getGrid() {
		return gridLayout;
	}

	@Override
	public void onSignInDone() {
		loading = false;
		if (gridLayout != null) {
			gridLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * An empty selection sends nothing. pendingCount is set before any request starts so onResult
	 * can tell when every marked item has answered.
	 */
	public void deleteSelectedItems() {
		if (items.isEmpty()) {
			return;
		}
		showLoading();
		pendingCount = items.size();
		for (ModuleDisplay item : items) {
			BaseRequest request = ApiRequests.removeItemRequest(item);
			RequestTask task = new RequestTask(request, this,
					2, true);
			loading = true;
			task.start("");
		}
	}

	/**
	 * Clears the selection both here and in DataCache, restores the header bar and redraws.
	 */
	public void resetSelection() {
		selectedItem = null;
		DataCache.setSelectedItem(null);
		headLayout.setVisibility(View.VISIBLE);
		placeholderLayout.setVisibility(View.INVISIBLE);
		refreshGrid();
	}

	/**
	 * Sends the selected module as a new item; the reply (id 1) reloads the cache.
	 */
	public void saveNewItem() {
		showLoading();
		BaseRequest request = ApiRequests
				.saveItemRequest(selectedItem);
		RequestTask task = new RequestTask(request, this,
				1, true);
		loading = true;
		task.start("");
	}
	
	/**
	 * Sends only the new x and y for the module, identified by its mhdtId and mhdId.
	 */
	public void saveItemWithDimensions() {
		showLoading();
		BaseRequest request = ApiRequests
				.moveItemRequest(selectedItem.mhdtId,
						selectedItem.mhdId,
						selectedItem.x,
						selectedItem.y);
		RequestTask task = new RequestTask(request, this,
				3, true);
		loading = true;
		task.start("");
	}
	
	/**
	 * Like a move, but also sends height and width.
	 */
	public void saveItemWithFullSize() {
		showLoading();
		BaseRequest request = ApiRequests
				.moveAndResizeItemRequest(selectedItem.mhdtId,
						selectedItem.mhdId,
						selectedItem.x,
						selectedItem.y,
						selectedItem.height,
						selectedItem.width);
		RequestTask task = new RequestTask(request, this,
				4, true);
		loading = true;
		task.start("");
	}
	
	/**
	 * Checks bounds first, then every covered cell. A 2-wide item at x 4 fails since 4 + 2 > 5,
	 * while a 1x1 item at x 4, y 99 passes if that cell is free. occupied must already be built.
	 */
	public boolean canPlace(ModuleDisplay item, int x, int y) {
		if (item.width + x <= columnCount) {
			if (item.height + y <= rowCount) {
				for(int i = x; i < (x + (item.width)); i++) {
					for (int j = y; j < (y + item.height); j++) {
						if (occupied[i][j] == true) {
							return false;
						}
					}
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public void showLoading() {
		loading = true;
		if (gridLayout != null) {
			gridLayout.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void refreshGrid() {
		// During add or replace, the cached copy of the selected module, matched by mhdId, is left
		// out. Its old cells then count as free, and it is not drawn twice.
		if (DataCache.hasTemplateItems()) {
			visibleItems = new ArrayList<ModuleDisplay>();
			for (ModuleDisplay item : DataCache.getModules()) {
				if (!(isAdding || isReplacing)) {
					visibleItems.add(item);
				} else if (selectedItem == null || item.mhdId != selectedItem.mhdId) {
					visibleItems.add(item);
				}
			}
		}
		redrawGrid();
	}

	public void redrawGrid() {

		if ((visibleItems != null)) {
			if (getActivity() == null) {
				return;
			}
			if (getActivity().isFinishing()) {
				return;
			}

			
			// Order matters: cells are laid out first, then occupancy is computed, which also
			// creates the item views, and only then can the selection be checked against occupied
			// cells. Errors while placing the selection are swallowed so the grid is still laid
			// out.
			fillGridCells();
			buildOccupancyGrid();
			try {
				placeSelectedItem();
			} catch (Exception e) {

			}
			// Forces a re-layout of the grid.
			gridLayout.requestLayout();
		}
	}

	/**
	 * Restores a selection made on another screen and shows its size as width x height, e.g. "2 x
	 * 3".
	 */
	@Override
	public void onResume() {
		super.onResume();
		selectedItem = DataCache.getSelectedItem();
		if (selectedItem != null) {
			placeholderLayout.setVisibility(View.VISIBLE);
			headLayout.setVisibility(View.INVISIBLE);
			dimensionText.setVisibility(View.VISIBLE);
			dimensionText.setText(selectedItem.width + " x "
					+ selectedItem.height);
		}
	}

	public void placeSelectedItem() {
		if (selectedItem != null) {
			// Either a pending item is being added, or a pending item has x and
			// y set. in each case it needs to be placed on the grid.
			if (isAdding || isReplacing) {				
				// During add or replace, a blocked position sends the item to the first free spot
				// instead.
				if (!canPlace(selectedItem,
						selectedItem.x,
						selectedItem.y)) {
					findFreeSpot();
					return;
				}		
			} else if ((selectedItem.x != -1) && (selectedItem.y != -1)) {
				// Item has a position and is drawn at it.
			} else {
				// If there is an x or y value of -1, then the item is not
				// placed on the grid.
				return;
			}
			GridItemView.create(getActivity(),
					getFragment(), selectedItem);
		}
	}
	
	/**
	 * Scans row by row, left to right, and draws the item at the first spot where it fits; with
	 * row 0 full, a 1x1 item goes to x 0, y 1.
	 */
	public void findFreeSpot() {
		selectedItem.x = -1;
		selectedItem.y = -1;
		for (int y = 0; y < rowCount; y++) {
			for (int x = 0; x < 5; x++) {
				selectedItem.x = x;
				selectedItem.y = y;
				if (canPlace(selectedItem, selectedItem.x, selectedItem.y)) {
					GridItemView.create(getActivity(), getFragment(), selectedItem);
					return;
				}
			}
		}
	}

	public void buildOccupancyGrid() {
		int[] dimensions = new int[2];
		dimensions[0] = columnCount;
		dimensions[1] = rowCount;
		// A fresh [5][100] array on each redraw, so cells freed by moved or removed items start
		// clear.
		occupied = (boolean[][]) Array.newInstance(Boolean.TYPE, dimensions);
		for (int x = 0; x < columnCount; x++) {
			for (int y = 0; y < rowCount; y++) {
				occupied[x][y] = false;
			}
		}

		itemViews = new ArrayList<GridItemView>();
		for (ModuleDisplay item : visibleItems) {
			// An item whose view fails to build is skipped, but its cells are still marked below.
			try {
				itemViews.add(GridItemView.create(getActivity(), this,
					item));
			} catch (Exception e) {

			}
		}

		for (ModuleDisplay item : visibleItems) {
			// Sets to occupied the grid cells that are occupied by items
			for (int x = item.x; x < (item.x + item.width); x++) {
				for (int y = item.y; y < (item.y + item.height); y++) {
					occupied[x][y] = true;
				}
			}
		}

	}

	/**
	 * Places the 500 empty cells in row-major order, wrapping after five columns, so cell index 7
	 * lands at row 1, column 2. The grid gets one more row than rowCount.
	 */
	public void fillGridCells() {
		gridLayout.removeAllViews();
		gridLayout.setColumnCount(columnCount);
		gridLayout.setRowCount(rowCount + 1);
		gridLayout.setAlignmentMode(GridLayout.ALIGN_MARGINS);
		int index = 0;
		int column = 0;
		int row = 0;
		while (index < totalCells) {
			if (column == columnCount) {
				column = 0;
				row++;
			}
			View view = new View(getActivity());
			view.setBackgroundResource(R.drawable.gridborder);
			GridLayout.LayoutParams param = new GridLayout.LayoutParams();
			param.height = getCellSize();
			param.width = getCellSize();
			param.setMargins(0, 0, 0, 0);
			param.setGravity(Gravity.FILL);
			param.columnSpec = GridLayout.spec(column);
			param.rowSpec = GridLayout.spec(row);
			view.setLayoutParams(param);

			// Final copies for the click listener; tapping a cell moves the selection there only
			// when it fits.
			final int cellColumn = column;
			final int cellRow = row;

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedItem != null) {
						if (canPlace(selectedItem, cellColumn, cellRow)) {
							selectedItem.x = cellColumn;
							selectedItem.y = cellRow;
							refreshGrid();
						}
					}
				}
			});
			gridLayout.addView(view);
			column++;
			index++;
		}
	}

	public TemplateFragment getFragment() {
		return this;
	}
}
