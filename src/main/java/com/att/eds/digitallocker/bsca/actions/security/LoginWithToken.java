/*
 * Describes a token login call that uses method code 2 and carries device details in its request.
 * It has no parser hook and builds no XML or JSON body. Its JSON hook does nothing, so the
 * response adds no fields beyond the base type.
 */
package com.att.eds.digitallocker.bsca.actions.security;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.model.DeviceInfo;

public class LoginWithToken extends Action {

    public LoginWithToken() {
        super();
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

    public static class Response extends Action.Response
    {
        /**
         * Empty implementation
         * */
    }

    public static class Request extends Action.Request{
        /**
         * Stays null until setDeviceInfo is called, and the getter returns that same object.
         */
        private DeviceInfo _deviceInfo;
        
        public void setDeviceInfo(DeviceInfo deviceInfo){
            _deviceInfo = deviceInfo;
        }
        
        public DeviceInfo getDeviceInfo(){
            return _deviceInfo;
        }
        
    }
}
