/*
 * Carries three download queue calls over a binder. Proxy writes the interface token and the
 * arguments into a Parcel, sends them under a transaction code, and reads back any exception and
 * the result. Stub.onTransact checks the token, reads the arguments in the same order and calls
 * the service's own method. Both sides must keep the codes and the argument order in step, or the
 * values read will not match the values written.
 */
package com.att.android.digitallocker.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of DownloadService, in the form aidl generates: the service implements
 * Stub, and a bound client turns the binder into this interface with Stub.asInterface.
 */
public interface IRemoteDownloadService extends IInterface {

	public void queueDownload(String url, String fileName, String id, String filetype, long size) throws RemoteException;

	public int getQueueStatus(String id) throws RemoteException;

	public void removeFromQueue(String id) throws RemoteException;

	public static abstract class Stub extends Binder implements IRemoteDownloadService {
		/**
		 * The token that every proxy call writes first and that each handled call checks with
		 * enforceInterface; a mismatch throws a SecurityException.
		 */
		private static final String DESCRIPTOR = "com.att.android.digitallocker.services.IRemoteDownloadService";
		/**
		 * One code per method: queueDownload is FIRST_CALL_TRANSACTION, and the next two follow by
		 * one.
		 */
		static final int TRANSACTION_queueDownload = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getQueueStatus = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_removeFromQueue = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			// Registering the descriptor makes queryLocalInterface return this object, which lets
			// asInterface skip the proxy inside the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the service itself when it runs in the caller's process, else a proxy that sends
		 * each call through the binder.
		 */
		public static IRemoteDownloadService asInterface(IBinder obj) {
			// A null binder gives a null interface rather than a proxy.
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IRemoteDownloadService) {
				return (IRemoteDownloadService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query with the token.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_queueDownload:
				data.enforceInterface(DESCRIPTOR);
				// Arguments are read in the proxy's write order: url, fileName, id, filetype,
				// size.
				queueDownload(data.readString(), data.readString(), data.readString(), data.readString(), data.readLong());
				reply.writeNoException();
				return true;
			case TRANSACTION_getQueueStatus:
				data.enforceInterface(DESCRIPTOR);
				int status = getQueueStatus(data.readString());
				reply.writeNoException();
				// The no-exception marker is written before the status, so the proxy's
				// readException and then readInt line up.
				reply.writeInt(status);
				return true;
			case TRANSACTION_removeFromQueue:
				data.enforceInterface(DESCRIPTOR);
				removeFromQueue(data.readString());
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteDownloadService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void queueDownload(String url, String fileName, String id, String filetype, long size) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(url);
					data.writeString(fileName);
					data.writeString(id);
					data.writeString(filetype);
					data.writeLong(size);
					// Flag 0 makes the call wait for the reply.
					mRemote.transact(TRANSACTION_queueDownload, data, reply, 0);
					// Rethrows an exception that the service side wrote into the reply.
					reply.readException();
				} finally {
					// Both parcels return to the pool in finally, even when transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getQueueStatus(String id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					mRemote.transact(TRANSACTION_getQueueStatus, data, reply, 0);
					reply.readException();
					// The status is read only after readException has consumed the exception
					// header.
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removeFromQueue(String id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					mRemote.transact(TRANSACTION_removeFromQueue, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
