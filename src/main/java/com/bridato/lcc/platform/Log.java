/*
 * Declares the logging calls used by the platform layer. Each call takes a tag and a message and
 * returns an int, and isLoggable lets callers skip building a message below the active level.
 */
package com.bridato.lcc.platform;

/**
 * Abstraction for logging
 */
public interface Log {

	int verbose(String _class, String message);

	int logError(String _class, String message, Throwable t);

	public abstract boolean isLoggable(int level);

	int debug(String _class, String message);

	int warning(String _class, String message);

	int error(String _class, String message);

}
