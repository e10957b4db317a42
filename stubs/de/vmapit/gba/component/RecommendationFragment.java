/*
 * Stand-in for the maker's app framework (de.vmapit.gba): the app uses only its name, as a log tag.
 */
package de.vmapit.gba.component;

public class RecommendationFragment {
}
