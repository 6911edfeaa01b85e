/*
 * Routes every Log call into one write method, which picks the tag, builds the message and hands
 * it to the platform log at the given priority. The tag forms pass their tag straight through,
 * while the caller forms first turn the caller into a tag with tagOf.
 */
package com.minonia.util;

/**
 * Writes to the platform log. A tag holding '%' is taken as a format for the arguments; otherwise
 * the arguments follow the tag, and a trailing Throwable is logged with its stack trace.
 */
public class LogImpl implements Log {
    /**
     * Used when the caller or tag is null, after a format tag has been used up as the message, and
     * as the tag that isDebugOrHigher checks.
     */
    private static final String DEFAULT_TAG = "SyncDrive";

    @Override
    public void d(String tag, Object... args) {
        write(android.util.Log.DEBUG, tag, args);
    }

    @Override
    public void i(String tag, Object... args) {
        write(android.util.Log.INFO, tag, args);
    }

    @Override
    public void w(String tag, Object... args) {
        write(android.util.Log.WARN, tag, args);
    }

    @Override
    public void e(String tag, Object... args) {
        write(android.util.Log.ERROR, tag, args);
    }

    @Override
    public void debug(Object caller, Object... args) {
        write(android.util.Log.DEBUG, tagOf(caller), args);
    }

    @Override
    public void info(Object caller, Object... args) {
        write(android.util.Log.INFO, tagOf(caller), args);
    }

    @Override
    public void warn(Object caller, Object... args) {
        write(android.util.Log.WARN, tagOf(caller), args);
    }

    @Override
    public void error(Object caller, Object... args) {
        write(android.util.Log.ERROR, tagOf(caller), args);
    }

    @Override
    public boolean isDebugOrHigher() {
        // Checks DEBUG only for the default tag, not for any caller's tag.
        return android.util.Log.isLoggable(DEFAULT_TAG, android.util.Log.DEBUG);
    }

    private static String tagOf(Object caller) {
        if (caller == null) {
            return DEFAULT_TAG;
        }
        // A String caller becomes the tag itself, so debug("Sync", x) logs under "Sync"; any other
        // object gives its simple class name.
        return caller instanceof String ? (String) caller : caller.getClass().getSimpleName();
    }

    private static void write(int priority, String tag, Object[] args) {
        Throwable thrown = null;
        int count = args == null ? 0 : args.length;
        // A trailing Throwable is split off and count shrinks by one, so args ("copy", 3, ex)
        // print "copy 3" followed by ex's stack trace.
        if (count > 0 && args[count - 1] instanceof Throwable) {
            thrown = (Throwable) args[--count];
        }
        StringBuilder message = new StringBuilder();
        if (tag != null && tag.indexOf('%') >= 0) {
            // Only the non-Throwable arguments reach the format, so d("moved %d files", 5) prints
            // "moved 5 files"; the tag became the message, so the entry goes under the default
            // tag.
            Object[] values = new Object[count];
            System.arraycopy(args, 0, values, 0, count);
            message.append(String.format(tag, values));
            tag = DEFAULT_TAG;
        } else {
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    message.append(' ');
                }
                message.append(args[i]);
            }
        }
        if (thrown != null) {
            message.append('\n').append(android.util.Log.getStackTraceString(thrown));
        }
        android.util.Log.println(priority, tag == null ? DEFAULT_TAG : tag, message.toString());
    }
}
