package ru.dordania.social.lib.ok.exceptions;

/**
 * Unchecked exception for an OK or Mail.ru error body: keeps the error code, and the error text as
 * the message.
 */
public class BaseExceptionOk extends RuntimeException {
    private final int errorCode;

    public BaseExceptionOk(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
