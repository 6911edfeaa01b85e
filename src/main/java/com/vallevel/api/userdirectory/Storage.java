package com.vallevel.api.userdirectory;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user stores on the server.
 */
public class Storage {

    /** Kinds of stored data. */
    public enum Type {
        CONTACT, CONTACT_NO_ACCOUNT
    }

    /** The amount of one kind of data stored on the server. */
    public static class Data {
        public Type _type;
        public long _number;

        public Data(Type type, long number) {
            _type = type;
            _number = number;
        }
    }

    public final List<Data> _datas = new ArrayList<Data>();
}
