package ru.dordania.social.lib.interfaces;

import com.google.common.collect.ImmutableList;

import java.util.Set;

import ru.dordania.social.lib.vk.VKApiVersion;

import scala.concurrent.Future;

/**
 * Secure API calls are signed: sig is a checksum that the caller supplies, computed with random,
 * so both must belong to the same request. The returned list may be shorter than userIds and holds
 * only the ids that were notified.
 */
public interface ISecureAPI {

    /**
     * Используется для отправки оповещений пользователям.
     *
     * @param userIds идентификаторы пользователей, которым будет отправлено оповещение
     * @param message текст оповещения
     * @param sig контрольная сумма приложения
     * @param random случайный набор букв и цифр
     * @return Список идентификаторов пользователей, которым было успешно отправлено оповещение
     */
    Future<ImmutableList<Long>> sendNotification(Set<Long> userIds, String message, String sig, String random);
    /**
     * Используется для отправки оповещений пользователям.
     *
     * @param versionVK версия рест API VK
     * @param userIds идентификаторы пользователей, которым будет отправлено оповещение
     * @param message текст оповещения
     * @param sig контрольная сумма приложения
     * @param random случайный набор букв и цифр
     *
     * @return Список идентификаторов пользователей, которым было успешно отправлено оповещение
     */
    Future<ImmutableList<Long>> sendNotification(VKApiVersion versionVK, Set<Long> userIds, String message, String sig, String random);

}
