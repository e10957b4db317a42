/*
 * Stand-in for the maker's app framework (de.vmapit.gba): asks the framework to load a component
 * (GbaApplication posts it back).
 */
package de.vmapit.gba.event;

public class LoadComponentEvent {
	public final Class<?> componentClass;
	public final String ref;

	public LoadComponentEvent(Class<?> componentClass, String ref) {
		this.componentClass = componentClass;
		this.ref = ref;
	}
}
