/*
 * Holds the views of one keyword billing row, looked up once by id so that KeywordListAdapter can
 * bind data without searching the tree again. A click on the row's buy button is resolved to the
 * row's current adapter position, then to an item through the adapter, and that item is passed to
 * the adapter's listener.
 */
package com.zalneren.callsautoresponder.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.KeywordBillingData;
import com.zalneren.resources.ViewIds;

public class KeywordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final KeywordListAdapter adapter;

    View itemView;

    ImageView icon;

    TextView titleView;

    TextView periodView;

    TextView countView;

    TextView priceView;

    TextView priceDescView;

    ImageButton buyButton;

    public KeywordViewHolder(KeywordListAdapter adapter, View itemView) {
        super(itemView);

        this.adapter = adapter;
        this.itemView = itemView;

        this.icon = this.itemView.findViewById(ViewIds.icon);
        this.titleView = this.itemView.findViewById(ViewIds.billing_title);
        this.periodView = this.itemView.findViewById(ViewIds.billing_period);
        this.countView = this.itemView.findViewById(ViewIds.billing_count);
        this.priceView = this.itemView.findViewById(ViewIds.billing_price);
        this.priceDescView = this.itemView.findViewById(ViewIds.billing_price_desc);
        this.buyButton = this.itemView.findViewById(ViewIds.btn_buy);

        buyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null)  {
            // getAdapterPosition gives the row's position as it stands now, even if rows shifted
            // after binding. getItem throws IllegalArgumentException for a position outside the
            // adapter's range, such as -1.
            int position = getAdapterPosition();
            KeywordBillingData item = adapter.getItem(position);
            adapter.listener.onItemSelected(item);
        }
    }
}
