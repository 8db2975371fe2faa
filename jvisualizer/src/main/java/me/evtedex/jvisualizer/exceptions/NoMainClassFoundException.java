/*
 * Checked exception for the case where no main class is found; its constructors pass message,
 * cause and flags straight to Exception.
 */
package me.evtedex.jvisualizer.exceptions;

public class NoMainClassFoundException extends Exception {
    public NoMainClassFoundException(String message) {
        super(message);
    }

    public NoMainClassFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoMainClassFoundException(Throwable cause) {
        super(cause);
    }

    /**
     * False for enableSuppression or writableStackTrace turns off suppressed exceptions or stack
     * trace capture, as in Throwable.
     */
    public NoMainClassFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
