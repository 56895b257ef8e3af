// Stand-in for the swipe-to-reveal row library (not served here).
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the swipe-to-reveal row library, which is not served here: a small working
 * replacement written from its callers in this app, with the members they call.
 * It is a FrameLayout whose last child is the surface; the other children are the hidden (drag)
 * views, registered with addDrag or, if none is, taken from their layout_gravity (bottom gives
 * the Bottom edge, anything else the Right edge). Dragging the surface to the left (Right edge) or
 * up (Bottom edge) reveals the drag view, which follows the surface (PullOut) or lies under it
 * (LayDown); on release it snaps open or closed. open and close do the same in code, and the
 * listeners hear each step.
 */
public class SwipeLayout extends FrameLayout {

	/**
	 * There are only two edges here; the library's DragEdge also has Left and Top, and each of its
	 * four edges can take a drag view.
	 */
	public enum DragEdge { Right, Bottom }

	public enum ShowMode { LayDown, PullOut }

	public enum Status { Middle, Open, Close }

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onClose(SwipeLayout layout);

		void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

		void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	public interface SwipeDenier {
		/** Asked when a touch starts; true keeps that gesture from moving the surface. */
		boolean shouldDenySwipe(MotionEvent ev);
	}

	private static final int SNAP_DURATION = 200;

	private final Map<DragEdge, View> dragViews = new EnumMap<DragEdge, View>(DragEdge.class);
	private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
	private final List<SwipeDenier> swipeDeniers = new ArrayList<SwipeDenier>();
	private final int touchSlop;
	private final int minFlingVelocity;

	private ShowMode showMode = ShowMode.PullOut;
	private boolean swipeEnabled = true;
	private boolean rightSwipeEnabled = true;
	private boolean bottomSwipeEnabled = true;
	private DragEdge currentEdge;
	private Status status = Status.Close;
	private int offset;
	private ValueAnimator animator;

	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	private int offsetAtDown;
	private boolean dragging;
	private boolean denied;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * attrs only reach FrameLayout here, so the library's own layout attributes such as show_mode
	 * and drag_edge have no effect. The show mode stays PullOut unless setShowMode is called.
	 */
	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setShowMode(ShowMode mode) {
		showMode = mode;
		placeChildren();
	}

	public void addDrag(DragEdge edge, View child) {
		dragViews.put(edge, child);
		requestLayout();
	}

	public void addSwipeListener(SwipeListener listener) {
		swipeListeners.add(listener);
	}

	public void addSwipeDenier(SwipeDenier denier) {
		swipeDeniers.add(denier);
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	public void setRightSwipeEnabled(boolean enabled) {
		rightSwipeEnabled = enabled;
	}

	public void setBottomSwipeEnabled(boolean enabled) {
		bottomSwipeEnabled = enabled;
	}

	public Status getOpenStatus() {
		return status;
	}

	public void open(boolean smooth, boolean notify) {
		open(smooth, notify, currentEdge != null ? currentEdge : firstEdge());
	}

	public void open(boolean smooth, boolean notify, DragEdge edge) {
		if (edge == null) {
			return;
		}
		if (currentEdge != edge && offset > 0) {
			moveTo(0, false, notify);
		}
		currentEdge = edge;
		if (distance() == 0) {
			// Not laid out yet: the state is kept and onLayout moves the surface.
			if (status != Status.Open) {
				Status before = status;
				status = Status.Open;
				notifyChange(before, false, notify);
				requestLayout();
			}
			return;
		}
		moveTo(distance(), smooth, notify);
	}

	public void close(boolean smooth) {
		close(smooth, true);
	}

	public void close(boolean smooth, boolean notify) {
		if (distance() == 0) {
			if (status != Status.Close) {
				Status before = status;
				offset = 0;
				status = Status.Close;
				notifyChange(before, false, notify);
				placeChildren();
			}
			return;
		}
		moveTo(0, smooth, notify);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (dragViews.isEmpty()) {
			for (int i = 0; i < getChildCount() - 1; i++) {
				View child = getChildAt(i);
				int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
				// Any gravity other than bottom gives Right here, whereas the library maps left
				// and top gravity to its Left and Top edges.
				DragEdge edge = gravity != -1 && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
						? DragEdge.Bottom : DragEdge.Right;
				if (!dragViews.containsKey(edge)) {
					dragViews.put(edge, child);
				}
			}
		}
		if (currentEdge == null) {
			currentEdge = firstEdge();
		}
		if (status == Status.Open) {
			offset = distance();
		} else if (status == Status.Close) {
			offset = 0;
		} else {
			offset = Math.min(offset, distance());
		}
		placeChildren();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startGesture(ev);
				return false;
			case MotionEvent.ACTION_MOVE:
				trackVelocity(ev);
				return dragging || checkDragStart(ev);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!dragging) {
					endGesture();
				}
				return dragging;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startGesture(ev);
				return true;
			case MotionEvent.ACTION_MOVE:
				trackVelocity(ev);
				if (dragging || checkDragStart(ev)) {
					float delta = currentEdge == DragEdge.Right ? ev.getX() - downX : ev.getY() - downY;
					moveTo(offsetAtDown - (int) delta, false, true);
				}
				return true;
			case MotionEvent.ACTION_UP:
				trackVelocity(ev);
				if (dragging) {
					release();
				} else if (!performItemClick()) {
					performClick();
				}
				endGesture();
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					release();
				}
				endGesture();
				return true;
			default:
				return true;
		}
	}

	private void startGesture(MotionEvent ev) {
		if (animator != null) {
			animator.cancel();
		}
		endGesture();
		downX = ev.getX();
		downY = ev.getY();
		denied = false;
		for (SwipeDenier denier : new ArrayList<SwipeDenier>(swipeDeniers)) {
			denied |= denier.shouldDenySwipe(ev);
		}
		velocityTracker = VelocityTracker.obtain();
		trackVelocity(ev);
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
	}

	private void endGesture() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** Starts a drag once the touch has moved past the slop towards an edge that can open. */
	private boolean checkDragStart(MotionEvent ev) {
		if (denied || getChildCount() < 2) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		boolean horizontal = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
		boolean vertical = Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx);
		DragEdge edge = null;
		if (status != Status.Close) {
			if ((currentEdge == DragEdge.Right && horizontal) || (currentEdge == DragEdge.Bottom && vertical)) {
				edge = currentEdge;
			}
		} else if (horizontal && dx < 0 && rightSwipeEnabled && dragViews.containsKey(DragEdge.Right)) {
			edge = DragEdge.Right;
		} else if (vertical && dy < 0 && bottomSwipeEnabled && dragViews.containsKey(DragEdge.Bottom)) {
			edge = DragEdge.Bottom;
		}
		if (edge == null) {
			return false;
		}
		currentEdge = edge;
		dragging = true;
		downX = ev.getX();
		downY = ev.getY();
		offsetAtDown = offset;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	private void release() {
		float xvel = 0;
		float yvel = 0;
		if (velocityTracker != null) {
			velocityTracker.computeCurrentVelocity(1000);
			xvel = velocityTracker.getXVelocity();
			yvel = velocityTracker.getYVelocity();
		}
		for (SwipeListener listener : new ArrayList<SwipeListener>(swipeListeners)) {
			listener.onHandRelease(this, xvel, yvel);
		}
		// Opening moves the surface left or up, so a negative velocity opens.
		float velocity = currentEdge == DragEdge.Right ? xvel : yvel;
		boolean open;
		if (velocity < -minFlingVelocity) {
			open = true;
		} else if (velocity > minFlingVelocity) {
			open = false;
		} else {
			open = offset * 2 > distance();
		}
		moveTo(open ? distance() : 0, true, true);
	}

	/** A tap on a swipeable row is passed on to the list it sits in, as a tap on the row. */
	private boolean performItemClick() {
		View row = this;
		ViewParent parent = getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (!(parent instanceof AdapterView)) {
			return false;
		}
		AdapterView<?> list = (AdapterView<?>) parent;
		int position = list.getPositionForView(row);
		if (position == AdapterView.INVALID_POSITION) {
			return false;
		}
		return list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private DragEdge firstEdge() {
		for (DragEdge edge : DragEdge.values()) {
			if (dragViews.containsKey(edge)) {
				return edge;
			}
		}
		return null;
	}

	/** How far the surface moves to open at the current edge: the drag view's width or height. */
	private int distance() {
		View view = currentEdge == null ? null : dragViews.get(currentEdge);
		if (view == null || view.getParent() != this) {
			return 0;
		}
		return currentEdge == DragEdge.Right ? view.getMeasuredWidth() : view.getMeasuredHeight();
	}

	private void moveTo(int target, boolean smooth, final boolean notify) {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (!smooth || target == offset) {
			setOffset(target, notify);
			return;
		}
		animator = ValueAnimator.ofInt(offset, target);
		animator.setDuration(SNAP_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue(), notify);
			}
		});
		animator.start();
	}

	private void setOffset(int value, boolean notify) {
		int distance = distance();
		value = Math.max(0, Math.min(distance, value));
		Status before = status;
		boolean moved = value != offset;
		offset = value;
		status = value == 0 ? Status.Close : value == distance ? Status.Open : Status.Middle;
		placeChildren();
		notifyChange(before, moved, notify);
	}

	private void notifyChange(Status before, boolean moved, boolean notify) {
		if (!notify) {
			return;
		}
		List<SwipeListener> listeners = new ArrayList<SwipeListener>(swipeListeners);
		for (SwipeListener listener : listeners) {
			if (before == Status.Close && status != Status.Close) {
				listener.onStartOpen(this);
			}
			if (before == Status.Open && status != Status.Open) {
				listener.onStartClose(this);
			}
			if (moved) {
				listener.onUpdate(this, getSurfaceLeft(), getSurfaceTop());
			}
			if (status == Status.Open && before != Status.Open) {
				listener.onOpen(this);
			}
			if (status == Status.Close && before != Status.Close) {
				listener.onClose(this);
			}
		}
	}

	private int getSurfaceLeft() {
		return getPaddingLeft() - (currentEdge == DragEdge.Right ? offset : 0);
	}

	private int getSurfaceTop() {
		return getPaddingTop() - (currentEdge == DragEdge.Bottom ? offset : 0);
	}

	/** Puts the surface at its offset and each drag view beside it (PullOut) or under it (LayDown). */
	private void placeChildren() {
		if (getChildCount() == 0) {
			return;
		}
		View surface = getChildAt(getChildCount() - 1);
		int surfaceLeft = getSurfaceLeft();
		int surfaceTop = getSurfaceTop();
		surface.layout(surfaceLeft, surfaceTop, surfaceLeft + surface.getMeasuredWidth(),
				surfaceTop + surface.getMeasuredHeight());
		for (Map.Entry<DragEdge, View> entry : dragViews.entrySet()) {
			View view = entry.getValue();
			if (view.getParent() != this || view == surface) {
				continue;
			}
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			int left;
			int top;
			if (entry.getKey() == DragEdge.Right) {
				top = getPaddingTop();
				left = showMode == ShowMode.PullOut ? surfaceLeft + surface.getMeasuredWidth()
						: getWidth() - getPaddingRight() - width;
			} else {
				left = getPaddingLeft();
				top = showMode == ShowMode.PullOut ? surfaceTop + surface.getMeasuredHeight()
						: getHeight() - getPaddingBottom() - height;
			}
			view.layout(left, top, left + width, top + height);
		}
	}
}
