/*
 * Fetches a user's friends list from VK and delivers it as a future list of UserVK. The public
 * overloads fill in VKApiVersion.DEFAULT when no version is given and build a FriendsGetRequestVK,
 * with count and offset where supplied. All of them end in friendsGet, which sends the request
 * through the injected IClient and unwraps the users from the mapped response on the client's
 * ExecutionContext.
 */
package ru.dordania.social.lib.vk.requests.friends;

import akka.dispatch.Futures;
import akka.dispatch.Mapper;

import com.google.inject.Inject;

import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.dordania.social.lib.interfaces.IClient;
import ru.dordania.social.lib.interfaces.IFriends;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.responses.friends.FriendsGetResponseVK;
import ru.dordania.social.lib.vk.responses.objects.UserVK;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

public class FriendsHelper implements IFriends {
    private static final Logger logger = LoggerFactory.getLogger(FriendsHelper.class);
    private final ExecutionContext executionContext;
    private final IClient vkClient;

    @Inject
    public FriendsHelper(IClient vkClient) {
        this.vkClient = vkClient;
        this.executionContext = vkClient.getExecutionContext();
    }

    @Override
    public Future<List<UserVK>> getAllFriends(String accessToken) {
        // Delegates to the version overload, so a request for all friends carries no count or
        // offset.
        return getAllFriends(accessToken, VKApiVersion.DEFAULT);
    }

    @Override
    public Future<List<UserVK>> getAllFriends(String accessToken, VKApiVersion apiVersion) {
        FriendsGetRequestVK requestVK = FriendsGetRequestVK.request(accessToken);
        requestVK = requestVK.withApiVersion(apiVersion);

        return friendsGet(requestVK, apiVersion);
    }

    @Override
    public Future<List<UserVK>> getFriends(String accessToken, Integer count, Integer offset) {
        return getFriends(accessToken, count, offset, VKApiVersion.DEFAULT);
    }


    @Override
    public Future<List<UserVK>> getFriends(String accessToken, Integer count, Integer offset, VKApiVersion apiVersion) {
        FriendsGetRequestVK requestVK = FriendsGetRequestVK.request(accessToken);
        requestVK = requestVK.withApiVersion(apiVersion);
        requestVK = requestVK.withCount(count);
        // Count and offset are forwarded without any checks here, so their validation, including
        // nulls, rests with FriendsGetRequestVK and the API.
        requestVK = requestVK.withOffset(offset);

        return friendsGet(requestVK, apiVersion);
    }

    /**
     * The same version reaches both the request and the client call. The list comes from
     * response.users() in a second future, and a failed request or mapping fails the returned
     * future without reaching the Mapper.
     */
    private Future<List<UserVK>> friendsGet(FriendsGetRequestVK friendsGetRequestVK, VKApiVersion apiVersion) {
        Future<FriendsGetResponseVK> friendsGetResponseVKFuture =
                vkClient.makeRequestAndMapResponse(friendsGetRequestVK, apiVersion, FriendsGetResponseVK.class);

        return friendsGetResponseVKFuture.flatMap(
                new Mapper<FriendsGetResponseVK, Future<List<UserVK>>>() {
                    public Future<List<UserVK>> apply(final FriendsGetResponseVK response) {
                        return Futures.future(new Callable<List<UserVK>>() {
                            public List<UserVK> call() throws Exception {
                                return response.users();
                            }
                        }, executionContext);
                    }
                }, executionContext);
    }
}
