/*
 * Builds the notifications.sendMass request. The static factory checks the inputs and the
 * constructor formats the expiry once. requestHolder adds text, expires and method to the base
 * request, which already carries application_key and sig. signature() hashes those same
 * parameters, sorted by key, followed by the secret.
 */
package ru.dordania.social.lib.ok.requests.notifications;

import com.google.common.base.Preconditions;

import org.joda.time.DateTime;
import org.springframework.security.authentication.encoding.Md5PasswordEncoder;

import play.libs.ws.WSRequestHolder;

import ru.dordania.social.lib.ok.OK;
import ru.dordania.social.lib.ok.requests.AbstractApplicationOkRequest;
import ru.dordania.social.lib.ok.utils.TimeDateFormatter;

public class NotificationsSendMassRequestOk extends AbstractApplicationOkRequest {

    protected final String url = OK.APP_URL.url() + "/notifications/sendMass";

    protected final String text;
    protected final String expires;

    /**
     * This factory is the only way to build the request, because the constructor is private. Each
     * check throws IllegalArgumentException with the given message.
     */
    public static NotificationsSendMassRequestOk request(String applicationKey, String applicationSecret, String text, DateTime expires) {
        Preconditions.checkArgument(applicationKey != null && !applicationKey.isEmpty(), "applicationKey is null or empty");
        Preconditions.checkArgument(applicationSecret != null && !applicationSecret.isEmpty(), "applicationSecret is null or empty");
        Preconditions.checkArgument(text != null && !text.isEmpty(), "text is null or empty");
        Preconditions.checkArgument(expires != null, "expires is null");

        return new NotificationsSendMassRequestOk(applicationKey, applicationSecret, text, expires);
    }

    private NotificationsSendMassRequestOk(String applicationKey, String applicationSecret, String text, DateTime expires) {
        super(applicationKey, applicationSecret);
        this.text = text;
        // The expiry is stored already formatted in the year.month.day hour:minute form. This way
        // the query parameter and the signature use the identical string.
        this.expires = TimeDateFormatter.print(expires);
    }

    @Override
    public WSRequestHolder requestHolder() {
        WSRequestHolder requestHolder = baseRequest(url);
        requestHolder = requestHolder.setQueryParameter("text", text);
        requestHolder = requestHolder.setQueryParameter("expires", expires);
        // This method name must equal the one hashed in signature(), or sig would not match the
        // parameters sent.
        requestHolder = requestHolder.setQueryParameter("method", "notifications.sendMass");
        return requestHolder;
    }

    @Override
    protected String signature() {
        // The key=value pairs are joined with no separator, in alphabetical key order, and then
        // the raw secret is appended. Changing the order or adding a parameter without adding it
        // here breaks the signature.
        StringBuilder params = new StringBuilder();
        params.append("application_key").append('=').append(applicationKey);
        params.append("expires").append('=').append(expires);
        params.append("method").append('=').append("notifications.sendMass");
        params.append("text").append('=').append(text);
        params.append(applicationSecret);
        // With a null salt the encoder hashes the string as is. The hex digest is lowercased
        // before use.
        return new Md5PasswordEncoder().encodePassword(params.toString(), null).toLowerCase();
    }

}
