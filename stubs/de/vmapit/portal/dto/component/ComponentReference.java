/*
 * Stand-in for the maker's portal DTOs (de.vmapit.portal.dto): one component of the project specification.
 */
package de.vmapit.portal.dto.component;

public class ComponentReference {
	ComponentType type;
	String ref;

	public ComponentType getType() {
		return type;
	}

	public String getRef() {
		return ref;
	}
}
