package be.branovex.core.rpc.exceptions;

/**
 * A checked exception that carries only a message, passed to Exception.
 */
public class OdooSessionExpiredException extends Exception {
    public OdooSessionExpiredException(String message) {
        super(message);
    }
}
