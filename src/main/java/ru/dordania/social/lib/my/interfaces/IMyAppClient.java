/*
 * Declares an asynchronous client that yields a Scala Future of the given class for an
 * AbstractApplicationMyRequest, and exposes the ExecutionContext it uses.
 */
package ru.dordania.social.lib.my.interfaces;

import ru.dordania.social.lib.my.requests.AbstractApplicationMyRequest;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

public interface IMyAppClient {
    ExecutionContext getExecutionContext();

    <T> Future<T> makeRequestAndMapResponse(AbstractApplicationMyRequest request, Class<T> clazz);
}
