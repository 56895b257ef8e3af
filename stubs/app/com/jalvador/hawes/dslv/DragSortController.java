// Stand-in for the drag-sort list library (not served here).
package com.jalvador.hawes.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;

/**
 * Stand-in for the drag-sort list's controller, which is not served here: a small working
 * replacement written from its callers, with the members they call. Set on a DragSortListView as
 * its float-view manager and touch listener, it starts a drag when a touch on a row's drag handle
 * goes down (drag-init mode 0) or moves (any other mode), follows it and drops the row where the
 * finger is lifted; with remove enabled and remove mode 0, a tap on a row's click-remove view
 * removes that row.
 */
public class DragSortController implements View.OnTouchListener {

	private static final int ON_DOWN = 0;
	private static final int CLICK_REMOVE = 0;

	private final DragSortListView listView;
	private final int touchSlop;

	private int dragHandleId;
	private int clickRemoveId;
	private boolean removeEnabled;
	private boolean sortEnabled = true;
	private int dragInitMode = ON_DOWN;
	private int removeMode = CLICK_REMOVE;

	private int downX;
	private int downY;
	private int downPosition = AdapterView.INVALID_POSITION;
	private boolean onHandle;
	private boolean onRemove;

	public DragSortController(DragSortListView listView) {
		this.listView = listView;
		touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	public void setClickRemoveId(int id) {
		clickRemoveId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		removeEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	/**
	 * Any value other than ON_DOWN (0) starts the drag once the touch moves past the touch slop;
	 * the library's long-press mode (2) gets no long-press handling in this stub.
	 */
	public void setDragInitMode(int mode) {
		dragInitMode = mode;
	}

	/**
	 * Only CLICK_REMOVE (0) removes a row here; the library's fling-remove mode (1) removes a row
	 * flung sideways, which this stub never does.
	 */
	public void setRemoveMode(int mode) {
		removeMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (!listView.isDragEnabled()) {
			return false;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				downPosition = listView.pointToPosition(x, y);
				onHandle = sortEnabled && hits(dragHandleId, downPosition, x, y);
				onRemove = removeEnabled && removeMode == CLICK_REMOVE && hits(clickRemoveId, downPosition, x, y);
				if (onHandle && dragInitMode == ON_DOWN) {
					return listView.startDrag(downPosition, y, ev);
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (listView.isDragging()) {
					listView.dragTo(y);
					return true;
				}
				if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
					onRemove = false;
					if (onHandle) {
						onHandle = false;
						return listView.startDrag(downPosition, y, ev);
					}
				}
				return false;
			case MotionEvent.ACTION_UP:
				if (listView.isDragging()) {
					listView.stopDrag(y, true);
					return true;
				}
				if (onRemove && hits(clickRemoveId, downPosition, x, y)) {
					onRemove = false;
					listView.removeItem(downPosition);
					return true;
				}
				return false;
			case MotionEvent.ACTION_CANCEL:
				onHandle = false;
				onRemove = false;
				if (listView.isDragging()) {
					listView.stopDrag(y, false);
					return true;
				}
				return false;
			default:
				return listView.isDragging();
		}
	}

	/** Whether (x, y), in list coordinates, falls on the shown view with this id in the row. */
	private boolean hits(int id, int position, int x, int y) {
		if (id == 0 || position == AdapterView.INVALID_POSITION) {
			return false;
		}
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		View target = row == null ? null : row.findViewById(id);
		if (target == null) {
			return false;
		}
		int left = 0;
		int top = 0;
		View view = target;
		while (view != listView) {
			if (view.getVisibility() != View.VISIBLE) {
				return false;
			}
			left += view.getLeft();
			top += view.getTop();
			ViewParent parent = view.getParent();
			if (!(parent instanceof View)) {
				return false;
			}
			view = (View) parent;
			left -= view.getScrollX();
			top -= view.getScrollY();
		}
		return x >= left && x < left + target.getWidth() && y >= top && y < top + target.getHeight();
	}
}
