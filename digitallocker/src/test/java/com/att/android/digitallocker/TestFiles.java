package com.att.android.digitallocker;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** Contents of files that the job tests put on the stand-in: a picture, and a song with its ID3 tags. */
final class TestFiles {
    private TestFiles() {
    }

    static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 24; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Some audio bytes followed by an ID3 version 1 block (title, artist, album of 30 bytes each). */
    static byte[] mp3(String title, String artist, String album) {
        byte[] b = new byte[1024 + 128];
        b[0] = (byte) 0xff;
        b[1] = (byte) 0xfb;
        int at = 1024;
        System.arraycopy("TAG".getBytes(StandardCharsets.ISO_8859_1), 0, b, at, 3);
        String[] fields = {title, artist, album};
        for (int i = 0; i < 3; i++) {
            byte[] f = fields[i].getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(f, 0, b, at + 3 + 30 * i, Math.min(30, f.length));
        }
        return b;
    }
}
