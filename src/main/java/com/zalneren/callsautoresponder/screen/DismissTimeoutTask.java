/*
 * Checks for a timeout on the About screen: once more than four seconds have passed since its last
 * action, it reports a failed login and dismisses its snackbar.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.logging.Logger;

class DismissTimeoutTask implements Runnable {
    AboutClickListener wrap;
    DismissTimeoutTask(AboutClickListener w){
        this.wrap = w;
    }
    @Override
    public void run(){
        long currentTime = System.currentTimeMillis();
        // Example: with lastActionTime 10000, a current time of 14500 is past 14000, so the
        // failure path runs; at 13900 nothing happens.
        if(currentTime > wrap.about.lastActionTime + 4000L){
            wrap.about.onFirebaseLoginFailed();
            if(wrap.about.snackbar != null){
                wrap.about.snackbar.dismiss();
            }
            if(Logger.DEBUG){
                Logger.log("About", "Break turn debug On process.");
            }
        }
    }
}
