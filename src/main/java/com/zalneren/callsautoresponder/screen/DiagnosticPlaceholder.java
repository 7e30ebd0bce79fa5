/*
 * Empty package-private class with only a no-argument constructor and no behavior.
 */
package com.zalneren.callsautoresponder.screen;

class DiagnosticPlaceholder {

    DiagnosticPlaceholder() {
    }

}
