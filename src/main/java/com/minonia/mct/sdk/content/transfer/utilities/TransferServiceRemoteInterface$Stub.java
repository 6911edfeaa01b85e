/*
 * Receiving side of the same Binder contract. The Binder framework hands each incoming transaction
 * to onTransact, which picks a case by code, checks the interface descriptor, rebuilds the
 * arguments from the Parcel in the order the proxy wrote them, and calls the matching abstract
 * method that a subclass implements. For methods with results it writes a no-exception header and
 * then the value, with booleans as 1 or 0; void methods write only the header. Codes 1 through 54
 * are handled here, the interface-descriptor query is answered directly, and every other code goes
 * to Binder's own handling.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract because none of the interface methods, asBinder included, is defined here. A subclass
 * supplies the behaviour, and its instances are passed across processes as a Binder.
 */
public abstract class TransferServiceRemoteInterface$Stub extends Binder
        implements TransferServiceRemoteInterface {

    public TransferServiceRemoteInterface$Stub() {
        // Registers this object under the descriptor string, so queryLocalInterface on this binder
        // with that string returns this object instead of null.
        attachInterface(this, "com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
    }

    /**
     * Incoming calls run on threads of the process's Binder thread pool, possibly several at once,
     * not on the caller's thread. Returning true tells Binder that the code was handled.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Set in every branch: true for each handled code, otherwise whatever Binder.onTransact
        // returns.
        boolean result;
        switch (code) {
            case 1:
                // Throws SecurityException if the caller did not write this same descriptor first;
                // the check happens before any argument is read.
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // Java evaluates arguments left to right, so these reads consume an int, four
                // strings and an int in exactly the order the proxy's startTransfer wrote them.
                startTransfer(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(),
                        data.readInt());
                // Reached only after the call returns. If startTransfer throws, this line is
                // skipped and the exception leaves onTransact instead.
                reply.writeNoException();
                result = true;
                break;
            case 2:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The sixth read is readString here, unlike case 1, to match the string the proxy
                // writes for code 2.
                startTransferEx(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(),
                        data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 3:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                reset();
                reply.writeNoException();
                result = true;
                break;
            case 4: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // Reads the id first and then the flag int. Any non-zero value becomes true: 1
                // gives true and 0 gives false.
                boolean flagResult = applyFlag(data.readInt(), data.readInt() != 0);
                // The header must come before the result, because the proxy calls readException
                // before readInt.
                reply.writeNoException();
                reply.writeInt(flagResult ? 1 : 0);
                result = true;
                break;
            }
            case 5:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                cancel();
                reply.writeNoException();
                result = true;
                break;
            case 6:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                setEntry(data.readInt(), data.readString(), data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 7:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // Four reads: an int, a string, an int, and then the flag int converted with != 0.
                setOption(data.readInt(), data.readString(), data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                result = true;
                break;
            case 8: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The boolean result goes out as 1 or 0, which the proxy turns back into a boolean
                // with != 0.
                boolean ready = isReady();
                reply.writeNoException();
                reply.writeInt(ready ? 1 : 0);
                result = true;
                break;
            }
            case 9:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The first read is the index and the second the count, by left-to-right argument
                // evaluation.
                setRange(data.readInt(), data.readInt());
                reply.writeNoException();
                result = true;
                break;
            case 10:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                setLabel(data.readInt(), data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 11: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                boolean connected = isConnected();
                reply.writeNoException();
                reply.writeInt(connected ? 1 : 0);
                result = true;
                break;
            }
            case 12: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The int is written unchanged after the header.
                int state = getState();
                reply.writeNoException();
                reply.writeInt(state);
                result = true;
                break;
            }
            case 13: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                String currentName = getCurrentName();
                reply.writeNoException();
                // writeString accepts null, so a null name reaches the proxy as null.
                reply.writeString(currentName);
                result = true;
                break;
            }
            case 14:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                setItemName(data.readInt(), data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 15:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // Read as 64 bits to match the proxy's writeLong.
                setTimestamp(data.readLong());
                reply.writeNoException();
                result = true;
                break;
            case 16: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                long totalBytes = getTotalBytes();
                reply.writeNoException();
                // Written with writeLong so that the proxy's readLong receives all 64 bits.
                reply.writeLong(totalBytes);
                result = true;
                break;
            }
            case 17:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // Three strings and an int, then two flag ints, each turned into a boolean with !=
                // 0.
                queueUpload(data.readString(), data.readString(), data.readString(), data.readInt(),
                        data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                result = true;
                break;
            case 18:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The first six reads are the same as in case 17; the tag is the seventh and last
                // value.
                queueUploadWithTag(data.readString(), data.readString(), data.readString(), data.readInt(),
                        data.readInt() != 0, data.readInt() != 0, data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 19:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // Twelve reads. The readLong sits between the fifth and sixth strings, exactly
                // where the proxy writes longValue.
                queueUploadFull(data.readString(), data.readString(), data.readString(), data.readInt(),
                        data.readInt() != 0, data.readInt() != 0, data.readString(), data.readString(),
                        data.readLong(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 20:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The reads are identical to case 17; only the code selects requeueUpload.
                requeueUpload(data.readString(), data.readString(), data.readString(), data.readInt(),
                        data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                result = true;
                break;
            case 21:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // No arguments are read; the descriptor check is the only step before the call.
                pauseAll();
                reply.writeNoException();
                result = true;
                break;
            case 22:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                resumeAll();
                reply.writeNoException();
                result = true;
                break;
            case 23:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                clearAll();
                reply.writeNoException();
                result = true;
                break;
            case 24: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The returned long goes back with writeLong.
                long elapsed = getElapsed();
                reply.writeNoException();
                reply.writeLong(elapsed);
                result = true;
                break;
            }
            case 25:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                setAccount(data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 26: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                boolean paused = isPaused();
                reply.writeNoException();
                reply.writeInt(paused ? 1 : 0);
                result = true;
                break;
            }
            case 27: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The int read is evaluated before the string, matching the proxy's write order
                // for code 27.
                int index = findIndex(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(index);
                result = true;
                break;
            }
            case 28:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The id is read first and the value second.
                setProgress(data.readInt(), data.readInt());
                reply.writeNoException();
                result = true;
                break;
            case 29:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                removeKey(data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 30:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                deleteEntry(data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 31: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                String lastError = getLastError();
                reply.writeNoException();
                // A null error string is written and read back as null.
                reply.writeString(lastError);
                result = true;
                break;
            }
            case 32: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                String statusText = getStatusText();
                reply.writeNoException();
                reply.writeString(statusText);
                result = true;
                break;
            }
            case 33:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                unregister(data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 34: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                String version = getVersion();
                reply.writeNoException();
                reply.writeString(version);
                result = true;
                break;
            }
            case 35:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // Two strings, an int, and then the flag as != 0, giving four reads for the
                // proxy's four writes.
                addItem(data.readString(), data.readString(), data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                result = true;
                break;
            case 36:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                setDeadline(data.readLong());
                reply.writeNoException();
                result = true;
                break;
            case 37: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The single int read is the id; the returned string may be null.
                String queryResult = queryString(data.readInt());
                reply.writeNoException();
                reply.writeString(queryResult);
                result = true;
                break;
            }
            case 38:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                markDone(data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 39: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                boolean complete = isComplete();
                reply.writeNoException();
                reply.writeInt(complete ? 1 : 0);
                result = true;
                break;
            }
            case 40:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                dropItem(data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 41: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                String sessionId = getSessionId();
                reply.writeNoException();
                reply.writeString(sessionId);
                result = true;
                break;
            }
            case 42:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                cancelItem(data.readString());
                reply.writeNoException();
                result = true;
                break;
            case 43:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // Code 43 comes after 42 here, although setRunning is declared earlier in the
                // interface; only the number has to match the proxy.
                setRunning(data.readInt() != 0);
                reply.writeNoException();
                result = true;
                break;
            case 44: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // Code 44 answers isCancelled with 1 or 0.
                boolean cancelled = isCancelled();
                reply.writeNoException();
                reply.writeInt(cancelled ? 1 : 0);
                result = true;
                break;
            }
            case 45:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                removeItem(data.readInt());
                reply.writeNoException();
                result = true;
                break;
            case 46:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                clearItem(data.readInt());
                reply.writeNoException();
                result = true;
                break;
            case 47: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                int count = getCount();
                reply.writeNoException();
                reply.writeInt(count);
                result = true;
                break;
            }
            case 48: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // Count and max count arrive through the separate codes 47 and 48, so each takes
                // its own transaction.
                int maxCount = getMaxCount();
                reply.writeNoException();
                reply.writeInt(maxCount);
                result = true;
                break;
            }
            case 49:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                flushAll();
                reply.writeNoException();
                result = true;
                break;
            case 50: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                boolean idle = isIdle();
                reply.writeNoException();
                reply.writeInt(idle ? 1 : 0);
                result = true;
                break;
            }
            case 51: {
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The id is read before hasItem runs, and the answer goes back as 1 or 0.
                boolean found = hasItem(data.readInt());
                reply.writeNoException();
                reply.writeInt(found ? 1 : 0);
                result = true;
                break;
            }
            case 52:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The string is read before the int, in the order the proxy writes them.
                setStringInt(data.readString(), data.readInt());
                reply.writeNoException();
                result = true;
                break;
            case 53:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                showSummary();
                reply.writeNoException();
                result = true;
                break;
            case 54:
                data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                // The last numbered code handled here. A new method needs a new case here and a
                // matching code in the proxy.
                showProgress();
                reply.writeNoException();
                result = true;
                break;
            // Equals IBinder.INTERFACE_TRANSACTION. Unlike the other cases, there is no
            // enforceInterface or writeNoException, so the reply holds only the descriptor string.
            case 1598968902:
                // Interface transaction: reply with the interface descriptor
                reply.writeString("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                result = true;
                break;
            default:
                // Unknown codes go to Binder's default handling, and its return value is passed
                // straight back.
                result = super.onTransact(code, data, reply, flags);
                break;
        }
        return result;
    }
}
