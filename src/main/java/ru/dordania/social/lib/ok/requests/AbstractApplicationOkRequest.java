/*
 * Base for requests signed with an application key and secret. A subclass supplies the full WS
 * request and its signature, and usually starts from baseRequest, which adds the application_key
 * and sig query parameters. url() builds the whole request holder only to read its URL, so it also
 * computes the signature.
 */
package ru.dordania.social.lib.ok.requests;

import java.util.Collection;

import play.libs.ws.WS;
import play.libs.ws.WSRequestHolder;

public abstract class AbstractApplicationOkRequest {

    protected final String applicationKey;
    protected final String applicationSecret;

    protected AbstractApplicationOkRequest(String applicationKey, String applicationSecret) {
        this.applicationKey = applicationKey;
        this.applicationSecret = applicationSecret;
    }

    public String url() {
        return requestHolder().getUrl();
    }

    public abstract WSRequestHolder requestHolder();

    protected abstract String signature();

    public WSRequestHolder baseRequest(String baseUrl) {
        WSRequestHolder requestHolder = WS.url(baseUrl);
        requestHolder = requestHolder.setQueryParameter("application_key", applicationKey);
        // signature() is called while the request is built, so the subclass fields it reads must
        // already be set.
        requestHolder = requestHolder.setQueryParameter("sig", signature());
        return requestHolder;
    }

    protected String collectionAsStringWithComaSeparator(Collection collection) {
        // A null or empty collection yields null, not an empty string.
        if (collection == null || collection.isEmpty()) return null;
        final int size = collection.size();
        int currentIndex = 0;
        StringBuilder stringBuilder = new StringBuilder();
        for (Object each : collection) {
            stringBuilder.append(each.toString());
            // The pre-increment compares the number of items appended so far with size, so commas
            // go between items but not after the last. For [a, b, c] the result is "a,b,c".
            if (++currentIndex < size) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }
}
