/*
 * Checks the project's own stream wrappers, which register in a collection while open and leave it
 * on close. The unqualified FileOutputStream, ObjectOutputStream, RandomAccessFile and input
 * classes resolve to this package, not to java.io, and each takes its collection as its first
 * constructor argument.
 */
package com.minonia.storage.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamCollectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void streamsStayListedUntilClosed() throws IOException {
        File file = folder.newFile();
        StreamOutputCollection outputs = new StreamOutputCollection();
        StreamInputCollection inputs = new StreamInputCollection();
        FileOutputStream out = new FileOutputStream(outputs, file);
        out.write(new byte[] {1, 2, 3});
        assertEquals(1, outputs.size());
        out.close();
        assertEquals(0, outputs.size());

        CustomFileInputStream in = new CustomFileInputStream(inputs, file);
        assertEquals(1, in.read());
        // Creating the wrapper is enough to register it, before anything is written.
        ObjectOutputStream objects = new ObjectOutputStream(outputs, new ByteArrayOutputStream());
        assertEquals(1, inputs.size());
        assertEquals(1, outputs.size());
        // closeAll closes every listed stream and empties the list, so the later read on in must
        // throw IOException.
        inputs.closeAll();
        outputs.closeAll();
        assertEquals(0, inputs.size());
        assertEquals(0, outputs.size());
        try {
            in.read();
            fail("stream still open");
        } catch (IOException expected) {
            // closed by closeAll
        }
        // objects was already closed by closeAll, and closing it again is expected not to throw.
        objects.close();
    }

    @Test
    public void objectAndRandomAccessStreamsWork() throws Exception {
        StreamOutputCollection outputs = new StreamOutputCollection();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(outputs, bytes);
        out.writeObject("value");
        out.close();
        StreamInputCollection inputs = new StreamInputCollection();
        ObjectInputStream in = new ObjectInputStream(inputs, new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("value", in.readObject());
        in.close();
        assertEquals(0, inputs.size());

        StreamRandomAccessCollection files = new StreamRandomAccessCollection();
        RandomAccessFile raf = new RandomAccessFile(files, folder.newFile(), "rw");
        // Seeking past the end of an empty file and writing one byte there makes the length 5:
        // offsets 0 to 3, plus the byte at 4.
        raf.seek(4);
        raf.write(7);
        assertEquals(5, raf.length());
        assertEquals(1, files.size());
        raf.close();
        assertEquals(0, files.size());
    }
}
