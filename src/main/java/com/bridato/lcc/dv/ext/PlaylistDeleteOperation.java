/*
 * Sends a delete for one playlist, addressed by the factory's user uid and this operation's
 * playlistUid, when DVExtLCCOperation.run calls createOperation.
 */
package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.ext.DVExtOperationFactory.DVExtLCCOperation;
import com.bridato.lcc.dv.ext.DVExtOperationFactory.DVExtRESTDeleteCallback;
import com.bridato.lcc.dv.ext.user.useruid.playlist.PlaylistUid;
import com.bridato.rest.RESTOperation;

    /**
     * Deletes a playlist.
     */
    class PlaylistDeleteOperation extends DVExtLCCOperation {
      
    String playlistUid;
    Object body;
    LCCCallback callback;
    DVExtOperationFactory factory;

    @Override
    public final RESTOperation createOperation() {
      PlaylistUid pl = new PlaylistUid(factory.dispatcher,factory.httpUtils, factory.configuration.getProperty("defaultServer"),  null, null, factory.getUserUid(), playlistUid);
      // A success reaches callback as an LCCResponse holding only status and headers, unlike the
      // other operations, which wrap the whole RESTResponse.
      return   pl.delete(false, body, new  DVExtRESTDeleteCallback(factory, callback),
          factory.getSessionId(), DVExtOperationFactory.getContentType());
    }
  }
