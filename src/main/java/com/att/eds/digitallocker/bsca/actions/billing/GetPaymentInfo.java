/*
 * Requests a subscriber's payment details, sending the mobile number, an optional filter and a
 * fixed billing type as URL-encoded query parameters. XML replies go through GetPaymentInfoParser
 * into a response holding a subscription, offers and billing instruments. For Android clients the
 * same parser makes a second pass to parse old offers from the request into the response, so the
 * request, with device info, must be set before the reply is parsed. The constructor passes 1 to
 * setMethod, and no request body is produced.
 */
package com.att.eds.digitallocker.bsca.actions.billing;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.GetPaymentInfoParser;
import com.att.eds.digitallocker.bsca.model.BillingInstrument;
import com.att.eds.digitallocker.bsca.model.Offer;
import com.att.eds.digitallocker.bsca.model.Subscription;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetPaymentInfo extends Action {
	private static final String PARAMETER_CTN = "ctn";
	private static final String PARAMETER_FILTER = "filter";
	private static final String PARAMETER_BILLING_TYPE = "billingType";

	public GetPaymentInfo() {
		setMethod(1);
	}

	public static class Request extends Action.Request {
		private String mobileNumber;
		private String filter;

		public String getMobileNumber() {
			return mobileNumber;
		}

		public void setMobileNumber(String mobileNumber) {
			this.mobileNumber = mobileNumber;
		}

		public String getFilter() {
			return filter;
		}

		public void setFilter(String filter) {
			this.filter = filter;
		}
	}

	public static class Response extends Action.Response {

		private Subscription subscription;
		private List<Offer> offers;
		private List<BillingInstrument> billingInstruments;

		/**
		 * Offers and billing instruments are created on the first add, so their getters return
		 * null until something is added or a list is set.
		 */
		public void addOffer(Offer offer) {
			if(this.offers == null) {
				this.offers = new ArrayList<Offer>();
			}
			this.offers.add(offer);
		}

		public void setOffers(List<Offer> offers) {
			this.offers = offers;
		}

		public List<Offer> getOffers() {
			return offers;
		}

		public void addBillingInstrument(BillingInstrument billingInstrument) {
			if(this.billingInstruments == null) {
				this.billingInstruments = new ArrayList<BillingInstrument>();
			}
			this.billingInstruments.add(billingInstrument);
		}

		public void setBillingInstruments(List<BillingInstrument> billingInstruments) {
			this.billingInstruments = billingInstruments;
		}

		public List<BillingInstrument> getBillingInstruments() {
			return billingInstruments;
		}

		public void setSubscription(Subscription subscription) {
			this.subscription = subscription;
		}

		public Subscription getSubscription() {
			return subscription;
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
		return new GetPaymentInfoParser();
	}

    @Override
    public void createResponseFromXML(String xmlString) {
        // The parser is kept in a local so the Android branch below can call parseOldOffers on the
        // same instance.
        BaseActionParser parser = this.createResponseXmlParser();
        this.response = parser.getResponseFromXML(xmlString, this.createInitialResponse());
        
        // Android clients additionally get the old offers parsed into the response.
        String deviceType = ((GetPaymentInfo.Request)this.request).getDeviceInfo().getClientType();
        // A null client type skips the extra parse, as does any type other than
        // "DigitalLockerAndroid" compared case-insensitively; reaching this point needs
        // this.request to be a GetPaymentInfo.Request with device info set.
        if (deviceType!=null){
        	if("DigitalLockerAndroid".equalsIgnoreCase(deviceType)){
				((GetPaymentInfoParser)parser).parseOldOffers((GetPaymentInfo.Request)this.request,(GetPaymentInfo.Response)this.response);
        	}
        }

    }
	
	@Override
	public HashMap<String,String> getRequestParameters() {
		// Null when no GetPaymentInfo.Request is set; otherwise ctn and filter are added only when
		// non-null, so a mobile number with no filter yields just ctn and billingType.
		HashMap<String,String> parameters = null;

		try {
			if(this.request instanceof Request) {
				Request specificRequest = (Request) this.request;

				if(parameters == null) {
					parameters = new HashMap<String,String>();
				}

				if(specificRequest.getMobileNumber() != null) {
					String ctn = URLEncoder.encode(specificRequest.getMobileNumber(), "UTF-8");
					parameters.put(GetPaymentInfo.PARAMETER_CTN, ctn);
				}

				if(specificRequest.getFilter() != null) {
					String filter = URLEncoder.encode(specificRequest.getFilter(), "UTF-8");
					parameters.put(GetPaymentInfo.PARAMETER_FILTER, filter);
				}
				
				// Added for every typed request regardless of the other fields, always with the
				// value ATT.
				parameters.put(GetPaymentInfo.PARAMETER_BILLING_TYPE, "ATT");
			}
		} catch (UnsupportedEncodingException e) {
			//TODO: Log error.
		}


		// UTF-8 must be supported by every Java platform, so the catch is not expected to run; if
		// it did, entries added before the failure are returned.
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
