/*
 * Builds the query parameters for a properties lookup and hands XML replies to
 * GetPropertiesParser, whose result is a list of Property objects. A caller supplies a Request
 * with a version and device info, and getRequestParameters turns these into URL-encoded version
 * and userAgent entries. The constructor passes 1 to setMethod, and no XML or JSON request body is
 * produced.
 */
package com.att.eds.digitallocker.bsca.actions.app;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.GetPropertiesParser;
import com.att.eds.digitallocker.bsca.model.DeviceInfo;
import com.att.eds.digitallocker.bsca.model.Property;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetProperties extends Action {

	private static final String PARAMETER_USER = "userAgent";
	private static final String PARAMETER_VERSION = "version";

	public GetProperties() {
		setMethod(1);
	}
	public static class Request extends Action.Request {

		private String version;
		private String userAgent;
		/**
		 * Kept in a transient field, so Java serialization of the request leaves it out;
		 * setDeviceInfo also passes it to the base class so both copies match.
		 */
		private transient DeviceInfo deviceInfo;
		/**
		 * Gets the deviceInfo
		 * @return the deviceInfo
		 */
		@Override
		public DeviceInfo  getDeviceInfo() {
			return deviceInfo;
		}
		/**
		 * Sets the deviceInfo.
		 *
		 * @param pDeviceInfo the deviceInfo to set
		 */
		@Override			
		public void setDeviceInfo(DeviceInfo pDeviceInfo) {
			deviceInfo = pDeviceInfo;
			super.setDeviceInfo(pDeviceInfo);
		}
			
		
		
		/**
		 * Gets the version.
		 *
		 * @return the version
		 */
		public String getVersion() {
			return version;
		}

		/**
		 * Sets the version.
		 *
		 * @param version the version to set
		 */
		public void setversion(String version) {
			this.version = version;
		}

		/**
		 * Gets the userAgent.
		 *
		 * @return the userAgent
		 */
		public String getUserAgent() {
			return userAgent;
		}
		/**
		 * Sets the userAgent.
		 *
		 * @param pUserAgent the userAgent to set
		 */
		public void setUserAgent(String pUserAgent) {
			this.userAgent = pUserAgent;
		}

	}

	public static class Response extends Action.Response {

		private List<Property> properties;

		/**
		 * The list is created on the first add, so getProperties returns null until a property is
		 * added or a list is set.
		 */
		public void addProperty(Property property) {
			if(this.properties == null) {
				this.properties = new ArrayList<Property>();
			}
			this.properties.add(property);
		}

		public void setProperties(List<Property> properties) {
			this.properties = properties;
		}

		public List<Property> getProperties() {
			return properties;
		}
	}

	@Override
	protected Response createInitialResponse() {
		return new Response();
	}

	@Override
	public void createResponseFromJSON(String json) {
		//TODO: parse JSON response.
	}

	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new GetPropertiesParser();
	}

	
	
	@Override
	public HashMap<String,String> getRequestParameters() {
		// Stays null, and null is returned, when the request is missing or not a
		// GetProperties.Request; otherwise a map is returned even if no entry gets added.
		HashMap<String,String> parameters = null;

		try {
			if(this.request instanceof Request) {
				Request specificRequest = (Request) this.request;

				if(parameters == null) {
					parameters = new HashMap<String,String>();
				}

				if(specificRequest.getVersion() != null) {
					String version = URLEncoder.encode(specificRequest.getVersion(), "UTF-8");
					parameters.put(GetProperties.PARAMETER_VERSION, version);
				}

				// The userAgent entry comes from the client type, not from the request's userAgent
				// field: "DigitalLockerAndroid" in any letter case gives ANDROIDPHONE, any other
				// non-null type gives IOSPHONE, and a null type or null device info adds no entry.
				if (specificRequest.getDeviceInfo() !=null){
					String deviceType = specificRequest.getDeviceInfo().getClientType();
					if (deviceType!=null){
						if("DigitalLockerAndroid".equalsIgnoreCase(deviceType)){
							String userAgent= URLEncoder.encode("ANDROIDPHONE", "UTF-8");
							parameters.put(GetProperties.PARAMETER_USER, userAgent);
						}else{
							String userAgent= URLEncoder.encode("IOSPHONE", "UTF-8");
							parameters.put(GetProperties.PARAMETER_USER, userAgent);
						}
					}
				}


			}
		} catch (UnsupportedEncodingException e) {
			//TODO: Log error.
		}


		// UTF-8 is a charset every Java platform must support, so the encoding exception is not
		// expected; if raised, the map built so far is returned.
		return parameters;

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
	
}
