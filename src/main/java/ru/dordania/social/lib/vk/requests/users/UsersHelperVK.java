/*
 * Offers asynchronous users.isAppUser and users.get lookups behind the IUser interface. Each
 * public overload either fills in VKApiVersion.DEFAULT or builds the matching request object
 * through its factory and with* calls. It then passes the request to one private method that sends
 * it through the injected IClient. That method chains a flatMap onto the mapped-response future
 * and extracts the result on the client's execution context, which is captured once in the
 * constructor and shared by every call.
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

public class UsersHelperVK implements IUser {

    private static final Logger logger = LoggerFactory.getLogger(UsersHelperVK.class);
    private final IClient vkClient;
    private final ExecutionContext executionContext;

    // constructors

    @Inject
    public UsersHelperVK(IClient vkClient) {
        this.vkClient = vkClient;
        // Read once here, so every future in this class runs on the context the client had at
        // construction.
        this.executionContext = vkClient.getExecutionContext();
    }

    // methods

    @Override
    public Future<Boolean> isAppUser(String accessToken) {
        return isAppUser(accessToken, VKApiVersion.DEFAULT);
    }

    @Override
    public Future<Boolean> isAppUser(String accessToken, VKApiVersion apiVersion) {
        UsersIsAppUserRequestVK requestVK = UsersIsAppUserRequestVK.request(accessToken);
        // withApiVersion returns a new object, so the result must be reassigned or the version
        // change is lost.
        requestVK = requestVK.withApiVersion(apiVersion);
        return isAppUser(requestVK, apiVersion);
    }

    @Override
    public Future<Boolean> isAppUser(String accessToken, Long userId) {
        return isAppUser(accessToken, userId, VKApiVersion.DEFAULT);
    }

    @Override
    public Future<Boolean> isAppUser(String accessToken, Long userId, VKApiVersion apiVersion) {
        // withUserId rejects a null or non-positive id by throwing at once, not through the
        // returned future.
        UsersIsAppUserRequestVK requestVK = UsersIsAppUserRequestVK.request(accessToken);
        requestVK = requestVK.withUserId(userId);
        requestVK = requestVK.withApiVersion(apiVersion);
        return isAppUser(requestVK, apiVersion);
    }

    private Future<Boolean> isAppUser(UsersIsAppUserRequestVK usersIsAppUserRequestVK, VKApiVersion apiVersion) {
        // A failed request or mapping fails the outer future, and the extraction callable never
        // runs.
        Future<UsersIsAppUserResponseVK> usersIsAppUserResponseVKFuture = vkClient.makeRequestAndMapResponse(usersIsAppUserRequestVK, apiVersion,
                UsersIsAppUserResponseVK.class);
        return usersIsAppUserResponseVKFuture.flatMap(new Mapper<UsersIsAppUserResponseVK, Future<Boolean>>() {
            @Override
            public Future<Boolean> apply(final UsersIsAppUserResponseVK responseVK) {
                return Futures.future(new Callable<Boolean>() {
                    @Override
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
        // Without explicit fields, every value of Fields is requested.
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
        // withUserIds throws IllegalArgumentException at once, before any future exists, for a
        // null or empty set, 1000 or more ids, or a non-positive id.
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
        // Here null userIds is allowed and drops the id filter, but fields must be non-null and
        // non-empty or withFields throws before any request is made.
        if (userIds != null) {
            requestVK = requestVK.withUserIds(userIds);
        }
        requestVK = requestVK.withFields(fields);
        requestVK = requestVK.withApiVersion(apiVersion);
        return usersGet(requestVK, apiVersion);
    }

    /**
     * All users.get overloads end here, and the mapped response's users() list becomes the
     * future's value.
     */
    private Future<List<UserVK>> usersGet(UsersGetRequestVK usersGetRequestVK, VKApiVersion apiVersion) {
        Future<UsersGetResponseVK> usersGetResponseVKFuture = vkClient.makeRequestAndMapResponse(usersGetRequestVK, apiVersion, UsersGetResponseVK.class);
        return usersGetResponseVKFuture.flatMap(new Mapper<UsersGetResponseVK, Future<List<UserVK>>>() {
            @Override
            public Future<List<UserVK>> apply(final UsersGetResponseVK response) {
                return Futures.future(new Callable<List<UserVK>>() {
                    @Override
                    public List<UserVK> call() throws Exception {
                        return response.users();
                    }
                }, executionContext);
            }
        }, executionContext);
    }

}
