/*
 * Splits a version string at each dot, dash or underscore into parts and orders versions by them;
 * equals and hashCode follow compareTo, so versions comparing as 0 act as one key in sets and
 * maps.
 */
package com.bridato.syncdrive.android.model.nab.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A version such as "13.5.2" or "2.0-beta1", compared part by part: numbers by value, other parts
 * as text, and missing parts as 0 ("1.2" equals "1.2.0"). compareTo gives -1, 0 or 1.
 */
public class ComparableVersion implements Comparable<ComparableVersion> {

    private final List<String> parts = new ArrayList<String>();

    public ComparableVersion(String version) {
        for (String part : version.trim().split("[.\\-_]")) {
            parts.add(part.trim());
        }
        // Trailing zero parts are dropped, keeping at least one, so "1.2.0" holds [1, 2] like
        // "1.2" and hashes alike; "0.0" keeps [0].
        while (parts.size() > 1 && isZero(parts.get(parts.size() - 1))) {
            parts.remove(parts.size() - 1);
        }
    }

    private static boolean isZero(String part) {
        return part.matches("0+");
    }

    @Override
    public int compareTo(ComparableVersion other) {
        int count = Math.max(parts.size(), other.parts.size());
        for (int i = 0; i < count; i++) {
            String a = i < parts.size() ? parts.get(i) : "0";
            String b = i < other.parts.size() ? other.parts.get(i) : "0";
            int result;
            if (a.matches("\\d+") && b.matches("\\d+")) {
                // BigInteger keeps long digit runs from overflowing and reads "007" as 7.
                result = new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
            } else if (a.matches("\\d+")) {
                // A number outranks text: "2.0-beta1" is [2, 0, beta1], and against "2.0" its
                // third part meets the padded "0", giving -1.
                result = 1;
            } else if (b.matches("\\d+")) {
                result = -1;
            } else {
                result = a.compareToIgnoreCase(b);
            }
            if (result != 0) {
                return result < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ComparableVersion && compareTo((ComparableVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (String part : parts) {
            hash = 31 * hash + hashKey(part).hashCode();
        }
        return hash;
    }

    private static String hashKey(String part) {
        if (part.matches("\\d+")) {
            return new java.math.BigInteger(part).toString();
        }
        StringBuilder key = new StringBuilder(part.length());
        for (int i = 0; i < part.length(); i++) {
            // Folding upper then lower case matches compareToIgnoreCase, so parts comparing equal
            // get one key.
            key.append(Character.toLowerCase(Character.toUpperCase(part.charAt(i))));
        }
        return key.toString();
    }

    @Override
    public String toString() {
        return parts.toString();
    }
}
