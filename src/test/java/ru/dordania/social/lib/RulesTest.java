/*
 * Tests the rules the helpers keep around errors: which VK, OK and Mail.ru error codes are retried
 * and how often, which exception each code becomes, that an OAuth error fails the token future
 * without a retry, and that bad arguments throw before any request goes out. Each test queues
 * bodies on the local server, then counts the recorded requests to learn how many calls were made.
 */
package ru.dordania.social.lib;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

import ru.dordania.social.lib.interfaces.IClient;
import ru.dordania.social.lib.my.client.MyAppClient;
import ru.dordania.social.lib.my.requests.notifications.NotificationsHelperMy;
import ru.dordania.social.lib.ok.client.OkAppClient;
import ru.dordania.social.lib.ok.exceptions.BaseExceptionOk;
import ru.dordania.social.lib.ok.requests.notifications.NotificationsHelperOk;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.client.VKClient;
import ru.dordania.social.lib.vk.exceptions.AuthExceptionVK;
import ru.dordania.social.lib.vk.exceptions.BaseExceptionVK;
import ru.dordania.social.lib.vk.exceptions.ExceptionMapperVK;
import ru.dordania.social.lib.vk.exceptions.NoUserActivityLastMonthVK;
import ru.dordania.social.lib.vk.exceptions.PermissionDeniedVK;
import ru.dordania.social.lib.vk.exceptions.TooManyRequestPerSecondVK;
import ru.dordania.social.lib.vk.exceptions.UnknownErrorVK;
import ru.dordania.social.lib.vk.exceptions.UserAuthFailedVK;
import ru.dordania.social.lib.vk.requests.AbstractRequest;
import ru.dordania.social.lib.vk.requests.auth.AuthHelperVK;
import ru.dordania.social.lib.vk.requests.friends.FriendsHelperVK;
import ru.dordania.social.lib.vk.requests.users.UsersGetRequestVK;
import ru.dordania.social.lib.vk.requests.users.UsersHelperVK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Retries, error mapping and argument checks that the jobs rest on. */
public class RulesTest extends ApiTestBase {
    /**
     * VK and Mail.ru nest the code and the message inside an error object; OK has them at the top
     * level.
     */
    private static final String VK_ERROR = "{\"error\":{\"error_code\":%d,\"error_msg\":\"%s\"}}";
    private static final String OK_ERROR = "{\"error_code\":%d,\"error_msg\":\"%s\"}";
    private static final String MY_ERROR = "{\"error\":{\"error_code\":%d,\"error_msg\":\"%s\"}}";

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh client.
     */
    private final IClient vkClient = new VKClient(ec);

    @Test
    public void vkRetriesErrorSixThreeTimes() throws Exception {
        // One error 6 followed by success means the retry succeeds after two requests.
        answer(String.format(VK_ERROR, 6, "Too many"), "{\"response\":1}");
        assertTrue(await(new UsersHelperVK(vkClient).isAppUser("utok")));
        assertEquals(2, sent().size());

        clear();
        // Three errors 6 in a row: after the third request the helper stops and the future fails
        // with the mapped exception, so three attempts in all.
        answer(String.format(VK_ERROR, 6, "Too many"), String.format(VK_ERROR, 6, "Too many"),
                String.format(VK_ERROR, 6, "Too many"));
        assertTrue(failure(new UsersHelperVK(vkClient).isAppUser("utok")) instanceof TooManyRequestPerSecondVK);
        assertEquals(3, sent().size());
    }

    @Test
    public void vkErrorCodesMapToExceptions() {
        // Each pair is an error code and the exception class it maps to; the mapper throws the
        // exception rather than returning it.
        Object[][] cases = {{1, UnknownErrorVK.class}, {5, UserAuthFailedVK.class}, {7, PermissionDeniedVK.class},
                {15, NoUserActivityLastMonthVK.class}, {6, TooManyRequestPerSecondVK.class}};
        for (Object[] each : cases) {
            BaseExceptionVK e = assertThrows(BaseExceptionVK.class,
                    () -> ExceptionMapperVK.throwVKException(String.format(VK_ERROR, each[0], "any")));
            assertEquals(each[1], e.getClass());
            // each[0] is a boxed Integer, and the int code is boxed again for the comparison.
            assertEquals(each[0], e.getErrorCode());
        }
        // A code with no class of its own gives the base exception, which still carries the code
        // and the message.
        BaseExceptionVK other = assertThrows(BaseExceptionVK.class,
                () -> ExceptionMapperVK.throwVKException(String.format(VK_ERROR, 9, "Flood control")));
        assertEquals(BaseExceptionVK.class, other.getClass());
        assertEquals(9, other.getErrorCode());
        assertEquals("Flood control", other.getMessage());
    }

    @Test
    public void vkErrorFailsTheFutureWithoutRetry() {
        // Code 5 is not retried, so only one request is made.
        answer(String.format(VK_ERROR, 5, "User authorization failed"));
        assertTrue(failure(new FriendsHelperVK(vkClient).getAllFriends("bad")) instanceof UserAuthFailedVK);
        assertEquals(1, sent().size());
    }

    @Test
    public void oauthErrorBecomesAuthException() {
        // The OAuth error comes with status 401 and a flat body; its error_description becomes the
        // message.
        answerWith(401, "{\"error\":\"invalid_grant\",\"error_description\":\"Code is invalid or expired.\"}");
        Throwable e = failure(new AuthHelperVK(vkClient).getAccessToken("42", "secret", "http://app/cb", "used"));
        assertTrue(e instanceof AuthExceptionVK);
        assertEquals("Code is invalid or expired.", e.getMessage());
        assertEquals(1, sent().size());
    }

    @Test
    public void okRetriesTwoAndElevenAndRaisesOtherErrors() throws Exception {
        NotificationsHelperOk ok = new NotificationsHelperOk(new OkAppClient(ec));
        // OK retries codes 2 and 11, so two errors and then success take three requests.
        answer(String.format(OK_ERROR, 2, "Service unavailable"), String.format(OK_ERROR, 11, "Limit"), "\"9001\"");
        assertEquals("9001", await(ok.sendMass("KEY", "SECRET", "hi", DateTime.now().plusDays(1))));
        assertEquals(3, sent().size());

        clear();
        // Code 104 is raised at once, and the exception keeps that code.
        answer(String.format(OK_ERROR, 104, "PARAM_SIGNATURE : bad sig"));
        Throwable e = failure(ok.sendMass("KEY", "SECRET", "hi", DateTime.now().plusDays(1)));
        assertTrue(e instanceof BaseExceptionOk);
        assertEquals(104, ((BaseExceptionOk) e).getErrorCode());
        assertEquals(1, sent().size());
    }

    @Test
    public void myRetriesOneAndThreeAndRaisesOtherErrors() throws Exception {
        NotificationsHelperMy my = new NotificationsHelperMy(new MyAppClient(ec));
        // Mail.ru retries codes 1 and 3, so the third request succeeds.
        answer(String.format(MY_ERROR, 1, "Unknown error"), String.format(MY_ERROR, 3, "Unavailable"), "[5,6]");
        assertEquals("[5,6]", await(my.send(77, "SK", "5,6", "hi")));
        assertEquals(3, sent().size());

        clear();
        answer(String.format(MY_ERROR, 104, "Invalid signature"));
        Throwable e = failure(my.send(77, "SK", "5,6", "hi"));
        // Mail.ru errors also surface as BaseExceptionOk, with the error text as the message.
        assertTrue(e instanceof BaseExceptionOk);
        assertEquals("Invalid signature", e.getMessage());
        assertEquals(1, sent().size());
    }

    @Test
    public void argumentChecksThrowBeforeAnyRequest() {
        // assertThrows needs the exception to come from the lambda itself, so each of these checks
        // runs on the calling thread before any future exists.
        assertThrows(IllegalArgumentException.class, () -> new UsersHelperVK(vkClient).get(""));
        assertThrows(IllegalArgumentException.class,
                () -> new UsersHelperVK(vkClient).get("utok", ImmutableSet.of(1L, -2L)));
        assertThrows(IllegalArgumentException.class, () -> new UsersHelperVK(vkClient).isAppUser("utok", 0L));
        assertThrows(IllegalArgumentException.class, () -> new FriendsHelperVK(vkClient).getFriends("utok", null, 0));
        assertThrows(IllegalArgumentException.class,
                () -> new AuthHelperVK(vkClient).getAccessToken("42", "secret", "http://app/cb", ""));
        assertThrows(IllegalArgumentException.class, () -> new AuthHelperVK(vkClient).getUrlForRedirect("", "http://app/cb"));
        assertThrows(IllegalArgumentException.class,
                () -> new NotificationsHelperOk(new OkAppClient(ec)).sendMass("KEY", "SECRET", "", DateTime.now()));
        assertThrows(IllegalArgumentException.class,
                () -> new NotificationsHelperMy(new MyAppClient(ec)).send(77, "SK", "", "hi"));
        // No recorded request proves that no check reached the network.
        assertEquals(0, sent().size());
    }

    @Test
    public void executeRefusesTwentyFiveRequests() {
        List<AbstractRequest> requests = new ArrayList<>();
        // Builds 25 single-user users.get requests; the client refuses a batch this large before
        // sending anything.
        for (long id = 1; id <= 25; id++) {
            requests.add(UsersGetRequestVK.request("utok").withUserIds(ImmutableSet.of(id)));
        }
        assertThrows(IllegalArgumentException.class,
                () -> vkClient.makeExecuteRequest(requests, "utok", VKApiVersion.DEFAULT));
        assertEquals(0, sent().size());
    }
}
