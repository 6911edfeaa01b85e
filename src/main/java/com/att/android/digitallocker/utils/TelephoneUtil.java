package com.att.android.digitallocker.utils;

import java.text.MessageFormat;

/**
 * Static utility class for handling Telephone number data
 */
public class TelephoneUtil {

    public static String formatTelephoneNumber(String number){
    	if (number==null)return null;
    	if (number.matches("[\\d]{10}")){
	    	MessageFormat form = new MessageFormat("{0}-{1}-{2}");
	    	Object[] args = new Object[]{number.substring(0,3),number.substring(3,6),number.substring(6)};
	    	number = form.format(args);
    	}

    	return number;
    }
    
    /**
     * This is a method to validate whether a particular String is
     * a CTN or not. With regards to our conversion, we will be allowing this 
     * to be able to be get phone numbers with any format with the below set of delimiters.
     * Formats supported : 2125551234 || 212.555.1234 || 212-555-1234 || (212)555-1234 || 212 555 1234 || (212)5551234
     */
	 public static boolean isCTN(String number){
		 if (number==null) return false;
		   return number.matches("[\\d]{10}") || number.matches("[\\d]{3}[.][\\d]{3}[.][\\d]{4}") || number.matches("[\\d]{3}[-][\\d]{3}[-][\\d]{4}") || number.matches("[(][\\d]{3}[)][\\d]{3}[-][\\d]{4}") || number.matches("[\\d]{3}[ ][\\d]{3}[ ][\\d]{4}") || number.matches("[(][\\d]{3}[)][\\d]{7}");
	 }
    
}
