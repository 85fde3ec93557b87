/*
 * Base for API requests: it keeps an API version and an optional access token, and subclasses
 * build a Play WS request from them. Subclasses supply requestHolder and the two execute hooks.
 * baseRequest and the comma-join helper are shared building blocks.
 */
package ru.dordania.social.lib.vk.requests;

import java.util.Collection;
import java.util.List;

import play.libs.ws.WS;
import play.libs.ws.WSRequestHolder;

import ru.dordania.social.lib.vk.VKApiVersion;

public abstract class AbstractRequest {
    protected VKApiVersion apiVersion;
    protected String accessToken;

    protected AbstractRequest(VKApiVersion apiVersion, String accessToken) {
        this.apiVersion = apiVersion;
        this.accessToken = accessToken;
    }

    /**
     * Builds a fresh request holder on every call just to read its URL.
     */
    public String url() {
        return requestHolder().getUrl();
    }

    public abstract WSRequestHolder requestHolder();

    /**
     * Adds access_token only when a token is set, and always adds v from the version, so
     * apiVersion must be non-null by this point.
     */
    public WSRequestHolder baseRequest(String baseUrl) {
        WSRequestHolder requestHolder = WS.url(baseUrl);

        if (accessToken != null)
            requestHolder = requestHolder.setQueryParameter("access_token", accessToken);

        requestHolder = requestHolder.setQueryParameter("v", apiVersion.asString());

        return requestHolder;
    }

    public VKApiVersion api() {
        return apiVersion;
    }

    public String accessToken() {
        return accessToken;
    }

    /**
     * Joins the elements with commas using toString, so [1, 2, 3] gives "1,2,3". A null or empty
     * collection gives null, and a null element throws NullPointerException.
     */
    protected String collectionAsStringWithComaSeparator(Collection list) {
        if (list == null || list.isEmpty())
            return null;

        int listSize = list.size();
        int itemIndex = 0;

        StringBuilder stringBuilder = new StringBuilder();
        for(Object each : list) {
            stringBuilder.append(each.toString());

            itemIndex++;

            if (itemIndex < listSize)
                stringBuilder.append(",");
        }
        return stringBuilder.toString();
    }

    public abstract String asArgumentToExecuteMethod();
    public abstract List transformExecuteResponseIntoResponseList(String partOfResponse);
}
