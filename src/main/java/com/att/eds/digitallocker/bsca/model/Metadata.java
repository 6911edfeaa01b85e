/*
 * Holds one metadata item as a key/value pair, where the key is one of a fixed set of enum
 * constants that each carry a display name. File.addMetadata copies such items into its EnumMap,
 * skipping any whose key is null, and Key.fromString turns a received name back into a constant.
 */
package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to MetadataItemType defined in an API JSON. For an instance of {@link File} metadata gets represented as 
 * key/value pairs contained in this object.
 *
 */
public class Metadata {
	
	private Key key;
	private String value;
	public Metadata() {

	}
	
	public void setKey (Key key) {
		this.key = key;
	}
	
	public Key getKey() {
		return key;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	public enum Key {
		ALBUM("Album"),
		ARTIST("Artist"),
		AUDIOBITRATE("AudioBitrate"),
		AUDIOCHANNELS("AudioChannels"),
		AUDIOCODEC("AudioCodec"),
		AUDIOFREQUENCY("AudioFrequency"),
		AUTHOR("Author"),
		BACKGROUNDCOLOR("BackgroundColor"),
		CHARACTERCOUNT("CharacterCount"),
		COLORDEPTH("ColorDepth"),
		COLORSPACE("ColorSpace"),
		COMPRESSION("Compression"),
		DATE("Date"),
		DIMENSION("Dimension"),
		DRM("Drm"),
		DRMFORMAT("DrmFormat"),
		DURATION("Duration"),
		FNUMBER("Fnumber"),
		FOCALLENGTH("FocalLength"),
		GENRE("Genre"),
		GEOMETRY("Geometry"),
		INTERLACE("Interlace"),
		ISO("Iso"),
		LANGUAGE("Language"),
		LINECOUNT("LineCount"),
		MAKE("Make"),
		MODEL("Model"),
		ORIENTATION("Orientation"),
		PAGECOUNT("PageCount"),
		QUALITY("Quality"),
		RESOLUTION("Resolution"),
		SHUTTER("Shutter"),
		SOFTWARE("Software"),
		TIME("Time"),
		TITLE("Title"),
		TRACKNUMBER("TrackNumber"),
		TRANSPARENTCOLOR("TransparentColor"),
		VIDEOBITRATE("VideoBitrate"),
		VIDEOCODEC("VideoCodec"),
		VIDEOFPS("VideoFps"),
		WORDCOUNT("WordCount"),
		YEAR("Year"),
		UNKNOWN("Unknown");

		private final String mKeyName;
		
		Key(String keyName) {
			this.mKeyName = keyName;
		}
		
		public final String getKeyName() {
			return this.mKeyName;
		}
		
		/**
		 * Accepts text only when it equals a constant's key name exactly: "TrackNumber"
		 * upper-cases to TRACKNUMBER, whose name matches, while "tracknumber" finds the same
		 * constant but fails the equals check. Unmatched text makes valueOf throw, and null text
		 * throws from toUpperCase; both are printed and null is returned, not UNKNOWN.
		 */
		public static Key fromString(String text) {
			try {
				Key entry = Key.valueOf(text.toUpperCase());
				if (entry.getKeyName().equals(text)) {
					return entry;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
}
