/*
 * Stand-in for the maker's app framework (de.vmapit.gba): its string helpers, handed on to
 * commons-lang3 (isNotBlank, containsIgnoreCase).
 */
package de.vmapit.gba.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
