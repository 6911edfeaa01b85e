/*
 * Sends a simple update for one playlist, passing the name, type, count and the four arrays to the
 * SimpleUpdate resource. The fields must be set before DVExtLCCOperation.run calls
 * createOperation.
 */
package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.ext.DVExtOperationFactory.DVExtLCCOperation;
import com.bridato.lcc.dv.ext.DVExtOperationFactory.DVExtRESTCallback;
import com.bridato.lcc.dv.ext.user.useruid.playlist.playlistuid.SimpleUpdate;
import com.bridato.rest.RESTOperation;

/**
 * Sends a simple update for a playlist.
 */
class PlaylistUpdateOperation extends DVExtLCCOperation {

  Integer count;
  String playlistUid;
  Object body;
  LCCCallback callback;
  String[] emails;
  String[] msisdns;
  String[] repositoryPaths;
  String[] attributedRepositoryPaths;
  String name;
  String type;
  DVExtOperationFactory factory;


  @Override
  public final RESTOperation createOperation() {
	// A null count stays null, and a count of 5 becomes "5".
	String tcount= (count != null) ? String.valueOf(count.intValue()) : null;
	SimpleUpdate simpleUpdate = new SimpleUpdate(factory.dispatcher,factory.httpUtils,factory.configuration.getProperty("defaultServer"), null,null,factory.getUserUid(), playlistUid);

	// Unlike the create path, the arrays go on as given, without being copied into a definition;
	// the argument after the session id is always null.
	return simpleUpdate.update(false, body, new DVExtRESTCallback(factory, callback),
		factory.getSessionId(),null, this.emails, this.msisdns,this.repositoryPaths,this.attributedRepositoryPaths,  tcount, this.name, this.type, DVExtOperationFactory.getContentType());

  }
}
