package ru.dordania.social.lib.interfaces;

import com.google.common.collect.ImmutableList;

import java.util.Set;

import ru.dordania.social.lib.vk.VKApiVersion;

import scala.concurrent.Future;

/**
 * Secure API calls are made on behalf of the application: they carry the app's access token and
 * its client secret. The returned list may be shorter than userIds and holds only the ids that
 * were notified.
 */
public interface ISecureAPI {

    /**
     * Используется для отправки оповещений пользователям.
     *
     * @param userIds идентификаторы пользователей, которым будет отправлено оповещение
     * @param message текст оповещения
     * @param accessToken ключ доступа приложения (см. IAuth.getAppAccessToken)
     * @param clientSecret защищенный ключ приложения
     * @return Список идентификаторов пользователей, которым было успешно отправлено оповещение
     */
    Future<ImmutableList<Long>> sendNotification(Set<Long> userIds, String message, String accessToken, String clientSecret);
    /**
     * Используется для отправки оповещений пользователям.
     *
     * @param versionVK версия рест API VK
     * @param userIds идентификаторы пользователей, которым будет отправлено оповещение
     * @param message текст оповещения
     * @param accessToken ключ доступа приложения (см. IAuth.getAppAccessToken)
     * @param clientSecret защищенный ключ приложения
     *
     * @return Список идентификаторов пользователей, которым было успешно отправлено оповещение
     */
    Future<ImmutableList<Long>> sendNotification(VKApiVersion versionVK, Set<Long> userIds, String message, String accessToken, String clientSecret);

}
