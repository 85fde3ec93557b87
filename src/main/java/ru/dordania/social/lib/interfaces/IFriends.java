package ru.dordania.social.lib.interfaces;

import java.util.List;

import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.responses.objects.UserVK;

import scala.concurrent.Future;

/**
 * Интерфейс для работы с Friends VK API
 */
public interface IFriends {

    /**
     * Возвращает список друзей пользователя.
     * Используется версия API по умолчанию
     *
     * @param userVKId идентификатор пользователя, по которому необходимо получить список друзей.
     * @return Набор объектов типа UserVK, список друзей
     */
    Future<List<UserVK>> getAllFriends(String userVKId);

    /**
     * Возвращает список друзей пользователя.
     *
     * @param userVKId идентификатор пользователя, по которому необходимо получить список друзей.
     * @param version версия API
     * @return Набор объектов типа UserVK, список друзей
     */
    Future<List<UserVK>> getAllFriends(String userVKId, VKApiVersion version);

    /**
     * Возвращает список друзей пользователя.
     *
     * @param userVKId идентификатор пользователя, по которому необходимо получить список друзей.
     * @param count максимальное количество друзей, информацию о которых необходимо вернуть.
     * @param offset смещение от начала списка друзей
     * @return Набор объектов типа UserVK, список друзей
     */
    Future<List<UserVK>> getFriends(String userVKId, Integer count, Integer offset);

    /**
     * Возвращает список друзей пользователя.
     *
     * @param userVKId идентификатор пользователя, по которому необходимо получить список друзей.
     * @param count максимальное количество друзей, информацию о которых необходимо вернуть.
     * @param offset смещение от начала списка друзей
     * @param version версия API
     * @return Набор объектов типа UserVK, список друзей
     */
    Future<List<UserVK>> getFriends(String userVKId, Integer count, Integer offset, VKApiVersion version);
}
