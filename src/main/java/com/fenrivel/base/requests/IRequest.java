/*
 * One callback carries every outcome, so implementers must check error and responseCode before
 * they use response.
 */
package com.fenrivel.base.requests;

/**
 * The answer of a request: the HTTP status code (null when none came), the response body and the
 * error that stopped it, if any.
 */
public interface IRequest {
    void callback(Integer responseCode, String response, Exception error);
}
