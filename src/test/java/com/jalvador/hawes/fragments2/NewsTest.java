/*
 * Covers adding a news feed and checking that it shows up in the list and on the home news card.
 * The form's category is picked from a dialog, and after saving, the new feed is the third list
 * row and the third server feed row. The test then points the home template's news card at the new
 * feed and shortens the article list. Going home must then fill the card's first two title slots
 * from that feed.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.stub.Row;
import com.jalvador.hawes.view.NewsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	MainActivity main;

	@Before
	public void start() throws Exception {
		StandIn.start();
		main = StandIn.main();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	@Test
	public void aFeedIsAddedToACategoryAndTheNewsCardShowsItsItems() throws Exception {
		// Passing null opens the feed list, which is awaited until its adapter is set.
		main.setNewsFeeds(null);
		StandIn.await(() -> main.getCurrentFragment() instanceof NewsFragment
				&& ((NewsFragment) main.getCurrentFragment()).newsList.getAdapter() != null);
		main.onMenuSelected(R.id.action_add);
		final NewsFeedFragment form = (NewsFeedFragment) main.getCurrentFragment();
		// The form loads its data asynchronously and is only filled in once loading ends.
		StandIn.await(() -> !form.loading);
		form.nameInput.setText("Garden tips");
		form.linkInput.setText("http://127.0.0.1/garden.rss");
		form.categoryInput.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView categories = (ListView) dialog.findViewById(R.id.lstItems);
		// Row 1 of the category list is clicked; the next line confirms that the chosen category
		// is "Technology".
		categories.getAdapter().getView(1, null, categories).performClick();
		assertEquals("Technology", form.categoryInput.getText().toString());
		main.onMenuSelected(R.id.action_save);

		// A count of 3 means the two earlier feeds plus the new one at index 2, so the list has
		// reloaded after the save.
		StandIn.await(() -> main.getCurrentFragment() instanceof NewsFragment
				&& ((NewsFragment) main.getCurrentFragment()).newsList.getAdapter() != null
				&& ((NewsFragment) main.getCurrentFragment()).newsList.getAdapter().getCount() == 3);
		ListView feeds = ((NewsFragment) main.getCurrentFragment()).newsList;
		View row = feeds.getAdapter().getView(2, null, feeds);
		assertEquals("Garden tips", ((TextView) row.findViewById(R.id.newsSource)).getText().toString());
		assertEquals("Technology", ((TextView) row.findViewById(R.id.subCatNewsSource)).getText().toString());
		Row feed = StandIn.server.info.feeds.get(2);
		// The server stores the category id as the string "2", matching the pick of "Technology".
		assertEquals("2", feed.get("nf_cat_id"));

		// The home template's news card now reads the new feed.
		for (Row item : StandIn.server.design.items)
			if (item.is("module_type_id", 7))
				item.put("module_info_id", feed.get("nf_id")).put("module_info_extra", StandIn.server.info.itemsAddress(feed.getInt("nf_id")));
		// The feed now holds two items, fewer than the card's three slots.
		StandIn.server.info.articles.subList(StandIn.server.info.articles.size() - 2, StandIn.server.info.articles.size()).clear();
		main.popToHome();
		// popToHome builds the home screen again, so NewsView is looked up afresh from the decor
		// view.
		StandIn.await(() -> StandIn.find(main.getWindow().getDecorView(), NewsView.class) != null);
		final TextView title = (TextView) StandIn.find(main.getWindow().getDecorView(), NewsView.class).findViewById(R.id.newstitleview1);
		// The first slot is polled until it shows the feed name, a colon and the article title;
		// the idle then lets the other slots settle.
		StandIn.await(() -> title.getText().toString().equals("Garden tips: Spring maintenance"));
		StandIn.idle();
		assertEquals("Garden tips: New scenes to try", ((TextView) StandIn.find(main.getWindow().getDecorView(), NewsView.class)
				.findViewById(R.id.newstitleview2)).getText().toString());
	}
}
