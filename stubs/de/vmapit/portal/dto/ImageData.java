/*
 * Stand-in for the maker's portal DTOs (de.vmapit.portal.dto): an image of a gallery, stored with Paper.
 */
package de.vmapit.portal.dto;

import java.util.Date;

public class ImageData {
	public String uri;
	public String title;
	public String text;
	public Date creationDate;
	public byte[] data;

	public ImageData(String uri, String title) {
		this.uri = uri;
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
