/*
 * Contract for a client that sends an application-signed request and maps the response to the
 * given class as a Scala Future. It also exposes the ExecutionContext callers can use to compose
 * on those futures.
 */
package ru.dordania.social.lib.ok.interfaces;

import ru.dordania.social.lib.ok.requests.AbstractApplicationOkRequest;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

public interface IOkAppClient {

    public ExecutionContext getExecutionContext();

    public <T> Future<T> makeRequestAndMapResponse(final AbstractApplicationOkRequest applicationOkRequest, final Class<T> resultClass);

}
