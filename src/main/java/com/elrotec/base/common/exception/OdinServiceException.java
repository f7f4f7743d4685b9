package com.elrotec.base.common.exception;

/**
 * Failure of a platform service call, carrying the message shown to the caller.
 */
public class OdinServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OdinServiceException(String message) {
        super(message);
    }

    public OdinServiceException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
