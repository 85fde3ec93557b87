/*
 * Holds the parameters of a secure.sendNotification call and turns them into an HTTP request for
 * the client. Instances come from the protected constructor, as SecureAPIHelper in the same
 * package uses it, and requestHolder is the only conversion that works.
 */
package ru.dordania.social.lib.vk.requests.secure;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

import play.libs.ws.WSRequestHolder;

import ru.dordania.social.lib.vk.VK;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.requests.AbstractRequest;

public class SendNotificationRequestVK extends AbstractRequest {

    protected final String url;
    protected final ImmutableSet<Long> userIds;
    protected final String message;
    protected final String applicationSecret;

    // constructors

    protected SendNotificationRequestVK(VKApiVersion apiVersion, String accessToken,
            Set<Long> userIds, String message, String applicationSecret) {
        super(apiVersion, accessToken);
        this.applicationSecret = applicationSecret;
        url = VK.GRAPH_HOST.url().concat("/secure.sendNotification");
        // The ids are copied into an ImmutableSet so later changes to the caller's set do not
        // alter the request; null stays null and means no user_ids parameter is sent.
        if (userIds != null) {
            this.userIds = ImmutableSet.copyOf(userIds);
        } else {
            this.userIds = null;
        }
        this.message = message;
    }

    // methods

    @Override
    public WSRequestHolder requestHolder() {
        WSRequestHolder requestHolder = baseRequest(url);
        if (userIds != null && !userIds.isEmpty()) {
            requestHolder = requestHolder.setQueryParameter("user_ids", collectionAsStringWithComaSeparator(userIds));
        }
        if (message != null) {
            requestHolder = requestHolder.setQueryParameter("message", message);
        }
        // client_secret is always set, unlike user_ids and message, which are added only when
        // present.
        requestHolder = requestHolder.setQueryParameter("client_secret", applicationSecret);
        return requestHolder;
    }

    @Override
    public String asArgumentToExecuteMethod() {
        // This request cannot be placed inside an execute batch; both batch hooks throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public List transformExecuteResponseIntoResponseList(String partOfResponse) {
        throw new UnsupportedOperationException("Not supported");
    }

}
