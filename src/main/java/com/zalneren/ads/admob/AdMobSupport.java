package com.zalneren.ads.admob;

/**
 * Empty package-private class that declares no fields or methods.
 */
class AdMobSupport {
}
