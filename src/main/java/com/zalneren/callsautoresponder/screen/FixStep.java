/*
 * Base for diagnostic fix actions; subclasses override runFix, which does nothing here.
 */
package com.zalneren.callsautoresponder.screen;

public class FixStep {

    final Diagnostic diagnostic;

    protected FixStep(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    protected void runFix() {
    }
}
