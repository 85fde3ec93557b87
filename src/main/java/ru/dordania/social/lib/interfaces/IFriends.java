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
     * @param accessToken ключ доступа пользователя, список друзей которого необходимо получить.
     * @return Набор объектов типа UserVK, список друзей
     */
    Future<List<UserVK>> getAllFriends(String accessToken);

    /**
     * Возвращает список друзей пользователя.
     *
     * @param accessToken ключ доступа пользователя, список друзей которого необходимо получить.
     * @param version версия API
     * @return Набор объектов типа UserVK, список друзей
     */
    Future<List<UserVK>> getAllFriends(String accessToken, VKApiVersion version);

    /**
     * Возвращает список друзей пользователя.
     *
     * @param accessToken ключ доступа пользователя, список друзей которого необходимо получить.
     * @param count максимальное количество друзей, информацию о которых необходимо вернуть.
     * @param offset смещение от начала списка друзей
     * @return Набор объектов типа UserVK, список друзей
     */
    Future<List<UserVK>> getFriends(String accessToken, Integer count, Integer offset);

    /**
     * Возвращает список друзей пользователя.
     *
     * @param accessToken ключ доступа пользователя, список друзей которого необходимо получить.
     * @param count максимальное количество друзей, информацию о которых необходимо вернуть.
     * @param offset смещение от начала списка друзей
     * @param version версия API
     * @return Набор объектов типа UserVK, список друзей
     */
    Future<List<UserVK>> getFriends(String accessToken, Integer count, Integer offset, VKApiVersion version);
}
