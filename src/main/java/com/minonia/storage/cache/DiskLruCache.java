package com.minonia.storage.cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A size-bounded cache of files on disk. Each entry has a string key and a fixed number of values,
 * each a file. When the values together grow past the maximum size, the least recently used
 * entries are removed.
 * <p>
 * A journal in the cache folder records each edit (DIRTY), each committed entry with the lengths
 * of its values (CLEAN), each removal (REMOVE) and each read (READ), so that opening the cache
 * again restores the entries and their order of use. Values being written go to the temporary
 * folder and move into the cache folder on commit. Keys are stored URL-encoded in the journal;
 * value files are named by the MD5 of the key, so any key is allowed.
 */
public final class DiskLruCache implements Closeable {
    static final String JOURNAL_FILE = "journal";
    static final String JOURNAL_FILE_TMP = "journal.tmp";
    static final String MAGIC = "minonia.storage.cache.DiskLruCache";
    static final String VERSION = "1";
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";
    private static final String UTF_8 = "UTF-8";
    private static final int REDUNDANT_OP_COMPACT_THRESHOLD = 2000;

    private final File tempDirectory;
    private final File directory;
    private final File journalFile;
    private final File journalFileTmp;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    private long size = 0;
    private Writer journalWriter;
    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);
    private int redundantOpCount;

    private DiskLruCache(File tempDirectory, File directory, int appVersion, int valueCount, long maxSize) {
        this.tempDirectory = tempDirectory == null ? directory : tempDirectory;
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.journalFileTmp = new File(directory, JOURNAL_FILE_TMP);
    }

    /**
     * Opens the cache in {@code directory}, creating it if needed. A journal written by another
     * app version or value count, or one that can't be read, starts the cache afresh.
     *
     * @param tempDirectory folder for values being written (null: the cache folder)
     * @param directory     folder of the journal and the committed values
     * @param appVersion    version of the data; a change drops the old entries
     * @param valueCount    number of values per entry
     * @param maxSize       maximum bytes of all values
     * @throws IOException if the folders or the journal can't be written
     */
    public static DiskLruCache open(File tempDirectory, File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        DiskLruCache cache = new DiskLruCache(tempDirectory, directory, appVersion, valueCount, maxSize);
        cache.init();
        return cache;
    }

    private void init() throws IOException {
        directory.mkdirs();
        tempDirectory.mkdirs();
        lruEntries.clear();
        size = 0;
        if (journalFile.exists()) {
            try {
                readJournal();
                processJournal();
                journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), UTF_8));
                return;
            } catch (IOException journalIsCorrupt) {
                deleteFiles();
            }
        }
        rebuildJournal();
    }

    private void readJournal() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile), UTF_8));
        try {
            String magic = reader.readLine();
            String version = reader.readLine();
            String appVersionString = reader.readLine();
            String valueCountString = reader.readLine();
            String blank = reader.readLine();
            if (!MAGIC.equals(magic) || !VERSION.equals(version)
                    || !Integer.toString(appVersion).equals(appVersionString)
                    || !Integer.toString(valueCount).equals(valueCountString) || !"".equals(blank)) {
                throw new IOException("unexpected journal header");
            }
            int lineCount = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                readJournalLine(line);
                lineCount++;
            }
            redundantOpCount = lineCount - lruEntries.size();
        } finally {
            reader.close();
        }
    }

    private void readJournalLine(String line) throws IOException {
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("unexpected journal line: " + line);
        }
        String key = URLDecoder.decode(parts[1], UTF_8);
        if (REMOVE.equals(parts[0]) && parts.length == 2) {
            lruEntries.remove(key);
            return;
        }
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        }
        if (CLEAN.equals(parts[0]) && parts.length == 2 + valueCount) {
            entry.readable = true;
            entry.currentEditor = null;
            for (int i = 0; i < valueCount; i++) {
                try {
                    entry.lengths[i] = Long.parseLong(parts[2 + i]);
                } catch (NumberFormatException e) {
                    throw new IOException("unexpected journal line: " + line);
                }
            }
        } else if (DIRTY.equals(parts[0]) && parts.length == 2) {
            entry.currentEditor = new Editor(entry);
        } else if (!(READ.equals(parts[0]) && parts.length == 2)) {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /**
     * Sums the sizes of the readable entries and drops the ones left half written.
     */
    private void processJournal() {
        deleteIfExists(journalFileTmp);
        for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            if (entry.currentEditor == null) {
                for (int t = 0; t < valueCount; t++) {
                    size += entry.lengths[t];
                }
            } else {
                entry.currentEditor = null;
                for (int t = 0; t < valueCount; t++) {
                    deleteIfExists(entry.getCleanFile(t));
                    deleteIfExists(entry.getDirtyFile(t));
                }
                i.remove();
            }
        }
    }

    /**
     * Writes a journal holding only the current entries, replacing the old one.
     */
    private synchronized void rebuildJournal() throws IOException {
        if (journalWriter != null) {
            journalWriter.close();
        }
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), UTF_8));
        try {
            writer.write(MAGIC + "\n" + VERSION + "\n" + appVersion + "\n" + valueCount + "\n\n");
            for (Entry entry : lruEntries.values()) {
                if (entry.currentEditor != null) {
                    writer.write(DIRTY + ' ' + entry.encodedKey + '\n');
                } else {
                    writer.write(CLEAN + ' ' + entry.encodedKey + entry.getLengths() + '\n');
                }
            }
        } finally {
            writer.close();
        }
        if (!journalFileTmp.renameTo(journalFile)) {
            throw new IOException("can't replace " + journalFile);
        }
        journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), UTF_8));
        redundantOpCount = 0;
    }

    /**
     * A snapshot of the entry, or null when there is none or its files are gone. The snapshot's
     * streams are open, so the values stay readable even if the entry is replaced meanwhile.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (FileNotFoundException e) {
            // a value file was deleted behind the cache's back: the entry is lost
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            remove(key);
            return null;
        }
        redundantOpCount++;
        journalWriter.append(READ + ' ' + entry.encodedKey + '\n');
        if (journalRebuildRequired()) {
            rebuildJournal();
        }
        return new Snapshot(ins);
    }

    /**
     * An editor for the entry, or null when another edit of it is in progress.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        journalWriter.write(DIRTY + ' ' + entry.encodedKey + '\n');
        journalWriter.flush();
        return editor;
    }

    /**
     * Whether a committed entry is stored under the key.
     */
    public synchronized boolean containsKey(String key) {
        Entry entry = lruEntries.get(key);
        return entry != null && entry.readable;
    }

    /**
     * Removes the entry unless it is being edited. Returns whether it was removed.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = entry.getCleanFile(i);
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        redundantOpCount++;
        journalWriter.append(REMOVE + ' ' + entry.encodedKey + '\n');
        lruEntries.remove(key);
        if (journalRebuildRequired()) {
            rebuildJournal();
        }
        return true;
    }

    public File getDirectory() {
        return directory;
    }

    public long getMaxSize() {
        return maxSize;
    }

    /**
     * Bytes taken by the committed values.
     */
    public synchronized long size() {
        return size;
    }

    public synchronized boolean isClosed() {
        return journalWriter == null;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
        journalWriter.flush();
    }

    /**
     * Closes the cache; edits in progress are dropped.
     */
    @Override
    public synchronized void close() throws IOException {
        if (journalWriter == null) {
            return;
        }
        for (Entry entry : new ArrayList<Entry>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        trimToSize();
        journalWriter.close();
        journalWriter = null;
    }

    /**
     * Closes the cache and deletes its journal and values.
     */
    public synchronized void delete() throws IOException {
        close();
        deleteFiles();
    }

    /**
     * Called after a write failed, for example because the folders were deleted: when the
     * folders or the journal are gone, reopens the cache from what is left on disk. Returns
     * whether the cache is usable.
     */
    public synchronized boolean repair() {
        if (journalWriter != null && directory.isDirectory() && journalFile.exists()) {
            return tempDirectory.isDirectory() || tempDirectory.mkdirs();
        }
        try {
            if (journalWriter != null) {
                closeQuietly(journalWriter);
                journalWriter = null;
            }
            init();
            return true;
        } catch (IOException e) {
            journalWriter = null;
            return false;
        }
    }

    private void deleteFiles() {
        deleteIfExists(journalFile);
        deleteIfExists(journalFileTmp);
        for (File dir : new File[] {directory, tempDirectory}) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().matches("[0-9a-f]{32}\\.\\d+(\\.tmp)?")) {
                        deleteIfExists(file);
                    }
                }
            }
        }
        lruEntries.clear();
        size = 0;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        if (entry.currentEditor != editor) {
            throw new IllegalStateException("edit already completed");
        }
        if (success && !entry.readable) {
            // a new entry needs every value
            for (int i = 0; i < valueCount; i++) {
                if (!entry.getDirtyFile(i).exists()) {
                    success = false;
                }
            }
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success && dirty.exists()) {
                File clean = entry.getCleanFile(i);
                moveFile(dirty, clean);
                long newLength = clean.length();
                size = size - entry.lengths[i] + newLength;
                entry.lengths[i] = newLength;
            } else {
                deleteIfExists(dirty);
            }
        }
        redundantOpCount++;
        entry.currentEditor = null;
        if (entry.readable || success) {
            entry.readable = true;
            journalWriter.write(CLEAN + ' ' + entry.encodedKey + entry.getLengths() + '\n');
        } else {
            lruEntries.remove(entry.key);
            journalWriter.write(REMOVE + ' ' + entry.encodedKey + '\n');
        }
        journalWriter.flush();
        if (size > maxSize || journalRebuildRequired()) {
            trimToSize();
            if (journalRebuildRequired()) {
                rebuildJournal();
            }
        }
    }

    private boolean journalRebuildRequired() {
        return redundantOpCount >= REDUNDANT_OP_COMPACT_THRESHOLD && redundantOpCount >= lruEntries.size();
    }

    private void trimToSize() throws IOException {
        while (size > maxSize) {
            String eldest = null;
            for (Entry entry : lruEntries.values()) {
                if (entry.currentEditor == null) {
                    eldest = entry.key;
                    break;
                }
            }
            if (eldest == null) {
                return;
            }
            remove(eldest);
        }
    }

    private void checkNotClosed() {
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /**
     * Renames the file, or copies it when the folders lie on different file systems.
     */
    private static void moveFile(File from, File to) throws IOException {
        deleteIfExists(to);
        if (from.renameTo(to)) {
            return;
        }
        InputStream in = new FileInputStream(from);
        OutputStream out;
        try {
            out = new FileOutputStream(to);
        } catch (IOException e) {
            closeQuietly(in);
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            closeQuietly(in);
            out.close();
        }
        deleteIfExists(from);
    }

    private static void deleteIfExists(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8));
            StringBuilder name = new StringBuilder(32);
            for (byte b : digest) {
                name.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The values of an entry as they were when it was read.
     */
    public final class Snapshot implements Closeable {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        /**
         * The whole value as UTF-8 text.
         */
        public String getString(int index) throws IOException {
            InputStream in = ins[index];
            StringBuilder text = new StringBuilder();
            InputStreamReader reader = new InputStreamReader(in, UTF_8);
            char[] buffer = new char[1024];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
            return text.toString();
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    /**
     * Writes the values of one entry; nothing is visible to readers until commit.
     */
    public final class Editor {
        private final Entry entry;
        private boolean done;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        /**
         * A stream writing the value at the index; the stream is not buffered.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (entry.currentEditor != this || done) {
                    throw new IllegalStateException("edit already completed");
                }
                try {
                    return new FileOutputStream(entry.getDirtyFile(index));
                } catch (FileNotFoundException e) {
                    // the temporary folder may have been deleted
                    tempDirectory.mkdirs();
                    return new FileOutputStream(entry.getDirtyFile(index));
                }
            }
        }

        public void set(int index, String value) throws IOException {
            Writer writer = new OutputStreamWriter(newOutputStream(index), UTF_8);
            try {
                writer.write(value);
            } finally {
                writer.close();
            }
        }

        /**
         * Makes the written values visible; values not written keep their old content.
         */
        public void commit() throws IOException {
            if (done) {
                throw new EOFException("edit already completed");
            }
            done = true;
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            if (done) {
                return;
            }
            done = true;
            completeEdit(this, false);
        }
    }

    private final class Entry {
        private final String key;
        private final String encodedKey;
        private final String fileName;
        private final long[] lengths;
        private boolean readable;
        private Editor currentEditor;

        private Entry(String key) throws UnsupportedEncodingException {
            this.key = key;
            this.encodedKey = URLEncoder.encode(key, UTF_8);
            this.fileName = md5(key);
            this.lengths = new long[valueCount];
        }

        private String getLengths() {
            StringBuilder result = new StringBuilder();
            for (long length : lengths) {
                result.append(' ').append(length);
            }
            return result.toString();
        }

        private File getCleanFile(int i) {
            return new File(directory, fileName + "." + i);
        }

        private File getDirtyFile(int i) {
            return new File(tempDirectory, fileName + "." + i + ".tmp");
        }
    }
}
