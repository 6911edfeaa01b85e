package com.bridato.syncdrive.android.ui.application;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads the settings file written by the old version, whose entries were serialized under that
 * version's class name: any class named setBooleanIndexes, in whatever package or outer class, is
 * read as this version's {@link setBooleanIndexes} (fields matched by name).
 */
class OldSettingsObjectInputStream extends ObjectInputStream {

    OldSettingsObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass descriptor = super.readClassDescriptor();
        String name = descriptor.getName();
        if (name.endsWith("setBooleanIndexes") && !name.equals(setBooleanIndexes.class.getName())) {
            return ObjectStreamClass.lookup(setBooleanIndexes.class);
        }
        return descriptor;
    }
}
