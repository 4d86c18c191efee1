/*
 * Enumerates error kinds; NO_ERROR marks the absence of a failure.
 */
package com.bravafen.engagement.core;

public enum ErrorCode {
	NO_ERROR,
	PARSE_ERROR,
	GENERAL_NETWORK_ERROR,
	AUTH_TOKEN_ERROR,
	SERVER_ERROR,
	GENERIC_ERROR
}
