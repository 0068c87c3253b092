package com.vivo.xgboost.exception;

/** Stand-in for the gradient-boosting runtime's error. */
public class XgbException extends Exception {

    public XgbException(String message) {
        super(message);
    }
}
