/*
 * Checked exception raised when protected content cannot be decrypted or parsed, optionally
 * keeping the cause.
 */
package cn.k7g.alloy.exception;

public class AlloyContentDecodeException extends Exception {

    public AlloyContentDecodeException(String message) {
        super(message);
    }

    public AlloyContentDecodeException(String message, Throwable cause) {
        super(message, cause);
    }


}
