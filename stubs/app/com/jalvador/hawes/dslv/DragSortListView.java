// Stand-in for the drag-sort list library (not served here).
package com.jalvador.hawes.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for the drag-sort list, which is not served here: a small working replacement written
 * from its callers (ProfileTemplatesFragment, SongsFragment), with the members they call.
 * A ListView whose rows can be dragged by their handle and dropped over another row, which calls
 * the DropListener with both positions, and removed by a tap on their remove control, which calls
 * the RemoveListener. Its DragSortController, set as float-view manager and touch listener, reads
 * the gestures; the list draws the dragged row under the finger.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private static final int FLOAT_ALPHA = 180;

	private DropListener dropListener;
	private RemoveListener removeListener;
	private DragSortController controller;
	private boolean dragEnabled = true;

	private int dragPosition = INVALID_POSITION;
	private View dragRow;
	private Bitmap floatBitmap;
	private int floatTop;
	private int touchOffset;
	private final Paint floatPaint = new Paint();

	public DragSortListView(Context context, AttributeSet attrs) {
		// The library reads its dslv XML attributes here and can build its own controller; this
		// stub reads none, so a DragSortController must be set with setFloatViewManager and as the
		// touch listener.
		super(context, attrs);
		floatPaint.setAlpha(FLOAT_ALPHA);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	public void setFloatViewManager(DragSortController manager) {
		controller = manager;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
		if (!enabled && isDragging()) {
			stopDrag(0, false);
		}
	}

	boolean isDragEnabled() {
		return dragEnabled && getAdapter() != null;
	}

	boolean isDragging() {
		return dragPosition != INVALID_POSITION;
	}

	/** Lifts the row at the given position: it is hidden and drawn as a float view at y. */
	boolean startDrag(int position, int y, MotionEvent ev) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null || isDragging()) {
			return false;
		}
		dragPosition = position;
		dragRow = row;
		touchOffset = y - row.getTop();
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(floatBitmap));
		}
		row.setVisibility(INVISIBLE);
		// The list's own tap and scroll tracking is ended, as the drag owns the gesture now.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		requestDisallowInterceptTouchEvent(true);
		dragTo(y);
		return true;
	}

	/** Moves the float view with the finger, and scrolls when it nears the top or bottom. */
	void dragTo(int y) {
		floatTop = y - touchOffset;
		int edge = getHeight() / 8;
		if (y < edge && canScrollList(-1)) {
			scrollListBy(-Math.max(1, (edge - y) / 2));
		} else if (y > getHeight() - edge && canScrollList(1)) {
			scrollListBy(Math.max(1, (y - getHeight() + edge) / 2));
		}
		invalidate();
	}

	/** Puts the row down; if it lands over another row, the DropListener hears both positions. */
	void stopDrag(int y, boolean drop) {
		int from = dragPosition;
		// Unlike the library, the other rows never slide aside during the drag, so the target is
		// just the row under y when the finger lifts.
		int to = positionAt(y);
		dragPosition = INVALID_POSITION;
		if (dragRow != null) {
			dragRow.setVisibility(VISIBLE);
			dragRow = null;
		}
		if (floatBitmap != null) {
			floatBitmap.recycle();
			floatBitmap = null;
		}
		invalidate();
		if (drop && from != INVALID_POSITION && to != INVALID_POSITION && from != to && dropListener != null) {
			dropListener.drop(from, to);
		}
	}

	void removeItem(int position) {
		if (removeListener != null && position >= 0 && position < getCount()) {
			// The listener is called at once, with none of the library's remove animation first.
			removeListener.remove(position);
		}
	}

	/** The row under y; above the first row it is the first visible one, below the last the last. */
	int positionAt(int y) {
		int count = getChildCount();
		if (count == 0 || getCount() == 0) {
			return INVALID_POSITION;
		}
		for (int i = 0; i < count; i++) {
			if (y < getChildAt(i).getBottom()) {
				return Math.min(getFirstVisiblePosition() + i, getCount() - 1);
			}
		}
		return Math.min(getFirstVisiblePosition() + count - 1, getCount() - 1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isDragging() || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isDragging() && controller != null) {
			return controller.onTouch(this, ev);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatBitmap != null) {
			canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
		}
	}
}
