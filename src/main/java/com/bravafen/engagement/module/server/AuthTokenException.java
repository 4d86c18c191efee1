/*
 * Parsing failure that marks an expired authorization token. ServerModule.processRequest catches
 * it before its general ParsingException case and maps it to an auth-token error response.
 */
package com.bravafen.engagement.module.server;

/**
 * Exception to indicate that authorization token has expired.
 */
public class AuthTokenException extends ParsingException {

    public AuthTokenException() {
        super();
    }

    public AuthTokenException(String msg, Throwable t) {
        super(msg, t);
    }

    public AuthTokenException(String msg) {
        super(msg);
    }

    public AuthTokenException(Throwable t) {
        super(t);
    }
}
