/*
 * Static checks for e-mail addresses, phone numbers and file names, each ending in matchesPattern,
 * which rejects empty input before running a full-string regex match. The injectable constructor
 * only lets the class be supplied as a singleton.
 */
package com.bridato.syncdrive.android.model.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Validator {

    @Inject
    public Validator() {
    }

    /**
     * A null target becomes the text "null" through String.valueOf, which has no '@' and so fails
     * the match.
     */
    public static boolean isValidEmail(CharSequence target) {
        // The local part allows dot-separated runs of letters, digits and the listed symbols. The
        // domain needs at least one dot-terminated label before a final label, and each label
        // starts and ends with a letter or digit.
        String emailPattern = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}" +
                "~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]" +
                "(?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";
        return matchesPattern(emailPattern, String.valueOf(target));
    }

    // Accepts 10 or 11 characters with no misplaced '+' or dashes, not an e-mail, holding a parsable number.
    public static boolean isValidPhoneNumber(String phone) {
        boolean isNotValid = phone == null || phone.length() == 0;
        // The emptiness check comes first so the charAt calls never see an empty string. Example:
        // "555-123-4567" has 12 characters and fails the length test, while "5551234567" passes.
        isNotValid = isNotValid || phone.lastIndexOf('+') > 0 || phone.charAt(0) == '-' ||
                phone.charAt(phone.length() - 1) == '-' || phone.indexOf("--") >= 0 || isValidEmail(phone) ||
                (phone.length() != 10 && phone.length() != 11);
        return !(isNotValid || isNotNumeric(phone));
    }

    private static boolean isNotNumeric(String text) {
        // Strips every non-digit. An input with no digits leaves an empty string, which
        // Long.valueOf rejects, so it counts as not numeric.
        String digits = text.replaceAll("\\D", "");
        boolean notNumeric = true;
        try {
            Long.valueOf(digits);
            notNumeric = false;
        } catch (NumberFormatException e) {
            // the digits do not form a long value
        }
        return notNumeric;
    }

    private static int maxLength = 255;
    private static final String[] mimeTypes = {
            "image/jpeg",
            "image/gif",
            "video/3gpp",
            "video/3gpp2",
            "video/h263-2000",
            "audio/x-mpeg",
            "audio/mp3",
            "audio/x-mp3",
            "audio/mpeg3",
            "audio/x-mpeg3",
            "audio/mpg",
            "audio/x-mpg",
            "audio/x-mpegaudio",
            "audio/mpeg"
    };

    public static boolean isValidFileName(String fileName) {
        boolean filterOk;
        if (!TextUtils.isEmpty(fileName)) {
            // Trimming before the checks means a name of only spaces becomes empty and fails.
            fileName = fileName.trim();
            String fileNamePattern = "^[^*?|:\"<>\\\\/@^`]+$";
            filterOk = matchesPattern(fileNamePattern, fileName);
            filterOk &= fileName.length() <= maxLength;
            filterOk &= fileName.length() > 0;
        } else {
            filterOk = false;
        }
        return filterOk;
    }

    private static boolean matchesPattern(String pattern, String item) {
        return !(TextUtils.isEmpty(pattern) || TextUtils.isEmpty(item)) && Pattern.compile(pattern).matcher(item).matches();
    }

}
