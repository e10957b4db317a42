/*
 * Stand-in for the maker's portal DTOs (de.vmapit.portal.dto): a gallery of images, stored with Paper.
 */
package de.vmapit.portal.dto.component;

import de.vmapit.portal.dto.ImageData;

import java.util.ArrayList;
import java.util.List;

public class Gallery {
	public List<ImageData> images = new ArrayList<>();
	String id;

	public Gallery(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
