/*
 * Stand-in for the maker's app framework (de.vmapit.gba): an image to submit to the portal.
 */
package de.vmapit.gba.event;

import java.io.File;

public class UploadImageEvent {
	public final File image;
	public String comment;
	public String title;
	public String contact;
	public Integer recipientIndex;
	public String category;

	public UploadImageEvent(File image) {
		this.image = image;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setRecipientIndex(Integer recipientIndex) {
		this.recipientIndex = recipientIndex;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
