package com.bravafen.engagement.module.server;

/**
 * Thrown when a server response cannot be parsed. ServerModule maps it to PARSE_ERROR.
 */
public class ParsingException extends Exception {

	public ParsingException() {
		super();
	}

	public ParsingException(String msg, Throwable t) {
		super(msg, t);
	}

	public ParsingException(String msg) {
		super(msg);
	}

	public ParsingException(Throwable t) {
		super(t);
	}
}
