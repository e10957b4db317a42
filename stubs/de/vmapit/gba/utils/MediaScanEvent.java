/*
 * Stand-in for the maker's app framework (de.vmapit.gba): asks for a media scan of a file.
 */
package de.vmapit.gba.utils;

import java.io.File;

public class MediaScanEvent {
	public final File file;

	public MediaScanEvent(File file) {
		this.file = file;
	}
}
