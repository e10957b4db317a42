/*
 * Stand-in for the maker's app framework (de.vmapit.gba): an event on the app's bus.
 */
package de.vmapit.gba.event;

public class CameraAccessGrantedEvent {
}
