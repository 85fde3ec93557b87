/*
 * Checks that the OK and Mail.ru notification helpers build their query and signature as expected
 * against the local server of ApiTestBase. Each test queues one body and runs the helper. It then
 * compares the single recorded request with the expected parameters and with an MD5 computed here.
 */
package ru.dordania.social.lib;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.joda.time.DateTime;
import org.junit.Test;

import ru.dordania.social.lib.my.client.MyAppClient;
import ru.dordania.social.lib.my.requests.notifications.NotificationsHelperMy;
import ru.dordania.social.lib.ok.client.OkAppClient;
import ru.dordania.social.lib.ok.requests.notifications.NotificationsHelperOk;

import static org.junit.Assert.assertEquals;

/** The OK and Mail.ru notification jobs, with the signatures that their requests carry. */
public class NotificationsJobsTest extends ApiTestBase {

    /**
     * Hex MD5 of the UTF-8 bytes, padded to 32 digits because BigInteger drops leading zeros.
     */
    static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void okSendMassSignedByItsParameters() throws Exception {
        answer("\"9001\"");
        // Seconds are given here, but the expected expires value drops them: the format is
        // yyyy.MM.dd HH:mm.
        DateTime expires = new DateTime(2027, 3, 5, 9, 7, 30);

        String body = await(new NotificationsHelperOk(new OkAppClient(ec)).sendMass("KEY", "SECRET", "Привет", expires));

        assertEquals("9001", body);
        Sent sent = onlySent();
        assertEquals("/ok/api/notifications/sendMass", sent.path);
        assertEquals("KEY", sent.query.get("application_key"));
        assertEquals("Привет", sent.query.get("text"));
        assertEquals("2027.03.05 09:07", sent.query.get("expires"));
        assertEquals("notifications.sendMass", sent.query.get("method"));
        // The signed string lists the parameters sorted by name as name=value with no separators
        // and appends the secret; text is signed in its decoded form.
        assertEquals(md5("application_key=KEYexpires=2027.03.05 09:07method=notifications.sendMasstext=ПриветSECRET"),
                sent.query.get("sig"));
    }

    @Test
    public void myNotificationSignedByItsParameters() throws Exception {
        answer("[5]");

        String body = await(new NotificationsHelperMy(new MyAppClient(ec)).send(77, "SK", "5,6", "hello"));

        assertEquals("[5]", body);
        Sent sent = onlySent();
        assertEquals("/my/platform/api", sent.path);
        assertEquals("notifications.send", sent.query.get("method"));
        assertEquals("77", sent.query.get("app_id"));
        // secure=1 is sent although it is not passed in, and it is part of the signature.
        assertEquals("1", sent.query.get("secure"));
        assertEquals("hello", sent.query.get("text"));
        assertEquals("5,6", sent.query.get("uids"));
        assertEquals(md5("app_id=77method=notifications.sendsecure=1text=hellouids=5,6SK"), sent.query.get("sig"));
    }
}
