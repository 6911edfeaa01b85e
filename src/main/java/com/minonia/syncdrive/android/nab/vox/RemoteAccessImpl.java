/*
 * Runs asynchronous user-directory and remote-access requests and reports each outcome once to an
 * IOperationObserver. Each request stores the caller's observer in the shared observer field,
 * replaces the relevant listener and then starts the SDK call; the listener later calls
 * deliverResult. setPushToken and getRemoteAccounts share one listener slot, while refreshActivity
 * uses a separate one. All three share the observer, so a new request takes over the observer of
 * one still running.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.syncdrive.android.nab.api.RemoteAccessApi;
import com.minonia.util.Log;

public class RemoteAccessImpl implements RemoteAccessApi, SdkAccess$SdkListener {
    static final String TAG= RemoteAccessImpl.class.getSimpleName();
	Log log;
	SdkAccess sdkAccess;
	IOperationObserver observer;

	/**
	 *
	 * @param log
	 * @param sdkAccess This object needs to have a listener added, this is done in this class's constructor. It
	 *                   needs to be removed on this class's release() API.
	 */
	public RemoteAccessImpl(Log log, SdkAccess sdkAccess) {
		this.log = log;
		this.sdkAccess=sdkAccess;
		this.sdkAccess.addListener(this); //I need to be informed of any SDK release etc.
	}

	private RemoteAccessImpl$RemoteAccessListener remoteAccessListener;
	private CoreServiceListener listener;

	public final void release() {
		sdkAccess.removeListener(this); //No longer need to be informed of any sdk events after this
		if(listener!=null) {
			listener.unregisterObserver2((UserDirectoryObserver)listener);
			listener=null;
		}
		if(remoteAccessListener!=null) {
			remoteAccessListener.unregister();
			remoteAccessListener=null;
		}
	}


	/**
	 * SdkAccess calls cancel on each registered listener when its service stops, so a pending
	 * request ends with code 3.
	 */
	@Override
	public final void cancel() {
		OperationResult r=new OperationResult();
		r.setResultCode(3);
		deliverResult(r);
	}

	private void unregisterListener() {
		if(listener!=null) {
			listener.unregisterObserver2((UserDirectoryObserver)listener);
			listener=null;
		}
	}

	private void unregisterRemoteAccessListener() {
		if(remoteAccessListener!=null) {
			remoteAccessListener.unregister();
			remoteAccessListener=null;
		}
	}

	/**
	 * Synchronized, and clears observer after onEnd, so a result is delivered at most once; later
	 * calls, such as a cancel after completion, do nothing.
	 */
	final synchronized void deliverResult(OperationResult r) {
		if(observer!=null) {
			observer.onEnd(r);
			observer=null;
		}
	}

	/** {@inheritDoc} */
	@Override
    public void setPushToken(String token, IOperationObserver o) throws NabException {
		try {
			// The observer and listener are set before the SDK call so that a result arriving at
			// once still finds them.
			observer = o;
			unregisterListener();
			listener=new RemoteAccessImpl$PushTokenListener(this);
			sdkAccess.getUserDirectory().setPushToken(token);
		} catch (UserDirectoryException e) {
			// Clearing the observer and listener before rethrowing means a failed request leaves
			// no callback behind.
			observer=null;
			unregisterListener();
			throw new NabException(e);
		}
    }

	/** {@inheritDoc} */
	@Override
    public void getRemoteAccounts(IOperationObserver o) throws NabException {
		try {
			observer = o;
			unregisterListener();
			listener=new RemoteAccessImpl$RemoteAccountsListener(this);

			sdkAccess.getUserDirectory().retrieveRemoteAccounts();
		} catch (UserDirectoryException e) {
			observer=null;
			unregisterListener();
			throw new NabException(e);
		}
    }


	/** {@inheritDoc} */
	@Override
    public void refreshActivity(IOperationObserver o) throws NabException {
		try {
			observer = o;
			unregisterRemoteAccessListener();
			remoteAccessListener=new RemoteAccessImpl$RemoteAccessListener(this);
			sdkAccess.getRemoteAccess().refreshContactsActivity();
		} catch(Exception e) {
			observer=null;
			unregisterRemoteAccessListener();
			throw new NabException(e);
		}
    }

}
