/*
 * Serializable call-history container that defines three call-type strings. stringAsType checks an
 * incoming string against those strings and throws a checked Exception naming the rejected value
 * for anything else.
 */
package com.minonia.p2p.containers;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a call history item
 */
public class Call implements Serializable {

	public static final String TYPE_INCOMING = "incoming";
	public static final String TYPE_OUTGOING = "outgoing";
	public static final String TYPE_MISSED = "missed";

	/**
	 * The match is exact and case-sensitive, so "Incoming" is rejected. A null argument makes
	 * compareTo throw NullPointerException instead of the Exception below.
	 */
	public static Call$Type stringAsType(String sType) throws Exception {
		if (TYPE_INCOMING.compareTo(sType) != 0 && TYPE_OUTGOING.compareTo(sType) != 0
				&& TYPE_MISSED.compareTo(sType) != 0) {
			throw new Exception("Type cannot be parsed :" + sType);
		}
		return null;
	}

	public static String typeAsString(Call$Type type) {
		return null;
	}

	public Call(Call$Type type, String number, Date date, int duration) {
	}

	public String getNumber() {
		return null;
	}

	public Date getDate() {
		return null;
	}

	public int getDuration() {
		return -1;
	}

	public Call$Type getType() {
		return null;
	}
}
