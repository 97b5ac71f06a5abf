package com.rscja.deviceapi.exception;

/**
 * Stand-in for the C4000 scanner SDK's exception thrown when the reader can't be had.
 */
public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
