/*
 * Sends a notification to a set of users through the secure.sendNotification call and turns the
 * reply into a list of user ids. The public overloads fill in the default API version and build a
 * SendNotificationRequestVK. They hand it to the injected IClient for sending and mapping, then
 * parse the mapped reply on the client's execution context.
 */
package ru.dordania.social.lib.vk.requests.secure;

import akka.dispatch.Futures;
import akka.dispatch.Mapper;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import java.util.Set;
import java.util.concurrent.Callable;

import ru.dordania.social.lib.interfaces.IClient;
import ru.dordania.social.lib.interfaces.ISecureAPI;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.responses.secure.SecureSendNotificationResponseVK;

import scala.concurrent.Future;

public class SecureAPIHelper implements ISecureAPI {

    private final IClient client;

    @Inject
    public SecureAPIHelper(IClient client) {
        this.client = client;
    }

    @Override
    public Future<ImmutableList<Long>> sendNotification(final Set<Long> userIds, final String message, String accessToken, String clientSecret) {
        return sendNotification(VKApiVersion.DEFAULT, userIds, message, accessToken, clientSecret);
    }

    @Override
    public Future<ImmutableList<Long>> sendNotification(final VKApiVersion apiVersion,
            final Set<Long> userIds, final String message, String accessToken, String clientSecret) {

        Future<SecureSendNotificationResponseVK> secureSendNotificationResponse = client.makeRequestAndMapResponse(
                new SendNotificationRequestVK(apiVersion, accessToken, userIds, message, clientSecret), apiVersion,
                SecureSendNotificationResponseVK.class);
        // flatMap chains the parsing onto the request future, so a failed request fails the
        // returned future without the parser ever running.
        return secureSendNotificationResponse.flatMap(new Mapper<SecureSendNotificationResponseVK, Future<ImmutableList<Long>>>() {
            @Override public Future<ImmutableList<Long>> apply(
                    final SecureSendNotificationResponseVK responseVK) {
                return Futures.future(new Callable<ImmutableList<Long>>() {
                    @Override public ImmutableList<Long> call() throws Exception {
                        // The reply is one string of ids; for example "12,,34" splits into "12",
                        // "" and "34" and yields [12, 34], since empty pieces are skipped. A
                        // non-numeric piece makes Long.parseLong throw, which fails the returned
                        // future.
                        final String[] strings = responseVK.getResponse().split(",");
                        final ImmutableList.Builder<Long> resultBuilder = ImmutableList.builder();
                        for (final String accId : strings) {
                            if (!accId.isEmpty()) {
                                resultBuilder.add(Long.parseLong(accId));
                            }
                        }
                        return resultBuilder.build();
                    }
                }, client.getExecutionContext());
            }
        }, client.getExecutionContext());
    }
}
