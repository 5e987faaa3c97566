/*
 * Unchecked exception carrying a message. The Exception constructor reuses the wrapped exception's
 * message, so callers see the original text.
 */
package cn.k7g.alloy.exception;

public class AlloyMessageException extends RuntimeException{
    public AlloyMessageException(String message) {
        super(message);
    }

    public AlloyMessageException(Exception e) {
        super(e.getMessage(),e);
    }

    public AlloyMessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
