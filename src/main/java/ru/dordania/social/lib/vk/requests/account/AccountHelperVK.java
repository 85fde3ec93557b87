/*
 * Fetches the permissions an access token grants the app and returns them asynchronously as a set
 * of VKPermissions. Both public overloads build the request, set its version, and hand off to
 * appPermissions. appPermissions sends the request through the injected client and turns the
 * response mask into a set. Every async step runs on the client's execution context.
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

public class AccountHelperVK implements IAccount {
    private final ExecutionContext executionContext;
    private final IClient vkClient;

    /**
     * Reads the execution context once from the client; flatMap and Futures.future below both use
     * it.
     */
    @Inject
    public AccountHelperVK(IClient vkClient) {
        this.vkClient = vkClient;
        this.executionContext = vkClient.getExecutionContext();
    }

    /**
     * The same version is set on the request and passed to the client, so the v query parameter
     * and the client call agree.
     */
    public Future<Set<VKPermissions>> getAppPermissions(final String accessToken, final VKApiVersion apiVersion) {

        AccountGetAppPermissionsRequestVK requestVK = AccountGetAppPermissionsRequestVK.request(accessToken);
        requestVK = requestVK.withApiVersion(apiVersion);

        return appPermissions(requestVK, apiVersion);
    }

    /**
     * Uses VKApiVersion.DEFAULT both on the request and in the client call.
     */
    public Future<Set<VKPermissions>> getAppPermissions(String accessToken) {

        AccountGetAppPermissionsRequestVK requestVK = AccountGetAppPermissionsRequestVK.request(accessToken);
        requestVK = requestVK.withApiVersion(VKApiVersion.DEFAULT);

        return appPermissions(requestVK, VKApiVersion.DEFAULT);
    }

    /**
     * If the request future fails, flatMap skips the mapper and the result fails with the same
     * error. Otherwise the response mask goes through VKPermissions.permissionsByMask inside a
     * further future.
     */
    private Future<Set<VKPermissions>> appPermissions(AccountGetAppPermissionsRequestVK requestVK, VKApiVersion apiVersion) {
        Future<GetAppPermissionsResponseVK> responseVKFuture = vkClient.makeRequestAndMapResponse(
                requestVK,
                apiVersion,
                GetAppPermissionsResponseVK.class);

        Future<Set<VKPermissions>> vkPermissionSet = responseVKFuture.flatMap(new Mapper<GetAppPermissionsResponseVK, Future<Set<VKPermissions>>>() {
            @Override
            public Future<Set<VKPermissions>> apply(final GetAppPermissionsResponseVK permissionsResponseVK) {
                return Futures.future(new Callable<Set<VKPermissions>>() {
                    @Override
                    public Set<VKPermissions> call() throws Exception {
                        return VKPermissions.permissionsByMask(permissionsResponseVK.mask());
                    }
                }, executionContext);
            }
        }, executionContext);

        return vkPermissionSet;
    }
}
