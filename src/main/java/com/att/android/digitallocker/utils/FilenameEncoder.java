package com.att.android.digitallocker.utils;

/**
 * The FilenameEncoder class provides various methods
 * which are useful to encode various kinds of filename (e.g. fileName partially or 
 * completely illegal characters.
 */

public class FilenameEncoder {
	// characters which are not allowed in file names uploaded to UCM
	private final static String illegalUploadChars = "[/\\\\]";
	private final static String illegalUploadCharReplacement = "-";
	/**
	 * Use '%' as a prepend character since it is already considered as an illegal file name character,
	 * and should already be handled in the code.
	 */
	private static final char prepend = '%';
	// list of chars not allowed in file names throughout filesystems
	private static final char[] illegalDownloadChars = new char[]{'/', '?', '<', '>', '\\', ':', '*', '|', '"', '^', prepend};
	
	/**
	 * Takes a string, and ensures that it does not contain any characters 
	 * that are illegal in filenames. If a character appears illegal, it 
	 * is replaced with '%' + its hex value. A '.' in the first character
	 * of a string is also replaced with it's hex value.  
	 * 
	 * @param fileName The filename to processed
	 * @return A string that's legal filename that can be downloaded by Digitallocker client
	 */
	public static String encodeFilenameForDownload(String fileName) {
		// A null fileName throws NullPointerException here.
		int length = fileName.length();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			boolean continueVar = false;
			char c = fileName.charAt(i);
			for (int j = 0; j < illegalDownloadChars.length; j++) {
				// A leading dot is escaped so the name does not start with '.'; ".x" becomes
				// "%2ex".
				if (i == 0 && c == '.') {
					continueVar = true;
					break;
				}
				// Hex comes from Integer.toHexString, so it is lowercase and unpadded: '?' becomes
				// "%3f". Escaping '%' itself as "%25" means a literal '%' never looks like an
				// escape.
				if (c == illegalDownloadChars[j] || c == prepend) {
					continueVar = true;
					break;
				}
					
			}
			if (continueVar) {
				sb.append(prepend);
				sb.append(Integer.toHexString(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns a filesystem friendly String when provided one that is not (such as
	 * a filename containing character that are illegal in most filesystems), by 
	 * replacing illegal characters with a user friendly character.
	 *  
	 * @param filename the filename of content to upload to the Cloud
	 * @return A filesystem friendly filename
	 */
	public static String encodeFilenameForUCM(String filename) {
		String replacementFilename = null;
		if (filename != null) {
			// The regex is a character class for '/' or '\'. For example, "a/b\c" becomes "a-b-c".
			// A null filename returns null.
			replacementFilename = filename.replaceAll(illegalUploadChars, illegalUploadCharReplacement);
		}
		return replacementFilename;
	}
}
