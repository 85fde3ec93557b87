/*
 * Exception for error code 6 with a fixed too-many-requests message.
 */
package ru.dordania.social.lib.vk.exceptions;

public class TooManyRequestPerSecondVK extends BaseExceptionVK {
    public TooManyRequestPerSecondVK() {
        super(6, "Too many requests per second");
    }
}
