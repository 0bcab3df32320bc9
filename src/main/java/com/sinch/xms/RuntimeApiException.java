package com.sinch.xms;

/**
 * Runtime Exception used to wrap <code>ApiException</code>
 */
public class RuntimeApiException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RuntimeApiException(ApiException exception) {
        // Keeps the message and chains the checked exception as the cause, so getCause() returns
        // it.
        super(exception.getMessage(), exception);
    }
}
