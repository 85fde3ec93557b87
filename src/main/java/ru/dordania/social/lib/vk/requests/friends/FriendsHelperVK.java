/*
 * Implements IFriends by building FriendsGetRequestVK objects and sending them through the
 * injected IClient, and returns the friends as a Scala future of a user list. The public overloads
 * differ only in whether count and offset are set and whether the default API version is used.
 * Each of them passes its request to friendsGet, which asks the client to send the request and map
 * the response, then extracts the users on the client's execution context.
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

public class FriendsHelperVK implements IFriends
{
    private static final Logger logger = LoggerFactory.getLogger(FriendsHelperVK.class);

    private final ExecutionContext executionContext;
    private final IClient vkClient;

    @Inject
    public FriendsHelperVK(IClient vkClient)
    {
        this.vkClient = vkClient;
        // Taken from the client, so that the flatMap step and the extraction of the users run on
        // the same execution context that the client provides.
        this.executionContext = vkClient.getExecutionContext();
    }

    public Future<List<UserVK>> getAllFriends(String accessToken)
    {
        return getAllFriends(accessToken, VKApiVersion.DEFAULT);
    }

    public Future<List<UserVK>> getAllFriends(String accessToken, VKApiVersion apiVersion)
    {
        FriendsGetRequestVK requestVK = FriendsGetRequestVK.request(accessToken);
        requestVK = requestVK.withApiVersion(apiVersion);

        return friendsGet(requestVK, apiVersion);
    }

    public Future<List<UserVK>> getFriends(String accessToken, Integer count, Integer offset)
    {
        return getFriends(accessToken, count, offset, VKApiVersion.DEFAULT);
    }

    public Future<List<UserVK>> getFriends(String accessToken, Integer count, Integer offset,
                                           VKApiVersion apiVersion)
    {
        // The checks in request, withCount and withOffset throw IllegalArgumentException straight
        // away, before any future exists, for an empty token or for a null count or offset.
        FriendsGetRequestVK requestVK = FriendsGetRequestVK.request(accessToken);
        requestVK = requestVK.withApiVersion(apiVersion);
        requestVK = requestVK.withCount(count);
        requestVK = requestVK.withOffset(offset);

        return friendsGet(requestVK, apiVersion);
    }

    private Future<List<UserVK>> friendsGet(FriendsGetRequestVK friendsGetRequestVK,
                                            VKApiVersion apiVersion)
    {
        // The request already carries the version, and the same version is also passed to the
        // client alongside it.
        Future<FriendsGetResponseVK> friendsGetResponseVKFuture =
            vkClient.makeRequestAndMapResponse(friendsGetRequestVK, apiVersion, FriendsGetResponseVK.class);
        // flatMap chains a second future that calls response.users(). A failed request or mapping
        // future passes its failure through unchanged, and an exception thrown by users() fails
        // the returned future.
        return friendsGetResponseVKFuture.flatMap(new Mapper<FriendsGetResponseVK, Future<List<UserVK>>>()
        {
            @Override
            public Future<List<UserVK>> apply(final FriendsGetResponseVK response)
            {
                return Futures.future(new Callable<List<UserVK>>() {
                    @Override
                    public List<UserVK> call() throws Exception
                    {
                        return response.users();
                    }
                }, executionContext);
            }
        }, executionContext);
    }
}
