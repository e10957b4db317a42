/*
 * Stand-in for the maker's app framework (de.vmapit.gba): the app uses it only as a field type.
 */
package de.vmapit.gba.component;

public interface TwoShotImageProvider {
}
