/*
 * Callback that CustomEditText invokes when the Back key is released.
 */
package com.zalneren.callsautoresponder.ui;

import android.view.View;

public interface BackKeyListener {
    void onBackKey(View view);
}
