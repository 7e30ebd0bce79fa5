/*
 * Holds one parsed ad configuration: update interval, after-install delays, show-every-Nth
 * settings and per-provider weights. SettingsStore fills it from JSON.
 */
package com.zalneren.ads;

import java.util.HashMap;

public class AdConfig {

	public int updateInterval;

	/**
	 * Keys are provider names and values are raw integer weights. They become fractions only when
	 * SettingsStore stores them.
	 */
	public HashMap<String, Integer> persentBanner = new HashMap<>();
	public HashMap<String, Integer> persentFullScreen = new HashMap<>();

	public int afterInstallDelayBanner;
	public int afterInstallDelayFullScreen;

	public int showEachBanner;
	public int showEachFullScreen;

	@Override
	public String toString() {
		return "Data : " +
				" updateConfigInterval " + updateInterval +
				" afterInstallDelayBanner " + afterInstallDelayBanner +
				" afterInstallDelayFullScreen " + afterInstallDelayFullScreen +
				" showEachBanner " + showEachBanner +
				" showEachFullScreen " + showEachFullScreen +
				" persentBanner " + persentBanner.toString() +
				" persentFullScreen " + persentFullScreen.toString();
	}
}
