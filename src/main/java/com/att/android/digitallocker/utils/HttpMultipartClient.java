package com.att.android.digitallocker.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * Apache HttpClient entity that uploads form fields and a file as multipart/form-data,
 * or a byte range of the file as application/octet-stream for partial uploads.
 *
 * The file is not read into memory up front; it is streamed in blocks when the entity is written.
 */
public class HttpMultipartClient extends AbstractHttpEntity {

	/** Log tag */
	private static final String TAG = "DigitalLocker.HMC";

	/** UCM Line terminator--must consistently be \r\n */
	private static final String END = "\r\n";

	/** Separates fields/files from each other */
	private final String boundary = "--------------------" + Long.toString(System.currentTimeMillis(), 16);

	/** String after the last boundary */
	private final String lastBoundary = END + "--" + boundary + "--" + END;

	/** Holds the multipart headers and fields written before the file data */
	private StringBuilder bodyBuffer;

	/** The file instance to be read off the file system */
	private File file = null;

	/** The size of this field */
	private long fileSize = 0;

	/** Receives progress updates and is asked whether to cancel the upload */
	private Delegate mDelegate;

	/** Fields. */
	private List<Parameter> fields = new ArrayList<Parameter>();

	/** Byte array that holds the file data. */
	private byte [] bytes;

	/** Flag to record if an IO Exception was encountered during file Read. */
	private boolean didReadErrorOccur = false;

	/** Flag to record if a partial file upload. */
	private boolean isPartialUpload = false;

	/** File name */
	private String fileName;

	/** Start offset of the file chunk */
	private long startIndex;

	/** End offset of the file chunk */
	private long endIndex;

	/** Chunk size for Partial upload */
	private long chunkSize; 

	public HttpMultipartClient() throws IOException {

	}

	/**
	 * Add a field key/value pair.  Note that a null name or value will throw an exception.
	 *
	 * @param name Field name
	 * @param value Field value
	 */
	public void addField(String name, String value) throws IllegalArgumentException {
		if (name == null || value == null) {
			throw new IllegalArgumentException("Field invalid: name=" + name + ", value=" + value);
		}
		fields.add(new Parameter(name, value));
		if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "Adding field [" + name + ": " + value + "]");

	}

	/**
	 * Add a local file to upload.  Note that this method reads the size of the file.
	 *
	 * @param fileName Name of the file on the server
	 * @param file File on the device's file system
	 * @throws FileNotFoundException
	 */
	public void addFile(String fileName, File file) throws FileNotFoundException {
		// Assigning file name to that passed in or the actual file's name
		if (fileName == null) {
			// file must not be null; when no server-side name is given, the local file's own name
			// is sent as the filename.
			fileName = file.getName();
		}
		this.fileName = fileName;

		this.file = file;

		this.fileSize = file.length();

		if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "Adding file [filename: " + fileName + "]");
	}

	/**
	 * Adds the start offset and end offset of the file. 
	 *
	 * @param startRange startindex of bytes
	 * @param endIRange endIndex of the bytes
	 * @param uploadChunkSize number of bytes to send for this chunk
	 */

	public void setChunkRange( long startRange, long endIRange, long uploadChunkSize ) {
		startIndex = startRange;
		endIndex = endIRange;
		chunkSize = uploadChunkSize;
	}

	/**
	 * Sets the partial upload boolean if this is a partial upload
	 *
	 * @param isPartialUpload boolean to set if this is a partial upload
	 */

	public void setPartialUpload( boolean isPartialUpload ) {
		this.isPartialUpload = isPartialUpload;
	}

	/**
	 * Adds a file under its own name.
	 *
	 * @param file
	 * @throws FileNotFoundException
	 */
	public void addFile(File file) throws FileNotFoundException {
		addFile(null, file);
	}

	/**
	 * Helper method to create the string to write before the binary stream into an
	 * internal buffer.  This method does NOT write to the http post object.
	 */
	private void prepareBody() {
		if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "Preparing body");

		// The body is built once and kept, since both getContentLength and fileUpload only build
		// it while it is null. Fields added after that first build are not sent.
		bodyBuffer = new StringBuilder();

		// Each field becomes one part: a boundary line, a Content-Disposition line, a blank line,
		// the value, then CRLF.
		if (!fields.isEmpty()) {
			for(Parameter param: fields) {
				bodyBuffer.append("--");
				bodyBuffer.append(boundary);
				bodyBuffer.append(END);
				bodyBuffer.append("Content-Disposition: form-data; name=\"");
				bodyBuffer.append(param.getName());
				bodyBuffer.append("\"");
				bodyBuffer.append(END);
				bodyBuffer.append(END);
				bodyBuffer.append(param.getValue());
				bodyBuffer.append(END);
				if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "Field added: " + param);
			}
		}

		// The file part header ends with a blank line, so the raw file bytes follow directly. The
		// CRLF that opens lastBoundary ends the file data.
		if (file != null) {

			bodyBuffer.append("--");
			bodyBuffer.append(boundary);
			bodyBuffer.append(END);
			bodyBuffer.append("Content-Disposition: form-data; name=\"");
			bodyBuffer.append("File");
			bodyBuffer.append("\"");
			bodyBuffer.append("; filename=\"");
			bodyBuffer.append(fileName);
			bodyBuffer.append("\"");
			bodyBuffer.append(END);
			bodyBuffer.append("Content-Type: application/octet-stream");
			bodyBuffer.append(END);
			bodyBuffer.append(END);
		}
	}

	/**
	 * @param delegate Delegate
	 */
	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	public Delegate getDelegate() {
		return mDelegate;
	}

	/** @return true */
	public boolean isRepeatable() {
		// Each writeTo call opens the file again, so the body can be produced more than once.
		return true;
	}

	/** @return common strings + file size + newlines, or the chunk range size for partial uploads */
	@Override
	public long getContentLength() {

		if (isPartialUpload ) {
			// The range is inclusive at both ends, so startIndex 0 and endIndex 1023 give 1024
			// bytes. Partial mode sends raw bytes with no multipart framing.
			return endIndex - startIndex + 1;
		}

		if (bodyBuffer == null) {
			prepareBody();
		}

		// The body is counted in bytes of the same default charset the writer uses; lastBoundary
		// is ASCII, so its char count equals its byte count. For example, with a 31-char boundary
		// lastBoundary is 2+2+31+2+2 = 39, so a 200-byte body and a 1000-byte file give 1239.
		long totalBytes = lastBoundary.length() + fileSize + bodyBuffer.toString().getBytes().length;

		return totalBytes;
	}

	/** @return null */
	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		return null;
	}

	/**
	 * Streams the data on the file system to the given output stream, which then sends
	 * it to UCM to be uploaded on the server.
	 */
	public void writeTo(OutputStream outstream) throws FileNotFoundException, IOException {

		if (isPartialUpload) {
			partialUpload(outstream);
		} else {
			fileUpload(outstream);
		}
	}

	/**
	 * This method is used to upload a file normally.
	 *
	 * @param outstream OutputStream
	 */
	private void fileUpload(OutputStream outstream) throws FileNotFoundException, IOException {

		Log.d( TAG, "file normal upload writeTo");
		if (bodyBuffer == null) {
			prepareBody();
		}

		Progress progress = new Progress();
		progress.uploadStartTime = new Date();
		progress.totalBytesSent = 0;
		// This total leaves out lastBoundary, so progress stops short of the Content-Length.
		progress.totalBytesToSend = this.fileSize + bodyBuffer.length();

		PrintStream writer = null;
		BufferedReader bufferedReader = null;
		FileInputStream fileInputStream = null;

		long bytesSent = 0;
		boolean isCancelled = false;

		try {
			writer = new PrintStream(outstream);

			fileInputStream = new FileInputStream(file);
			writer.print(bodyBuffer);
			bytesSent += bodyBuffer.length();


			if (bytes == null) {
				// One 16 KiB buffer is kept and reused across writes.
				bytes = new byte[16*1024];
			}

			int bytesRead = 0;
			try {
				do {
					bytesRead = fileInputStream.read(bytes);
					// read returns -1 at end of file and 0 only for an empty buffer, so either
					// value ends the loop.
					if (bytesRead <= 0) break;

					bytesSent += bytesRead;
					writer.write(bytes, 0, bytesRead);
					writer.flush();

					// PrintStream never throws on write failure; checkError is the only way to see
					// that the connection failed.
					if (writer.checkError()) break;
					progress.totalBytesSent = bytesSent;

					if (mDelegate != null) {
						// Cancellation is checked before progress is reported, so the block that
						// triggers a cancel gets no progress callback.
						if (mDelegate.shouldUploadBeCancelled()) {
							isCancelled = true;
							Log.d(TAG, "Upload has been cancelled; abandoning write");
							break;
						}

						mDelegate.onUploadProgress(progress);
					}
				} while(bytesRead > 0);

			} catch (IOException ioe) {
				// Only the file read can throw here, because PrintStream swallows write errors.
				// This flag is therefore set only when reading the file fails.
				didReadErrorOccur = true;
				throw ioe;
			}

			// A cancelled upload only closes the streams
			if (isCancelled) {
				// The finally block still closes every stream, but the closing boundary is never
				// written.
				return;
			}

			// Don't send the last boundary if there were connection errors
			if (!writer.checkError()) {
				writer.print(lastBoundary);
				writer.flush();
			}

			if (writer.checkError()) {
				// The flag is cleared because this failure came from writing, not reading.
				didReadErrorOccur = false;
				throw new IOException("Error occurred while writing data to UCM");
			}
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (writer != null) {
					writer.close();
				}
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (outstream != null) {
					// The stream passed in by the caller is closed here as well.
					outstream.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * This method is used to upload the part of the file.
	 *
	 * @param outstream OutputStream
	 */
	private void partialUpload(OutputStream outstream) throws FileNotFoundException, IOException {
		Log.d( TAG, "partial upload writeTo...");
		Log.d( TAG, "chunkSize : " + chunkSize );

		Progress progress = new Progress();
		progress.uploadStartTime = new Date();
		progress.totalBytesSent = 0;
		progress.totalBytesToSend = this.fileSize;

		PrintStream writer = null;
		FileInputStream fileInputStream = null;

		long totalbytesRead = 0;
		boolean isCancelled = false;

		try {
			writer = new PrintStream(outstream);

			fileInputStream = new FileInputStream(file);

			if (bytes == null) {
				bytes = new byte[16*1024];
			}

			int bytesRead = 0;
			try {

				Log.d( TAG, "startIndex :" + startIndex);
				Log.d( TAG, "endIndex :" + endIndex);
				// Moves the file position to startIndex so the first byte read is the first byte
				// of the range.
				fileInputStream.skip(startIndex);

				do {

					bytesRead = fileInputStream.read(bytes, 0, (int) Math.min(bytes.length, chunkSize - totalbytesRead));
					// The loop stops at end of file or once chunkSize bytes have been counted. Each
					// read is limited to the bytes still left in the chunk.
					if (bytesRead <= 0 || totalbytesRead >= chunkSize) break;

					totalbytesRead += bytesRead;
					writer.write(bytes, 0, bytesRead);
					writer.flush();

					Log.d( TAG, "bytesSent :" + totalbytesRead);

					if (writer.checkError()) break;
					// Progress is an absolute position in the whole file. With startIndex 32768
					// and 16384 bytes read, it reports 49152 against fileSize.
					progress.totalBytesSent = startIndex + totalbytesRead;

					if (mDelegate != null) {
						if (mDelegate.shouldUploadBeCancelled()) {
							isCancelled = true;
							Log.d(TAG, "Upload has been cancelled; abandoning write");
							break;
						}
						mDelegate.onUploadProgress(progress);
					}
				} while(bytesRead > 0 );

			} catch (IOException ioe) {
				didReadErrorOccur = true;
				throw ioe;
			}

			// A cancelled upload only closes the streams
			if (isCancelled) {
				return;
			}

			// Only flush if there were no connection errors
			if (!writer.checkError()) {
				writer.flush();
			}

			if (writer.checkError()) {
				didReadErrorOccur = false;
				throw new IOException("Error occurred while writing data to UCM");
			}
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (outstream != null) {
					outstream.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}


	/**
	 * The length of the request body is known, so the entity is not streamed.
	 *
	 * @return false
	 */
	public boolean isStreaming() {
		return false;
	}

	/**
	 * @return true if an error occurred while reading the file.  Callers should check it!
	 * @see #writeTo(java.io.OutputStream)
	 */
	public boolean didReadErrorOccur() {
		// The value is true only after a file read failed during the last writeTo. A write failure
		// leaves it false.
		return didReadErrorOccur;
	}

	@Override
	public Header getContentType() {

		Header header;
		if (isPartialUpload) {
			// The raw byte range takes no boundary parameter.
			StringBuffer buffer = new StringBuffer("application/octet-stream");
			header = new BasicHeader ("Content-Type", buffer.toString());
		} else {
			StringBuffer buffer = new StringBuffer("multipart/form-data");

			buffer.append("; boundary=");
			// This is the same per-instance boundary used in the body, so the header matches only
			// the body this entity writes.
			buffer.append(boundary);

			Log.d(TAG, "getContentType buffer :" + buffer.toString());
			header = new BasicHeader("Content-Type", buffer.toString());
		}
		return header;
	}

	/**
	 * Progress encapsulation for multipart upload.
	 */
	public static class Progress {
		// Time upload started
		public Date uploadStartTime;
		// Total upload amount
		public long totalBytesToSend;
		// Current progress of upload
		public long totalBytesSent;
	}

	/**
	 * Simple name-value pair wrapper for field data.
	 *
	 */
	public class Parameter {

		private String name;
		private String value;

		public Parameter(String n, String v) {
			name = n;
			value = v;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return getName() + ":" + getValue();
		}
	}

	/**
	 * Delegate for upload progress, completion and cancellation checks.
	 *
	 */
	public static interface Delegate {
		void onUploadComplete(boolean success);

		void onUploadProgress(Progress progress);

		boolean shouldUploadBeCancelled();
	}

	/**
	 * Informational delegate for when a progress events occur.
	 *
	 */
	public static interface OnUploadProgressListener {
		void onUploadProgress(Progress progress);
	}

	/**
	 * Informational delegate for when an upload completes.
	 *
	 */
	public static interface OnUploadCompleteListener {
		public void onUploadComplete(boolean success);

	}

}
