/*
 * Expands and collapses one Settings section: each toggle flips expanded, and updateView swaps the
 * expander icon and shows or hides the content view. With the long constructor, a flag read from
 * SettingsHandler under key (default true) makes the first expansion show a tooltip on the header
 * view.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.resources.DrawableRes;

class ExpandableSection implements View.OnClickListener {
	
	final Settings settings;
	
	View content;
	TextView label;
	ImageView icon;
	boolean expanded;
	
	/**
	 * Holds headerResId, the tooltip text resource, not the id of the content view.
	 */
	int resId;
	View header;
	/**
	 * True while the one-time tooltip is still pending; the short constructor sets it false, so
	 * sections built that way never show a tooltip.
	 */
	boolean stored;
	String key;
	
	ExpandableSection(Settings settings, 
			TextView label, ImageView icon, 
			int resId, boolean expanded) {
		this.settings = settings;
		this.label = label;
		this.icon = icon;
		this.content = settings.findViewById(resId);
		this.expanded = expanded;
		this.stored = false;
		
		updateView();
	}
	
	ExpandableSection(Settings settings, 
			TextView label, ImageView icon, 
			int resId, boolean expanded, 
			String key, View header, int headerResId) {
		this.settings = settings;
		this.label = label;
		this.icon = icon;
		this.content = settings.findViewById(resId);
		this.key = key;
		this.header = header;
		this.resId = headerResId;
		
		this.expanded = expanded;
		this.stored = SettingsHandler.getInstance(settings.appContext).getBoolean(this.key, true);
		
		updateView();
	}
	
	@Override
	public void onClick(View v) {
		toggle();
	}
	
	public void toggle() {
		// The tooltip is shown only the first time the section is expanded
		if (stored && !expanded) {
			settings.showTooltip(header, resId);
			stored = false;
			// Persisting false means a section built later with the same key reads false, so the
			// tooltip is not shown again.
			SettingsHandler.getInstance(settings.appContext).saveBoolean(key, false, true);
		}
		
		expanded = !expanded;
		updateView();
	}
	
	private void updateView() {
		if (expanded) {
			icon.setBackgroundResource(DrawableRes.expander_close);
			content.setVisibility(View.VISIBLE);
		} else {
			icon.setBackgroundResource(DrawableRes.expander_open);
			content.setVisibility(View.GONE);
		}
	}
}
