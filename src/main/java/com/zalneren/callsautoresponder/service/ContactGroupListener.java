/*
 * Callback for a progress percent and a final error code with three integer lists.
 */
package com.zalneren.callsautoresponder.service;

import java.util.ArrayList;

public interface ContactGroupListener {
    void onProgress(int persent);
    void onFinish(int errorCode, ArrayList<Integer> numbersToAdd, ArrayList<Integer> numbersToChange, ArrayList<Integer> numbersToRemove);
}
