/*
 * Exception for error code 3 with a fixed unknown-method message.
 */
package ru.dordania.social.lib.vk.exceptions;

public class UnknownMethodPassedVK extends BaseExceptionVK {
    public UnknownMethodPassedVK() {
        super(3, "Unknown method passed");
    }
}
