package com.att.android.digitallocker.utils;

public class InputValidator {

	// Some statics for the allowed maximum email address lengths.
	public static final int MAX_LENGTH_EMAIL_ADDRESS = 60;

	public enum ValidationStatus {
		VALID,
		EMPTY,
		TOO_LONG,
		INVALID;
	};

	/**
	 * Validates an email address as a string against known validation parameters.
	 *
	 * @param emailAddress E-mail as a string
	 * @return ValidationStatus status of the email address
	 */
	public static ValidationStatus validateEmailAddress(String emailAddress) {
		// EMPTY is checked first, so null never reaches trim. A whitespace-only string is not
		// EMPTY; it ends up INVALID.
		if (emailAddress == null || "".equals(emailAddress)) {
			return ValidationStatus.EMPTY;
		} else if (emailAddress.trim().length() > MAX_LENGTH_EMAIL_ADDRESS) {
			// Length is measured after trimming, so surrounding spaces do not count toward the 60
			// limit.
			return ValidationStatus.TOO_LONG;
		} else if (!emailAddress.contains("@") || !emailAddress.contains(".")) {
			// Only the presence of '@' and '.' anywhere in the string is required, so "a.b@c" is
			// VALID.
			return ValidationStatus.INVALID;
		}

		// Address valid
		return ValidationStatus.VALID;
	}

}
