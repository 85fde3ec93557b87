/*
 * Describes a users.isAppUser call, optionally for one user id, as an immutable value created by
 * request and copied by withApiVersion and withUserId. requestHolder sends the id as a user_id
 * query parameter. asArgumentToExecuteMethod writes the same call for an execute batch, but
 * parsing a batch reply for it is not supported.
 */
package ru.dordania.social.lib.vk.requests.users;

import com.google.common.base.Preconditions;

import java.util.List;

import play.libs.ws.WSRequestHolder;

import ru.dordania.social.lib.vk.VK;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.requests.AbstractRequest;

public class UsersIsAppUserRequestVK extends AbstractRequest {

    protected final String url = VK.GRAPH_HOST.url().concat("/users.isAppUser");
    protected final Long userId;

    // constructors

    public static UsersIsAppUserRequestVK request(String accessToken) {
        Preconditions.checkArgument(accessToken != null && !accessToken.isEmpty(), "accessToken is null or empty");
        return new UsersIsAppUserRequestVK(VKApiVersion.DEFAULT, accessToken, null);
    }

    private UsersIsAppUserRequestVK(VKApiVersion apiVersion, String accessToken, Long userId) {
        super(apiVersion, accessToken);
        // userId stays null unless withUserId is called, and a null id leaves user_id out of both
        // request forms.
        this.userId = userId;
    }

    // methods

    public UsersIsAppUserRequestVK withApiVersion(final VKApiVersion apiVersion) {
        return new UsersIsAppUserRequestVK(apiVersion, accessToken, userId);
    }

    public UsersIsAppUserRequestVK withUserId(Long userId) {
        Preconditions.checkArgument(userId != null, "userId is null or empty");
        // Zero also fails here, since the check requires a strictly positive id.
        Preconditions.checkArgument(userId > 0, "userId < 0");
        return new UsersIsAppUserRequestVK(apiVersion, accessToken, userId);
    }

    @Override
    public WSRequestHolder requestHolder() {
        WSRequestHolder requestHolder = baseRequest(url);
        if (userId != null) {
            requestHolder = requestHolder.setQueryParameter("user_id", userId.toString());
        }
        return requestHolder;
    }

    @Override
    public String asArgumentToExecuteMethod() {
        StringBuilder stringBuilder = new StringBuilder("API.users.isAppUser(");
        // With id 42 the result is API.users.isAppUser({"user_id":"42"}); without an id it is
        // API.users.isAppUser().
        if (userId != null) {
            stringBuilder.append("{\"user_id\":\"");
            stringBuilder.append(userId.toString());
            stringBuilder.append("\"");
            stringBuilder.append("}");
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    @Override
    public List transformExecuteResponseIntoResponseList(String partOfResponse) {
        throw new UnsupportedOperationException("Not supported");
    }
}
