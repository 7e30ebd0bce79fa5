package com.zalneren.callsautoresponder.screen;

import com.zalneren.logging.Logger;

class SentListRefreshRunnable implements Runnable {
    final SentList list;

    SentListRefreshRunnable(SentList list) {
        this.list = list;
    }

    @Override
    public void run() {
        if (Logger.enabled)
            Logger.log("SentList", "Run refresh");

        // A refresh goes through reQuery, the same call used after inserts, updates and
        // deletes.
        list.reQuery();
    }
}
