/*
 * Checks that the transparency slider's value is stored in HawesSettings and that the dashboard's
 * scene tiles then use it as their background alpha. hasColor searches a view tree depth first for
 * a ColorDrawable background of one exact ARGB value.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.view.SceneItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tiles' transparency.
 */
@RunWith(RobolectricTestRunner.class)
public class TransparencySettingTest {
	@Before
	public void start() throws Exception {
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	/**
	 * Compares the whole int, alpha included, and returns at the first view that matches.
	 */
	static boolean hasColor(View view, int color) {
		if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == color)
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (hasColor(((ViewGroup) view).getChildAt(i), color))
					return true;
		return false;
	}

	@Test
	public void theTransparencySettingIsStoredAndTheDashboardUsesIt() throws Exception {
		final MainActivity main = StandIn.main();
		final View root = main.getWindow().getDecorView();
		// A SeekBar's progress starts at 255, fully opaque, and the dashboard must first show a
		// SceneItemView so there is a tile to compare later.
		StandIn.await(() -> StandIn.find(root, SceneItemView.class) != null);
		main.gotoTransparencySettings(null);
		StandIn.idle();
		SeekBar alpha = (SeekBar) main.findViewById(R.id.alfaseekBar);
		assertEquals(255, alpha.getProgress());
		// Drags the thumb from the bar's right end to its middle, then lets go.
		StandIn.touch(alpha, MotionEvent.ACTION_DOWN, alpha.getWidth() - 1, alpha.getHeight() / 2f);
		StandIn.touch(alpha, MotionEvent.ACTION_MOVE, alpha.getWidth() / 2f, alpha.getHeight() / 2f);
		StandIn.touch(alpha, MotionEvent.ACTION_UP, alpha.getWidth() / 2f, alpha.getHeight() / 2f);
		final int stored = HawesSettings.getTransparency();
		assertEquals(alpha.getProgress(), stored);
		// The middle of 0..255 is about 127, so the check takes a range instead of one exact
		// value.
		assertTrue(stored > 100 && stored < 160);
		main.BackBut_Clicked(null);
		StandIn.idle();
		// Puts the stored alpha in the top byte over the low 24 bits of template_scene. For
		// example, stored 128 and color 0xFF336699 give 0x80336699.
		final int scene = (stored << 24) | (main.getResources().getColor(R.color.template_scene) & 0xFFFFFF);
		StandIn.await(() -> StandIn.find(root, SceneItemView.class) != null && hasColor(StandIn.find(root, SceneItemView.class), scene));
	}
}
