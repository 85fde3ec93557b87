package ru.dordania.social.lib.interfaces;

import java.util.List;

import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.requests.AbstractRequest;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

/**
 * Интерфейс для клиента
 * - сделать запрос и вернуть тип(класс) который задан
 * - вызов execute VK
 */
public interface IClient {

    /**
     * Executor the caller should run Future callbacks on; implementations are expected to schedule
     * request handling on it.
     */
    ExecutionContext getExecutionContext();

    /**
     * Делает запрос и десериализует ответ в класс типа(T) который задан в параметре (class)
     *
     * @param videoVKRequestBuilder {@link AbstractRequest} - запрос
     * @param t  {@link ru.dordania.social.lib.vk.VKApiVersion} - версия API VK
     * @param aboutIsResponse объект тип, который надо сконструировать из ответа HTTP
     * @param <T> тип объекта, который надо построить
     * @return инстанс класса (T)
     */
    <T> Future<T> makeRequestAndMapResponse(AbstractRequest videoVKRequestBuilder , VKApiVersion t, Class<T> aboutIsResponse);

    /**
     * Вызов для execute VK
     * Выполняет ряд запросов к серверам ВК в рамках одного
     *
     * @param videoVKRequestBuilderList - ряд запросов
     * @param accessToken      - ключ доступа, с которым выполняются запросы
     * @param versionVKApi     - {@link ru.dordania.social.lib.vk.VKApiVersion} - версия API VK
     * @return ответ от ВК API
     */
    Future<List<List>> makeExecuteRequest(List<AbstractRequest> videoVKRequestBuilderList, String accessToken, VKApiVersion versionVKApi);
}
