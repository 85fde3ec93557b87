/*
 * Exception for error code 2, with a fixed message about a disabled application.
 */
package ru.dordania.social.lib.vk.exceptions;

public class ApplicationDisabledVK extends BaseExceptionVK {
    public ApplicationDisabledVK() {
        super(2, "ApplicationController is disabled. Enable your application or use test mode");
    }
}
