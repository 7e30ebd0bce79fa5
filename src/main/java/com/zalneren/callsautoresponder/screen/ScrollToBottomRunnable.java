/*
 * Runnable that smoothly scrolls the diagnostic scroll view until the last child's bottom edge
 * plus the bottom padding lines up with the view's bottom.
 */
package com.zalneren.callsautoresponder.screen;

class ScrollToBottomRunnable implements Runnable {

    final Diagnostic diagnostic;

    ScrollToBottomRunnable(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    public void run() {
        final int bottom = diagnostic.scrollView.getChildAt(diagnostic.scrollView
                .getChildCount() - 1).getBottom() + diagnostic.scrollView.getPaddingBottom();
        // Example: a last-child bottom of 1500, padding of 20, scrollY of 300 and height of 800
        // give 1520 - 1100, a 420 pixel scroll. A negative result scrolls up.
        final int scrollY = diagnostic.scrollView.getScrollY() + diagnostic.scrollView.getHeight();
        diagnostic.scrollView.smoothScrollBy(0, bottom - scrollY);
    }

}
