/*
 * Serializable SMS/MMS container whose values are addressed by string keys. Typed get and put
 * overloads cover String, int, long and Date values, and static factories exist for each message
 * kind. JSON conversion handles single messages and arrays. The JSON-string constructor parses the
 * text first and delegates to the JSONObject constructor, and the type-only constructor delegates
 * with a fresh empty map.
 */
package com.minonia.p2p.containers;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents SMS/MMS messages
 */
public class Message implements Serializable {

	static final String TYPE_KEY = "Message.type.key";

	public static Message createSMS() {
		return null;
	}

	public static Message createSMS(HashMap<String, String> values) {
		return null;
	}

	public static Message createMMS() {
		return null;
	}
	
	public static Message createMMS(HashMap<String, String> values) {
		return null;
	}

	public Message(Message$Type type) {
		// A new HashMap is created on each call, so messages built this way never share one value
		// map.
		this(type, new HashMap<String, String>());
	}

	public Message(Message$Type type, HashMap<String, String> values) {
	}

	public Message$Type getType() {
		return null;
	}

	public boolean contains(String key) {
		return false;
	}

	public String get(String key) {
		return null;
	}

	/**
	 * The overload is chosen by the static type of the default: get(key, 0) selects the int form,
	 * and get(key, 0L) selects the long form.
	 */
	public int get(String key, int defaultValue) {
		return -1;
	}

	public long get(String key, long defaultValue) {
		return -1;
	}

	public Date get(String key, Date defaultValue) {
		return null;
	}

	/**
	 * The put overloads are likewise chosen by the static type of the value, so put(key, 5) and
	 * put(key, 5L) resolve to different methods.
	 */
	public void put(String key, String value) {
	}

	public void put(String key, int value) {
	}

	public void put(String key, long value) {
	}

	public void put(String key, Date value) {
	}

	public Message(String json) throws JSONException {
		// new JSONObject throws JSONException on malformed text, which is why this constructor
		// declares it.
		this(new JSONObject(json));
	}

	public Message(JSONObject object) {
	}

	/**
	 * Return MMS/SMS as JSONObject
	 * @return
	 */
	public JSONObject asJson() {
		return null;
	}
	
	/**
	 * Return array of MMS/SMS-es as JSONArray
	 * @param destArray
	 * @return
	 */
	public static JSONArray asJson(Message[] destArray) {
		// A static overload that takes an array, so it does not clash with the instance asJson.
		return null;
	}

	/**
	 * Create Message objects from json
	 * @param json
	 * @return
	 */
	public static Message[] fromJson(JSONArray json) {
		return null;
	}

}
