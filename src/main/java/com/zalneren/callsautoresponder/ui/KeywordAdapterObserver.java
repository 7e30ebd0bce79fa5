/*
 * A DataSetObserver registered on the adapter's cursor. A change marks the adapter as having data
 * and an invalidation marks it empty, and each is followed by a full refresh of the list.
 */
package com.zalneren.callsautoresponder.ui;

import android.database.DataSetObserver;

class KeywordAdapterObserver extends DataSetObserver {
    final KeywordListAdapter adapter;

    KeywordAdapterObserver(KeywordListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        adapter.hasData = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        adapter.hasData = false;
        adapter.notifyDataSetChanged();
    }
}
