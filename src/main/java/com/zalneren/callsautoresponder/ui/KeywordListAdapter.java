/*
 * A RecyclerView adapter that lists keyword billing offers read from a Cursor, one row per cursor
 * position. Each row is built as a KeywordBillingData from the cursor at that position and bound
 * into a KeywordViewHolder. The holder's buy button reports the chosen item to the
 * KeywordSelectListener. The hasData flag, kept by KeywordAdapterObserver and swapCursor, gates
 * getItemCount so that an invalidated cursor shows no rows. swapCursor moves the single observer
 * from the old cursor to the new one and does not close the old cursor.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneren.callsautoresponder.data.KeywordBillingData;
import com.zalneren.callsautoresponder.data.UiUtils;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;

public class KeywordListAdapter extends RecyclerView.Adapter {

    protected Cursor cursor;

    private Context context;

    private DataSetObserver observer;

    /**
     * True only while a cursor is set and has not been invalidated. When it is false, getItemCount
     * returns 0.
     */
    protected boolean hasData;

    /**
     * Package-private so KeywordViewHolder reads it directly. It may be null, in which case buy
     * clicks do nothing.
     */
    KeywordSelectListener listener;

    public KeywordListAdapter(Context context, Cursor cursor, KeywordSelectListener listener) {
        Logger.log("KeywordListAdapter", "initialization");

        this.context = context;
        this.cursor = cursor;
        this.listener = listener;
        this.hasData = cursor != null;

        // A single observer instance is kept so that swapCursor can unregister it from the old
        // cursor before registering it on the new one.
        observer = new KeywordAdapterObserver(this);

        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(observer);
        }
    }

    @NonNull
    @Override
    public KeywordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.log("KeywordListAdapter", "onCreateViewHolder");
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new KeywordViewHolder(this, LayoutInflater.from(context).inflate(LayoutRes.keyword_billing_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        KeywordViewHolder h = (KeywordViewHolder) holder;

        KeywordBillingData data = getItem(position);

        Logger.log("KeywordListAdapter", "onBindViewHolder position=" + position + " data=" + data);


        if (data != null) {

            // A non-empty title is treated as a string resource name and resolved at bind time.
            // Titled rows show the title and tint the icon with the first color. Untitled rows
            // hide the title and use the second color.
            if (!TextUtils.isEmpty(data.getTitle())) {
                h.titleView.setVisibility(View.VISIBLE);
                h.titleView.setText(ScheduleUtils.getStringResourceByName(context, data.getTitle()));

                int colorActive = Color.parseColor("#1976d2");

                h.icon.setColorFilter(colorActive);

            } else {

                h.titleView.setVisibility(View.GONE);

                int colorActive = Color.parseColor("#c4c5c6");

                h.icon.setColorFilter(colorActive);

            }

            String period = "";

            // Maps the period in months to a label: only 12, 1 and 3 are recognised, and any other
            // value leaves the period text empty.
            if (data.getPeriod() == 12) {
                period = ScheduleUtils.getStringResourceByName(context, "one_year");
            } else if (data.getPeriod() == 1) {
                period = ScheduleUtils.getStringResourceByName(context, "one_month");
            } else if (data.getPeriod() == 3) {
                period = ScheduleUtils.getStringResourceByName(context, "three_month");
            }
            h.periodView.setText(period);

            String count = "";

            // Integer.MAX_VALUE marks an unlimited count. Otherwise the number and the word, e.g.
            // "1 keyword" or "5 keywords".
            if (data.getCount() == Integer.MAX_VALUE) {
                count = ScheduleUtils.getStringResourceByName(context, "unlimited_count");
            } else {
                count = UiUtils.getKeywordLabel(context, data.getCount());
            }
            h.countView.setText(count);

            // The price text is the resource named doll followed directly by the price value, with
            // no space between them.
            String price = ScheduleUtils.getStringResourceByName(context, "doll");
            price += data.getPrice();

            h.priceView.setText(price);


            if (!TextUtils.isEmpty(data.getPriceDesc())) {

                h.priceDescView.setText(ScheduleUtils.getStringResourceByName(context, data.getPriceDesc()));
                h.priceDescView.setVisibility(View.VISIBLE);

                // The price description is set bold only on rows that also have a title.
                if (!TextUtils.isEmpty(data.getTitle())) {
                    h.priceDescView.setTypeface(null, Typeface.BOLD);
                }

            } else {
                h.priceDescView.setVisibility(View.GONE);
            }




        }
    }

    @Override
    public int getItemCount() {
        // Both checks are needed, because after an invalidation the cursor is still set while
        // hasData is false.
        if (hasData && cursor != null) {
            Logger.log("KeywordListAdapter", "getItemCount count=" + cursor.getCount());
            return cursor.getCount();
        }
        return 0;
    }

    public void swapCursor(final Cursor data) {

        Logger.log("KeywordListAdapter", "swapCursor data=" + data);

        // Passing the current cursor again does nothing, which avoids unregistering and
        // re-registering the same observer.
        if (data == cursor) {
            return;
        }

        Cursor oldCursor = cursor;
        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }

        cursor = data;


        if (data != null) {
            if (observer != null) {
                cursor.registerDataSetObserver(observer);
            }
            hasData = true;
        } else {
            hasData = false;
        }

        // A full refresh is used because the new cursor may differ from the old one in every row.
        notifyDataSetChanged();
    }

    public KeywordBillingData getItem(int position) {

        Logger.log("KeywordListAdapter", "getItem position=" + position);

        // The range check goes through getItemCount, so any position is rejected while hasData is
        // false. A position of -1 from a holder that has no adapter position also ends here.
        if (position < 0 || position >= getItemCount()) {
            throw new IllegalArgumentException("Item position is out of adapter's range");
        }

        // KeywordBillingData reads the cursor's current row, so the cursor has to be moved to the
        // position first.
        if (cursor.moveToPosition(position)) {
            return new KeywordBillingData(cursor);
        }

        return null;

    }

}
