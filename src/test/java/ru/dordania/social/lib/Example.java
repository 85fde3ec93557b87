/*
 * Runs one flow per network: it gets a VK app token by client credentials and uses that token with
 * the secret for a secure VK notification, then sends an OK mass notification and a Mail.ru
 * notification, printing each result. Each call returns a Scala future, and the code blocks on it
 * for up to 30 seconds. The fake application is started first and stopped in finally.
 */
package ru.dordania.social.lib;

import com.google.common.collect.ImmutableSet;

import org.joda.time.DateTime;

import play.test.FakeApplication;
import play.test.Helpers;

import ru.dordania.social.lib.interfaces.IAuth;
import ru.dordania.social.lib.interfaces.IClient;
import ru.dordania.social.lib.interfaces.ISecureAPI;
import ru.dordania.social.lib.my.client.MyAppClient;
import ru.dordania.social.lib.my.interfaces.IMyNotifications;
import ru.dordania.social.lib.my.requests.notifications.NotificationsHelperMy;
import ru.dordania.social.lib.ok.client.OkAppClient;
import ru.dordania.social.lib.ok.interfaces.IOkNotifications;
import ru.dordania.social.lib.ok.requests.notifications.NotificationsHelperOk;
import ru.dordania.social.lib.vk.client.VKClient;
import ru.dordania.social.lib.vk.requests.auth.AuthHelperVK;
import ru.dordania.social.lib.vk.requests.secure.SecureAPIHelper;
import ru.dordania.social.lib.vk.responses.objects.AccessTokenVK;

import scala.concurrent.Await;
import scala.concurrent.ExecutionContext;
import scala.concurrent.duration.Duration;

/**
 * The README's example: one flow per network, with the apps that stubs/SocialApiStub.java seeds.
 * A fake Play application stands for the host application that Play WS needs.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        FakeApplication app = Helpers.fakeApplication();
        Helpers.start(app);
        try {
            ExecutionContext ec = play.api.libs.concurrent.Execution.defaultContext();
            Duration wait = Duration.create(30, "seconds");

            // One VKClient serves both the auth helper and the secure helper; OK and Mail.ru each
            // get a client of their own.
            IClient vkClient = new VKClient(ec);
            IAuth auth = new AuthHelperVK(vkClient);
            ISecureAPI secure = new SecureAPIHelper(vkClient);
            IOkNotifications ok = new NotificationsHelperOk(new OkAppClient(ec));
            IMyNotifications my = new NotificationsHelperMy(new MyAppClient(ec));

            // The app token has to come first, because its access token is passed to
            // sendNotification below.
            AccessTokenVK appToken = Await.result(auth.getAppAccessToken("5550001", "vk-secret"), wait);
            System.out.println("VK app token: " + appToken);
            System.out.println("VK notified of users 1, 2, 3, 5: " + Await.result(secure.sendNotification(
                    ImmutableSet.of(1L, 2L, 3L, 5L), "New level!", appToken.getAccessToken(), "vk-secret"), wait));

            // The notification expires one day after now.
            System.out.println("OK queued notification: " + Await.result(
                    ok.sendMass("CBAOKAPPKEY", "ok-secret", "New level!", DateTime.now().plusDays(1)), wait));

            System.out.println("Mail.ru notified of uids 1,3,4: " + Await.result(
                    my.send(707, "my-secret", "1,3,4", "New level!"), wait));
        } finally {
            // Stopping in finally shuts the application down even when a call fails.
            Helpers.stop(app);
        }
        // Play 2.3 keeps its internal thread pools alive after stop; exit so that exec:java returns.
        System.exit(0);
    }
}
