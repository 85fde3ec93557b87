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
     * @param request {@link AbstractRequest} - запрос
     * @param version  {@link ru.dordania.social.lib.vk.VKApiVersion} - версия API VK
     * @param clazz объект тип, который надо сконструировать из ответа HTTP
     * @param <T> тип объекта, который надо построить
     * @return инстанс класса (T)
     */
    <T> Future<T> makeRequestAndMapResponse(AbstractRequest request , VKApiVersion version, Class<T> clazz);

    /**
     * Вызов для execute VK
     * Выполняет ряд запросов к серверам ВК в рамках одного
     *
     * @param requests - ряд запросов
     * @param accessToken      - ключ доступа, с которым выполняются запросы
     * @param apiVersion     - {@link ru.dordania.social.lib.vk.VKApiVersion} - версия API VK
     * @return ответ от ВК API
     */
    Future<List<List>> makeExecuteRequest(List<AbstractRequest> requests, String accessToken, VKApiVersion apiVersion);
}
