/*
 * Shows a grey information screen whose single button closes it, with the toolbar's home arrow
 * turned off. Portrait orientation is forced only below API 26. A reply with request code 1 hides
 * the keyboard and closes the screen, and any error only hides the keyboard.
 */
package com.jalvador.hawes;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvador.net.RequestListener;
import com.jalvador.core.ui.BaseActivity;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;

public class InfoDemoActivity extends BaseActivity implements RequestListener {

	LinearLayout layout;
	Button demoButton;
	
	public InfoDemoActivity(){
		super(R.layout.activity_infodemo, R.string.emptystring);
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		HawesSettings.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		// The orientation lock is applied only on API levels below 26; newer devices keep the
		// default behaviour.
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setupToolbar();

		getIntent();

		
	}

	@Override
	public void initViews(final Bundle savedInstanceState) {
		
		DataCache.initCacheDir(this);
		
		layout = (LinearLayout) findViewById(R.id.infodemo);
		demoButton = (Button) findViewById(R.id.btndemo);
		layout.setBackgroundColor(getResources().getColor(R.color.grey));
		// Turns off the home arrow, so the screen is normally left through the demo button or the
		// back key.
		getActionBarHelper().setHomeEnabled(false);
		
		demoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InfoDemoActivity.this.finish();
			}
		});
	}

	@Override
	public void onResult(Object o, int requestCode) {

		// Only request code 1 closes the screen; other codes are ignored.
		switch (requestCode) {
			case 1:
				hideKeyboard();
				InfoDemoActivity.this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onMenuSelected(int item) {
		switch (item) {
			case android.R.id.home:
				hideKeyboard();
				InfoDemoActivity.this.onBackPressed();
				return true;
			default:
				return false;
		}
	}

	/**
	 * Uses the layout's window token, so it only has an effect after initViews has run; any
	 * exception is ignored.
	 */
	public void hideKeyboard(){
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
		}catch(Exception ex) {}
	}

	@Override
	public void onError(int requestCode) {
		hideKeyboard();
	}

	@Override
	public Context getContext() {
		return this;
	}
}
