/*
 * Requests a page of one playlist's elements from the list resource. It uses the factory's server,
 * user uid and session id together with this operation's playlistUid, filter, start and count.
 */
package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.ext.DVExtOperationFactory.DVExtLCCOperation;
import com.bridato.lcc.dv.ext.DVExtOperationFactory.DVExtRESTCallback;
import com.bridato.lcc.dv.ext.user.useruid.playlist.playlistuid.List;
import com.bridato.rest.RESTOperation;

/**
 * Lists the elements of a playlist.
 */
class PlaylistElementsOperation extends DVExtLCCOperation {

  String playlistUid;
  String filter;
  Integer start;
  Integer count;
  Object body;
  LCCCallback callback;
  DVExtOperationFactory factory;

  @Override
  public final RESTOperation createOperation() {

	String args= filter;
	// The optional paging values become decimal strings or stay null: start 20 gives "20", and a
	// null count gives null. The filter is passed on untouched.
	String args3= (start != null) ? String.valueOf(start.intValue()): null;
	String args4 = (count != null) ? String.valueOf(count.intValue()) : null;

	List playlist =  new List(factory.dispatcher,factory.httpUtils,factory.configuration.getProperty("defaultServer"),  null, null, factory.getUserUid(), playlistUid);

	return  playlist.list(false, body, new  DVExtRESTCallback(factory, callback),
		factory.getSessionId(), args, args3, args4, null, DVExtOperationFactory.getContentType());
  }

}
