/*
 * Stand-in for the maker's portal server, which can't be had: each submission is kept in a folder
 * of its own, the image and its fields (fields.properties).
 */
package de.vmapit.portal;

import de.vmapit.gba.event.UploadImageEvent;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;

public class PortalStandIn {
	/** Keeps the submission in a new folder under root. */
	public static void submit(File root, UploadImageEvent event) throws IOException {
		File folder = new File(root, System.currentTimeMillis() + "_" + UUID.randomUUID());
		FileUtils.copyFileToDirectory(event.image, folder);
		Properties fields = new Properties();
		fields.setProperty("image", event.image.getName());
		fields.setProperty("title", String.valueOf(event.title));
		fields.setProperty("comment", String.valueOf(event.comment));
		fields.setProperty("contact", String.valueOf(event.contact));
		fields.setProperty("category", String.valueOf(event.category));
		if (event.recipientIndex != null)
			fields.setProperty("recipientIndex", event.recipientIndex.toString());
		try (OutputStream out = new FileOutputStream(new File(folder, "fields.properties"))) {
			fields.store(out, null);
		}
	}
}
