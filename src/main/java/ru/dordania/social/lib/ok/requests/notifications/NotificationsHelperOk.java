/*
 * Implements mass notifications by validating and building a signed sendMass request, then passing
 * it to the injected app client, which maps the response to a String. The execution context is
 * read from the client once, at construction.
 */
package ru.dordania.social.lib.ok.requests.notifications;

import com.google.inject.Inject;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.dordania.social.lib.ok.interfaces.IOkAppClient;
import ru.dordania.social.lib.ok.interfaces.IOkNotifications;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

public class NotificationsHelperOk implements IOkNotifications {

    private final static Logger logger = LoggerFactory.getLogger(NotificationsHelperOk.class);

    private final ExecutionContext executionContext;
    private final IOkAppClient appClient;

    @Inject
    public NotificationsHelperOk(IOkAppClient appClient) {
        this.executionContext = appClient.getExecutionContext();
        this.appClient = appClient;
    }

    @Override
    public Future<String> sendMass(String applicationKey, String applicationSecret, String text, DateTime expires) {
        // Logs the key, text and expiry but not the secret.
        logger.debug("sendMass : application key : [{}], text : [{}], expires : [{}]", applicationKey, text, expires);
        // request() throws IllegalArgumentException right away for a null or empty key, secret or
        // text, or a null expiry. That error escapes sendMass directly instead of arriving through
        // the Future.
        NotificationsSendMassRequestOk requestOk = NotificationsSendMassRequestOk.request(applicationKey, applicationSecret, text, expires);
        return appClient.makeRequestAndMapResponse(requestOk, String.class);
    }
}
