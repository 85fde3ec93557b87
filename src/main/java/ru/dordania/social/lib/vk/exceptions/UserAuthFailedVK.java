/*
 * Exception for error code 5 with a fixed authorization-failed message.
 */
package ru.dordania.social.lib.vk.exceptions;

public class UserAuthFailedVK extends BaseExceptionVK {
    public UserAuthFailedVK() {
        super(5, "User authorization failed");
    }
}
