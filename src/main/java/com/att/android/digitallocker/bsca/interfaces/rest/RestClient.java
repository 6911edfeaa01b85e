package com.att.android.digitallocker.bsca.interfaces.rest;

import android.util.Log;

import com.att.android.digitallocker.utils.HttpClientFactory;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.json.GsonBuilderFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class implements a standard way to transport data to the server, as well as handle error
 * recovery, logging network statistics, and any other common RESTUtilities.
 * 
 */
public class RestClient
{
	private static final String TAG = "DigitalLocker.RestClient";

	/** The Action associated with this request. */
	private Action action;
	
	/** The value sent in the action HTTP header, derived from the Action class name. */
	private String actionHeader;
	
	/** The GsonBuilder to use when creating the Gson object. */
	private GsonBuilder gsonBuilder;
	
	/** The Gson object to use for JSON <-> Java conversions. */
	private Gson gson;

	/** Set when reading the last response body failed with an IOException. */
	private boolean responseReadFailed;

	private static final String ACCEPT_ENCODING = "Accept-Encoding";
	private static final String CONTENT_ENCODING = "Content-Encoding";
	private static final String APPLICATION_JSON = "application/json";
	private static final String GZIP_ENCODING = "gzip";
	private static final String DEFLATE_AND_GZIP_ENCODING = "deflate, gzip";

	public static final String ACTION_HEADER = "digital_locker_action";
	public static final String APPLICATION_NAME = "attEDSApplication";
	public static final String DEFAULT_APPLICATION_NAME = "DigitalLocker";

	public static final String AMPERSAND = "&";
	public static final String QUESTION_MARK = "?";
	public static final String EMPTY_STRING = "";

	
	/**
	 * The server URL that requests are posted to; set through setServerUrl().
	 */
	private static String SERVER_URL;

	/**
	 * Initialize the RestClient with a new Action.
	 * 
	 * @param action
	 *            The Action to use for this instance.
	 */
	public RestClient(Action action)
	{
		// The Action is both input and output: its request and headers are sent, and its response,
		// error code and success flag are written back onto this same object.
		this.action = action;
		// strip the fixed-length package prefix from the canonical class name
		actionHeader = action.getClass().getCanonicalName()
				.substring(39);
		initGsonBuilder();
	}

	/**
	 * Setup the GsonBuilder and Gson objects.
	 */
	private void initGsonBuilder()
	{
		gsonBuilder = GsonBuilderFactory.getGsonBuilder();
		// One Gson instance per client serves both directions: serializing the request and parsing
		// the response.
		gson = gsonBuilder.create();
	}

	/**
	 * Executes the post operation to the specified URL
	 * 
	 * @return the Action, updated with the response or error values
	 */
	public Action executeAction()
	{
	    HttpResponse httpResponse = null;
	    DefaultHttpClient httpClient = HttpClientFactory.getThreadSafeClient();
	    // SERVER_URL is static, so setServerUrl must be called before any request is executed.
	    // Every Action posts to this one URL and is told apart only by its action header and body.
	    HttpPost httpRequest = new HttpPost(SERVER_URL);
	    
	    // add the json as an entity body
        StringEntity stringEntity = this.getEntityFromJson();
		// When no entity could be built, the POST is sent without a body.
		if (stringEntity != null)
		{
			httpRequest.setEntity(stringEntity);
		}
		
	    Log.d(TAG, "REQUEST-URI: " + httpRequest.getURI().toString());
	    Log.d(TAG, "REQUEST-ACTION: " + actionHeader);
	    
	    try
	    {
	        this.addHeadersToRequest(httpRequest);
	        
	        long startTime = System.currentTimeMillis();
	        try
	        {
	            httpResponse = httpClient.execute(httpRequest);
	        }
	        catch (IOException e)
	        {
	            // log the exception and retry it once
	            Log.d(TAG, "IOException caught; resetting connection:" + e.getMessage());
	            // The pooled client is reset before the single retry. A second IOException is not
	            // caught here and reaches the outer handler, which sets error code 13001.
	            HttpClientFactory.resetDefaultClient();
	            
	            // retry the request
	            httpResponse = httpClient.execute(httpRequest);
	        }
	        // requestDuration covers only execute(). The second duration below also includes
	        // reading and decompressing the body.
	        long requestDuration = System.currentTimeMillis() - startTime;
	        
	        // read the body from the HttpResponse 
	        String responseBody = this.getResponseBody(httpRequest, httpResponse);
	        long requestDurationWithIOActivity = System.currentTimeMillis() - startTime;
	        Log.d(TAG, "API-STATS: " + actionHeader + "- duration:" + requestDuration + "ms, " + 
	                "duration (incl. read):" + requestDurationWithIOActivity + "ms, " + 
	                "size:" + (responseBody == null ? "0" : responseBody.length()) + 
	                " (" + new Date() + ")");
	        Log.d(TAG, "RESPONSE (" + action.getClass().getName() + "): " + responseBody);
	        
		// Only 200, 401 and 500 get their own handling. Any other status sets error code 98765
		// without parsing the body.
		switch (httpResponse.getStatusLine().getStatusCode())
		{
		    case HttpURLConnection.HTTP_OK:
		        if (responseReadFailed)
		        {
		            throw new IOException("Reading the response body failed");
		        }
		        action.setResponse(parseActionResponse(responseBody));
		        // A 200 status alone does not mean success: the Action's error is checked after
		        // the parsed response has been set.
		        if (action.getError() == null)
		        {
		            action.setSuccessful(true);
		        }
		        else
		        {
		            action.setSuccessful(false);
		        }
		        break;
		    case HttpURLConnection.HTTP_UNAUTHORIZED:
		    	//we are not authorized to perform the next operation 
		    	action.setErrorCode(14401);
	    		action.setSuccessful(false);
		        break;
		    case HttpURLConnection.HTTP_INTERNAL_ERROR:
		        // the error body may still hold a parseable response
		        try {
		            Action.Response errorRresponse = parseActionResponse(responseBody);
		            action.setResponse(errorRresponse);
		            // A body that parses to null, such as an empty body, still gets error 14500.
		            if (errorRresponse == null)
		            {
		                action.setErrorCode(14500);
		            }
		        } catch (JsonSyntaxException e) {
		            action.setErrorCode(14500);
		        }
                action.setSuccessful(false);
                break;
		    default:
		        action.setErrorCode(98765);
                action.setSuccessful(false);
                break;
		}
            }
            catch (ClientProtocolException e)
            {
                action.setErrorCode(13001);        
                action.setSuccessful(false);
                e.printStackTrace();
            }
            catch (IOException e)
            {
                action.setErrorCode(13001);        
                action.setSuccessful(false);
                e.printStackTrace();
            }
	    return action;
	}

	/**
	 * Response handling, turning JSON into the Action's Response object.
	 * 
	 * @param jsonResponse the JSON body of the response
	 * @return the parsed Response, or the Action's current Response with a network error set if parsing failed
	 */
    private Action.Response parseActionResponse(String jsonResponse)
    {
        // Parse failures are not thrown to the caller. The Action's existing Response is reused
        // and given error 13001, the same code executeAction sets for transport failures.
        boolean mockUpNetworkError = false;
        Action.Response response = null;

        try {
            Class<Action.Response> responseClass = getResponseClass();
            // The concrete type comes from the Action's nested Response class, so fields specific
            // to that action are filled in.
            response = gson.fromJson(jsonResponse, responseClass);

        } catch (JsonSyntaxException e) {
            Log.e(TAG,
                    "Error occurred while parsing Action response, probably due to an unauthenticated wifi hotspot",
                    e);
            mockUpNetworkError = true;
        } catch (JsonParseException e) {
            Log.e(TAG,
                    "Error occurred while parsing Action response, probably due to an unauthenticated wifi hotspot",
                    e);
            mockUpNetworkError = true;
        }

        if (mockUpNetworkError) {
            // This changes and returns the Response already on the Action rather than a new one.
            response = action.getResponse();
            response.setError(new BscaError());
            response.getError().setErrorCode(13001);
            response.getError()
                    .setErrorMsg(
                            "Error occurred while parsing Action response, probably due to an unauthenticated wifi hotspot");
        }

        return response;
    }


	/**
	 * Finds the loadedResponse class to instantiate from the response JSON.
	 * 
	 * @return The loaded Response class to instantiate from the response JSON.
	 */
    private Class<Action.Response> getResponseClass()
	{
		// follow a convention to find the loadedResponse class for any given action class. This is the Action name + $Response appended on the end.
		String actionClassName = action.getClass().getCanonicalName();
		// For example, an Action class a.b.Foo gives a.b.Foo$Response.
		String loadedResponseClassName = actionClassName + "$Response";

		Class<Action.Response> loadedResponseClass;
		
		try
		{
			// The cast is unchecked; the loaded class is expected to extend Action.Response.
			loadedResponseClass = (Class<Action.Response>) Class.forName(loadedResponseClassName);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			// If there is no such class, the base Response type is used, so only its common fields
			// are parsed.
			loadedResponseClass = Action.Response.class;
		}
		return loadedResponseClass;
	}

	/**
	 * Sets the headers for the HttpUriRequest to the defaults.
	 * 
	 * @param httpRequest
	 *            The HttpUriRequest to set the headers for.
	 */
	private void addHeadersToRequest(HttpUriRequest httpRequest)
	{
		HashMap<String, String> headers = action.getRequestHeaders();
		if (headers != null && headers.size() > 0)
		{
			for (String header : headers.keySet())
			{
				String headerVal = headers.get(header);
				// addHeader appends rather than replaces. An Action header with the same name as a
				// fixed header below is sent twice.
				httpRequest.addHeader(header, headerVal);
			}
		}
		httpRequest.addHeader(ACTION_HEADER, actionHeader);
		httpRequest.addHeader(APPLICATION_NAME, DEFAULT_APPLICATION_NAME);
		// add header for gzip encoding, the only encoding decoded by getResponseBody
		httpRequest.addHeader(ACCEPT_ENCODING, GZIP_ENCODING); 
	}

	/**
	 * Prepare HttpEntity for POST operations, in terms of request contents
	 * 
	 * @return stringEntity
	 */
    private StringEntity getEntityFromJson()
    {
    	StringEntity stringEntity = null;
    	String jsonRequest = this.getJsonFromRequest();
    	// if  the password isn't in the json string then pring it, otherwise do not
    	if (jsonRequest.contains("password") || jsonRequest.contains("Password"))
    	{
    	    Log.d(TAG, "REQUEST (" + action.getClass().getName() + "): (filtered out due to password)");
    	}
    	else 
    	{
    	    Log.d(TAG, "REQUEST (" + action.getClass().getName() + "): " + jsonRequest);
    	}

		if (jsonRequest != null)
		{
		    try
		    {
		    	// UTF-8 is given explicitly; without it StringEntity uses ISO-8859-1.
		    	stringEntity = new StringEntity(jsonRequest, "UTF-8");
		    	// This replaces the text/plain content type that the charset constructor sets.
		    	stringEntity.setContentType(APPLICATION_JSON);
		    }
		    catch (UnsupportedCharsetException e)
		    {
		    	e.printStackTrace();
		    }
		}
		return stringEntity;
	}

    /**
     * Get the JSON for the current Action Request.
     * 
     * @return The JSON for the current Action Request.
     */
    private String getJsonFromRequest()
    {
        return gson.toJson(action.getRequest());
    }

    /**
     * Gets the response body from the the given HttpResponse.
     * 
     * @return The response body as a String, or null if there was a problem. 
     */
    private String getResponseBody(HttpUriRequest httpRequest, HttpResponse httpResponse) 
    {
        String response = null;
        responseReadFailed = false;
        
        HttpEntity httpEntity = httpResponse.getEntity();
        
        if (httpEntity != null)
        {
            InputStream inputStream = null;
            try
            {
                inputStream = httpEntity.getContent();
                
                // wrap the inputstream with a GZIPInputStream if the response header says we have a gzip encoding
                Header contentEncoding = httpResponse.getFirstHeader(CONTENT_ENCODING);  
                // Only a gzip Content-Encoding is unwrapped; any other encoding is read as-is.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase(GZIP_ENCODING))
                {
                    Log.d(TAG, "gzip encoding detected: wrapping the input with a GZIPInputStream.");
                    inputStream = new GZIPInputStream(inputStream);
                }

                response = convertStreamToString(inputStream);
            }
            catch (IllegalStateException e)
            {
                // getContent throws this when the content has already been consumed. Aborting the
                // request releases its connection.
                httpRequest.abort();
                e.printStackTrace();
            }
            catch (IOException e)
            {
                responseReadFailed = true;
                e.printStackTrace();
            }

            // close the input stream, if it hasn't already been closed
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // The result is null when there is no entity or reading failed; the stats log then reports
        // size 0.
        return response;
    }

    /**
     * Converts the given InputStream to a String object.
     * 
     * @return The String from the given InputStream.
     * @throws IOException
     */
    private String convertStreamToString(InputStream is) throws IOException
    {
        // The body is always decoded as UTF-8, whatever charset the response declares.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null)
        {
            // readLine drops line terminators, so every line, the last included, ends with one
            // newline. For example, "a\r\nb" becomes "a\nb\n".
            sb.append(line + "\n");
        }
        return sb.toString();
    }

    /**
     * Sets the URL to the server.
     * 
     * @param serverUrl
     */
    public static void setServerUrl( String serverUrl )
    {
    	// This affects every RestClient, including ones already created, because the URL is read
    	// each time executeAction runs.
    	SERVER_URL = serverUrl;
    }
    
}
