/*
 * Callback that receives the billing item whose buy button was clicked.
 */
package com.zalneren.callsautoresponder.ui;

import com.zalneren.callsautoresponder.data.KeywordBillingData;

public interface KeywordSelectListener {
    void onItemSelected(KeywordBillingData item);
}
