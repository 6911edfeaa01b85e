/*
 * Queries the factory user's playlists through the user playlist resource, turning the optional
 * paging numbers and the two flags into strings first. The fields must be set before
 * DVExtLCCOperation.run calls createOperation.
 */
package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.ext.DVExtOperationFactory.DVExtLCCOperation;
import com.bridato.lcc.dv.ext.DVExtOperationFactory.DVExtRESTCallback;
import com.bridato.lcc.dv.ext.user.useruid.Playlist;
import com.bridato.rest.RESTOperation;

/**
 * Queries the playlists of the user.
 */
class PlaylistQueryOperation extends DVExtLCCOperation {

  String filter;
  Integer start;
  Integer count;
  Boolean flag1;
  Boolean flag2;
  Object body;
  LCCCallback callback;
  DVExtOperationFactory factory;

  @Override
  public final RESTOperation createOperation() {

	// A start of 0 gives "0", which differs from a null start, since null is sent as null.
	String args3= (start != null) ? String.valueOf(start.intValue()): null;
	String args4 = (count != null) ? String.valueOf(count.intValue()) : null;
	// Each Boolean becomes "true" or "false", or stays null when unset, so a missing flag1 or
	// flag2 sends null rather than "false".
	String args6 = (flag1 != null) ? String.valueOf(flag1.booleanValue()) : null;
	String args7 = (flag2 != null) ? String.valueOf(flag2.booleanValue()) : null;

	Playlist playlist =  new Playlist(factory.dispatcher,factory.httpUtils,factory.configuration.getProperty("defaultServer"),  null, null, factory.getUserUid());
	return playlist.query(false, body, new DVExtRESTCallback(factory, callback),
		factory.getSessionId(), filter, args3,args4,args6,args7, null, DVExtOperationFactory.getContentType());
  }

}
