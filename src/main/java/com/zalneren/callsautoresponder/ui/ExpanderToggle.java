/*
 * A click listener that shows or hides a content view and swaps its icon's background between
 * close and open drawables. The constructor applies the initial state at once, so the views match
 * the expanded flag from the start.
 */
package com.zalneren.callsautoresponder.ui;

import android.view.View;
import android.widget.ImageView;

import com.zalneren.resources.DrawableRes;

public class ExpanderToggle implements View.OnClickListener {

    ImageView icon;
    View content;
    boolean expanded;

    public ExpanderToggle(ImageView icon, View content, boolean initialState) {
        this.icon = icon;
        this.content = content;
        this.expanded = initialState;
        updateView();
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onClick(View view) {
        toggle();
    }

    public void toggle() {
        expanded = !expanded;
        updateView();
    }

    /**
     * Expanded shows the close drawable and a VISIBLE content view. Collapsed uses GONE, so the
     * hidden content takes no layout space.
     */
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
