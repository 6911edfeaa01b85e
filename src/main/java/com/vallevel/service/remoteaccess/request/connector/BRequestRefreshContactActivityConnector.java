/*
 * Builds one batched HTTP body that asks the server for three period queries and an icon query,
 * then reads the parsed response and stores the results in preferences. A parser built into the
 * parent class drives startElement, dataElement and endElement. Those callbacks record the total
 * from each Content-Range value on the current query object, and they collect one contact record
 * per contact whose icon element has attributes. getInputStreamBody builds the request from
 * _stringParameters and adds stored etags as conditional headers. After parsing, saveInDatabase
 * writes the dates, totals and contact icon data for each query, or removes them, depending on
 * each query's status.
 */
package com.vallevel.service.remoteaccess.request.connector;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.remoteaccess.RemoteAccessManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class does a batch request to retrieve the contact activity (modification dates and icons)
 *
 */
public class BRequestRefreshContactActivityConnector extends BAbstractRequestBatchConnector{
	/**
	 * When true, each of the three parse callbacks logs the element it receives. No other logging
	 * depends on this flag.
	 */
	protected static boolean localDebug = false;
	
	/**
	 * These element names are matched case-insensitively in startElement and dataElement.
	 * directUriElement is instead the attribute name read from an icon element.
	 */
	protected static String contentRangeElement = "Content-Range";
	protected static String iconElement = "icon";
	/**
	 * Holds the contact being parsed. A new object replaces it at each contact element, and the
	 * icon and modificationDate elements then fill it in.
	 */
	private BRequestRefreshContactActivityConnector$TContactResponse currentContactResponse;
	protected static String contactElement = "contact";
	protected static String modificationDateElement = "modificationDate";
	protected static String directUriElement = "direct-uri";

	/**
	 * Holds the contacts that reached an icon element with attributes, in parse order.
	 * saveInDatabase writes them out under indexes that start at 1.
	 */
	private List<BRequestRefreshContactActivityConnector$TContactResponse> contactResponses = new ArrayList<BRequestRefreshContactActivityConnector$TContactResponse>();
	
    @Override
    public final BAbstractRequestBatchConnector$TRemoteQuery createRemoteQuery(){
		// Returns the query type that carries contentRange. dataElement sets that field and
		// saveInDatabase reads it, together with status and date.
		return new BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery(this, (byte) 0);
	}
    
    @Override
	public void initialize(){
		super.initialize();
        // Nothing specific
	}

    /**
     * 
     * @see com.vallevel.service.remoteaccess.request.connector.BAbstractRequestBatchConnector#dataElement(java.lang.String)
     */
    @Override
	public void dataElement(String a_Data){
		if (localDebug){
			Log.d(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - dataElement - current: "+_current+" - a_Data: "+a_Data);
		}
		// Text with no current element, or a null text, is dropped.
		if(a_Data==null || _current==null) return;
		
		try{
					if (_current.equalsIgnoreCase(contentRangeElement)){
						if(!TextUtils.isEmpty(a_Data)){
							// The total is taken after the first slash. For "0-1/42", index is 3
							// and "42" is stored as 42 on the current query. A value that starts
							// with a slash gives index 0 and is logged as having no slash.
							int index  = a_Data.indexOf("/");
							if(index > 0){
								String contentRange = a_Data.substring(index+1);
								if(!TextUtils.isEmpty(contentRange)){
									((BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery)_currentQuery).contentRange = Integer.valueOf(contentRange);
								} else {
									Log.e(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - CONTENT_RANGE_ELEMENT empty no value for content range");
								}
							} else {
								Log.e(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - CONTENT_RANGE_ELEMENT empty no /");								
							}
						} else {
							Log.e(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - CONTENT_RANGE_ELEMENT empty");
						}
					} else
						if (_current.equalsIgnoreCase(modificationDateElement)){
							_current = modificationDateElement;
							// The date goes onto the contact object itself. The list holds that
							// same object, so a date that arrives after the icon element still
							// reaches the saved entry.
							if(currentContactResponse != null){
								currentContactResponse.modificationDate = a_Data;
							}
						} else {
							// Any other element's text is handled by the parent connector.
							super.dataElement(a_Data);
						}
		} catch(Exception e){
			// A non-numeric total throws NumberFormatException, which is logged here. Parsing of
			// later elements goes on.
			Log.e(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - parseException:", e);
		}
 	}
	
    @Override
    public void startElement(String a_Current, Map<String, String> a_FieldsParams){
        if (localDebug){
            Log.d(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - startElement - current: "+a_Current);
        }
        // A "value" element is redirected to the Content-Range case only when _fieldName names
        // that header. That way dataElement parses it as a total instead of passing it to the
        // parent.
        if("value".equalsIgnoreCase(a_Current)){
            _current = "value";
            if (contentRangeElement.equalsIgnoreCase(_fieldName))
                _current = contentRangeElement;
            else{
                super.startElement(a_Current, a_FieldsParams);                        
            }    
        }
        else if(contactElement.equalsIgnoreCase(a_Current)){
            _current = contactElement;
            // Each contact element starts a fresh record. The previous record survives only if its
            // icon element already added it to contactResponses.
            currentContactResponse = new BRequestRefreshContactActivityConnector$TContactResponse(this, (byte) 0);
        }
        else if(modificationDateElement.equalsIgnoreCase(a_Current)){
            _current = modificationDateElement;
        }
        else if(iconElement.equalsIgnoreCase(a_Current)){
            _current = iconElement;
            // A contact is added to the list only here. A contact without an icon element, or
            // whose icon has no attributes, is never saved, and a second icon in the same contact
            // adds the record again.
            if(a_FieldsParams != null){
                if(currentContactResponse != null){
                    currentContactResponse.iconUri = a_FieldsParams.get(directUriElement);
                    currentContactResponse.iconEtag = a_FieldsParams.get("etag");
                    contactResponses.add(currentContactResponse);
                }
            }
        }
        else
            super.startElement(a_Current, a_FieldsParams);
    }

    @Override
	public void endElement(String a_Current){
		if (localDebug){
			Log.d(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - endElement - current: "+a_Current);
		}
		// This class has no end-of-element handling of its own.
		super.endElement(a_Current);
		
	}
	
    @Override
    public InputStream getInputStreamBody()
    {
		// Requires _stringParameters to have indexes 1 to 4. Index 1 is the base URI, and 2 to 4
		// are the date filters. Index 4 also filters the icon query.
		String dateFilter = _stringParameters[4];

		StringBuilder body = new StringBuilder();

		// Each sub-request is a GET named by a query key, with an Accept: application/json header.
		// It also gets If-None-Match when an etag is stored under that same key.
		body.append("[" +
				"{\"name\":\""+RemoteAccessManager.QRETRIEVE_PERIOD1+"\"," +
				"\"batchSequenceNumber\":0," +
				"\"uri\":\""+getQueryUri(_stringParameters[2])+"\"," +
				"\"method\":\"GET\"," +
				"\"body\":\"\"," +
				"\"params\":{}," +
			    "\"headers\":[{\"name\":\"Accept\",\"value\":\"application/json\"}"+getEtagHeader(RemoteAccessManager.QRETRIEVE_PERIOD1)+"]" +
		    "},");

		body.append(
				"{\"name\":\""+RemoteAccessManager.QRETRIEVE_PERIOD2+"\"," +
				"\"batchSequenceNumber\":1," +
				"\"uri\":\""+getQueryUri(_stringParameters[3])+"\"," +
				"\"method\":\"GET\"," +
				"\"body\":\"\"," +
				"\"params\":{}," +
				"\"headers\":[{\"name\":\"Accept\",\"value\":\"application/json\"}"+getEtagHeader(RemoteAccessManager.QRETRIEVE_PERIOD2)+"]" +
		        "},");
		body.append(
				"{\"name\":\""+RemoteAccessManager.QRETRIEVE_PERIOD3+"\"," +
				"\"batchSequenceNumber\":1," +
				"\"uri\":\""+getQueryUri(_stringParameters[4])+"\"," +
				"\"method\":\"GET\"," +
				"\"body\":\"\"," +
				"\"params\":{}," +
				"\"headers\":[{\"name\":\"Accept\",\"value\":\"application/json\"}"+getEtagHeader(RemoteAccessManager.QRETRIEVE_PERIOD3)+"]" +
		        "},");
		body.append(
				"{\"name\":\""+RemoteAccessManager.QRETRIEVE_6+"\"," +
				"\"batchSequenceNumber\":1," +
				"\"uri\":\""+getQueryIcon(dateFilter)+"\"," +
				"\"method\":\"GET\"," +
				"\"body\":\"\"," +
				"\"params\":{}," +
				"\"headers\":[{\"name\":\"Accept\",\"value\":\"application/json\"}"+getEtagHeader(RemoteAccessManager.QRETRIEVE_6)+"]" +
		        "}");
		body.append("]");

		// The JSON array is sent as the URL-encoded value of a form field named batch.
		String sBody = "batch=";
		try {
			sBody += URLEncoder.encode(body.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If the encoding fails, the body stays as just "batch=" with no queries.
			Log.e(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - getInputStreamBody - body : " + sBody);
		}

		// getBytes uses the platform default charset. The URL-encoded content is plain ASCII.
		return new ByteArrayInputStream(sBody.getBytes());
    }

	/**
	 * The leading comma lets the result be appended directly after the Accept entry. For a stored
	 * etag abc it returns ,{"name":"If-None-Match","value":"abc"}, and with no preferences or no
	 * etag it adds nothing.
	 */
	private String getEtagHeader(String pref_Etag){
		String etag = "";
		if(_preferences != null){
			StringBuilder etagBuilder = new StringBuilder();

			etag = _preferences.getString(pref_Etag, "");

			if(!TextUtils.isEmpty(etag))
				return (etagBuilder.append(",{\"name\":\"If-None-Match\",\"value\":\"").
									append(etag).append("\"}").toString());
		}
		return "";
	}


	private Object getQueryUri(String dateFilter) {
		if (CoreConfig.DEBUG) { Log.d(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - getQueryUri - dateFilter : " + dateFilter);}
		// The single-argument URLEncoder.encode turns spaces into "+", so the filter becomes
		// inTrash+EQ+false+AND+modificationDate+GTE+ followed by dateFilter unencoded. The request
		// asks only for items 0 to 1 and the icon field.
		return _stringParameters[1]+
                "?output=json"+
                "&filter=inTrash"+
                URLEncoder.encode(" EQ ")+"false"+
                URLEncoder.encode(" AND ")+"modificationDate"+
                URLEncoder.encode(" GTE ")+dateFilter+
				"&range=0-1"+
				"&fields=icon"+
				"&order!=modificationDate";
	}

	private String getQueryIcon(String dateFilter){
		if (CoreConfig.DEBUG) { Log.d(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - getQueryIcon - dateFilter : " + dateFilter);}

		// Same filter as getQueryUri, plus "AND icon IS NOT NULL". The field list is encoded as
		// icon%2CmodificationDate.
		return _stringParameters[1]+
							   "?output=json"+
							   "&filter=inTrash"+
							   URLEncoder.encode(" EQ ")+"false"+
							   URLEncoder.encode(" AND ")+"modificationDate"+
							   URLEncoder.encode(" GTE ")+dateFilter+
							   URLEncoder.encode(" AND ")+"icon"+URLEncoder.encode(" IS NOT NULL ")+
							   "&range=0-1"+
							   "&fields="+URLEncoder.encode("icon,modificationDate")+
							   "&order!=modificationDate";
	}

	@Override
	public final void saveInDatabase() {
		// Nothing is saved or cleared without a preferences store.
		if (_preferences != null) {
			BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery item;
			Map.Entry<String,BAbstractRequestBatchConnector$TRemoteQuery> param;
			if (_remoteQueries != null && !_remoteQueries.isEmpty()){
				Iterator<Map.Entry<String,BAbstractRequestBatchConnector$TRemoteQuery>> it = _remoteQueries.entrySet().iterator();
				while (it.hasNext()){
					param = it.next();
					// Entries without a key or a query object are skipped.
					if (param == null || param.getKey() == null || param.getValue() == null)
						continue;
					item = (BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery) param.getValue();
					if (item == null){
						Log.e(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - saveInDatabase invalid item");
						continue;
					}
					// A 200 stores the date and total under the query key. A 304 keeps what was
					// stored before. Any other status removes both values, so the next request is
					// sent without them.
					if (item.status == 200 ) {
						_preferences.putString(param.getKey() + RemoteAccessManager.PREF_DATE, item.date);
						_preferences.putInt(param.getKey() + RemoteAccessManager.PREF_CONTENTRANGE, item.contentRange);
						if (CoreConfig.DEBUG) {Log.d(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - saveInDatabase param.getKey() " + param.getKey() + " Date: " + item.date + " ContentRange: " + item.contentRange);}

					} else if(item.status == 304){
						if(CoreConfig.DEBUG) {Log.d(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - saveInDatabase param.getKey() " + param.getKey() + " not modified");}

					} else {
						Log.e(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - saveInDatabase failed item status : " + item.status);
						_preferences.remove(param.getKey() + RemoteAccessManager.PREF_DATE);
						_preferences.remove(param.getKey() + RemoteAccessManager.PREF_CONTENTRANGE);
					}
				}
				// Contact keys are the QRETRIEVE_6 key plus a suffix and a 1-based index, for
				// example ...PREF_ICONURI followed by 1, then 2. Entries stored by an earlier run
				// with higher indexes are left as they are.
				int index = 1;
				if (contactResponses != null && !contactResponses.isEmpty()) {
					for(BRequestRefreshContactActivityConnector$TContactResponse contactResponse : contactResponses){
						_preferences.putString(RemoteAccessManager.QRETRIEVE_6 + RemoteAccessManager.PREF_ICONURI + index, contactResponse.iconUri);
						_preferences.putString(RemoteAccessManager.QRETRIEVE_6 + RemoteAccessManager.PREF_DATE + index, contactResponse.modificationDate);
						_preferences.putString(RemoteAccessManager.QRETRIEVE_6 + RemoteAccessManager.PREF_ICONETAG + index, contactResponse.iconEtag);
						String icon = " IconUri: " + contactResponse.iconUri;
						String date = " Date :" + contactResponse.modificationDate;
						String etag = " IconEtag: " + contactResponse.iconEtag;
						index++;
						if(CoreConfig.DEBUG) Log.d(CoreConfig.TAG, "BRequestRefreshContactActivityConnector - " +icon+date+etag);
					}
				}
			}
			else
				_preferences.clear();
			
			// All changes from this pass are committed together at the end.
			_preferences.commit();
		}
	}
}
