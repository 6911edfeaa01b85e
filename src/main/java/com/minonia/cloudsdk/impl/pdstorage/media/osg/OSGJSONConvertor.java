/*
 * Turns JSON objects from the OSG service into model objects: Content with its links, lists of
 * content challenges and challenge results, and Errors, and reads a whole stream into a string.
 * Keys read with get* are required and raise JSONException when missing or of the wrong type. Keys
 * read with opt* fall back to defaults, for example an empty string or 0.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.osg.model.Content;
import com.bridato.lcc.osg.model.Errors;
import com.bridato.lcc.osg.model.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallenge;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OSGJSONConvertor {
    public static Content parseContent(final JSONObject pContentJSONObject)
	    throws JSONException {
	// Only "size" is required here; the other string fields become an empty string when absent.
	Content lResponseContent = new Content();
	lResponseContent
		.setChecksum(pContentJSONObject.optString("checksum"));

	lResponseContent.setContentToken(pContentJSONObject.optString(
		"contentToken"));
	lResponseContent.setSize(new Long(pContentJSONObject.getLong("size")));
	lResponseContent.setName(pContentJSONObject.optString("name"));
	lResponseContent.setContentType(pContentJSONObject.optString(
		"contentType"));
	// Links are optional; parseLinks appends them into the Vector returned by getLink(), in array
	// order.
	JSONArray lLinksArray = pContentJSONObject.optJSONArray("links");
	if (lLinksArray != null) {
	    parseLinks(lResponseContent.getLink(), lLinksArray);
	}
	return lResponseContent;
    }

    public static List<ContentChallenge> parseContentChallenges(
	    JSONObject pContentChallengesObj) throws JSONException {
	List<ContentChallenge> lResponseContentChallenges = new ArrayList<ContentChallenge>();

	// The "contentChallenges" array is required; getJSONArray throws JSONException when it is
	// absent.
	final JSONArray pContentChallenges = pContentChallengesObj
		.getJSONArray("contentChallenges");
	if (pContentChallenges != null) {
	    for (int i = 0; i < pContentChallenges.length(); i++) {
		Object pContentChallengeObj = pContentChallenges.get(i);
		// Entries that are not objects are skipped, so [{...}, 5, {...}] gives a list of two
		// challenges.
		if (pContentChallengeObj instanceof JSONObject) {
		    JSONObject pContentChallengeObjJO = (JSONObject) pContentChallengeObj;
		    ContentChallenge lResponseContentChallenge = new ContentChallenge();
		    // encryptedToken, length and offset are required on each entry; one missing value
		    // aborts the whole parse, not just that entry, while key is optional.
		    lResponseContentChallenge
			    .setEncryptedToken(pContentChallengeObjJO
				    .getString("encryptedToken"));
		    lResponseContentChallenge.setLength(pContentChallengeObjJO
			    .getInt("length"));
		    lResponseContentChallenge.setOffset(pContentChallengeObjJO
			    .getLong("offset"));

		    lResponseContentChallenge.setKey(pContentChallengeObjJO
			    .optString("key"));
		    lResponseContentChallenges.add(lResponseContentChallenge);
		}
	    }
	}

	return lResponseContentChallenges;
    }

    public static List<ContentChallengeResult> parseContentChallengeResults(
	    JSONObject pContentChallengeResultsObj) throws JSONException {
	List<ContentChallengeResult> lResponseContentChallengeResults = new ArrayList<ContentChallengeResult>();

	// The "contentChallengeResults" array is required in the same way, and non-object entries are
	// skipped.
	final JSONArray pContentChallengeResults = pContentChallengeResultsObj
		.getJSONArray("contentChallengeResults");
	if (pContentChallengeResults != null) {
	    for (int i = 0; i < pContentChallengeResults.length(); i++) {
		Object pContentChallengeResultObj = pContentChallengeResults
			.get(i);
		if (pContentChallengeResultObj instanceof JSONObject) {
		    JSONObject pContentChallengeResultObjJO = (JSONObject) pContentChallengeResultObj;
		    ContentChallengeResult lResponseContentChallengeResult = new ContentChallengeResult();
		    // key is required and token optional, so a result without a token gets an empty
		    // string.
		    lResponseContentChallengeResult
			    .setKey(pContentChallengeResultObjJO
				    .getString("key"));
		    lResponseContentChallengeResult
			    .setToken(pContentChallengeResultObjJO
				    .optString("token"));
		    lResponseContentChallengeResults
			    .add(lResponseContentChallengeResult);
		}
	    }
	}

	return lResponseContentChallengeResults;
    }

    /**
     * Uses only opt* lookups, so no JSON problem raises here; a missing "errors" array gives an
     * empty Errors object.
     */
    public static Errors parseErrors(final JSONObject pErrorJSONObject) {
	Errors lErrors = new Errors();
	JSONArray lErrorsArray = pErrorJSONObject.optJSONArray("errors");
	if (lErrorsArray != null) {
	    lErrors = new Errors();
	    for (int i = 0; i < lErrorsArray.length(); i++) {
		final JSONObject lErrorJSONObject = lErrorsArray
			.optJSONObject(i);
		if (lErrorJSONObject != null) {
		    final com.bridato.lcc.osg.model.Error lError = new com.bridato.lcc.osg.model.Error();
		    // Each error is added to the list first and filled afterwards; a missing code becomes
		    // 0 and a missing message an empty string.
		    lErrors.getErrorList().addElement(lError);
		    lError.setCode(new Integer(lErrorJSONObject.optInt("code")));
		    lError.setMessage(lErrorJSONObject.optString("message"));
		}
	    }
	}
	return lErrors;
    }

    private static void parseLinks(final Vector pTargetVector,
	    final JSONArray pLinksArray) {
	// Each array entry becomes one Link with rel and href, each an empty string when absent.
	for (int i = 0; i < pLinksArray.length(); i++) {
	    final JSONObject lLinkJSONObject = pLinksArray.optJSONObject(i);
	    final Link lLink = new Link();
	    lLink.setRel(lLinkJSONObject.optString("rel"));
	    lLink.setHref(lLinkJSONObject.optString("href"));
	    pTargetVector.addElement(lLink);
	}
    }

    /**
     * Reads the whole stream into a string and closes the stream.
     * 
     * @param pStream
     *            the stream to read
     * @return the content of the stream
     * @throws IOException
     *             if reading fails
     */
    public static String readStreamToString(final InputStream pStream)
	    throws IOException {
	// Decodes as UTF-8. The stream is closed whether or not reading succeeds.
	StringBuffer sb = new StringBuffer();
	try {
	    InputStreamReader isr = new InputStreamReader(pStream, "UTF-8");
	    char[] buffer = new char[2048];
	    int len = 0;
	    // Reads up to 2048 characters per pass until the reader returns -1; 5000 characters take
	    // reads of 2048, 2048 and 904.
	    while ((len = isr.read(buffer, 0, buffer.length)) != -1) {
		sb.append(buffer, 0, len);
	    }
	} finally {
	    pStream.close();
	}
	return sb.toString();
    }
}
