package com.minonia.thumbnails;

import com.minonia.util.Log;

/**
 * Helper to interpret the EXIF orientation bits.
 * Read the orientation information in an image file.
 */
public class Exif {

	private final Log log;
	public Exif(Log log)
	{
		this.log = log;
	}
	
    /**
     * Retrieves the orientation value from image data.
     * Returns the exif orientation, in degrees. if orientation is unknown, returns 0. 
     */
    public final int getOrientation(byte[] data) {

		if (data == null || data.length <= 0)
			return 0;

		// Look for marker
        int offset = 0;
        int length = 0;
        
        // Leaves room for the 0xFF prefix, the marker byte and the two-byte length.
        while (offset + 3 < data.length) {
            if ((data[offset++] & 0x00ff) != 0x00ff)
                break;

            int marker = data[offset] & 0x00ff;

            // Check if marker is a padding byte "0xff"
            if (marker == 255) {
                continue;
            }
            offset++;

            // These markers carry no length field.
            if ( marker == 0xD8 || marker == 0x01)
                continue;

            // stop at end of image or start of scan
            if ( marker == 0xD9 || marker == 0xDA )
            	break;
        	
            int segmentLength = readInt(data, offset, 2, false);

            // The length counts its own two bytes, so values below 2 are invalid.
            if (segmentLength < 2 || offset + segmentLength > data.length)
                break;

            if (marker == 0xE1 /*APP1*/) {
                // 8 bytes cover the length field, the four-byte identifier and two zero bytes.
                // offset then points at the TIFF header.
                if (segmentLength >= 8 &&
                    readInt(data, offset + 2, 4, false) == 0x45786966 && // "Exif" in ascii
                    readInt(data, offset + 6, 2, false) == 0x0000) {
                    // "Exif" section found, jump there
                    offset += 8;
                    length = segmentLength - 8;
                    break;
                }
            }

            // Exif section not found (yet)
            offset += segmentLength;
        }

        if (length > 8) {
            // The byte-order mark decides how every later field is read.
            int tiffHeader = readInt(data, offset, 4, false);
            boolean littleEndian;
            if (tiffHeader == 0x49492a00)
                littleEndian = true;
            else if (tiffHeader == 0x4d4d002A)
                littleEndian = false;
            else // Unhandled header
                return 0;

            // Offset of the first IFD plus its 2-byte entry count
            int offsetOfFirstIFD = readInt(data, offset + 4, 4, littleEndian) + 2;

            // First IFD should be at offset 8; second check verifies data bounds
            if (offsetOfFirstIFD < 10 || offsetOfFirstIFD > length)
                return 0;

            // Jump to the first IFD entry:
            offset += offsetOfFirstIFD;
            length -= offsetOfFirstIFD;

            int fieldCount = readInt(data, offset - 2, 2, littleEndian);

            // Each IFD entry is 12 bytes. Scanning stops once fewer than that remain in the
            // segment.
            while (fieldCount-- > 0 && length >= 12) {
                int tagType = readInt(data, offset, 2, littleEndian);

                if (tagType == 0x0112) { // orientation
                    int pos = 8;

                    switch (readInt(data, offset + pos, 2, littleEndian)) { // value is at offset 8 of the entry
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                        case 3:
                            return 180;
                        default:
                            return 0;
                    }
                }
                offset += 12;
                length -= 12;
            }
        }
        return 0;
    }

    // Reads an unsigned value of count bytes, most significant byte first unless littleEndian
    private static int readInt(byte[] data, int pos, int count, boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            pos += count - 1;
            step = -1;
        }
        int result = 0;
        // For example, bytes 12 34 read as 0x1234, or as 0x3412 when littleEndian. No bounds check
        // is made here.
        while (count-- > 0) {
            result = result << 8 | data[pos] & 0xff;
            pos += step;
        }
        return result;
    }
}
