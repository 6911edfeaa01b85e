/*
 * Returns a per-installation ID: a random UUID written once to a file named INSTALLATION in the
 * app files directory, then read back and kept in a static field.
 */
package com.minonia.cloudsdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
	private static String cachedId = null;

	public static synchronized String getInstallationId(Context context) {
		if (cachedId == null) {
			File installation = new File(context.getFilesDir(), "INSTALLATION");
			try {
				// The file is written only when missing, so the same ID survives restarts.
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					String id = UUID.randomUUID().toString();
					out.write(id.getBytes());
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				cachedId = new String(bytes);
			} catch (Exception e) {
				// On failure cachedId stays null, so the next call tries again.
				throw new RuntimeException(e);
			}
		}
		return cachedId;
	}
}
