/*
 * Set up like the token login: method code 2, a request that carries device details, and no
 * request body from either serializer hook. The JSON hook leaves the response untouched.
 */
package com.att.eds.digitallocker.bsca.actions.security;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.model.DeviceInfo;

/**
 * Action corresponding to BSCA call for logging in using just a user id.
 *
 */
public class LoginWithUserId extends Action {

    public LoginWithUserId() {
        super();
        // Method code 2 is the same one used by the token login and ShareContent.
        setMethod(2);
    }

    public void createResponseFromJSON(String jsonString) {
    }

    @Override
    public String getXMLFromRequest() {
        return null;
    }

    @Override
    public String getJSONFromRequest() {
        return null;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public static class Response extends Action.Response{
        /**
         * Empty implementation
         * */
    }

    public static class Request extends Action.Request{
        /**
         * Null until setDeviceInfo stores a value; the getter hands back that same object.
         */
        private DeviceInfo _deviceInfo;
		/* (non-Javadoc)
		 * @see com.att.eds.digitallocker.bsca.actions.Action.Request#setDeviceInfo(com.att.eds.digitallocker.bsca.model.DeviceInfo)
		 */
        public void setDeviceInfo(DeviceInfo deviceInfo) {
            this._deviceInfo = deviceInfo;
        }
        
        public DeviceInfo getDeviceInfo() {
            return _deviceInfo;
        }
    }
}
