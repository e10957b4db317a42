/*
 * Stand-in for the maker's app framework (de.vmapit.gba): the image loader of GbaApplication,
 * handing on to Glide.
 */
package de.vmapit.gba;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
	/** Loads the image at uri into view. The app passes false for the flag, which this stand-in does not use. */
	public void load(ImageView view, String uri, boolean flag) {
		Glide.with(view).load(uri).into(view);
	}
}
