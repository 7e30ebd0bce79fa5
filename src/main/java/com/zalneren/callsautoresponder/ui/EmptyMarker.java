/*
 * A package-private class with no fields or methods of its own.
 */
package com.zalneren.callsautoresponder.ui;

class EmptyMarker {
}
