/*
 * Exception for error code 1 with a fixed unknown-error message.
 */
package ru.dordania.social.lib.vk.exceptions;

public class UnknownErrorVK extends BaseExceptionVK {
    public UnknownErrorVK() {
        super(1, "Unknown error occured");
    }
}
