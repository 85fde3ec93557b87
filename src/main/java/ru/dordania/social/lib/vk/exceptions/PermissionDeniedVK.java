/*
 * Exception for error code 7 with a fixed permission-denied message.
 */
package ru.dordania.social.lib.vk.exceptions;

public class PermissionDeniedVK extends BaseExceptionVK {
    public PermissionDeniedVK() {
        super(7, "Permission to perform this action is denied by user");
    }
}
