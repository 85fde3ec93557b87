/*
 * Asks the VK client for the permissions an access token grants the app and turns the reply into a
 * set of VKPermissions. Both public overloads build an AccountGetAppPermissionsRequestVK and hand
 * it to appPermissions. That method sends the request through the injected IClient and then, as a
 * second asynchronous step on the client's ExecutionContext, decodes the mask in the response.
 */
package ru.dordania.social.lib.vk.requests.account;

import akka.dispatch.Futures;
import akka.dispatch.Mapper;

import com.google.inject.Inject;

import java.util.Set;
import java.util.concurrent.Callable;

import ru.dordania.social.lib.interfaces.IAccount;
import ru.dordania.social.lib.interfaces.IClient;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.VKPermissions;
import ru.dordania.social.lib.vk.responses.account.GetAppPermissionsResponseVK;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

public class AccountHelper implements IAccount {
    private final ExecutionContext executionContext;
    private final IClient vkClient;

    @Inject
    public AccountHelper(IClient vkClient) {
        this.vkClient = vkClient;
        // Callbacks and decoding run on the client's own execution context, so this helper needs
        // no thread pool of its own.
        this.executionContext = vkClient.getExecutionContext();
    }

    @Override
    public Future<Set<VKPermissions>> getAppPermissions(String accessToken, VKApiVersion apiVersion) {
        AccountGetAppPermissionsRequestVK requestVK = AccountGetAppPermissionsRequestVK.request(accessToken);
        requestVK = requestVK.withApiVersion(apiVersion);

        return appPermissions(requestVK, apiVersion);
    }

    @Override
    public Future<Set<VKPermissions>> getAppPermissions(String accessToken) {
        AccountGetAppPermissionsRequestVK requestVK = AccountGetAppPermissionsRequestVK.request(accessToken);
        // The version set on the request and the version passed to the client are the same DEFAULT
        // value, matching the explicit-version overload.
        requestVK = requestVK.withApiVersion(VKApiVersion.DEFAULT);

        return appPermissions(requestVK, VKApiVersion.DEFAULT);
    }

    private Future<Set<VKPermissions>> appPermissions(AccountGetAppPermissionsRequestVK requestVK, VKApiVersion apiVersion) {
        Future<GetAppPermissionsResponseVK> responseVKFuture =
                vkClient.makeRequestAndMapResponse(requestVK, apiVersion, GetAppPermissionsResponseVK.class);

        Future<Set<VKPermissions>> vkPermissionSet = responseVKFuture.flatMap(
                new Mapper<GetAppPermissionsResponseVK, Future<Set<VKPermissions>>>() {
                    public Future<Set<VKPermissions>> apply(final GetAppPermissionsResponseVK permissionsResponseVK) {
                        return Futures.future(new Callable<Set<VKPermissions>>() {
                            public Set<VKPermissions> call() throws Exception {
                                // The reply's mask is expanded into the permission set; an
                                // exception here, or a failed request, fails the returned future.
                                return VKPermissions.permissionsByMask(permissionsResponseVK.mask());
                            }
                        }, executionContext);
                    }
                }, executionContext);

        return vkPermissionSet;
    }
}
