/*
 * Stand-in for the maker's portal DTOs (de.vmapit.portal.dto): the app's components, read by
 * SplashScreen from the app's assets.
 */
package de.vmapit.portal.dto;

import de.vmapit.portal.dto.component.ComponentReference;

import java.util.List;

public class ProjectSpecification {
	List<ComponentReference> components;

	public List<ComponentReference> getComponents() {
		return components;
	}
}
