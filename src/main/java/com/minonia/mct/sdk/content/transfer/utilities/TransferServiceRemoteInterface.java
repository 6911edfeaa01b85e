/*
 * Declares the 54 operations carried over Binder between the proxy and the stub in this package.
 * Each method maps to one transaction code from 1 to 54, and every method can throw
 * RemoteException because a call may cross into another process. Parameters are limited to ints,
 * longs, booleans and Strings, the types the proxy and stub write to and read from a Parcel.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Extends IInterface, so every implementation also provides asBinder; the proxy returns its
 * wrapped binder from it.
 */
public interface TransferServiceRemoteInterface extends IInterface {

    void startTransfer(int transferType, String packageName, String mctPackageName, String type, String resultString, int totalTransfer) throws RemoteException;

    void startTransferEx(int transferType, String packageName, String mctPackageName, String type, String resultString, String url) throws RemoteException;

    void reset() throws RemoteException;

    /**
     * Both the boolean argument and the boolean result travel as an int, 1 or 0, under code 4.
     */
    boolean applyFlag(int id, boolean flag) throws RemoteException;

    void cancel() throws RemoteException;

    void setEntry(int id, String key, String value) throws RemoteException;

    void setOption(int id, String name, int value, boolean enabled) throws RemoteException;

    boolean isReady() throws RemoteException;

    void setRange(int index, int count) throws RemoteException;

    void setLabel(int id, String value) throws RemoteException;

    boolean isConnected() throws RemoteException;

    int getState() throws RemoteException;

    String getCurrentName() throws RemoteException;

    void setItemName(int id, String name) throws RemoteException;

    void setTimestamp(long timestamp) throws RemoteException;

    long getTotalBytes() throws RemoteException;

    void queueUpload(String first, String second, String third, int number, boolean firstFlag, boolean secondFlag) throws RemoteException;

    void queueUploadWithTag(String first, String second, String third, int number, boolean firstFlag, boolean secondFlag, String tag) throws RemoteException;

    /**
     * Twelve parameters sent under code 19. The long comes after the fifth string, and both sides
     * depend on that position.
     */
    void queueUploadFull(String first, String second, String third, int number, boolean firstFlag, boolean secondFlag, String fourth, String fifth, long longValue, String sixth, String seventh, String eighth) throws RemoteException;

    /**
     * Sent under code 43 despite its place here; declaration order does not set the code.
     */
    void setRunning(boolean running) throws RemoteException;

    void requeueUpload(String first, String second, String third, int number, boolean firstFlag, boolean secondFlag) throws RemoteException;

    void pauseAll() throws RemoteException;

    void resumeAll() throws RemoteException;

    void clearAll() throws RemoteException;

    long getElapsed() throws RemoteException;

    void setAccount(String account) throws RemoteException;

    boolean isPaused() throws RemoteException;

    int findIndex(int index, String name) throws RemoteException;

    void setProgress(int id, int value) throws RemoteException;

    void removeKey(String key) throws RemoteException;

    void deleteEntry(String entry) throws RemoteException;

    String getLastError() throws RemoteException;

    String getStatusText() throws RemoteException;

    void unregister(String name) throws RemoteException;

    String getVersion() throws RemoteException;

    void addItem(String first, String second, int number, boolean flag) throws RemoteException;

    void setDeadline(long deadline) throws RemoteException;

    String queryString(int id) throws RemoteException;

    void markDone(String name) throws RemoteException;

    boolean isComplete() throws RemoteException;

    void dropItem(String name) throws RemoteException;

    String getSessionId() throws RemoteException;

    void cancelItem(String name) throws RemoteException;

    boolean isCancelled() throws RemoteException;

    void removeItem(int id) throws RemoteException;

    void clearItem(int id) throws RemoteException;

    int getCount() throws RemoteException;

    int getMaxCount() throws RemoteException;

    void flushAll() throws RemoteException;

    boolean isIdle() throws RemoteException;

    boolean hasItem(int id) throws RemoteException;

    void setStringInt(String name, int value) throws RemoteException;

    void showSummary() throws RemoteException;

    void showProgress() throws RemoteException;
}
