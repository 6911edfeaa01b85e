package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.Log;

/**
 * Android specific implementation of Log interface.
 */
class AndroidLog implements Log {

	private Configuration configuration;

	protected AndroidLog(Configuration configuration) {
		this.configuration = configuration;
	}

	@Override
	public final int verbose(String _class, String message) {
		return printLog(android.util.Log.VERBOSE, _class, message, null);
	}

	@Override
	public final int debug(String _class, String message) {
		return printLog(android.util.Log.DEBUG, _class, message, null);
	}

	@Override
	public final int warning(String _class, String message) {
		return printLog(android.util.Log.WARN, _class, message, null);
	}

	@Override
	public final int error(String _class, String message) {
		return printLog(android.util.Log.ERROR, _class, message, null);
	}

	@Override
	public final int logError(String _class, String message, Throwable t) {
		return printLog(android.util.Log.ERROR, _class, message, t);
	}

	@Override
	public final boolean isLoggable(int level) {
        // logLevel is read on every call, and a non-numeric value throws NumberFormatException.
        // Without it the threshold is INFO, so verbose and debug are dropped. Example: "3" (DEBUG)
        // lets debug through but not verbose.
        String levelStr = this.configuration.getProperty("logLevel");
        int logLevel = levelStr != null ? Integer.parseInt(levelStr) : android.util.Log.INFO;
        return level >= logLevel;
	}
	/**
	 * 
	 * @param priority the priority/type of this log message
	 * @param _class the tag
	 * @param message the message to log
	 * @param t throwable whose stack trace is appended, may be null
	 * @return result of android.util.Log.println, or 0 if the priority is not loggable
	 */
	private int printLog(int priority, String _class, String message, Throwable t) {
		int bytesWritten = 0;		
		if (isLoggable(priority)) {
			// The stack trace follows the message on a new line in the same entry.
			if (t != null) bytesWritten = android.util.Log.println(priority, _class, (message + "\n" + android.util.Log.getStackTraceString(t)));
			else    bytesWritten = android.util.Log.println(priority, _class, message);
		}
		// Stays 0 when the priority is filtered out.
		return bytesWritten;
	}
}
