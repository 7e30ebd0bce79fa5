// Stand-in for Google Play services (play-services-basement): receives a result when it is ready.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
