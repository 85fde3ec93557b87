/*
 * Runs the server-side authorization flow. It builds the URL a user is sent to for consent,
 * exchanges the returned code for a user access token, and gets an app token through client
 * credentials. Request objects are checked and built by their factories, sent through the injected
 * client, and the typed response is copied into an AccessTokenVK. Overloads without a version use
 * VKApiVersion.DEFAULT; the others set the given version on the request and also pass it to the
 * client. All future mapping runs on the client's execution context.
 */
package ru.dordania.social.lib.vk.requests.auth;

import akka.dispatch.Futures;
import akka.dispatch.Mapper;

import com.google.inject.Inject;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.dordania.social.lib.interfaces.IAuth;
import ru.dordania.social.lib.interfaces.IClient;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.VKPermissions;
import ru.dordania.social.lib.vk.responses.auth.ServerAppAuthGetAccessTokenResponseVK;
import ru.dordania.social.lib.vk.responses.auth.ServerAuthGetAccessTokenResponseVK;
import ru.dordania.social.lib.vk.responses.objects.AccessTokenVK;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

public class AuthHelperVK implements IAuth {
    private static final Logger logger = LoggerFactory.getLogger(AuthHelperVK.class);

    private final ExecutionContext executionContext;
    private final IClient vkClient;

    /**
     * Reads the execution context once from the client; every flatMap and Futures.future below
     * runs on it.
     */
    @Inject
    public AuthHelperVK(IClient vkClient) {
        this.vkClient = vkClient;
        this.executionContext = vkClient.getExecutionContext();
    }

    /**
     * Only builds a string and makes no network call. The builder's factory gets the client id,
     * the redirect URI and the requested permissions.
     */
    public String getUrlForRedirect(String clientId, String redirectUri, VKPermissions... permissions) {
        ServerAuthRequestUrlRedirectBuilderVK serverAuthRequestUrlRedirectBuilderVK =
                ServerAuthRequestUrlRedirectBuilderVK.request(clientId, redirectUri, permissions);

        return serverAuthRequestUrlRedirectBuilderVK.redirectToUrl();
    }

    public String getUrlForRedirect(String clientId, String redirectUri, VKApiVersion apiVersion, VKPermissions... permissions) {
        ServerAuthRequestUrlRedirectBuilderVK serverAuthRequestUrlRedirectBuilderVK =
                ServerAuthRequestUrlRedirectBuilderVK.request(clientId, redirectUri, permissions).withApiVersion(apiVersion);

        return serverAuthRequestUrlRedirectBuilderVK.redirectToUrl();
    }

    /**
     * Exchanges an authorization code for a user token at the default version. Any null or empty
     * argument makes the factory throw IllegalArgumentException.
     */
    public Future<AccessTokenVK> getAccessToken(String clientId, String applicationSecret, String redirectUri, String code) {

        ServerAuthGetAccessTokenRequestVK serverAuthGetAccessTokenRequestVK =
                ServerAuthGetAccessTokenRequestVK.request(clientId, redirectUri, code, applicationSecret);

        return getAccessToken(serverAuthGetAccessTokenRequestVK, VKApiVersion.DEFAULT);
    }

    /**
     * withApiVersion rejects a null version with IllegalArgumentException before any request is
     * sent, and the same version then goes to the client.
     */
    public Future<AccessTokenVK> getAccessToken(String clientId, String applicationSecret, String redirectUri, String code, VKApiVersion apiVersion) {

        ServerAuthGetAccessTokenRequestVK serverAuthGetAccessTokenRequestVK =
                ServerAuthGetAccessTokenRequestVK.request(clientId, redirectUri, code, applicationSecret);
        serverAuthGetAccessTokenRequestVK = serverAuthGetAccessTokenRequestVK.withApiVersion(apiVersion);

        return getAccessToken(serverAuthGetAccessTokenRequestVK, apiVersion);
    }

    /**
     * Gets a client-credentials token at the default version. A null or empty client id or secret
     * fails in the factory.
     */
    public Future<AccessTokenVK> getAppAccessToken(String clientId, String applicationSecret) {
        ServerAppAuthGetAccessTokenRequestVK requestVK =
                ServerAppAuthGetAccessTokenRequestVK.request(clientId, applicationSecret);
        return getAppAccessToken(requestVK, VKApiVersion.DEFAULT);
    }

    /**
     * The version is set on the request and also passed to the client, so both use the same value.
     */
    public Future<AccessTokenVK> getAppAccessToken(String clientId, String applicationSecret, VKApiVersion apiVersion) {
        ServerAppAuthGetAccessTokenRequestVK requestVK =
                ServerAppAuthGetAccessTokenRequestVK.request(clientId, applicationSecret);
        requestVK = requestVK.withApiVersion(apiVersion);

        return getAppAccessToken(requestVK, apiVersion);
    }


    /**
     * A failed response future passes its error straight through flatMap. On success, the token,
     * expiry and user id are copied into an AccessTokenVK on the client's execution context.
     */
    private Future<AccessTokenVK> getAccessToken(ServerAuthGetAccessTokenRequestVK getAccessTokenRequest, VKApiVersion apiVersion) {
        Future<ServerAuthGetAccessTokenResponseVK> serverAuthGetAccessTokenResponseVKFuture =
                vkClient.makeRequestAndMapResponse(getAccessTokenRequest, apiVersion,
                        ServerAuthGetAccessTokenResponseVK.class);

        return serverAuthGetAccessTokenResponseVKFuture.flatMap(new Mapper<ServerAuthGetAccessTokenResponseVK, Future<AccessTokenVK>>() {
            @Override
            public Future<AccessTokenVK> apply(final ServerAuthGetAccessTokenResponseVK responseVK) {
                return Futures.future(new Callable<AccessTokenVK>() {
                    @Override
                    public AccessTokenVK call() throws Exception {
                        return new AccessTokenVK(responseVK.getAccess_token(),
                                responseVK.getExpires_in(),
                                responseVK.getUser_id());
                    }
                }, executionContext);
            }
        }, executionContext);
    }

    /**
     * Only the token is read from this response, so expiry and user id stay null in the resulting
     * AccessTokenVK.
     */
    private Future<AccessTokenVK> getAppAccessToken(ServerAppAuthGetAccessTokenRequestVK getAccessTokenRequest, VKApiVersion apiVersion) {
        Future<ServerAppAuthGetAccessTokenResponseVK> serverAppAuthGetAccessTokenResponseVKFuture =
                vkClient.makeRequestAndMapResponse(getAccessTokenRequest, apiVersion, ServerAppAuthGetAccessTokenResponseVK.class);

        return serverAppAuthGetAccessTokenResponseVKFuture.flatMap(new Mapper<ServerAppAuthGetAccessTokenResponseVK, Future<AccessTokenVK>>() {
            @Override
            public Future<AccessTokenVK> apply(final ServerAppAuthGetAccessTokenResponseVK responseVK) {
                return Futures.future(new Callable<AccessTokenVK>() {
                    @Override
                    public AccessTokenVK call() throws Exception {
                        return new AccessTokenVK(responseVK.getAccess_token(), null, null);
                    }
                }, executionContext);
            }
        }, executionContext);
    }

}
