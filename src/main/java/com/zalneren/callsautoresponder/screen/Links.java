/*
 * Inflates the links layout and stores the title, the text, five image views and the two buttons
 * in protected fields. initContent then runs before initListeners, so subclasses fill in content
 * with every view already bound.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;

/**
 * Base for link screens. Subclasses fill the title, text and images in initContent.
 */
public abstract class Links extends BaseActivity {

	protected ImageView[] linkImages;
	protected TextView linksTitle;
	protected TextView linksText;
	protected Button visitWebButton;
	protected Button cancelButton;

	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		setContentView(LayoutRes.links);
			
		// Exactly five slots, one for each of img_1 to img_5.
		linkImages = new ImageView[5];
		linksTitle = (TextView) findViewById(ViewIds.links_title);
		linksText = (TextView) findViewById(ViewIds.links_text);
		linkImages[0] =  (ImageView) findViewById(ViewIds.img_1);
		linkImages[1] = (ImageView) findViewById(ViewIds.img_2);
		linkImages[2] = (ImageView) findViewById(ViewIds.img_3);
		linkImages[3] = (ImageView) findViewById(ViewIds.img_4);
		linkImages[4] = (ImageView) findViewById(ViewIds.img_5);
		
		visitWebButton = (Button) findViewById(ViewIds.btn_visit_web);
		cancelButton = (Button) findViewById(ViewIds.btn_cancel);

		initContent();
		initListeners();
		return true;
	}

	protected abstract void initContent();

	
	/**
	 * Subclasses may override this. By default the first listener serves the visit-web button and
	 * the second the cancel button.
	 */
	protected void initListeners() {
		visitWebButton.setOnClickListener(new LinksFirstClickListener(this));
		cancelButton.setOnClickListener(new LinksSecondClickListener(this));
	}

	protected void onCloseClick() {
		finish();
	}

	protected abstract void onVisitWebClick();
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
