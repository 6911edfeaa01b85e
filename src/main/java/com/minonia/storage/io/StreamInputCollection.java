package com.minonia.storage.io;

import java.io.InputStream;

/**
 * The open input streams (CustomFileInputStream, ObjectInputStream).
 */
public class StreamInputCollection extends StreamCollection<InputStream> {
}
