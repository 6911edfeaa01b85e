package com.bridato.lcc.platform;

import java.util.Date;

/**
 * Abstraction for date formatting with a SimpleDateFormat-style pattern.
 */
public interface DateFormatter {

    String format(Date date, String pattern);
}
