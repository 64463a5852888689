/*
 * Dictionary exception thrown when reading or writing the lexicon's files fails during lookup or
 * loading; the optional cause keeps the underlying I/O error.
 */
package org.evtator.dictionary;

/**
 * 查询时遇到的IO问题所引起的异常
 */
public final class LookupException extends DictException {

    public LookupException(String message) {
        super(message);
    }

    public LookupException(String message, Throwable cause) {
        super(message, cause);
    }

}
