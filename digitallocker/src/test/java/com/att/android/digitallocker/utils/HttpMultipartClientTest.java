package com.att.android.digitallocker.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpMultipartClientTest {

	/** The upload of a picture whose name is not plain ASCII declares as many bytes as it sends. */
	@Test
	public void contentLengthCountsTheBytesSentForANonAsciiName() throws Exception {
		File picture = new File(Files.createTempDirectory("upload").toFile(), "Παραλία.png");
		Files.write(picture.toPath(), new byte[1000]);
		HttpMultipartClient client = new HttpMultipartClient();
		client.addField("Object-Name", picture.getName());
		client.addFile(picture);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		client.writeTo(sent);
		assertEquals(sent.size(), client.getContentLength());
	}
}
