/*
 * Three display modes, page, popup and mobile, declared in lowercase so that name() gives them as
 * written.
 */
package ru.dordania.social.lib.vk;

public enum VKDisplayType {
    page, popup, mobile
}
