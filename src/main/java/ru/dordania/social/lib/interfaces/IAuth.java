package ru.dordania.social.lib.interfaces;

import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.VKPermissions;
import ru.dordania.social.lib.vk.responses.objects.AccessTokenVK;

import scala.concurrent.Future;

/**
 * Все методы для работы с VK API Auth вынесены в данный интерфейс
 */
public interface IAuth {
    /**
     * Формирует url для получения приложением авторизации
     *
     * @param clientId id  вашего приложения
     * @param redirectUri адрес, на который будет переадресован пользователь после прохождения авторизации
     * @param permissions разрешения из {@link VKPermissions}, необходимые приложению.
     *
     * @return url для авторизации
     */
    String getUrlForRedirect(String clientId, String redirectUri, VKPermissions... permissions);

    /**
     * Формирует url для получения приложением авторизации
     *
     * @param clientId id  вашего приложения
     * @param redirectUri адрес, на который будет переадресован пользователь после прохождения авторизации
     * @param apiVersionVK версия API {@link VKApiVersion}
     * @param permissions разрешения из {@link VKPermissions}, необходимые приложению.
     *
     * @return url для авторизации
     */
    String getUrlForRedirect(String clientId, String redirectUri, VKApiVersion apiVersionVK, VKPermissions... permissions);

    /**
     * Данный метод позволяет получить доступный access_token путем передачи на вход параметра code, полученного на предыдущем шаге.
     *
     * Используется версия API по умолчанию
     *
     * @param clientId id приложения
     * @param clientSecret защищенный ключ приложения, который можно получить в настройках приложения
     * @param redirectUri адрес, на который будет переадресован пользователь после прохождения авторизации
     * @param code код, получаемый при переходе пользователя на созданную с помощью метода getUrlForRedirect ссылку
     * @return {@link AccessTokenVK}
     */
    Future<AccessTokenVK> getAccessToken(String clientId, String clientSecret, String redirectUri, String code);

    /**
     * Данный метод позволяет получить доступный access_token путем передачи на вход параметра code, полученного на предыдущем шаге.
     *
     * @param clientId id приложения
     * @param clientSecret защищенный ключ приложения, который можно получить в настройках приложения
     * @param redirectUri адрес, на который будет переадресован пользователь после прохождения авторизации
     * @param code код, получаемый при переходе пользователя на созданную с помощью метода getUrlForRedirect ссылку
     * @param apiVersionVK версия API {@link VKApiVersion}
     * @return {@link AccessTokenVK}
     */
    Future<AccessTokenVK> getAccessToken(String clientId, String clientSecret, String redirectUri, String code, VKApiVersion apiVersionVK);

    /**
     * Данный метод позволяет получить access_token приложения.
     * Используется версия API по умолчанию
     *
     * Тип вызова от имени приложения.
     *
     * @param clientId id приложения
     * @param clientSecret защищенный ключ приложения, который можно получить в настройках приложения
     * @return {@link AccessTokenVK}
     */
    Future<AccessTokenVK> getAppAccessToken(String clientId, String clientSecret);

    /**
     * Данный метод позволяет получить access_token приложения.
     * Тип вызова от имени приложения.
     *
     * @param clientId id приложения
     * @param clientSecret защищенный ключ приложения, который можно получить в настройках приложения
     * @param apiVersionVK версия API {@link VKApiVersion}
     * @return {@link AccessTokenVK}
     */
    Future<AccessTokenVK> getAppAccessToken(String clientId, String clientSecret, VKApiVersion apiVersionVK);
}
