/*
 * Runs each VK job through its helper on a VKClient aimed at the local server, checking both the
 * parsed result and the request the server recorded. The redirect URL test needs no answer. The
 * other tests queue JSON bodies first, await the future, then check the path and the decoded
 * query. Two tests run a second round without clearing, so they read the second recorded request
 * by index.
 */
package ru.dordania.social.lib.vk;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import ru.dordania.social.lib.ApiTestBase;
import ru.dordania.social.lib.interfaces.IAuth;
import ru.dordania.social.lib.interfaces.IClient;
import ru.dordania.social.lib.vk.client.VKClient;
import ru.dordania.social.lib.vk.requests.AbstractRequest;
import ru.dordania.social.lib.vk.requests.account.AccountHelperVK;
import ru.dordania.social.lib.vk.requests.auth.AuthHelperVK;
import ru.dordania.social.lib.vk.requests.friends.FriendsGetRequestVK;
import ru.dordania.social.lib.vk.requests.friends.FriendsHelperVK;
import ru.dordania.social.lib.vk.requests.secure.SecureAPIHelper;
import ru.dordania.social.lib.vk.requests.users.UsersGetRequestVK;
import ru.dordania.social.lib.vk.requests.users.UsersHelper;
import ru.dordania.social.lib.vk.requests.users.UsersHelperVK;
import ru.dordania.social.lib.vk.responses.objects.AccessTokenVK;
import ru.dordania.social.lib.vk.responses.objects.UserVK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One test a VK job, through the helpers on a VKClient. */
public class VKJobsTest extends ApiTestBase {
    /**
     * Each test instance gets a fresh client and auth helper, and both use the addresses that
     * ApiTestBase set.
     */
    private final IClient client = new VKClient(ec);
    private final IAuth auth = new AuthHelperVK(client);

    @Test
    public void redirectUrlWithAndWithoutPermissions() {
        // The scope order is not fixed, so the scope is cut out of the URL and compared as a set,
        // then spliced back in for the full-URL check.
        String url = auth.getUrlForRedirect("42", "http://app/cb", VKPermissions.friends, VKPermissions.notify);
        String scope = url.replaceAll(".*[?&]scope=([^&]*).*", "$1");
        assertEquals(ImmutableSet.of("friends", "notify"), ImmutableSet.copyOf(scope.split(",")));
        // Parameters come in the order client_id, scope, redirect_uri, response_type, v, and
        // redirect_uri is not percent-encoded.
        assertEquals(base + "/authorize?client_id=42&scope=" + scope
                + "&redirect_uri=http://app/cb&response_type=code&v=5.16", url);

        // With no permissions, the scope parameter is left out entirely.
        assertEquals(base + "/authorize?client_id=42&redirect_uri=http://app/cb&response_type=code&v=5.16",
                auth.getUrlForRedirect("42", "http://app/cb"));
    }

    @Test
    public void codeIsExchangedForUserToken() throws Exception {
        // expires_in and user_id arrive as numbers and come back as Longs in the token.
        answer("{\"access_token\":\"utok\",\"expires_in\":86400,\"user_id\":7}");

        AccessTokenVK token = await(auth.getAccessToken("42", "secret", "http://app/cb", "code1"));

        assertEquals("utok", token.getAccessToken());
        assertEquals(Long.valueOf(86400), token.getExpiresIn());
        assertEquals(Long.valueOf(7), token.getUserId());
        Sent sent = onlySent();
        assertEquals("/access_token", sent.path);
        assertEquals("42", sent.query.get("client_id"));
        assertEquals("secret", sent.query.get("client_secret"));
        assertEquals("http://app/cb", sent.query.get("redirect_uri"));
        assertEquals("code1", sent.query.get("code"));
    }

    @Test
    public void appTokenByClientCredentials() throws Exception {
        // An app token answer has no expiry and no user id, so userId stays null.
        answer("{\"access_token\":\"atok\"}");

        AccessTokenVK token = await(auth.getAppAccessToken("42", "secret"));

        assertEquals("atok", token.getAccessToken());
        assertNull(token.getUserId());
        Sent sent = onlySent();
        assertEquals("/access_token", sent.path);
        assertEquals("client_credentials", sent.query.get("grant_type"));
        assertEquals("42", sent.query.get("client_id"));
        assertEquals("secret", sent.query.get("client_secret"));
    }

    @Test
    public void appPermissionsFromMask() throws Exception {
        // The mask 2 + 4 + 65536 = 65542 sets three bits, which are read back as friends, photos
        // and offline.
        answer("{\"response\":" + (2 + 4 + 65536) + "}");

        assertEquals(ImmutableSet.of(VKPermissions.friends, VKPermissions.photos, VKPermissions.offline),
                await(new AccountHelperVK(client).getAppPermissions("utok")));
        Sent sent = onlySent();
        assertEquals("/method/account.getAppPermissions", sent.path);
        assertEquals("utok", sent.query.get("access_token"));
    }

    @Test
    public void usersWithSexAndCounters() throws Exception {
        // Two users, the second with only a friends counter; sex and the nested counters are
        // parsed into UserVK and its CounterVK.
        answer("{\"response\":[{\"id\":1,\"first_name\":\"Anna\",\"last_name\":\"Ivanova\",\"sex\":1,"
                + "\"counters\":{\"friends\":3,\"photos\":10}},"
                + "{\"id\":2,\"first_name\":\"Boris\",\"last_name\":\"Petrov\",\"sex\":2,\"counters\":{\"friends\":1}}]}");

        List<UserVK> users = await(new UsersHelperVK(client).get("utok", ImmutableSet.of(1L, 2L),
                ImmutableSet.of(UsersGetRequestVK.Fields.sex, UsersGetRequestVK.Fields.counters)));

        assertEquals(2, users.size());
        assertEquals("Anna", users.get(0).getFirst_name());
        assertEquals("Ivanova", users.get(0).getLast_name());
        assertEquals(Integer.valueOf(1), users.get(0).getSex());
        assertEquals(Long.valueOf(3), users.get(0).getCounters().getFriends());
        assertEquals(Long.valueOf(2), users.get(1).getId());
        Sent sent = onlySent();
        assertEquals("/method/users.get", sent.path);
        // Ids and fields are comma-joined and compared as sets, since their order is not fixed.
        assertEquals(ImmutableSet.of("1", "2"), sent.list("user_ids"));
        assertEquals(ImmutableSet.of("sex", "counters"), sent.list("fields"));
        assertEquals("utok", sent.query.get("access_token"));

        // A second round without clear, so this request is read at index 1.
        answer("{\"response\":[{\"id\":1,\"first_name\":\"Anna\",\"last_name\":\"Ivanova\"}]}");
        // The cast selects the overload that takes a set of fields; a null set sends no fields
        // parameter.
        users = await(new UsersHelper(client).get("utok", ImmutableSet.of(1L), (Set<UsersGetRequestVK.Fields>) null));
        assertEquals("Anna", users.get(0).getFirst_name());
        assertNull(sent().get(1).query.get("fields"));
    }

    @Test
    public void isAppUserForAUser() throws Exception {
        answer("{\"response\":1}");

        // An answer of 1 gives true.
        assertTrue(await(new UsersHelperVK(client).isAppUser("utok", 5L)));
        Sent sent = onlySent();
        assertEquals("/method/users.isAppUser", sent.path);
        assertEquals("5", sent.query.get("user_id"));
    }

    @Test
    public void friendsPage() throws Exception {
        // count 3 is the total number of friends, but only the two items of the page come back.
        answer("{\"response\":{\"count\":3,\"items\":[{\"id\":2,\"first_name\":\"Boris\",\"last_name\":\"Petrov\",\"sex\":2},"
                + "{\"id\":3,\"first_name\":\"Vera\",\"last_name\":\"Sidorova\",\"sex\":1}]}}");

        // The arguments are count 2 and then offset 1; fields=sex is sent although it is not asked
        // for.
        List<UserVK> friends = await(new FriendsHelperVK(client).getFriends("utok", 2, 1));

        assertEquals(2, friends.size());
        assertEquals("Vera", friends.get(1).getFirst_name());
        Sent sent = onlySent();
        assertEquals("/method/friends.get", sent.path);
        assertEquals("utok", sent.query.get("access_token"));
        assertEquals("2", sent.query.get("count"));
        assertEquals("1", sent.query.get("offset"));
        assertEquals("sex", sent.query.get("fields"));
    }

    @Test
    public void secureNotificationGivesNotifiedIds() throws Exception {
        // The answer is a comma-joined string of the notified ids, turned into a list in that
        // order; user 2 was not notified.
        answer("{\"response\":\"1,3\"}");

        ImmutableList<Long> notified = await(new SecureAPIHelper(client)
                .sendNotification(ImmutableSet.of(1L, 2L, 3L), "hello", "atok", "secret"));

        assertEquals(ImmutableList.of(1L, 3L), notified);
        Sent sent = onlySent();
        assertEquals("/method/secure.sendNotification", sent.path);
        assertEquals("atok", sent.query.get("access_token"));
        assertEquals("secret", sent.query.get("client_secret"));
        assertEquals("hello", sent.query.get("message"));
        assertEquals(ImmutableSet.of("1", "2", "3"), sent.list("user_ids"));
    }

    @Test
    public void executeGivesOneListPerRequest() throws Exception {
        answer("{\"response\":[[{\"id\":1,\"first_name\":\"Anna\",\"last_name\":\"Ivanova\"}],"
                + "[{\"id\":2,\"first_name\":\"Boris\",\"last_name\":\"Petrov\"},{\"id\":3,\"first_name\":\"Vera\",\"last_name\":\"Sidorova\"}]]}");
        // Two users.get requests are batched into one execute call.
        List<AbstractRequest> users = Arrays.<AbstractRequest>asList(
                UsersGetRequestVK.request("utok").withUserIds(ImmutableSet.of(1L)),
                UsersGetRequestVK.request("utok").withUserIds(ImmutableSet.of(2L, 3L)));

        // The raw List holds one list per request, in request order, with UserVK items.
        List<List> lists = await(client.makeExecuteRequest(users, "utok", VKApiVersion.DEFAULT));

        assertEquals(2, lists.size());
        assertEquals("Anna", ((UserVK) lists.get(0).get(0)).getFirst_name());
        assertEquals(2, lists.get(1).size());
        Sent sent = onlySent();
        assertEquals("/method/execute", sent.path);
        assertEquals("utok", sent.query.get("access_token"));
        // The code puts each request in as API.method with its parameters as a JSON object of
        // strings, all inside one returned array.
        assertEquals("return [API.users.get({\"user_ids\":\"1\"}),API.users.get({\"user_ids\":\"2,3\"})];",
                sent.query.get("code"));

        // friends.get answers are objects with count and items; execute keeps only the items of
        // each, whatever the key order.
        answer("{\"response\":[{\"items\":[{\"id\":2,\"first_name\":\"Boris\",\"last_name\":\"Petrov\",\"sex\":2}],\"count\":1},"
                + "{\"count\":2,\"items\":[{\"id\":1,\"first_name\":\"Anna\",\"last_name\":\"Ivanova\",\"sex\":1},"
                + "{\"id\":3,\"first_name\":\"Vera\",\"last_name\":\"Sidorova\",\"sex\":1}]}]}");
        List<AbstractRequest> friends = Arrays.<AbstractRequest>asList(
                FriendsGetRequestVK.request("utok").withUserId(1L),
                FriendsGetRequestVK.request("utok").withUserId(2L));

        lists = await(client.makeExecuteRequest(friends, "utok", VKApiVersion.DEFAULT));

        assertEquals(2, lists.size());
        assertEquals(1, lists.get(0).size());
        assertEquals("Vera", ((UserVK) lists.get(1).get(1)).getFirst_name());
        // friends.get adds fields=sex to each sub-request inside the execute code.
        assertEquals("return [API.friends.get({\"user_id\":\"1\",\"fields\":\"sex\"}),"
                + "API.friends.get({\"user_id\":\"2\",\"fields\":\"sex\"})];", sent().get(1).query.get("code"));
    }
}
