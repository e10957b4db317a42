/*
 * Stand-in for the maker's app framework (de.vmapit.gba): asks CameraHelper to start the camera or
 * the image picker; the result goes to caller.
 */
package de.vmapit.gba.utils;

import android.app.Activity;

public class TakePhotoEvent {
	public enum Source { Camera, Gallery }

	public final Source source;
	public final String tag;
	public Activity caller;

	public TakePhotoEvent(Source source, String tag) {
		this.source = source;
		this.tag = tag;
	}
}
