// Stand-in for the content-transfer SDK's transfer service (the engine behind TransferServiceRemoteInterface and
// the other device), which is not in the tree and which no registry serves. A plain TCP line exchange with the
// other phone's stand-in: the sending side listens on the port it reports, the receiving side connects to the
// address and port typed in, asks for a PIN that the sending side shows, sends it back, and takes the transfer
// of the sender's content counts (the last scan of Mct) in the categories chosen on the receiving side (setOption
// with a category key; all when none is chosen), item by item, reporting progress and completion to the screens.
// Each photo, video and song goes across with its content (read through the content resolver, base64 on its line)
// and lands as a file in the receiving phone's transfer directory; contacts and messages go across as counts only.
package com.minonia.mct.sdk.content.transfer;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Base64;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface$Stub;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.TransferableCategory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in: the transfer service that the content transfer screens bind. */
public class TransferService extends Service {

    /** Sent to the screens with the transfer's progress ("categories", "duration", "current", "done", "total"). */
    public static final String ACTION_TRANSFER_PROGRESS = "com.minonia.p2p.ACTION_TRANSFER_PROGRESS";
    /** Starts the sending side's PIN screen ("pin"). */
    static final String ACTION_PIN = "com.minonia.p2p.PinAction";
    /** Starts the sending side's progress screen. */
    static final String ACTION_SERVER_TRANSFER = "com.minonia.p2p.ServerTransferInProgress";

    static final int IDLE = 0, LISTENING = 1, CONNECTED = 2, AUTHENTICATED = 3, TRANSFERRING = 4, DONE = 5,
            CANCELLED = 6;

    private final Engine engine = new Engine(this);

    @Override
    public IBinder onBind(Intent intent) {
        return engine;
    }

    @Override
    public void onDestroy() {
        engine.close();
        super.onDestroy();
    }

    /** The engine: what the screens set and read, and the exchange with the other phone. */
    public static class Engine extends TransferServiceRemoteInterface$Stub {
        private final Context context;
        /** Network work runs here, one step after the other, never on the caller's thread. */
        private final ExecutorService worker = Executors.newSingleThreadExecutor();
        private final Map<String, String> entries = new HashMap<String, String>();
        private final Map<Integer, String> labels = new HashMap<Integer, String>();
        private final Map<String, Integer> options = new HashMap<String, Integer>();
        private final Map<Integer, Boolean> flags = new HashMap<Integer, Boolean>();
        private final Map<String, String> queue = new HashMap<String, String>();
        private final Map<Integer, Integer> progress = new HashMap<Integer, Integer>();
        /** The categories chosen on this (receiving) side for the transfer; none chosen takes all. */
        private final java.util.Set<String> chosen = new java.util.LinkedHashSet<String>();
        private volatile int state = IDLE;
        private ServerSocket server;
        private Socket peer;
        private BufferedReader in;
        private PrintWriter out;
        /** The PIN this (sending) side showed, and whether the other side's PIN matched. */
        private volatile String pin;
        private volatile boolean ready;
        private volatile boolean running, paused, cancelled, summaryShown;
        private String sessionId = "", account, lastError, statusText = "", currentName;
        private long deadline, timestamp, started, totalBytes;
        private int rangeIndex, rangeCount, retries, retryWait;
        /** The categories that the other side offered (receiving side) or that this side scanned (sending side). */
        private String[] names = new String[0];
        private int[] counts = new int[0], transferred = new int[0];
        private long[] sizes = new long[0];

        public Engine(Context context) {
            this.context = context;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        void close() {
            closePeer();
            try {
                if (server != null) {
                    server.close();
                }
            } catch (IOException ignored) {
            }
            server = null;
            worker.shutdownNow();
        }

        private synchronized void closePeer() {
            try {
                if (peer != null) {
                    peer.close();
                }
            } catch (IOException ignored) {
            }
            peer = null;
            in = null;
            out = null;
        }

        // ---- the sending side: listening, PIN, transfer of the scanned content

        /** The port this phone listens on; it listens from the first call on. */
        @Override
        public synchronized int getCount() {
            if (server == null) {
                try {
                    server = new ServerSocket(0);
                } catch (IOException e) {
                    lastError = e.toString();
                    return -1;
                }
                state = LISTENING;
                final ServerSocket listening = server;
                Thread accept = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (!listening.isClosed()) {
                            try {
                                serve(listening.accept());
                            } catch (IOException e) {
                                // closed
                            }
                        }
                    }
                }, "transfer-server");
                accept.setDaemon(true);
                accept.start();
            }
            return server.getLocalPort();
        }

        private void serve(Socket socket) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.equals("PIN?")) {
                        pin = String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000));
                        state = CONNECTED;
                        context.startActivity(new Intent(ACTION_PIN).setPackage(context.getPackageName())
                                .putExtra("pin", pin).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        writer.println("PIN");
                    } else if (line.startsWith("PIN ")) {
                        boolean match = pin != null && pin.equals(line.substring(4).trim());
                        if (match) {
                            state = AUTHENTICATED;
                            writer.println("OK " + inventory());
                            context.startActivity(new Intent(ACTION_SERVER_TRANSFER).setPackage(context.getPackageName())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            writer.println("NO");
                        }
                    } else if (line.startsWith("GET") && state == AUTHENTICATED) {
                        keep(line.substring(3).trim());
                        send(writer);
                    } else if (line.equals("CANCEL")) {
                        state = CANCELLED;
                        break;
                    }
                }
            } finally {
                socket.close();
            }
        }

        /** The last scan's categories as "key:count:bytes" separated by ";". */
        private String inventory() {
            ItemCollection scanned = ((Mct) Mct.getInstance()).getLastContent();
            StringBuilder sb = new StringBuilder();
            if (scanned != null) {
                for (Item item : scanned.getItems().values()) {
                    sb.append(sb.length() > 0 ? ";" : "").append(item.getName()).append(':').append(item.getCount())
                            .append(':').append(item.getSize());
                }
            }
            offer(sb.toString());
            return sb.toString();
        }

        /** Takes the categories of an inventory ("key:count:bytes;..."), none transferred yet. */
        private synchronized void offer(String inventory) {
            String[] parts = inventory.isEmpty() ? new String[0] : inventory.split(";");
            names = new String[parts.length];
            counts = new int[parts.length];
            transferred = new int[parts.length];
            sizes = new long[parts.length];
            for (int i = 0; i < parts.length; i++) {
                String[] fields = parts[i].split(":");
                names[i] = fields[0];
                counts[i] = Integer.parseInt(fields[1]);
                sizes[i] = Long.parseLong(fields[2]);
            }
        }

        /** Keeps only the chosen categories ("key,key"; messages.sync stands for sms.sync and mms.sync); all if none. */
        private synchronized void keep(String chosen) {
            if (chosen.isEmpty()) {
                return;
            }
            java.util.List<String> keys = java.util.Arrays.asList(chosen.split(","));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                boolean message = names[i].equals("sms.sync") || names[i].equals("mms.sync");
                if (keys.contains(names[i]) || message && keys.contains("messages.sync")) {
                    sb.append(sb.length() > 0 ? ";" : "").append(names[i]).append(':').append(counts[i]).append(':')
                            .append(sizes[i]);
                }
            }
            offer(sb.toString());
        }

        /** One more item of the category done; its index, or -1 for an unknown category. */
        private synchronized int advance(String name) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name) && transferred[i] < counts[i]) {
                    transferred[i]++;
                    currentName = name;
                    return i;
                }
            }
            return -1;
        }

        private synchronized TransferableCategory category(int i) {
            long remaining = counts[i] == 0 ? 0 : sizes[i] - sizes[i] * transferred[i] / counts[i];
            TransferableCategory category = new TransferableCategory(names[i], counts[i], sizes[i], remaining);
            category.setTransferredFiles(transferred[i]);
            return category;
        }

        private synchronized AllTransferableCategories snapshot() {
            AllTransferableCategories all = new AllTransferableCategories();
            for (int i = 0; i < names.length; i++) {
                all.add(category(i));
            }
            return all;
        }

        /**
         * Sends every category item by item (a "P key" line for each, with a photo's, video's or song's name and
         * content, then "DONE") once the other phone asks.
         */
        private void send(PrintWriter writer) {
            state = TRANSFERRING;
            started = System.currentTimeMillis();
            for (int i = 0; i < names.length && !cancelled; i++) {
                for (int n = 0; n < counts[i] && !cancelled; n++) {
                    writer.println("P " + names[i] + content(names[i], n));
                    report(category(advance(names[i])));
                }
            }
            writer.println("DONE");
            state = DONE;
            report(null);
        }

        /** For a media category, "\tname\tbase64" of the content of its n-th row; "" for the others. */
        private String content(String key, int n) {
            Uri table = "photos.sync".equals(key) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : "videos.sync".equals(key) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : "music.sync".equals(key) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
            ContentResolver resolver = context.getContentResolver();
            try (Cursor cursor = table == null ? null : resolver.query(table, null, null, null, null)) {
                if (cursor == null || !cursor.moveToPosition(n)) {
                    return "";
                }
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                int nameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                String name = nameColumn < 0 || cursor.isNull(nameColumn) ? key + "-" + id : cursor.getString(nameColumn);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream file = resolver.openInputStream(ContentUris.withAppendedId(table, id))) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = file.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, read);
                    }
                }
                return "\t" + new File(name).getName().replace('\t', ' ') + "\t"
                        + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
                lastError = e.toString();
                return "";
            }
        }

        /** Writes a received file into the transfer directory, where the screens count the space it takes. */
        private void save(String name, String base64) {
            try (FileOutputStream file = new FileOutputStream(new File(MobileContentTransferUtils.getTransferDirectory(), name))) {
                file.write(Base64.decode(base64, Base64.NO_WRAP));
            } catch (IOException e) {
                lastError = e.toString();
            }
        }

        /** Tells the progress screens where the transfer stands. */
        private void report(TransferableCategory current) {
            AllTransferableCategories categories = snapshot();
            context.sendBroadcast(new Intent(ACTION_TRANSFER_PROGRESS).setPackage(context.getPackageName())
                    .putExtra("categories", categories)
                    .putExtra("duration", System.currentTimeMillis() - started)
                    .putExtra("current", current)
                    .putExtra("done", categories.getSizeInBytes() - categories.getBytesRemaining())
                    .putExtra("total", categories.getSizeInBytes()));
        }

        // ---- the receiving side: connect, PIN, transfer

        /** Mode "p2p": with an address, connects to the other phone; without, this phone is the one that listens. */
        @Override
        public void addItem(final String mode, final String address, final int port, boolean flag) {
            queue.put(mode, address + ":" + port);
            if (address == null || address.isEmpty()) {
                getCount();
                return;
            }
            worker.submit(new Callable<Void>() {
                @Override
                public Void call() {
                    closePeer();
                    try {
                        Socket socket = new Socket();
                        socket.connect(new InetSocketAddress(address, port), 3000);
                        synchronized (Engine.this) {
                            peer = socket;
                            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                            out = new PrintWriter(socket.getOutputStream(), true);
                        }
                        state = CONNECTED;
                    } catch (Exception e) {
                        lastError = e.toString();
                        state = IDLE;
                    }
                    return null;
                }
            });
        }

        /** Entry 4: asks the other phone for a PIN and answers with the given broadcast ("result"). */
        @Override
        public void setEntry(final int id, String key, final String value) {
            entries.put(id + ":" + key, value);
            if (id != 4) {
                return;
            }
            worker.submit(new Callable<Void>() {
                @Override
                public Void call() {
                    boolean result = "PIN".equals(ask("PIN?"));
                    context.sendBroadcast(new Intent(value).setPackage(context.getPackageName()).putExtra("result", result));
                    return null;
                }
            });
        }

        /** Label 10000: the PIN typed in, sent to the other phone; isReady tells whether it matched. */
        @Override
        public void setLabel(int id, final String value) {
            labels.put(id, value);
            if (id != 10000) {
                return;
            }
            ready = false;
            String answer = await(new Callable<String>() {
                @Override
                public String call() {
                    return ask("PIN " + value);
                }
            });
            if (answer != null && answer.startsWith("OK")) {
                offer(answer.substring(2).trim());
                ItemCollection offered = new ItemCollection();
                for (int i = 0; i < names.length; i++) {
                    offered.add(new Item(names[i], counts[i], sizes[i]));
                }
                ((Mct) Mct.getInstance()).setOfferedContent(offered);
                state = AUTHENTICATED;
                ready = true;
            }
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public boolean isConnected() {
            return state >= AUTHENTICATED && state != CANCELLED;
        }

        /** Runs the transfer in the background: receives the other phone's items, reporting each. */
        @Override
        public void setRunning(boolean run) {
            running = run;
            if (!run || state != AUTHENTICATED || peer == null) {
                return;
            }
            worker.submit(new Callable<Void>() {
                @Override
                public Void call() {
                    receive();
                    return null;
                }
            });
        }

        private void receive() {
            state = TRANSFERRING;
            started = System.currentTimeMillis();
            try {
                String chosen = android.text.TextUtils.join(",", this.chosen);
                keep(chosen);
                out.println(("GET " + chosen).trim());
                String line;
                while ((line = in.readLine()) != null && !cancelled) {
                    if (line.equals("DONE")) {
                        break;
                    }
                    String[] parts = line.substring(2).split("\t");
                    if (parts.length == 3) {
                        save(parts[1], parts[2]);
                    }
                    int i = advance(parts[0]);
                    if (i >= 0) {
                        report(category(i));
                    }
                }
                state = cancelled ? CANCELLED : DONE;
            } catch (IOException e) {
                lastError = e.toString();
                state = CANCELLED;
            }
            report(null);
        }

        /** One line to the other phone and its answer; null without a connection. */
        private String ask(String line) {
            BufferedReader reader;
            PrintWriter writer;
            synchronized (this) {
                reader = in;
                writer = out;
            }
            if (writer == null) {
                return null;
            }
            try {
                writer.println(line);
                return reader.readLine();
            } catch (IOException e) {
                lastError = e.toString();
                return null;
            }
        }

        private <T> T await(Callable<T> call) {
            try {
                return worker.submit(call).get();
            } catch (Exception e) {
                lastError = e.toString();
                return null;
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            final PrintWriter writer = out;
            if (writer != null) {
                writer.println("CANCEL");
            }
            state = CANCELLED;
        }

        /** A sample file of the given size at the given path, for the transfer speed check. */
        @Override
        public void setItemName(int size, String path) {
            try (FileOutputStream file = new FileOutputStream(path)) {
                file.write(new byte[size]);
            } catch (IOException e) {
                lastError = e.toString();
            }
        }

        // ---- the rest: kept as the screens set them

        @Override
        public void startTransfer(int transferType, String packageName, String mctPackageName, String type,
                String resultString, int totalTransfer) {
            entries.put("transfer", transferType + ":" + type + ":" + totalTransfer);
        }

        @Override
        public void startTransferEx(int transferType, String packageName, String mctPackageName, String type,
                String resultString, String url) {
            entries.put("transfer", transferType + ":" + type + ":" + url);
        }

        @Override
        public void reset() {
            closePeer();
            entries.clear();
            labels.clear();
            flags.clear();
            queue.clear();
            chosen.clear();
            pin = null;
            ready = false;
            cancelled = false;
            state = server != null ? LISTENING : IDLE;
        }

        @Override
        public boolean applyFlag(int id, boolean flag) {
            Boolean old = flags.put(id, flag);
            return old != null && old;
        }

        @Override
        public void setOption(int id, String name, int value, boolean enabled) {
            options.put(id + ":" + name, enabled ? value : 0);
            if (name != null && enabled) {
                chosen.add(name);
            }
        }

        @Override
        public void setRange(int index, int count) {
            rangeIndex = index;
            rangeCount = count;
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public String getCurrentName() {
            return currentName;
        }

        @Override
        public void setTimestamp(long value) {
            timestamp = value;
        }

        @Override
        public long getTotalBytes() {
            return snapshot().getSizeInBytes();
        }

        @Override
        public void queueUpload(String first, String second, String third, int number, boolean firstFlag,
                boolean secondFlag) {
            queue.put(first, second);
        }

        @Override
        public void queueUploadWithTag(String first, String second, String third, int number, boolean firstFlag,
                boolean secondFlag, String tag) {
            queue.put(first, second);
        }

        @Override
        public void queueUploadFull(String first, String second, String third, int number, boolean firstFlag,
                boolean secondFlag, String fourth, String fifth, long longValue, String sixth, String seventh,
                String eighth) {
            queue.put(first, second);
        }

        @Override
        public void requeueUpload(String first, String second, String third, int number, boolean firstFlag,
                boolean secondFlag) {
            queue.put(first, second);
        }

        @Override
        public void pauseAll() {
            paused = true;
        }

        @Override
        public void resumeAll() {
            paused = false;
        }

        @Override
        public void clearAll() {
            queue.clear();
        }

        @Override
        public long getElapsed() {
            return started == 0 ? 0 : System.currentTimeMillis() - started;
        }

        @Override
        public void setAccount(String value) {
            account = value;
        }

        @Override
        public boolean isPaused() {
            return paused;
        }

        @Override
        public int findIndex(int index, String name) {
            return java.util.Arrays.asList(names).indexOf(name);
        }

        @Override
        public void setProgress(int id, int value) {
            progress.put(id, value);
        }

        @Override
        public void removeKey(String key) {
            entries.put("key", key);
        }

        @Override
        public void deleteEntry(String entry) {
            entries.remove(entry);
        }

        @Override
        public String getLastError() {
            return lastError;
        }

        @Override
        public String getStatusText() {
            return statusText;
        }

        @Override
        public void unregister(String name) {
            entries.remove(name);
        }

        @Override
        public String getVersion() {
            return "stand-in";
        }

        @Override
        public void setDeadline(long value) {
            deadline = value;
        }

        @Override
        public String queryString(int id) {
            return labels.get(id);
        }

        @Override
        public void markDone(String name) {
            queue.remove(name);
        }

        @Override
        public boolean isComplete() {
            return state == DONE;
        }

        @Override
        public void dropItem(String name) {
            sessionId = name;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public void cancelItem(String name) {
            queue.remove(name);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void removeItem(int value) {
            retries = value;
        }

        @Override
        public void clearItem(int value) {
            retryWait = value;
        }

        @Override
        public int getMaxCount() {
            return retries;
        }

        @Override
        public void flushAll() {
            queue.clear();
        }

        @Override
        public boolean isIdle() {
            return state != TRANSFERRING;
        }

        @Override
        public boolean hasItem(int id) {
            return progress.containsKey(id);
        }

        @Override
        public void setStringInt(String name, int value) {
            options.put(name, value);
        }

        @Override
        public void showSummary() {
            summaryShown = true;
        }

        @Override
        public void showProgress() {
            summaryShown = false;
        }
    }
}
