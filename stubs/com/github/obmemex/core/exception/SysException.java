package com.github.obmemex.core.exception;

/**
 * Stand-in for the maker's core library (com.github.obmemex.core), which cannot be used here.
 * An unchecked exception, so it can be thrown from methods without throws and from lambdas.
 */
public class SysException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SysException(String message) {
        super(message);
    }

    public SysException(Exception e) {
        super(e);
    }
}
