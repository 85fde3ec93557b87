package ru.dordania.social.lib.interfaces;

import java.util.Set;

import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.VKPermissions;

import scala.concurrent.Future;

/**
 * Все методы для работы с VK API Account вынесены в данный интерфейс
 *  - информация о приложении
 */
public interface IAccount {

    /**
     * Позволяет получить настройки текущего пользователя в данном приложении.
     *
     * Необходимо передать ключ доступа, используется версия API по умолчанию
     *
     * @param userToken ключ доступа текущего пользователя
     * @return набор прав приложения, см. {@link VKPermissions}
     */
    Future<Set<VKPermissions>> getAppPermissions(String userToken);

    /**
     * Позволяет получить настройки текущего пользователя в данном приложении.
     *
     * Необходимо передать ключ доступа и версию API
     *
     * @param userToken ключ доступа текущего пользователя
     * @param apiVersionVK версия API
     * @return набор прав приложения, см. {@link VKPermissions}
     */
    Future<Set<VKPermissions>> getAppPermissions(String userToken, VKApiVersion apiVersionVK);
}
