/*
 * Turns this operation's fields into a PlaylistDefinition and sends it to the user's playlist
 * resource as a create request. DVExtLCCOperation.run calls createOperation, so the fields and the
 * factory must be set before running, and each run builds a new definition and resource. The
 * server, dispatcher, HTTP utilities, user uid, session id and content type all come from the
 * shared factory.
 */
package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.ext.DVExtOperationFactory.DVExtLCCOperation;
import com.bridato.lcc.dv.ext.DVExtOperationFactory.DVExtRESTCallback;
import com.bridato.lcc.dv.ext.model.PlaylistDefinition;
import com.bridato.lcc.dv.ext.user.useruid.Playlist;
import com.bridato.rest.RESTOperation;

import java.util.Date;
import java.util.Vector;

/**
 * Creates a playlist from a playlist definition.
 */
class PlaylistCreateOperation extends DVExtLCCOperation {

  String name;
  String type;
  String[] emails;
  String[] msisdns;
  String[] repositoryPaths;

  Date expirationDate;
  Object body;
  LCCCallback callback;
  DVExtOperationFactory factory;

  @Override
  public final RESTOperation createOperation() {

	PlaylistDefinition playlistDefinition = new PlaylistDefinition();
	playlistDefinition.setName(name);
	playlistDefinition.setType(type);

	// A null array is skipped and leaves the definition's vector empty; otherwise every element,
	// null ones included, is appended in array order, so {"a", "b"} gives a then b. The two loops
	// below work the same way.
	if (emails != null) {
	  Vector<String> vEmails = playlistDefinition.getEmails();
	  for (int index = 0; index < emails.length; index++)
	    vEmails.addElement(emails[index]);
	}

	if (msisdns != null) {
	  Vector<String> vMsisdns = playlistDefinition.getMsisdns();
	  for (int index = 0; index < msisdns.length; index++)
	    vMsisdns.addElement(msisdns[index]);
	}

	if (repositoryPaths != null) {
	  Vector<String> vRepositoryPaths = playlistDefinition.getRepositoryPaths();
	  for (int index = 0; index < repositoryPaths.length; index++)
	    vRepositoryPaths.addElement(repositoryPaths[index]);

	}

	playlistDefinition.setExpirationDate(expirationDate);
	// The server is the "defaultServer" configuration property, and the resource is scoped to the
	// factory's user uid.
	Playlist playlist=new Playlist(factory.dispatcher,factory.httpUtils,factory.configuration.getProperty("defaultServer"), null,null,factory.getUserUid());

	return  playlist.create(false, body, new  DVExtRESTCallback(factory, callback),
		factory.getSessionId(), playlistDefinition, DVExtOperationFactory.getContentType());
  }

}
