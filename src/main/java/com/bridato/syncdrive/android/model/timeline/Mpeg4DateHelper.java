/*
 * Walks the box tree of an MPEG-4 file and returns the earliest time found in its mvhd, tkhd and
 * mdhd boxes, as Unix milliseconds. getDateFromFile opens the file and hands its channel to
 * parseBoxes. parseBoxes reads each 8-byte box header, recurses into the listed container boxes,
 * reads two time fields from each of the three header boxes and then seeks to the next box.
 * Results collect in the fields parsedTime and boxCount, which are not reset between calls, so a
 * later call on the same instance carries over the earlier minimum and box count.
 */
package com.bridato.syncdrive.android.model.timeline;

import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;

public class Mpeg4DateHelper {
    /**
     * Boxes in this list are entered and their child boxes parsed; every other box is skipped,
     * apart from the three header types.
     */
    private static final List<String> BOX_CONTAINERS = Arrays.asList(new String[]{"moov", "trak", "mdia", "minf", "udta", "stbl"});
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMMM yyyy HH:mm:ss", Locale.US);
    private final Log log;
    /**
     * Holds the running minimum in milliseconds; 0 means no time has been found yet.
     */
    private long parsedTime = 0;
    /**
     * Counts boxes across all recursion levels, so the limit of 100 applies to the whole file
     * rather than to each level.
     */
    private int boxCount = 0;
    private final int maxBoxCount = 100;

    @Inject
    public Mpeg4DateHelper(Log log) {
        this.log = log;
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public final long getDateFromFile(String filePath) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(filePath));
            // Parsing starts at the beginning of the file, at depth 0.
            parseBoxes(fileInputStream.getChannel(), 0, 0);
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
        // A non-positive value means no header box gave a usable time.
        if (parsedTime <= 0) {
            throw new IllegalArgumentException("No valid date found");
        }
        return parsedTime;
    }

    private void parseBoxes(FileChannel fileChannel, int i, long j) throws IOException {
        byte[] bArr = new byte[4];
        ByteBuffer allocate = ByteBuffer.allocate(8);
        // Stops once 8 or fewer bytes remain, which is not enough for another box header.
        while (fileChannel.size() - fileChannel.position() > 8) {
            long position = fileChannel.position();
            fillBuffer(fileChannel, allocate);
            long readUnsignedInt = readUnsignedInt(allocate);
            // A size of 0 ends parsing at this level.
            if (readUnsignedInt <= 0) {
                break;
            }
            String readFourCC = readFourCC(allocate, bArr);
            // A size of 1 means the real 64-bit size follows in the next 8 bytes. Example: a high
            // word of 1 and a low word of 16 give 4294967312.
            if (readUnsignedInt == 1) {
                fillBuffer(fileChannel, allocate);
                readUnsignedInt = (readUnsignedInt(allocate) << 32) + readUnsignedInt(allocate);
            }
            // The box size counts from the start of its own header, so the next sibling begins at
            // position plus size.
            long nextBoxPosition = position + readUnsignedInt;
            if (BOX_CONTAINERS.contains(readFourCC)) {
                // The channel already sits just past the header, so the nested call reads the
                // children in place; afterwards the seek below jumps past the whole container.
                parseBoxes(fileChannel, i + 1, (position + j) + 8);
            } else {
                long readUnsignedInt2;
                long readUnsignedInt3;
                // version and flags (4 bytes) followed by two 64-bit times in version 1
                ByteBuffer allocate2 = ByteBuffer.allocate(20);
                if ("mvhd".equals(readFourCC) || "tkhd".equals(readFourCC) || "mdhd".equals(readFourCC)) {
                    // Fills all 20 bytes: 4 of version and flags, then the two time fields.
                    fillBuffer(fileChannel, allocate2);
                    // full box header: 1 byte version, 3 bytes flags
                    int version = readUnsignedByte(allocate2);
                    int flags = (readUnsignedShort(allocate2) << 8) + 0 + toUnsignedByte(allocate2.get());
                    // Version 1 stores two 64-bit times, and version 0 stores two 32-bit times,
                    // using 12 of the 20 bytes read.
                    if (version == 1) {
                        readUnsignedInt2 = readLongTime(allocate2);
                        readUnsignedInt3 = readLongTime(allocate2);
                    } else {
                        readUnsignedInt2 = readUnsignedInt(allocate2);
                        readUnsignedInt3 = readUnsignedInt(allocate2);
                    }
                    // Both times are folded into the running minimum; zero values leave it
                    // unchanged.
                    this.parsedTime = pickEarliestTime(readUnsignedInt2, this.parsedTime);
                    this.parsedTime = pickEarliestTime(readUnsignedInt3, this.parsedTime);
                }
            }
            // Each recursion level checks this count on its own, so once the limit is reached
            // every level stops after its current box.
            if (this.boxCount >= 100) {
                break;
            }
            fileChannel.position(nextBoxPosition);
            this.boxCount++;
        }
    }

    /**
     * clear resets the buffer so the read starts at index 0, and rewind makes the following
     * getters read from the start.
     */
    private void fillBuffer(FileChannel fileChannel, ByteBuffer byteBuffer) throws IOException {
        try {
            ((Buffer) byteBuffer).clear();
            fileChannel.read(byteBuffer);
            ((Buffer) byteBuffer).rewind();
        } catch (Exception e) {
            // Any failure, including a channel error, is rethrown as an IOException without its
            // cause.
            throw new IOException("error in populateBuffer");
        }
    }

    /**
     * For example, 3786825600 minus 2082844800 gives 1703980800 s, or 1703980800000 ms. A value
     * smaller than the offset is taken as already counting from the Unix epoch. A non-positive
     * input leaves currentEarliest as the result.
     */
    private long pickEarliestTime(long seconds, long currentEarliest) {
        long millis;
        if (seconds > 0) {
            // MPEG-4 times count seconds since 1904-01-01; shift them to the Unix epoch
            long unixSeconds = seconds - 2082844800;
            if (unixSeconds < 0) {
                unixSeconds = seconds;
            }
            millis = unixSeconds * 1000;
            try {
                Object[] objArr = new Object[1];
                objArr[0] = this.dateFormat.format(Long.valueOf(millis));
            } catch (Exception e) {
            }
        } else {
            try {
                throw new IllegalArgumentException("Invalid seconds value");
            } catch (IllegalArgumentException e2) {
                millis = 0;
            }
        }
        // The result is the smaller of the two values when both are non-zero; otherwise it is
        // whichever one is non-zero.
        return millis == 0 ? currentEarliest : (currentEarliest != 0 ? Math.min(millis, currentEarliest) : millis);
    }

    private static int toUnsignedByte(byte b) {
        // Maps signed bytes back into 0 to 255; for example, -1 becomes 255.
        return b >= (byte) 0 ? b : b + 256;
    }

    private int readUnsignedByte(ByteBuffer byteBuffer) throws IOException {
        try {
            return toUnsignedByte(byteBuffer.get()) + 0;
        } catch (Exception e) {
            throw new IOException("buffer read error");
        }
    }

    private int readUnsignedShort(ByteBuffer byteBuffer) throws IOException {
        try {
            // Big-endian: the first byte is the high byte, as MPEG-4 stores it.
            return (toUnsignedByte(byteBuffer.get()) << 8) + 0 + toUnsignedByte(byteBuffer.get());
        } catch (Exception e) {
            throw new IOException("buffer read error");
        }
    }

    private long readUnsignedInt(ByteBuffer byteBuffer) throws IOException {
        try {
            // ByteBuffer reads big-endian by default, and a negative int is lifted into the
            // unsigned range; for example, -1 becomes 4294967295.
            int i = byteBuffer.getInt();
            return ((long) i) >= 0 ? (long) i : ((long) i) + 4294967296L;
        } catch (Exception e) {
            throw new IOException("buffer read error");
        }
    }

    private long readLongTime(ByteBuffer byteBuffer) throws IOException {
        long readUnsignedInt = readUnsignedInt(byteBuffer);
        long readUnsignedInt2 = readUnsignedInt(byteBuffer);
        // Only a value whose high word is 0 is kept, for example high 0 and low 3786825600 give
        // 3786825600. Any larger value returns 0, which pickEarliestTime ignores.
        return readUnsignedInt == 0 ? readUnsignedInt2 : 0;
    }

    private String readFourCC(ByteBuffer byteBuffer, byte[] bArr) throws IOException {
        try {
            byteBuffer.get(bArr);
        } catch (Exception e) {
            throw new IOException("buffer read error");
        }
        return bytesToAscii(bArr);
    }

    private String bytesToAscii(byte[] data) {
        String text = null;
        if (data != null) {
            try {
                // ISO-8859-1 turns each byte into exactly one char, so the four-character code can
                // be compared with the strings in BOX_CONTAINERS.
                text = new String(data, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return text == null ? "" : text;
    }
}
