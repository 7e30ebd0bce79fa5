/*
 * Computes the time left in the trial from a stored end time and passes it to the dashboard score
 * board once per run.
 */
package com.zalneren.callsautoresponder.screen;

class TrialTimerRunnable implements Runnable {

	final LoadDashboardDataTask task;
	final long endTime;

	TrialTimerRunnable(LoadDashboardDataTask task, long endTime) {
		this.task = task;
		this.endTime = endTime;
	}

	@Override
	public void run() {
		long currentTime = System.currentTimeMillis();
		// Example: end 10000 and now 7000 give 3000; after the end time the value becomes
		// negative.
		long trialTimeLeft = endTime - currentTime;
		task.dashboard.scoreBoard.setTimeLeft(trialTimeLeft);
	}
}
