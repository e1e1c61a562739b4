package dev.cydaro.rebalance.config;

/**
 * A configuration or data document that cannot be accepted; the message says which value is wrong
 * and why, so that it can be shown to a server operator as it is.
 */
public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying parse or access failure as the cause.
     */
    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
