/*
 * Two response kinds, code and token, declared in lowercase so that name() gives them as written.
 */
package ru.dordania.social.lib.vk;

public enum VKResponseType {
    code, token
}
