/*
 * Checks that OldSettingsObjectInputStream reads a serialized list whose elements were written as
 * the nested setBooleanIndexes, and returns them as instances of the package's top-level
 * setBooleanIndexes. The test writes the list with a plain ObjectOutputStream, reads it back
 * through the custom stream, and compares the field values.
 */
package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OldSettingsObjectInputStreamTest {

    /** Stands for the old version's class: another outer name and serial id. */
    static class setBooleanIndexes implements Serializable {
        /**
         * This id and the nested class name are written into the stream's class descriptor, and
         * the reader has to accept that descriptor for the top-level class.
         */
        private static final long serialVersionUID = 42L;
        int group;
        int child;

        setBooleanIndexes(int group, int child) {
            this.group = group;
            this.child = child;
        }
    }

    @Test
    public void readsOldEntriesAsCurrentClass() throws Exception {
        ArrayList<setBooleanIndexes> old = new ArrayList<setBooleanIndexes>();
        old.add(new setBooleanIndexes(1, 3));
        old.add(new setBooleanIndexes(2, 0));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(old);
        out.close();

        OldSettingsObjectInputStream in = new OldSettingsObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        List<?> read = (List<?>) in.readObject();
        assertEquals(2, read.size());
        com.bridato.syncdrive.android.ui.application.setBooleanIndexes first =
                (com.bridato.syncdrive.android.ui.application.setBooleanIndexes) read.get(0);
        // Default serialization matches fields by name, so 1 and 3 come across only because the
        // top-level class has fields named group and child.
        assertEquals(1, first.group);
        assertEquals(3, first.child);
        assertEquals(2, ((com.bridato.syncdrive.android.ui.application.setBooleanIndexes) read.get(1)).group);
    }
}
