package com.att.eds.digitallocker.bsca.model;

/**
 * Contains information about a recipient of a share request. Main fields are the email address
 * for email recipient, and the type of recipient: email, facebook, twitter etc.
 *
 */
public class Recipient {

    public enum Type {
        UNKNOWN("UNKNOWN"),
        EMAIL("EMAIL"),
        FB("FB"),
        MS("MS"),
        TW("TW"),
        FL("FL"),
        LI("LI");
        private final String mTypeName;

        Type(String keyName) {
            this.mTypeName = keyName;
        }

        public final String getTagName() {
            return mTypeName;
        }
        public static Type fromString(String text) {
            Type type = UNKNOWN;
            try {
                type = Type.valueOf(text.toUpperCase());
                // The exact tag must match, so "email" gives UNKNOWN and not EMAIL. Null or
                // unrecognised text also ends as UNKNOWN, never null.
                if (type.getTagName().equals(text)) {
                    return type;
                }
            }
            catch (Exception e) { }
            return UNKNOWN;
        }

        @Override
        public final String toString() {
            // Returns the tag name, which equals the constant name for every Type.
            return getTagName();
        }
    }

    private Type recipientType = Type.UNKNOWN; /*!< the type of recipient like email, twitter etc.*/
	/**
	 * The email address is only set through the two-argument constructor and cannot change
	 * afterwards.
	 */
	private final String emailAddress; /*!< email address of the receiver*/
	public Recipient() {
	      recipientType = Type.UNKNOWN;
	      this.emailAddress = null;
        };

	public Recipient(Type type) {
		// A null type is stored as given. isEmailRecipient() then returns false and
		// getRecipientType() returns null.
		recipientType = type;
		this.emailAddress = null;
	}

	public Recipient(Type type, String emailAddress) {
	    this.recipientType = type;
	    this.emailAddress = emailAddress;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

    public Type getRecipientType() {
      return recipientType;
    }

    public boolean isEmailRecipient() {
      return recipientType==Type.EMAIL;
    }

}
