package be.beldelix.commons;

/**
 * Interface used to process the result of an asynchronous operation
 * Must be implemented by the object that initiates the asynchronous operation
 */

public interface AsyncResponse {
    void processFinish(Object output);
}
