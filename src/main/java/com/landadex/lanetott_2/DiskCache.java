/*
 * Keeps downloaded files in the app's cache directory, one file per key, and serves them as
 * bitmaps or text. Bitmaps are reused for up to a day before being fetched again, while text is
 * downloaded on every call. Both paths go through download, which writes the response body
 * straight into the cache file.
 */
package com.landadex.lanetott_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DiskCache {
	private final File cacheDir;

	public DiskCache(Context context) {
		cacheDir = context.getCacheDir();
	}

	/**
	 * Returns the file's bytes decoded as UTF-8, or null if opening or reading it throws.
	 */
	private static String readFile(File file) {
	    String text = null;
	    InputStream stream;
	    try {
		    stream = new FileInputStream(file);

			int size = stream.available();
			byte[] buffer = new byte[size];
			stream.read(buffer);
			stream.close();
		    text = new String(buffer, "UTF-8");
	    } catch (IOException e) {
			e.printStackTrace();
		}
		return text;
    }

	/**
	 * Copies until end of stream. A failed read or write is passed on to the caller.
	 */
	private static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
		while (true) {
			int read = is.read(buffer, 0, 1024);
			if (read != -1) os.write(buffer, 0, read);
			else break;
		}
	}

	/**
	 * Both timeouts are 30000 ms, that is 30 s. On any IOException it deletes the partly written
	 * file and returns false, so a failed fetch leaves no truncated cache entry.
	 */
	private static boolean download(File destFile, String url) {
	    HttpURLConnection connection = null;
	    try {
		    InputStream inputStream;
	        connection = (HttpURLConnection)new URL(url).openConnection();
	        connection.setConnectTimeout(30000);
	        connection.setReadTimeout(30000);
	        connection.setInstanceFollowRedirects(true);
	        inputStream = connection.getInputStream();

			OutputStream fileStream = new FileOutputStream(destFile);
			copyStream(inputStream, fileStream);
			fileStream.close();
			inputStream.close();
			connection.disconnect();
	    } catch (IOException ex) {
			if (connection != null) connection.disconnect();
			destFile.delete();
			return false;
	    }
		return true;
    }

	private File fileFor(String key) {
		// The file name is the decimal hashCode of the key, so a negative hash gives a name
		// starting with "-", and keys with equal hashes share one file.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public final Bitmap getBitmap(String url) {
		Bitmap image = null;
		File file = fileFor(url);
		if (file.exists()) {
			// Age is in whole seconds since the last write; 86400 s is 24 h, so a file at least a
			// day old is deleted and downloaded again.
			long age = (System.currentTimeMillis() - file.lastModified()) / 1000;
			if (age >= 86400) {
				file.delete();
			} else {
				// a single decode attempt from the cached file
				for (int i = 0; i < 3; i++) {
					try {
						image = BitmapFactory.decodeFile(file.getPath());
					} catch (Exception e) {

					}
					break;
				}
				if (image != null) return image;
			}
		}
        // This is reached when the file is missing, expired or undecodable; a download that fails
        // or does not decode gives null.
        if (download(file, url)) {
            image = BitmapFactory.decodeFile(file.getPath());
            if (image != null) return image;
        }
		return null;
    }

	public final String getText(String uriString) {
	    File file = fileFor(uriString);

	    // text is always downloaded anew
	    if (file.exists()) {
			file.delete();
	    }
	    if (download(file, uriString)) {
		    return readFile(file);
	    } else return null;
    }
}
