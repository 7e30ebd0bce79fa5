/*
 * Runs a paged help tutorial in a ViewPager. Its page count is the length of the help text array,
 * and image and text typed arrays are loaded for the pager adapter. initialize reads the
 * "first_start" flag and inflates the layout. If the pager can't be found even after retries, it
 * resets app state, saves run_status 4 and stops setting up. Otherwise a page change listener
 * keeps the previous and next buttons in step with the current page. Back moves one page back
 * until the first page, then leaves the screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zalneren.resources.ArrayResources;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.service.DynamicMenuService;
import com.zalneren.logging.Logger;

public class Help extends BaseActivity {
	
	int pageCount;
	private PagerAdapter pagerAdapter;
	ViewPager helpPager;
	TypedArray helpImages;
	TypedArray helpTexts;
	private TextView nextButton;
	private TextView prevButton;
	Context context;
	boolean isFirstTutorial = false;
	private boolean tutorialFlag = CallsAutoresponderApplication.getInstance().isTutorialShown();
	
	/**
	 * On a first tutorial, getResultsFromApi also checks that Play Services is available.
	 */
	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		if (Logger.enabled) Logger.log("Help", "open help page");
		isFirstTutorial = getIntent().getBooleanExtra("first_start", false);
		context = this;
		
		checkInvites();
		
		Logger.log("Help", "onCreate isFirstTutorial=" + isFirstTutorial);
		setContentView(LayoutRes.help);
		helpPager = (ViewPager) findViewById(ViewIds.help_pager);
		if (helpPager == null) {
			helpPager = this.<ViewPager>findViewWithRetry(ViewIds.help_pager);
			if (helpPager == null) {
				// Setup stops here without a toolbar, buttons or adapter, but initialize still
				// returns true.
				CallsAutoresponderApplication.resetAppState(context);
				settings.saveInt("run_status", 4, true);
				return true;
			}
		}
		setupToolbar();
		setupNavButtons();

		Resources res = getResources();
		helpImages = res.obtainTypedArray(ArrayResources.help_images_array);
		helpTexts = res.obtainTypedArray(ArrayResources.help_string_array);

		// The page count follows the text array, not the image array.
		pageCount = helpTexts.length();
		Logger.log("Help", "onCreate numPages=" + pageCount);
		pagerAdapter = new HelpPagerAdapter(this, getSupportFragmentManager());
		helpPager.setAdapter(pagerAdapter);
		updateNavButtons(0);
		helpPager.addOnPageChangeListener(new HelpPageChangeListener(this));
		
		if (isFirstTutorial) {
			getResultsFromApi();
		}
		return true;
	}
	
	// Retries the lookup a couple of times in case the layout is not ready yet
	private <T extends View> T findViewWithRetry(int viewId) {
		// Makes at most two more lookups, each after sleeping 200 ms on the calling thread, so the
		// wait is about 400 ms at most. Interruption is ignored.
		int iter = 0;
		T view = null;
		while (view == null && iter < 2) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {}
			view = findViewById(viewId);
			iter++;
		}
		return view;
	}
	
	/**
	 * Position 0 hides the previous button. The second-to-last position shows the Done label. With
	 * 5 pages, position 3 shows Done, while position 4 falls to the last branch and shows Next
	 * again.
	 */
	final void updateNavButtons(int position) {
		if (position == 0) {
			prevButton.setVisibility(View.INVISIBLE);
			nextButton.setText(StringResources.btn_next);
			nextButton.setVisibility(View.VISIBLE);
		} else if (position == helpPager.getAdapter().getCount() - 2) {
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setText(StringResources.btn_done);
		} else {
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setText(StringResources.btn_next);
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	protected void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			// Get the ActionBar here to configure the way it behaves.
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(StringResources.menu_help);
			}
		}
	}
	
	private void setupNavButtons() {
		prevButton = (TextView) findViewById(ViewIds.prev_text_btn);
		nextButton = (TextView) findViewById(ViewIds.next_text_btn);
		// Each listener is attached only when its view exists in the layout.
		if (prevButton != null) {
			prevButton.setOnClickListener(new HelpNextClickListener(this));
		}
		if (nextButton != null) {
			nextButton.setOnClickListener(new HelpSkipClickListener(this));
		}
	}
	
    /**
     * Back first steps to the previous page; only on page 0 does it close the activity.
     */
    @Override
	public void onBackPressed() {
    	if (!showPreviousPage()) {
			super.onBackPressed();
		}
    }
   
	final void showNextPage() {
		helpPager.setCurrentItem(helpPager.getCurrentItem() + 1);
	}
	
	/**
	 * Returns false on the first page, so the caller can fall back to normal back handling.
	 */
	final boolean showPreviousPage() {
		if (helpPager.getCurrentItem() == 0) {
			return false;
		} else {
			helpPager.setCurrentItem(helpPager.getCurrentItem() - 1);
			return true;
		}
	}

	@Override
	 public void onRequestPermissionsResult(int requestCode,
	   String permissions[], int[] grantResults) {
		 Logger.log("Help", "onRequestPermissionsResult requestCode="  + requestCode);
		  // Request 10 starts DynamicMenuService without checking grantResults. All other codes go
		  // to the base class.
		  switch (requestCode) {
		    case 10: {
		    	DynamicMenuService.start(context, null);
		    }
		    break;
		    default:
		    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		   }
		  
		 }

	/**
	 * Asks for Play Services only when it is not already available.
	 */
	@Override
	protected void getResultsFromApi() {
		Logger.log("Help", "getResultsFromApi");
		if (!isPlayServicesAvailable()) {
			acquirePlayServices();
		}
	}
	
	/**
	 * Dialog 55 resets app state, saves run_status 4 and closes the help screen. Other dialog ids
	 * go to the base class.
	 */
	@Override
	protected void onPositiveDialogClick(int id) {
		if (Logger.enabled) Logger.log("Help", "doPositiveClick id=" + id);
		if (id == 55) {
			CallsAutoresponderApplication.resetAppState(context);
			settings.saveInt("run_status", 4, true);
			finish();
		} else {
			super.onPositiveDialogClick(id);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
