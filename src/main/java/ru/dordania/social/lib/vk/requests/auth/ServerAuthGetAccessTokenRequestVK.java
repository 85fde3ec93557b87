/*
 * Request that exchanges an authorization code for a user access token at the token URL. The
 * factory checks that client id, redirect URI, code and secret are all non-empty and starts at the
 * default version. withApiVersion returns a new copy, so instances never change. The URL is built
 * directly from these fields, and the execute hooks are unsupported.
 */
package ru.dordania.social.lib.vk.requests.auth;

import com.google.common.base.Preconditions;

import java.util.List;

import play.libs.ws.WS;
import play.libs.ws.WSRequestHolder;

import ru.dordania.social.lib.vk.VK;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.requests.AbstractRequest;

public class ServerAuthGetAccessTokenRequestVK extends AbstractRequest {


    protected final String url = VK.TOKEN_URL.url();
    /**
     * Own version field, separate from the inherited one, which super(null, null) leaves null;
     * requestHolder reads this one.
     */
    protected final VKApiVersion apiVersion;
    protected final String clientId;
    protected final String redirectUri;
    protected final String code;
    protected final String applicationSecret;


    /**
     * Any null or empty argument throws IllegalArgumentException whose message names that
     * argument.
     */
    public static ServerAuthGetAccessTokenRequestVK request(String clientId, String redirectUri, String code, String applicationSecret) {
        Preconditions.checkArgument(clientId != null && !clientId.isEmpty(), "clientId null or empty");
        Preconditions.checkArgument(redirectUri != null && !redirectUri.isEmpty(), "redirectUri null or empty");
        Preconditions.checkArgument(code != null && !code.isEmpty(), "code null or empty");
        Preconditions.checkArgument(applicationSecret != null && !applicationSecret.isEmpty(), "applicationSecret null or empty");

        return new ServerAuthGetAccessTokenRequestVK(clientId, redirectUri, code, applicationSecret, VKApiVersion.DEFAULT);
    }

    private ServerAuthGetAccessTokenRequestVK(String clientId, String redirectUri, String code, String applicationSecret, VKApiVersion apiVersion) {
        // No access token is sent in this exchange, so the base gets nulls and baseRequest is
        // never used.
        super(null, null);

        this.apiVersion = apiVersion;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.code = code;
        this.applicationSecret = applicationSecret;
    }

    public ServerAuthGetAccessTokenRequestVK withApiVersion(VKApiVersion apiVersion) {
        Preconditions.checkArgument(apiVersion != null, "apiVersion is null");
        return new ServerAuthGetAccessTokenRequestVK(clientId, redirectUri, code, applicationSecret, apiVersion);
    }

    /**
     * Sends client_id, client_secret, code, redirect_uri and v as query parameters, each taken as
     * stored in the fields.
     */
    @Override
    public WSRequestHolder requestHolder() {
        WSRequestHolder requestHolder = WS.url(url);

        requestHolder = requestHolder.setQueryParameter("client_id", clientId);
        requestHolder = requestHolder.setQueryParameter("client_secret", applicationSecret);
        requestHolder = requestHolder.setQueryParameter("code", code);
        requestHolder = requestHolder.setQueryParameter("redirect_uri", redirectUri);
        requestHolder = requestHolder.setQueryParameter("v", apiVersion.asString());

        return requestHolder;
    }

    @Override
    public String asArgumentToExecuteMethod() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public List transformExecuteResponseIntoResponseList(String partOfResponse) {
        throw new UnsupportedOperationException("Not supported");
    }
}
