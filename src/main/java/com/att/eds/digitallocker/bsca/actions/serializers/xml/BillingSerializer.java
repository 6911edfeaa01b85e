/*
 * Turns phone validation and subscription update requests into XML strings, using the writer,
 * serializer and namespace fields inherited from BaseXMLSerializer. Each method points the shared
 * serializer at a fresh StringWriter and opens the root element. It then writes child elements
 * through addTag, closes the root, ends the document and returns the writer's text. Every call
 * replaces the shared writer field, so calls on one instance must not overlap.
 */
package com.att.eds.digitallocker.bsca.actions.serializers.xml;

import com.att.eds.digitallocker.bsca.actions.account.SendTNValidationPin;
import com.att.eds.digitallocker.bsca.actions.account.ValidateTN;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.Tag;
import com.att.eds.digitallocker.bsca.actions.subscription.UpdateSubscription;
import com.att.eds.digitallocker.bsca.model.Subscription;

import java.io.StringWriter;

import org.apache.log4j.Logger;

public class BillingSerializer extends BaseXMLSerializer {
	
	private static final Logger logger = Logger.getLogger(BillingSerializer.class);

	public BillingSerializer(){
	}
	
	public String getXMLString(SendTNValidationPin.Request request){
		String xmlString = null;
		// A null request yields null rather than an empty document.
		if (request==null){
			return xmlString;
		}
		mWriter = new StringWriter();
		
		try {
			mSerializer.setOutput(mWriter);
			mSerializer.setPrefix("", nameSpace);
			
			mSerializer.startTag(nameSpace, Tag.SMSVALIDATION.getTagName());
			
			addTag(Tag.DESTINATION,request.getMobileNumber());
			addTag(Tag.ATTCTNREQUIREDIND,"Y");
			
			mSerializer.endTag(nameSpace, Tag.SMSVALIDATION.getTagName());
			
			mSerializer.endDocument();
		}
		catch (Exception e){
			// On failure the error is only logged, and the writer's partial text is still returned
			// below, not null.
			logger.error("Error serializing CreateUser.Request:",e);
		}
		
		xmlString = mWriter.toString();
		return xmlString;
	}

	public String getXMLString(ValidateTN.Request request){
		String xmlString = null;
		if (request==null){
			return xmlString;
		}
		mWriter = new StringWriter();
		
		try {
			mSerializer.setOutput(mWriter);
			mSerializer.setPrefix("", nameSpace);
			mSerializer.startTag(nameSpace, Tag.SMSVALIDATION.getTagName());
			
			addTag(Tag.DESTINATION,request.getMobileNumber());
			addTag(Tag.PIN,request.getPin());
			// Unlike the pin request above, this one sends the pin along with the number and a
			// different fixed flag.
			addTag(Tag.SETMAINCTNIND,"N");
			
			mSerializer.endTag(nameSpace, Tag.SMSVALIDATION.getTagName());
			mSerializer.endDocument();
		}
		catch (Exception e){
			logger.error("Error serializing CreateUser.Request:",e);
		}
		xmlString = mWriter.toString();
		return xmlString;
	}
	
	public String getXMLString(UpdateSubscription.Request updateSubscriptionRequest) {
		String xmlString = null;
		if (updateSubscriptionRequest==null){
			return xmlString;
		}
		mWriter = new StringWriter();
		// Read outside the try. A null subscription makes the first dereference inside the try
		// throw, which is logged and leaves a partial document.
		Subscription sub = updateSubscriptionRequest.getSubscription();
		try {
			mSerializer.setOutput(mWriter);
			mSerializer.setPrefix("", nameSpace);
			// Children appear in this order: offer, reason code, billing option, action. Each is
			// skipped when its source value is null or its condition fails.
			mSerializer.startTag(nameSpace, Tag.UPDATESUBSCRIPTION.getTagName());
			if (sub.getOfferDetails() != null)
				addTag(Tag.OFFER, sub.getOfferDetails().getOfferId());
			if(updateSubscriptionRequest.getType() == UpdateSubscription.Type.RESTORE)
				addTag(Tag.REASONCODE, "updatecreditcard");
			if (sub.getBillingInstrument() != null) {
				String instrumentType = sub.getBillingInstrument().getInstrumentType();
				mSerializer.startTag(nameSpace, Tag.BILLINGOPTION.getTagName());
				addTag(Tag.INSTRUMENTTYPE, instrumentType);
				// Only the NEW-WIRELESSNUMBER instrument type gets the nested wireless number
				// element holding the CTN and the request's validation code. Other types write
				// just the instrument type.
				if ("NEW-WIRELESSNUMBER".equals(instrumentType)) {
					mSerializer.startTag(nameSpace, Tag.WIRELESSNUMBER.toString());
					addTag(Tag.CTN, sub.getBillingInstrument().getCtn());
					addTag(Tag.CODE, updateSubscriptionRequest.getValidationCode());
					mSerializer.endTag(nameSpace, Tag.WIRELESSNUMBER.toString());
				}
				mSerializer.endTag(nameSpace, Tag.BILLINGOPTION.getTagName());
			}
			
			if (updateSubscriptionRequest.getType() != null)
				addTag(Tag.ACTION, updateSubscriptionRequest.getType().toString());
			mSerializer.endTag(nameSpace, Tag.UPDATESUBSCRIPTION.getTagName());
			mSerializer.endDocument();
		}
		catch (Exception e){
			logger.error("Error serializing UpdateSubscription.Request:",e);
		}
		xmlString = mWriter.toString();
		return xmlString;
	}
}
