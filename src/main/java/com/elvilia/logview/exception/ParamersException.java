/*
 * Unchecked exception that carries only a message, passed unchanged to RuntimeException.
 */
package com.elvilia.logview.exception;

/**
 * 参数异常
 */
public class ParamersException extends RuntimeException {

    private static final long serialVersionUID = -8017410703689340421L;

    public ParamersException(String e) {
        super(e);
    }
}
