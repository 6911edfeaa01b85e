package com.bridato.syncdrive.android.model.util;

import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.io.CustomFileInputStream;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;

/**
 * Security utilities
 */
@Singleton
public class Security {

    private final CustomFileInputStreamFactory factory;

    private final Log log;

    /**
     * Initializes the security w.r.t specified file input stream factory
     * @param factory file input stream factory
     * @param log log
     */
    @Inject
    public Security(CustomFileInputStreamFactory factory, Log log){
        this.factory=factory;
        this.log=log;
    }
	/**
     * This is a utility method which returns the SHA256 hash of the given input
     * bytes.
     * 
     * @param {@code byte[]} to be hashed
     * @return A string containing the HEX representation of the hashed bytes.
     */
    public final String hashBytes(byte[] input) {
        // Returns 64 lowercase hex chars on success. Returns an empty string for a null input
        // (update throws NullPointerException, which is caught) or when SHA-256 is unavailable.
        String hashedBytes = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256"); // NOPMD
            digest.update(input);
            hashedBytes = convertToHex(digest.digest());
        } catch (NoSuchAlgorithmException nsae) { // NOPMD
            hashedBytes = "";
        } catch (NullPointerException np) { // NOPMD
            hashedBytes = "";
        }
        return hashedBytes;
    }

    /**
     * This is a utility method which returns the SHA256 hash of an entire
     * file.
     *
     * @param {@code String} The absolute path of the file
     * @return A string containing the HEX representation of the hashed bytes or an empty string
     * in case of failures
     */
    public final String hashFile(final String filePath) {
        String hashedBytes = "";
        // Passing -1 as length selects the whole-file branch of updateDigest, where skip is
        // ignored. A null digest from a missing file or a read failure leaves the result "".
        byte[] digestBytes = digestFileRange(filePath, -1, -1);
        if (digestBytes != null) {
            hashedBytes = convertToHex(digestBytes);
        }
        return hashedBytes;
    }

    /**
     * This is a utility method which returns the SHA256 hash partial file.
     *
     * @param filePath
     *            The path of the file that needs to be hashed
     * @param skip
     *            Bytes to skip in the file
     * @param length
     *            Bytes to read starting from skip; a negative value reads the whole file
     * @return The hashed bytes or null in case of failures
     */
    public final byte[] digestFileRange(String filePath, long skip, long length) {
        File file = new File(filePath);
        byte[] hashedBytes = null;
        // A missing file returns null without opening a stream.
        if (file.exists()) {
            if (file.length() >= 0) {
                CustomFileInputStream customFileInputStream = null;
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    customFileInputStream = factory.createCustomFileInputStream(file);
                    // Reads go through this fixed 16384-byte buffer, and updateDigest caps each
                    // read at the same size, so the file is never loaded whole.
                    byte[] buffer = new byte[16384];
                    updateDigest(skip, length, customFileInputStream, digest, buffer);
                    hashedBytes = digest.digest();
                } catch (IOException e) { // NOPMD
                    hashedBytes = null;
                } catch (NoSuchAlgorithmException e) {
                    hashedBytes = null;
                } finally {
                    if (customFileInputStream != null) {
                        // Closing quietly keeps a failure on close from replacing a digest that
                        // was already computed.
                        IOUtils.closeQuietly(customFileInputStream);
                    }
                }
            } else {
                final Object[] objectArray = { filePath };
                hashedBytes = null;
            }
        } else {
            final Object[] objectArray = { filePath };
            hashedBytes = null;
        }
        return hashedBytes;
    }

    /**
     * This methods updates the digest with the remaining bytes specified by skip and length variables
     * @param skip skip bytes
     * @param length length of bytes
     * @param inputStream CustomFileInputStream instance
     * @param digest message digest instance
     * @param buffer byte buffer
     * @throws IOException when an I/O exception occurs
     */
    private void updateDigest(long skip, long length,CustomFileInputStream inputStream,MessageDigest digest,byte[] buffer) throws IOException {
        // A negative length hashes everything up to end of stream, and skip has no effect in this
        // branch.
        if (length < 0) {
            int bytesRead;
            do {
                bytesRead = inputStream.read(buffer);
                if (bytesRead == -1)
                    break;
                digest.update(buffer, 0, bytesRead);
            } while (true);
        } else {
            int bytesRead;
            // Skips by reading and discarding. Each read is capped at 16384 and at the bytes still
            // to skip, so the int cast cannot overflow. For example, skip 20000 reads 16384 and
            // then 3616.
            for (long totalSkipBytes = 0L; totalSkipBytes < skip; totalSkipBytes += bytesRead) {
                bytesRead = inputStream.read(buffer, 0, (int) Math.min(16384L, skip - totalSkipBytes));
                if (bytesRead == -1)
                    break;
            }
            // If the file ends early, the digest covers only the bytes present and no error is
            // raised. A skip past the end or a length of 0 gives the digest of empty input.
            for (long totalDataBytes = 0L; totalDataBytes < length; totalDataBytes += bytesRead) {
                bytesRead = inputStream.read(buffer, 0, (int) Math.min(16384L, length - totalDataBytes));
                if (bytesRead == -1)
                    break;
                digest.update(buffer, 0, bytesRead);
            }
        }
    }

    /**
     * This method returns the HEX representation of the given byte array
     * 
     * @param byteInput
     *            Bytes to be converted to HEX
     * @return HEX string containing the equivalent value of the byte array
     */
    public static String convertToHex(byte[] byteInput) {
        StringBuilder hex = new StringBuilder(byteInput.length); // More optimized than String concatenation
        for (byte b : byteInput) {
            // Masking maps negative bytes to 0..255, so -1 becomes "ff" and not "ffffffff".
            // Padding turns 0x0a into "0a", giving exactly two chars per byte. A null array
            // throws.
            String temp = Integer.toHexString(b & 0xFF);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            hex.append(temp);
        }
        return hex.toString();
    }

}
