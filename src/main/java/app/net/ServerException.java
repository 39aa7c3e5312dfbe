/*
 * Unchecked, so it passes through callers without a throws clause; the server's text is its only
 * state.
 */
package app.net;

/**
 * A failure the server reported; BaseSubscriber shows its message as it is.
 */
public class ServerException extends RuntimeException {

    public ServerException(String message) {
        super(message);
    }
}
