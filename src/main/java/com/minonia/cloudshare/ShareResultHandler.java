/*
 * Callbacks that ShareRequest uses before a request, on its failure and after its success.
 */
package com.minonia.cloudshare;

public interface ShareResultHandler {

	void onPreExecute();

	void onFail(ShareModelException e);

	void onSuccess(ShareRequestResult shareRequestResult);

}
