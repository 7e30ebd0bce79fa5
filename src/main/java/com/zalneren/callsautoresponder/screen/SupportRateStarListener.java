/*
 * Handles a tap on one of five rating stars. It stores a 1-based rating on SupportUs and redraws
 * the stars up to the tapped one as filled and the rest as empty. The constructor's starIndex is
 * 0-based, and linkImages needs at least five entries.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.DrawableRes;
import com.zalneren.logging.Logger;

class SupportRateStarListener implements View.OnClickListener {
	final SupportUs supportUs;
	private int rating;
	
	SupportRateStarListener(SupportUs supportUs, int starIndex) {
		this.supportUs = supportUs;
		this.rating = starIndex;
	}
	
	@Override
	public void onClick(View v) {
		if(Logger.enabled) Logger.log("SupportUs", "onClick index=" +rating);
		// For example, tapping index 2 sets ratingStep to 3, fills stars 0 to 2 and empties stars
		// 3 and 4, so the market step is not taken.
		supportUs.ratingStep = rating + 1;
		
		for(int i = 0; i <= rating; i++) {
			supportUs.linkImages[i].setImageResource(DrawableRes.ic_rate_star);
		}
		for(int i = rating + 1; i < 5; i++) {
			supportUs.linkImages[i].setImageResource(DrawableRes.ic_star_empty);
		}
		
		// Four or five stars call rateInMarket and close the screen.
		if(supportUs.ratingStep >= 4) {
			supportUs.rateInMarket();
			supportUs.activity.finish();
		}
	}
}
