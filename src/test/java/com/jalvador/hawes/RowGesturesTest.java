package com.jalvador.hawes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.dslv.DragSortController;
import com.jalvador.hawes.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The swipe row and the drag-sort list, set up as the app's adapters and fragments set them up. */
@RunWith(RobolectricTestRunner.class)
public class RowGesturesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final long downTime = SystemClock.uptimeMillis();

	private void touch(View view, int action, int x, int y, int step) {
		MotionEvent ev = MotionEvent.obtain(downTime, downTime + step * 20L, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, height == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, view.getMeasuredHeight());
	}

	@Test
	public void swipingARowLeftRevealsItsRemoveCell() {
		View row = LayoutInflater.from(context).inflate(R.layout.listitem_template, null);
		SwipeLayout swipeLayout = (SwipeLayout) row.findViewById(R.id.viewFlipper);
		LinearLayout removeCell = (LinearLayout) row.findViewById(R.id.rl_Remove_Cell);
		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		swipeLayout.addDrag(SwipeLayout.DragEdge.Right, removeCell);
		final ArrayList<String> events = new ArrayList<String>();
		swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
			public void onStartOpen(SwipeLayout layout) { events.add("startOpen"); }
			public void onOpen(SwipeLayout layout) { events.add("open"); }
			public void onStartClose(SwipeLayout layout) { events.add("startClose"); }
			public void onClose(SwipeLayout layout) { events.add("close"); }
			public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) { }
			public void onHandRelease(SwipeLayout layout, float xvel, float yvel) { events.add("release"); }
		});
		layout(row, 480, 0);
		assertTrue(removeCell.getLeft() >= 480);

		touch(row, MotionEvent.ACTION_DOWN, 400, 10, 0);
		touch(row, MotionEvent.ACTION_MOVE, 350, 10, 1);
		touch(row, MotionEvent.ACTION_MOVE, 250, 10, 2);
		touch(row, MotionEvent.ACTION_UP, 250, 10, 3);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(SwipeLayout.Status.Open, swipeLayout.getOpenStatus());
		assertEquals(480 - removeCell.getWidth(), removeCell.getLeft());
		assertEquals(Arrays.asList("startOpen", "open", "release"), events);
	}

	@Test
	public void draggingRowZeroByItsHandleOntoRowTwoDropsIt() {
		DragSortListView listView = new DragSortListView(context, null);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.listitem_profiletemplate, R.id.templateTextView,
				new ArrayList<String>(Arrays.asList("Home", "Kitchen", "Garden", "Garage"))));
		final ArrayList<String> drops = new ArrayList<String>();
		listView.setDropListener(new DragSortListView.DropListener() {
			public void drop(int from, int to) { drops.add(from + ">" + to); }
		});
		DragSortController dragController = new DragSortController(listView);
		dragController.setDragHandleId(R.id.drag_handle);
		dragController.setSortEnabled(true);
		dragController.setDragInitMode(1);
		listView.setFloatViewManager(dragController);
		listView.setOnTouchListener(dragController);
		listView.setDragEnabled(true);
		layout(listView, 480, 800);
		View handle = listView.getChildAt(0).findViewById(R.id.drag_handle);
		int x = handle.getWidth() / 2;
		int rowHeight = listView.getChildAt(0).getHeight();

		touch(listView, MotionEvent.ACTION_DOWN, x, rowHeight / 2, 0);
		touch(listView, MotionEvent.ACTION_MOVE, x, rowHeight, 1);
		touch(listView, MotionEvent.ACTION_MOVE, x, rowHeight * 5 / 2, 2);
		touch(listView, MotionEvent.ACTION_UP, x, rowHeight * 5 / 2, 3);

		assertEquals(Arrays.asList("0>2"), drops);
	}
}
