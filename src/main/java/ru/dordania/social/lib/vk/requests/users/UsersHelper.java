/*
 * Wraps two VK user calls, an is-app-user check and a profile lookup, as futures built on the
 * injected IClient. Each group of overloads fills in VKApiVersion.DEFAULT when no version is given
 * and shapes a request object. The private isAppUser and usersGet then send it through
 * makeRequestAndMapResponse and, on the client's ExecutionContext, pull the boolean or the user
 * list out of the mapped response. Calls share no state beyond the client and its execution
 * context, both fixed at construction.
 */
package ru.dordania.social.lib.vk.requests.users;

import akka.dispatch.Futures;
import akka.dispatch.Mapper;

import com.google.inject.Inject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.dordania.social.lib.interfaces.IClient;
import ru.dordania.social.lib.interfaces.IUser;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.responses.objects.UserVK;
import ru.dordania.social.lib.vk.responses.users.UsersGetResponseVK;
import ru.dordania.social.lib.vk.responses.users.UsersIsAppUserResponseVK;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

public class UsersHelper implements IUser {
    private static final Logger logger = LoggerFactory.getLogger(UsersHelper.class);
    private final ExecutionContext executionContext;

    private final IClient vkClient;

    @Inject
    public UsersHelper(IClient vkClient) {
        this.vkClient = vkClient;
        // The execution context is taken once from the client, so every flatMap and Futures.future
        // below runs where the client's own futures run.
        this.executionContext = vkClient.getExecutionContext();
    }

    @Override
    public Future<Boolean> isAppUser(String accessToken) {
        return isAppUser(accessToken, VKApiVersion.DEFAULT);
    }

    @Override
    public Future<Boolean> isAppUser(String accessToken, VKApiVersion apiVersion) {
        // Without withUserId the request names no user, so which user is checked is left to the
        // API's default for the token.
        UsersIsAppUserRequestVK requestVK = UsersIsAppUserRequestVK.request(accessToken);
        requestVK = requestVK.withApiVersion(apiVersion);

        return isAppUser(requestVK, apiVersion);
    }

    @Override
    public Future<Boolean> isAppUser(String accessToken, Long userId) {
        return isAppUser(accessToken, userId, VKApiVersion.DEFAULT);
    }

    @Override
    public Future<Boolean> isAppUser(String accessToken, Long userId, VKApiVersion apiVersion) {
        UsersIsAppUserRequestVK requestVK = UsersIsAppUserRequestVK.request(accessToken);
        requestVK = requestVK.withUserId(userId);
        requestVK = requestVK.withApiVersion(apiVersion);

        return isAppUser(requestVK, apiVersion);
    }

    /**
     * This private overload takes an already built request rather than a token. The boolean comes
     * from responseVK.isAppUser() in a second future, and a failure at either step fails the
     * returned future.
     */
    private Future<Boolean> isAppUser(UsersIsAppUserRequestVK usersIsAppUserRequestVK, VKApiVersion apiVersion) {
        Future<UsersIsAppUserResponseVK> usersIsAppUserResponseVKFuture =
                vkClient.makeRequestAndMapResponse(usersIsAppUserRequestVK, apiVersion, UsersIsAppUserResponseVK.class);

        return usersIsAppUserResponseVKFuture.flatMap(
                new Mapper<UsersIsAppUserResponseVK, Future<Boolean>>() {
                    public Future<Boolean> apply(final UsersIsAppUserResponseVK responseVK) {
                        return Futures.future(new Callable<Boolean>() {
                            public Boolean call() throws Exception {
                                return responseVK.isAppUser();
                            }
                        }, executionContext);
                    }
                }, executionContext);
    }

    @Override
    public Future<List<UserVK>> get(String accessToken) {
        return get(accessToken, VKApiVersion.DEFAULT);
    }

    @Override
    public Future<List<UserVK>> get(String accessToken, VKApiVersion apiVersion) {
        UsersGetRequestVK requestVK = UsersGetRequestVK.request(accessToken);
        // All fields are requested but no user ids are set, so which user is returned is left to
        // the API's default for the token.
        requestVK = requestVK.withFields(UsersGetRequestVK.Fields.all());
        requestVK = requestVK.withApiVersion(apiVersion);

        return usersGet(requestVK, apiVersion);
    }

    @Override
    public Future<List<UserVK>> get(String accessToken, Set<Long> userIds) {
        return get(accessToken, userIds, VKApiVersion.DEFAULT);
    }

    @Override
    public Future<List<UserVK>> get(String accessToken, Set<Long> userIds, VKApiVersion apiVersion) {
        UsersGetRequestVK requestVK = UsersGetRequestVK.request(accessToken);
        requestVK = requestVK.withFields(UsersGetRequestVK.Fields.all());
        // The ids are set with no null check here, unlike the overload that also takes fields,
        // which skips a null set.
        requestVK = requestVK.withUserIds(userIds);
        requestVK = requestVK.withApiVersion(apiVersion);

        return usersGet(requestVK, apiVersion);
    }

    @Override
    public Future<List<UserVK>> get(String accessToken, Set<Long> userIds, Set<UsersGetRequestVK.Fields> fields) {
        return get(accessToken, userIds, fields, VKApiVersion.DEFAULT);
    }

    @Override
    public Future<List<UserVK>> get(String accessToken, Set<Long> userIds, Set<UsersGetRequestVK.Fields> fields, VKApiVersion apiVersion) {
        UsersGetRequestVK requestVK = UsersGetRequestVK.request(accessToken);
        // A null set leaves the request without ids, as in the token-only lookup; an empty set is
        // still passed through to withUserIds.
        if (userIds != null) {
            requestVK = requestVK.withUserIds(userIds);
        }

        // With null or empty fields the request carries no fields, so callers of this overload
        // choose what the response includes.
        if (fields != null && !fields.isEmpty()) {
            requestVK = requestVK.withFields(fields);
        }
        requestVK = requestVK.withApiVersion(apiVersion);

        return usersGet(requestVK, apiVersion);
    }

    /**
     * Shared tail of every get overload: the same version reaches the request and the client, and
     * response.users() is unwrapped in a second future. Errors from the request or the mapping
     * fail the result.
     */
    private Future<List<UserVK>> usersGet(UsersGetRequestVK usersGetRequestVK, VKApiVersion apiVersion) {
        Future<UsersGetResponseVK> usersGetResponseVKFuture =
                vkClient.makeRequestAndMapResponse(usersGetRequestVK, apiVersion, UsersGetResponseVK.class);

        return usersGetResponseVKFuture.flatMap(
                new Mapper<UsersGetResponseVK, Future<List<UserVK>>>() {
                    public Future<List<UserVK>> apply(final UsersGetResponseVK response) {
                        return Futures.future(new Callable<List<UserVK>>() {
                            public List<UserVK> call() throws Exception {
                                return response.users();
                            }
                        }, executionContext);
                    }
                }, executionContext);
    }
}
