/*
 * Implements IMyNotifications by building a NotificationsSendRequestMy and handing it to the
 * injected IMyAppClient, which turns the response into a Future of String; all network work and
 * mapping happen in that client.
 */
package ru.dordania.social.lib.my.requests.notifications;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.dordania.social.lib.my.interfaces.IMyAppClient;
import ru.dordania.social.lib.my.interfaces.IMyNotifications;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

public class NotificationsHelperMy implements IMyNotifications {
    private final static Logger logger = LoggerFactory.getLogger(NotificationsHelperMy.class);

    private final ExecutionContext executionContext;
    private final IMyAppClient appClient;

    @Inject
    public NotificationsHelperMy(IMyAppClient appClient) {
        this.executionContext = appClient.getExecutionContext();
        this.appClient = appClient;
    }

    @Override
    public Future<String> send(Integer appId, String secretKey, String uids, String text) {
        logger.debug("send : appId : [{}], uids : [{}], text : [{}]", appId, uids, text);

        // The factory checks its arguments and throws IllegalArgumentException on bad input right
        // here, before any Future exists, so callers see those failures as thrown exceptions
        // rather than failed futures.
        NotificationsSendRequestMy requestMy = NotificationsSendRequestMy.request(appId, secretKey, uids, text);
        return appClient.makeRequestAndMapResponse(requestMy, String.class);
    }
}
