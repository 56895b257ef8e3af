/*
 * Keeps the resource ids a subclass passes in and builds the screen from them during onCreate.
 * Toolbar switches are held in ActionBarHelper until an action bar exists. The options menu is
 * inflated from menuRes, and every prepare pass goes through the prepareOptionsMenu hook. Item
 * clicks reach onMenuSelected before the built-in Up handling runs.
 */
package com.jalvador.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Activity with a layout, a toolbar and an options menu: setContentView(layout), then the toolbar
 * named by getToolbarId(), then initViews. Menu items go to onMenuSelected.
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * Read only once, by onCreate, so changing it later does not change the layout already shown.
	 */
	protected int layoutRes;
	protected int titleRes;
	/**
	 * A value of 0 means no menu is inflated; set it through setMenuResource before the menu is
	 * first created.
	 */
	protected int menuRes;
	ActionBarHelper actionBarHelper = new ActionBarHelper();

	public BaseActivity(int layoutRes, int titleRes) {
		this.layoutRes = layoutRes;
		this.titleRes = titleRes;
	}

	/**
	 * Toolbar switches kept until the toolbar exists, then applied by setupToolbar.
	 */
	public class ActionBarHelper {
		boolean homeEnabled = true;
		boolean titleEnabled = true;
		boolean shown = true;

		public void setHomeEnabled(boolean enabled) {
			homeEnabled = enabled;
			apply();
		}

		public void setTitleEnabled(boolean enabled) {
			titleEnabled = enabled;
			apply();
		}

		public void show() {
			shown = true;
			apply();
		}

		public void hide() {
			shown = false;
			apply();
		}

		/**
		 * Does nothing while no action bar exists yet; the stored switches are applied later, when
		 * setupToolbar calls this method.
		 */
		void apply() {
			ActionBar bar = getSupportActionBar();
			if (bar == null)
				return;
			bar.setDisplayHomeAsUpEnabled(homeEnabled);
			bar.setDisplayShowTitleEnabled(titleEnabled);
			if (shown)
				bar.show();
			else
				bar.hide();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view comes first so that findViewById in setupToolbar can find the toolbar,
		// and initViews runs last, once both exist.
		setContentView(layoutRes);
		setupToolbar();
		initViews(savedInstanceState);
	}

	public int getToolbarId() {
		return 0;
	}

	public void initViews(Bundle savedInstanceState) {
	}

	public boolean onMenuSelected(int id) {
		return false;
	}

	public void prepareOptionsMenu(Menu menu) {
	}

	public void setMenuResource(int menuRes) {
		this.menuRes = menuRes;
	}

	public void setTitleResource(int titleRes) {
		this.titleRes = titleRes;
	}

	public void setupToolbar() {
		int id = getToolbarId();
		Toolbar toolbar = id != 0 ? (Toolbar) findViewById(id) : null;
		// An action bar that is already set is kept, so a second call to setupToolbar only
		// refreshes the title and the stored switches.
		if (toolbar != null && getSupportActionBar() == null) {
			setSupportActionBar(toolbar);
		}
		if (titleRes != 0) {
			// Not through setTitle(CharSequence): a screen's override of it may call this method.
			super.setTitle(getText(titleRes));
		}
		actionBarHelper.apply();
	}

	public ActionBarHelper getActionBarHelper() {
		return actionBarHelper;
	}

	public Context getContext() {
		return this;
	}

	public void showMessage(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A text sent by the server, e.g. its error message.
	 */
	public void showErrorMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (menuRes != 0) {
			getMenuInflater().inflate(menuRes, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		prepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A screen's own Up handling (hide the keyboard, set a result) comes first.
		if (onMenuSelected(item.getItemId()))
			return true;
		// Reached only when onMenuSelected did not claim the item, so Up then behaves exactly like
		// the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
