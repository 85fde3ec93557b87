/*
 * Request for account.getAppPermissions on the graph host, authorized by an access token.
 * Instances never change: the factory checks the token and starts at the default version, and
 * withApiVersion returns a new copy. Only the direct call is supported; both execute hooks throw
 * UnsupportedOperationException.
 */
package ru.dordania.social.lib.vk.requests.account;

import com.google.common.base.Preconditions;

import java.util.List;

import play.libs.ws.WSRequestHolder;

import ru.dordania.social.lib.vk.VK;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.requests.AbstractRequest;

public class AccountGetAppPermissionsRequestVK extends AbstractRequest {

    protected final String url = VK.GRAPH_HOST.url().concat("/account.getAppPermissions");

    /**
     * A null or empty token throws IllegalArgumentException before any object is built.
     */
    public static AccountGetAppPermissionsRequestVK request(String accessToken) {
        Preconditions.checkArgument(accessToken != null && !accessToken.isEmpty(), "accessToken is null or empty");
        return new AccountGetAppPermissionsRequestVK(accessToken, VKApiVersion.DEFAULT);
    }

    private AccountGetAppPermissionsRequestVK(String accessToken, VKApiVersion vkApiVersion) {
        super(vkApiVersion, accessToken);
    }

    public AccountGetAppPermissionsRequestVK withApiVersion(VKApiVersion version) {
        return new AccountGetAppPermissionsRequestVK(accessToken, version);
    }

    /**
     * Adds no parameters of its own: the method URL plus access_token and v from baseRequest.
     */
    @Override
    public WSRequestHolder requestHolder() {
        return baseRequest(url);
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
