/*
 * Callback that CustomSpinner invokes when it is clicked while its adapter is empty.
 */
package com.zalneren.callsautoresponder.ui;

import android.view.View;

public interface EmptyClickListener {
    void onEmptyClick(View view);
}
