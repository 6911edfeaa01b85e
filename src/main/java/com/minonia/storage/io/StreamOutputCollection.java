package com.minonia.storage.io;

import java.io.OutputStream;

/**
 * The open output streams (FileOutputStream, ObjectOutputStream).
 */
public class StreamOutputCollection extends StreamCollection<OutputStream> {
}
