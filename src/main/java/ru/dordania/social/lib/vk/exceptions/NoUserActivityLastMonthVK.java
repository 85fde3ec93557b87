/*
 * Exception for error code 15 with a fixed no-activity message.
 */
package ru.dordania.social.lib.vk.exceptions;

public class NoUserActivityLastMonthVK extends BaseExceptionVK {
    public NoUserActivityLastMonthVK() {
        super(15, "No user activity last month");
    }
}
