/*
 * Checked exception for dictionary failures, built from a message and optionally the exception
 * that caused it.
 */
package org.evtator.dictionary;

/**
 * 字典操作异常
 */
public class DictException extends Exception {

    public DictException(String message) {
        super(message);
    }

    public DictException(String message, Throwable cause) {
        super(message, cause);
    }
}
