/*
 * Hosts numbered screens in one content frame and keeps the toolbar, drawer lock and footer in
 * step with the screen now shown. Subclasses supply screens through createFragment, and
 * showFragment puts one in the frame, clearing the back stack for a root screen and stacking any
 * other. onCreate wires the drawer list, registers a back-stack listener and shows the starting
 * screen. It reads fields that the setters fill, so those setters take effect only when called
 * before onCreate runs.
 */
package com.jalvador.lib.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.core.ui.BaseActivity;

/**
 * Activity with a drawer, a footer and one content frame that shows screens by number:
 * showFragment(position, root) asks createFragment for the screen and puts it in the frame, on
 * the back stack unless it is a root screen. BackBut_Clicked goes back one screen, or finishes at
 * the root.
 */
public abstract class NavigationActivity extends BaseActivity {

	/**
	 * Null when the layout has no view with drawerLayoutId; every use checks for that.
	 */
	public DrawerLayout drawerLayout;
	public int footerIconId;
	protected ListView drawerList;
	int drawerLayoutId, leftDrawerId, contentFrameId;
	int drawerShadowRes;
	int selectedDrawerItem = 0;
	int animationDuration;
	ListAdapter drawerAdapter;

	/**
	 * The ids are only stored here and are resolved by findViewById in onCreate.
	 */
	public NavigationActivity(int layoutRes, int drawerLayoutId, int leftDrawerId, int contentFrameId, ListAdapter drawerAdapter) {
		super(layoutRes, 0);
		this.drawerLayoutId = drawerLayoutId;
		this.leftDrawerId = leftDrawerId;
		this.contentFrameId = contentFrameId;
		this.drawerAdapter = drawerAdapter;
	}

	/**
	 * May return null, in which case showFragment changes nothing.
	 */
	public abstract AbstractFragment createFragment(int position);

	public ListAdapter getDrawerAdapter() {
		return drawerAdapter;
	}

	public void setupDrawer(int shadowRes, int openRes, int closeRes) {
		drawerShadowRes = shadowRes;
	}

	public void setFooterId(int footerId) {
		footerIconId = footerId;
	}

	/**
	 * The screen shown when the activity starts.
	 */
	public void setSelectedDrawerItem(int position) {
		selectedDrawerItem = position;
	}

	public void setAnimationDuration(int millis) {
		animationDuration = millis;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawerLayout = (DrawerLayout) findViewById(drawerLayoutId);
		if (drawerLayout != null && drawerShadowRes != 0) {
			drawerLayout.setDrawerShadow(drawerShadowRes, GravityCompat.START);
		}
		View drawer = findViewById(leftDrawerId);
		ListAdapter adapter = getDrawerAdapter();
		// The drawer is wired only when its view is a ListView and an adapter exists; otherwise
		// drawerList stays null.
		if (drawer instanceof ListView && adapter != null) {
			drawerList = (ListView) drawer;
			drawerList.setAdapter(adapter);
			drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (drawerLayout != null)
						drawerLayout.closeDrawers();
					// Drawer picks are root screens, so choosing one drops every screen stacked
					// before it.
					showFragment(position, true);
				}
			});
		}
		// Pops from BackBut_Clicked happen later on the main loop, so this listener is what
		// refreshes the toolbar after them.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				refreshToolbar();
			}
		});
		// After a restore the fragment manager has already put back the frame's content, so a new
		// starting screen would be a duplicate. A negative selectedDrawerItem shows no screen at
		// start.
		if (savedInstanceState == null && selectedDrawerItem >= 0) {
			showFragment(selectedDrawerItem, true);
		}
	}

	/**
	 * Shows screen number position. A root screen clears the back stack first; any other screen
	 * goes on top of it, so BackBut_Clicked returns to the one before.
	 */
	public void showFragment(int position, boolean root) {
		AbstractFragment fragment = createFragment(position);
		if (fragment == null || isFinishing())
			return;
		FragmentManager fm = getSupportFragmentManager();
		if (root) {
			// Removes every back-stack entry at once, before the replace below is built.
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (animationDuration > 0) {
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		ft.replace(contentFrameId, fragment);
		// The first screen in an empty frame is never stacked, so going back cannot leave the
		// frame empty. For example, root A followed by showFragment(2, false) gives one entry, and
		// one pop returns to A.
		if (!root && fm.findFragmentById(contentFrameId) != null) {
			ft.addToBackStack(null);
		}
		// Does not throw when the state has already been saved, though such a change may be lost
		// on restore.
		ft.commitAllowingStateLoss();
		// Runs the commit now so that getCurrentFragment and refreshToolbar below already see the
		// new screen.
		fm.executePendingTransactions();
		refreshToolbar();
	}

	public AbstractFragment getCurrentFragment() {
		return (AbstractFragment) getSupportFragmentManager().findFragmentById(contentFrameId);
	}

	/**
	 * Goes back one screen. The screen is popped on the next pass of the main loop, so the caller
	 * may still use its activity. At a root screen nothing happens: each activity decides which of
	 * its roots end it.
	 */
	public void BackBut_Clicked(View view) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		}
	}

	@Override
	public void onBackPressed() {
		BackBut_Clicked(null);
	}

	/**
	 * Title, drawer lock, up arrow, footer and menu follow the screen now shown.
	 */
	public void refreshToolbar() {
		AbstractFragment fragment = getCurrentFragment();
		if (fragment != null) {
			// A pane id of 0 leaves the current title.
			if (fragment.getPaneId() != 0) {
				setTitle(fragment.getPaneId());
			}
			if (drawerLayout != null) {
				drawerLayout.setDrawerLockMode(fragment.isSwipeEnabled() ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			View footer = footerIconId != 0 ? findViewById(footerIconId) : null;
			if (footer != null) {
				footer.setVisibility(fragment.isSignInFlow() ? View.GONE : View.VISIBLE);
			}
		}
		// Has the options menu rebuilt for the screen now shown.
		invalidateOptionsMenu();
	}

	public boolean isTablet() {
		// Size classes are ordered values, so both large and xlarge screens count.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean hasTranslucentNavigation() {
		return (getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
	}

	/**
	 * Height of the system navigation bar, which a translucent bar lays over the footer.
	 */
	public int getFooterExtraHeight() {
		int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		// The platform dimen is looked up by name; when it does not exist the id is 0 and the
		// extra height is 0.
		return id != 0 ? getResources().getDimensionPixelSize(id) : 0;
	}
}
