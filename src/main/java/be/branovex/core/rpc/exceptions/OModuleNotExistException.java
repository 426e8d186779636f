package be.branovex.core.rpc.exceptions;

/**
 * A checked exception that carries only a message, passed to Exception.
 */
public class OModuleNotExistException extends Exception {
    public OModuleNotExistException(String message) {
        super(message);
    }
}
