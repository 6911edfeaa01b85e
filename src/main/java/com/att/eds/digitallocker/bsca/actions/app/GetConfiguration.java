/*
 * Defines a request/response pair that reads configuration as a map of string keys to string
 * values, fitted into the shared Action lifecycle. The constructor passes 1 to setMethod, the
 * request carries no fields of its own, and the response holds a single map behind a getter and
 * setter. The parser, XML body and JSON body hooks all return null and the JSON hook does nothing,
 * so the response map stays null unless something calls setConfiguration.
 */
package com.att.eds.digitallocker.bsca.actions.app;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;

import java.util.Map;

public class GetConfiguration extends Action {
	/**
	 * Every value in the configuration map is a String, so a caller reading any of these entries
	 * must convert numbers or flags itself, and gets null for a key the map lacks.
	 */
	public static final String KEY_IS_OUTAGE = "is_outage";
	public static final String KEY_FORGOT_USERID_URL = "forgot_userid_url";	
	public static final String KEY_FORGOT_PASSWORD_URL = "forgot_password_url";	
        public static final String KEY_TOLLFREE_SUPPORT_TN="tollfree_support_telephone";
        public static final String KEY_TOLLFREE_SUPPORT_PIN="tollfree_support_pincode";
	public static final String KEY_VIDEO_MIMETYPE_WHITELIST = "video_mimetype_whitelist";
	public static final String KEY_WIFI_UPLOAD_PROMPT_MB = "wifi_upload_prompt_mb";
	public static final String KEY_WIFI_UPLOAD_FORCE_MB = "wifi_upload_force_mb";
	public static final String KEY_MIN_IPHONE_VERSION = "min_iphone_version";
	public static final String KEY_MIN_ANDROID_VERSION = "min_android_version";
	public static final String KEY_ANDROID_CLIENT_VERSION = "android_client_version";
	public static final String KEY_ANDROID_MAX_CACHED_THUMBS = "android_max_cached_thumbs";
	public static final String KEY_IS_ANALYTICS_ENABLED = "is_analytics_enabled";
	public static final String KEY_USER_PROFILE_UPDATE_REAUTH_MINUTES = "user_profile_update_reauth_minutes";
	
	public GetConfiguration() {
		setMethod(1);
	}
	
	public static class Request extends Action.Request {

	}
	
	public static class Response extends Action.Response {
		Map<String, String> configuration;

		public Map<String, String> getConfiguration() {
			return configuration;
		}

		public void setConfiguration(Map<String, String> configuration) {
			this.configuration = configuration;
		}
	}
	
	@Override
	protected Response createInitialResponse() {
		return new Response();
	}

	@Override
	public void createResponseFromJSON(String json) {
	}

	@Override
	protected BaseActionParser createResponseXmlParser() {
		return null;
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
	
}
