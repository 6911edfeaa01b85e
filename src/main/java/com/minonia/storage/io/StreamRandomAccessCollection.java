package com.minonia.storage.io;

/**
 * The open random access files.
 */
public class StreamRandomAccessCollection extends StreamCollection<java.io.RandomAccessFile> {
}
