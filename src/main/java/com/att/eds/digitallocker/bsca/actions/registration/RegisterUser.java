/*
 * Holds the data for registering a user and the result the server returns. The request carries
 * device info, the terms id and action, and user info; the response carries suggested ids and a
 * session token. Both device info and the session token are kept twice, once here and once in the
 * base class, and their setters write both copies.
 */
package com.att.eds.digitallocker.bsca.actions.registration;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.model.DeviceInfo;
import com.att.eds.digitallocker.bsca.model.TCAction;
import com.att.eds.digitallocker.bsca.model.UserInfo;

import java.util.List;

/**
 * The BSCA REST operation invoked to register a new user.
 * 
 *
 */
public class RegisterUser extends Action {

	public static class Request extends Action.Request {
		/**
		 * Transient, so Java serialization leaves it out; the base request still receives the same
		 * value through setDeviceInfo.
		 */
		private transient DeviceInfo deviceInfo;
		private String tcId;
		private TCAction tcAction;
		
		private UserInfo userInfo;
		
		public void setDeviceInfo(DeviceInfo deviceInfo) {
			this.deviceInfo = deviceInfo;
			// Forwarding keeps the base request's device info equal to this field, as long as
			// callers set it through this method.
			super.setDeviceInfo(deviceInfo);
		}

		public DeviceInfo getDeviceInfo() {
			return this.deviceInfo;
		}

		
		
		public String getTcId() {
			return tcId;
		}

		public void setTcId(String tcId) {
			this.tcId = tcId;
		}

		public TCAction getTcAction() {
			return tcAction;
		}

		public void setTcAction(TCAction acceptedFlag) {
			this.tcAction = acceptedFlag;
		}

		public UserInfo getUserInfo() {
			return userInfo;
		}

		public void setUserInfo(UserInfo userInfo) {
			this.userInfo = userInfo;
		}

	}

	public static class Response extends Action.Response {

		List<String> suggestedIdList;
		transient String sessionToken;

		public List<String> getSuggestedIdList() {
			return suggestedIdList;
		}

		public void setSuggestedIdList(List<String> suggestedIdList) {
			this.suggestedIdList = suggestedIdList;
		}

		public String getSessionToken() {
			// Falls back to the base class token when this field is null, for example when only
			// the base class setter was used.
			return sessionToken != null ? sessionToken : super.getSessionToken();
		}

		public void setSessionToken(String sessionToken) {
			this.sessionToken = sessionToken;
			// Writing both copies means either getter returns the same token after this call.
			super.setSessionToken(sessionToken);
		}

	}

	public RegisterUser() {
		super();
		// Uses method code 2, as the other actions here that send a request body do.
		this.setMethod(2);
	}

	@Override
	public void createResponseFromJSON(String json) {
	}

	@Override
	public void createResponseFromXML(String xml) {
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

	public Response getResponse() {
		return (Response)super.getResponse();
	}
}
