/*
 * Request for the notifications.send method. A checked factory builds it, requestHolder() adds
 * text and uids to the base query from the parent class, and signature() signs it with an MD5 hex
 * digest of the parameters in name order followed by the secret key.
 */
package ru.dordania.social.lib.my.requests.notifications;

import com.google.common.base.Preconditions;

import org.springframework.security.authentication.encoding.Md5PasswordEncoder;

import play.libs.ws.WSRequestHolder;

import ru.dordania.social.lib.my.requests.AbstractApplicationMyRequest;

public class NotificationsSendRequestMy extends AbstractApplicationMyRequest {
    protected final String uids;
    protected final String text;

    /**
     * Rejects a null appId and a null or empty key, uids or text with IllegalArgumentException;
     * the Integer appId is unboxed for the private constructor only after its null check.
     */
    public static NotificationsSendRequestMy request(Integer appId, String secretKey, String uids, String text) {
        Preconditions.checkArgument(appId != null, "appId is null");
        Preconditions.checkArgument(secretKey != null && !secretKey.isEmpty(), "secretKey is null or empty");
        Preconditions.checkArgument(uids != null && !uids.isEmpty(), "uids is null or empty");
        Preconditions.checkArgument(text != null && !text.isEmpty(), "text is null or empty");

        return new NotificationsSendRequestMy(appId, secretKey, uids, text);
    }

    private NotificationsSendRequestMy(int appId, String secretKey, String uids, String text) {
        super("notifications.send",appId, secretKey);
        this.uids = uids;
        this.text = text;
    }

    @Override
    public WSRequestHolder requestHolder() {
        WSRequestHolder requestHolder = baseRequest();
        requestHolder = requestHolder.setQueryParameter("text", text);
        requestHolder = requestHolder.setQueryParameter("uids", uids);
        return requestHolder;
    }

    @Override
    protected String signature() {
        // Pairs are joined with no separators, in alphabetical order of name. For example, app_id
        // 5 and uids "7" give "app_id=5method=notifications.sendsecure=1text=<text>uids=7"
        // followed by the key. The literal "1" for secure matches the value set in baseRequest().
        StringBuilder params = new StringBuilder();
        params.append("app_id").append('=').append(appId);
        params.append("method").append('=').append(method);
        params.append("secure").append('=').append("1");
        params.append("text").append('=').append(text);
        params.append("uids").append('=').append(uids);
        params.append(secretKey);

        // With a null salt the Spring encoder hashes the string alone. The hex digest is then
        // lower-cased whatever case the encoder produced.
        String sig = new Md5PasswordEncoder().encodePassword(params.toString(), null);
        sig = sig.toLowerCase();

        return sig;
    }
}
