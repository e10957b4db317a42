/*
 * Stand-in for the maker's portal DTOs (de.vmapit.portal.dto): Gallery, or Custom for the app's own screens.
 */
package de.vmapit.portal.dto.component;

public enum ComponentType {
	Gallery, Custom
}
