/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package com.zalneren.callsautoresponder.service;

public interface Marker {
}
