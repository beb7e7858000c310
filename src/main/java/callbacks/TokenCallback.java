/*
 * Delivers a token request's result: the token, or an error body and code.
 */
package callbacks;

/** The answer to a Vivox token request. */
public interface TokenCallback {
    void complete(String token);

    void failed(String errorBody, int code);
}
