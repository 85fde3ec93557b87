/*
 * Exception with code 0 that carries the error description passed in.
 */
package ru.dordania.social.lib.vk.exceptions;

public class AuthExceptionVK extends BaseExceptionVK {
    public AuthExceptionVK(String errorMessage) {
        super(0, errorMessage);
    }
}
