/*
 * Request for an app access token at the token URL using the client_credentials grant. The client
 * id, secret and version go in the query string. Instances never change: they come from a checking
 * factory and a copying withApiVersion, and the execute hooks are unsupported.
 */
package ru.dordania.social.lib.vk.requests.auth;

import com.google.common.base.Preconditions;

import java.util.List;

import play.libs.ws.WS;
import play.libs.ws.WSRequestHolder;

import ru.dordania.social.lib.vk.VK;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.requests.AbstractRequest;

public class ServerAppAuthGetAccessTokenRequestVK extends AbstractRequest {


    protected final String url = VK.TOKEN_URL.url();
    /**
     * This class's own version field. The inherited one is left null by super(null, null), so
     * requestHolder reads this field.
     */
    protected final VKApiVersion apiVersion;
    protected final String clientId;
    protected final String applicationSecret;
    protected final String grantType;

    /**
     * Passes a null token and version to the base because requestHolder builds the URL itself and
     * never calls baseRequest.
     */
    private ServerAppAuthGetAccessTokenRequestVK(String clientId, String applicationSecret, VKApiVersion apiVersion) {
        super(null, null);

        this.apiVersion = apiVersion;
        this.clientId = clientId;
        this.applicationSecret = applicationSecret;

        // Всегда client_credentials
        this.grantType = "client_credentials";
    }

    /**
     * Both arguments must be non-null and non-empty, else IllegalArgumentException is thrown; the
     * version starts as DEFAULT.
     */
    public static ServerAppAuthGetAccessTokenRequestVK request(String clientId, String applicationSecret) {
        Preconditions.checkArgument(clientId != null && !clientId.isEmpty(), "clientId null or empty");
        Preconditions.checkArgument(applicationSecret != null && !applicationSecret.isEmpty(), "applicationSecret null or empty");

        return new ServerAppAuthGetAccessTokenRequestVK(clientId, applicationSecret, VKApiVersion.DEFAULT);
    }

    public ServerAppAuthGetAccessTokenRequestVK withApiVersion(VKApiVersion apiVersion) {
        Preconditions.checkArgument(apiVersion != null, "apiVersion is null");
        return new ServerAppAuthGetAccessTokenRequestVK(clientId, applicationSecret, apiVersion);
    }

    /**
     * The query carries client_id, client_secret, grant_type=client_credentials and v, with no
     * access_token.
     */
    @Override
    public WSRequestHolder requestHolder() {
        WSRequestHolder requestHolder = WS.url(url);

        requestHolder = requestHolder.setQueryParameter("client_id", clientId);
        requestHolder = requestHolder.setQueryParameter("client_secret", applicationSecret);
        requestHolder = requestHolder.setQueryParameter("grant_type", grantType);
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
