/*
 * Client side of a Binder IPC contract. Each method packs its arguments into a pooled Parcel
 * behind the interface descriptor, sends a synchronous transaction with a fixed integer code over
 * the held IBinder, and then unpacks the reply. The code and the order of writes in every method
 * must match the case with the same number in TransferServiceRemoteInterface$Stub.onTransact,
 * which checks the descriptor and reads the values back in that order. Booleans travel as ints, 1
 * or 0, and a result is read only after readException has rethrown any error the remote side wrote
 * into the reply. Both Parcels are recycled in a finally block, so they go back to the pool even
 * when transact or readException throws.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Package-private, so only code in this package can construct it. It keeps no state besides the
 * remote binder, and every call blocks the calling thread until the other side replies.
 */
class TransferServiceRemoteInterface$Stub$Proxy
        implements TransferServiceRemoteInterface {
    /**
     * Binder endpoint that every call goes through. It is set once by the constructor and never
     * reassigned here; a null value is stored as is and shows up as a NullPointerException at the
     * first transact.
     */
    private IBinder mRemote;

    /**
     * Only wraps an already obtained binder; no transaction is made until one of the methods is
     * called.
     */
    TransferServiceRemoteInterface$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    /**
     * Returns the wrapped binder itself, so converting this proxy back to an IBinder yields the
     * exact object passed to the constructor.
     */
    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    /**
     * Sends code 1 with six values in the order int, four strings, int. Stub case 1 reads them
     * back in that same order, so reordering either side silently moves values into the wrong
     * parameters instead of failing.
     */
    @Override
    public final void startTransfer(int transferType, String packageName, String mctPackageName,
                                    String type, String resultString, int totalTransfer) throws RemoteException {
        // Parcels come from a shared pool and must be recycled exactly once. data carries the
        // request, and reply is filled in by the remote side.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The descriptor must come first, because the receiving Stub calls enforceInterface
            // before reading anything and throws SecurityException if the token does not match.
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(transferType);
            data.writeString(packageName);
            data.writeString(mctPackageName);
            data.writeString(type);
            data.writeString(resultString);
            data.writeInt(totalTransfer);
            // Flags 0 make this a two-way call. transact blocks until the remote onTransact
            // returns, and it throws RemoteException if the remote process has died.
            this.mRemote.transact(1, data, reply, 0);
            // Reads the status header written on the other side. If the remote method's failure
            // was written into the reply as an exception, it is rethrown here instead of returning
            // normally.
            reply.readException();
        } finally {
            // Runs on every path, including exceptions from transact or readException, so the
            // pooled Parcels are never lost.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Takes the same first five values as startTransfer, but the last one is a String rather than
     * an int, and it goes out under code 2. The Stub reads the sixth value with readString for
     * code 2, so the two layouts must not be mixed.
     */
    @Override
    public final void startTransferEx(int transferType, String packageName,
                                      String mctPackageName, String type, String resultString, String url)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(transferType);
            data.writeString(packageName);
            data.writeString(mctPackageName);
            data.writeString(type);
            data.writeString(resultString);
            // Written last, to match the final readString in Stub case 2.
            data.writeString(url);
            this.mRemote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 3 carries only the descriptor. The reply is read just for its exception header, so a
     * failure inside the remote reset still surfaces here as an exception.
     */
    @Override
    public final void reset()
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 4 sends id and then the flag as an int. The reply int is turned back into a boolean
     * where any non-zero value counts as true: a reply of 1 or 7 yields true, and 0 yields false.
     */
    @Override
    public final boolean applyFlag(int id, boolean flag)
            throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(id);
            // The boolean is encoded as 1 or 0 because the Stub decodes it with readInt() != 0.
            data.writeInt(flag ? 1 : 0);
            this.mRemote.transact(4, data, reply, 0);
            reply.readException();
            // The int must be read after readException, because the exception header comes before
            // the payload in the reply; reading it first would consume the header instead.
            if (reply.readInt() != 0)
                result = true;
            // Returning inside try still runs the finally block, so the parcels are recycled after
            // the value has been read.
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 5 with no arguments; the call blocks until the remote side has finished handling it.
     */
    @Override
    public final void cancel()
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 6 writes id, key and value in that order. Either string may be null, since writeString
     * and readString carry null through unchanged.
     */
    @Override
    public final void setEntry(int id, String key, String value)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(id);
            data.writeString(key);
            data.writeString(value);
            this.mRemote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 7 writes id, name, value and then the enabled flag last. flagValue starts at 0 and
     * becomes 1 only when enabled is true, the same 1/0 encoding the Stub decodes with readInt()
     * != 0.
     */
    @Override
    public final void setOption(int id, String name, int value,
                                boolean enabled) throws RemoteException {
        int flagValue = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(id);
            data.writeString(name);
            data.writeInt(value);
            if (enabled)
                flagValue = 1;
            data.writeInt(flagValue);
            this.mRemote.transact(7, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 8 sends nothing but the descriptor. It returns true for any non-zero int in the reply
     * and false for 0.
     */
    @Override
    public final boolean isReady()
            throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(8, data, reply, 0);
            reply.readException();
            int replyFlag = reply.readInt();
            if (replyFlag != 0)
                result = true;
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 9 writes index before count, and the Stub's argument list reads them in the same
     * left-to-right order. Swapping the writes would swap the two values on the remote side.
     */
    @Override
    public final void setRange(int index, int count)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(index);
            data.writeInt(count);
            this.mRemote.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 10 sends id and then a string that may be null.
     */
    @Override
    public final void setLabel(int id, String value)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(id);
            data.writeString(value);
            this.mRemote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 11 decodes the reply the same way as isReady; only the int after the exception header
     * is consulted.
     */
    @Override
    public final boolean isConnected()
            throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(11, data, reply, 0);
            reply.readException();
            int replyFlag = reply.readInt();
            if (replyFlag != 0)
                result = true;
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 12 returns the remote int unchanged; this proxy gives no meaning to its values.
     */
    @Override
    public final int getState()
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(12, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 13. The result is null if the remote side wrote a null string.
     */
    @Override
    public final String getCurrentName()
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(13, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 14 uses the same int-then-string layout as setLabel, but under its own code, so the
     * remote side handles the two as distinct calls.
     */
    @Override
    public final void setItemName(int id, String name)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(id);
            data.writeString(name);
            this.mRemote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 15 sends a single 64-bit value with writeLong, matched by readLong in the Stub. Using
     * writeInt on either side would truncate it and misalign the parcel.
     */
    @Override
    public final void setTimestamp(long timestamp)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeLong(timestamp);
            this.mRemote.transact(15, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 16 reads the result with readLong, so the full 64-bit range returned remotely reaches
     * the caller.
     */
    @Override
    public final long getTotalBytes()
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(16, data, reply, 0);
            reply.readException();
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 17 writes three strings, an int and two flags, each flag as 1 or 0, for six slots in
     * all. requeueUpload uses the identical layout under code 20.
     */
    @Override
    public final void queueUpload(String first, String second,
                                  String third, int number, boolean firstFlag,
                                  boolean secondFlag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(first);
            data.writeString(second);
            data.writeString(third);
            data.writeInt(number);
            data.writeInt(firstFlag ? 1 : 0);
            data.writeInt(secondFlag ? 1 : 0);
            this.mRemote.transact(17, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 18 repeats the queueUpload layout and appends tag as a seventh value, so the first six
     * slots line up with code 17.
     */
    @Override
    public final void queueUploadWithTag(String first, String second, String third, int number, boolean firstFlag, boolean secondFlag, String tag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(first);
            data.writeString(second);
            data.writeString(third);
            data.writeInt(number);
            data.writeInt(firstFlag ? 1 : 0);
            data.writeInt(secondFlag ? 1 : 0);
            data.writeString(tag);
            this.mRemote.transact(18, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 19 extends the code 17 layout with five more strings and one long. The long sits
     * between the fifth and sixth strings, and the Stub reads it with readLong at exactly that
     * position.
     */
    @Override
    public final void queueUploadFull(String first, String second,
                                      String third, int number, boolean firstFlag,
                                      boolean secondFlag, String fourth, String fifth,
                                      long longValue, String sixth, String seventh,
                                      String eighth)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(first);
            data.writeString(second);
            data.writeString(third);
            data.writeInt(number);
            data.writeInt(firstFlag ? 1 : 0);
            data.writeInt(secondFlag ? 1 : 0);
            data.writeString(fourth);
            data.writeString(fifth);
            // The only 64-bit value in this call; moving it would shift every later read in Stub
            // case 19.
            data.writeLong(longValue);
            data.writeString(sixth);
            data.writeString(seventh);
            data.writeString(eighth);
            this.mRemote.transact(19, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends code 43 even though it sits between codes 19 and 20 here. What must match Stub case 43
     * is the number, not the method's position in the class.
     */
    @Override
    public final void setRunning(boolean running)
            throws RemoteException {
        int flagValue = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (running)
                flagValue = 1;
            data.writeInt(flagValue);
            this.mRemote.transact(43, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 20 uses the same six-value layout as queueUpload, so only the transaction code tells
     * the two apart on the remote side.
     */
    @Override
    public final void requeueUpload(String first, String second,
                                    String third, int number, boolean firstFlag, boolean secondFlag)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(first);
            data.writeString(second);
            data.writeString(third);
            data.writeInt(number);
            data.writeInt(firstFlag ? 1 : 0);
            data.writeInt(secondFlag ? 1 : 0);
            this.mRemote.transact(20, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 21 with no arguments.
     */
    @Override
    public final void pauseAll() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(21, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 22 with no arguments. Like pauseAll, it waits for the remote reply before returning.
     */
    @Override
    public final void resumeAll() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(22, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 23 sends the descriptor only.
     */
    @Override
    public final void clearAll() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(23, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 24 returns the remote long as is; no unit conversion happens here.
     */
    @Override
    public final long getElapsed() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(24, data, reply, 0);
            reply.readException();
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 25 with one string, which may be null.
     */
    @Override
    public final void setAccount(String account) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(account);
            this.mRemote.transact(25, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 26; a non-zero reply int becomes true.
     */
    @Override
    public final boolean isPaused() throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(26, data, reply, 0);
            reply.readException();
            int replyFlag = reply.readInt();
            if (replyFlag != 0)
                result = true;
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 27 sends an int and then a string, and returns the int the remote side wrote. Any
     * special value, such as a not-found marker, is decided remotely and not here.
     */
    @Override
    public final int findIndex(int index, String name)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(index);
            data.writeString(name);
            this.mRemote.transact(27, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 28 writes id before value. Both are plain ints, and neither is range-checked on this
     * side.
     */
    @Override
    public final void setProgress(int id, int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(id);
            data.writeInt(value);
            this.mRemote.transact(28, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 29 with one string.
     */
    @Override
    public final void removeKey(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(key);
            this.mRemote.transact(29, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 30 uses the same single-string layout as removeKey, but under a different code.
     */
    @Override
    public final void deleteEntry(String entry) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(entry);
            this.mRemote.transact(30, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 31 returns whatever string the remote side wrote, which may be null.
     */
    @Override
    public final String getLastError() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(31, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 32 follows the same read pattern as getLastError.
     */
    @Override
    public final String getStatusText() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(32, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 33 with one string.
     */
    @Override
    public final void unregister(String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(name);
            this.mRemote.transact(33, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 34 returns the remote string unchanged.
     */
    @Override
    public final String getVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(34, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 35 writes two strings, an int and then the flag as 1 or 0 via flagValue. These four
     * values match the four reads in Stub case 35.
     */
    @Override
    public final void addItem(String first, String second,
                              int number, boolean flag) throws RemoteException {
        int flagValue = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(first);
            data.writeString(second);
            data.writeInt(number);
            if (flag)
                flagValue = 1;
            data.writeInt(flagValue);
            this.mRemote.transact(35, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 36 sends one long, written and read as 64 bits.
     */
    @Override
    public final void setDeadline(long deadline)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeLong(deadline);
            this.mRemote.transact(36, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 37 sends an int and returns one string from the reply.
     */
    @Override
    public final String queryString(int id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(id);
            this.mRemote.transact(37, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 38 with one string.
     */
    @Override
    public final void markDone(String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(name);
            this.mRemote.transact(38, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 39; a non-zero reply becomes true.
     */
    @Override
    public final boolean isComplete() throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(39, data, reply, 0);
            reply.readException();
            int replyFlag = reply.readInt();
            if (replyFlag != 0)
                result = true;
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 40 with one string.
     */
    @Override
    public final void dropItem(String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(name);
            this.mRemote.transact(40, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 41 returns the string read after the exception header.
     */
    @Override
    public final String getSessionId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(41, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 42 with one string.
     */
    @Override
    public final void cancelItem(String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(name);
            this.mRemote.transact(42, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 44, the number after setRunning's 43, and decodes the reply int so that non-zero
     * means true.
     */
    @Override
    public final boolean isCancelled() throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(44, data, reply, 0);
            reply.readException();
            int replyFlag = reply.readInt();
            if (replyFlag != 0)
                result = true;
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 45 with one int.
     */
    @Override
    public final void removeItem(int id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(id);
            this.mRemote.transact(45, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 46 uses the same one-int layout as removeItem.
     */
    @Override
    public final void clearItem(int id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(id);
            this.mRemote.transact(46, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 47 returns the remote int.
     */
    @Override
    public final int getCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(47, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 48. The proxy does not compare this value with getCount.
     */
    @Override
    public final int getMaxCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(48, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 49 sends the descriptor only.
     */
    @Override
    public final void flushAll() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(49, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 50; a non-zero reply becomes true.
     */
    @Override
    public final boolean isIdle() throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(50, data, reply, 0);
            reply.readException();
            int replyFlag = reply.readInt();
            if (replyFlag != 0)
                result = true;
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 51 sends the id and decodes the reply int the same way as the other boolean queries.
     */
    @Override
    public final boolean hasItem(int id) throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(id);
            this.mRemote.transact(51, data, reply, 0);
            reply.readException();
            int replyFlag = reply.readInt();
            if (replyFlag != 0)
                result = true;
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 52 writes the string before the int.
     */
    @Override
    public final void setStringInt(String name, int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(name);
            data.writeInt(value);
            this.mRemote.transact(52, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 53 with no arguments.
     */
    @Override
    public final void showSummary() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(53, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 54 is the highest code this proxy sends. Any new method needs a code that
     * Stub.onTransact also handles, or the call falls through to its default branch.
     */
    @Override
    public final void showProgress() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            this.mRemote.transact(54, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
