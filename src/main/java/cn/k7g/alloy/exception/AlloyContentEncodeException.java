/*
 * Checked exception with a message and cause that encodeObject can throw.
 */
package cn.k7g.alloy.exception;

public class AlloyContentEncodeException extends Exception {

    public AlloyContentEncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
