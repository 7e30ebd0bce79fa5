/*
 * A clickable text span in the sent list that, when tapped, logs its URL if logging is on and
 * opens the URL with a view intent through the application context.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalneren.logging.Logger;

class SentListLinkSpan extends ClickableSpan {

    final SentList list;
    /**
     * The address is fixed when the span is created for its piece of text.
     */
    final String url;

    SentListLinkSpan(SentList list, String url) {
        this.list = list;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        if (Logger.enabled)
            Logger.log("SentList", "Click on link=" + url);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        list.appContext.startActivity(browserIntent);
    }
}
