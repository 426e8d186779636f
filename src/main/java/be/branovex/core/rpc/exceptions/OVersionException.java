package be.branovex.core.rpc.exceptions;

/**
 * A checked exception that carries only a message, passed to Exception.
 */
public class OVersionException extends Exception {
    public OVersionException(String message) {
        super(message);
    }
}
