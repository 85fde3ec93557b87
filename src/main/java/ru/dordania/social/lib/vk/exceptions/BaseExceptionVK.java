/*
 * Unchecked base of the VK exceptions: keeps the API error code, and the error text as the message.
 */
package ru.dordania.social.lib.vk.exceptions;

public class BaseExceptionVK extends RuntimeException {
    private final int errorCode;

    public BaseExceptionVK(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
