/*
 * Base for application API requests. Subclasses supply signature() and requestHolder(), and
 * baseRequest() gives them a Play WS request to My.APP_URL carrying the method, app_id, sig and
 * secure=1 query parameters.
 */
package ru.dordania.social.lib.my.requests;

import play.libs.ws.WS;
import play.libs.ws.WSRequestHolder;

import ru.dordania.social.lib.my.My;

public abstract class AbstractApplicationMyRequest {
    protected final String method;
    protected final int appId;
    protected final String secretKey;

    protected AbstractApplicationMyRequest(String method, int appId, String secretKey) {
        this.method = method;
        this.appId = appId;
        this.secretKey = secretKey;
    }


    /**
     * Builds a whole request holder only to read its URL, so each call runs the subclass's
     * requestHolder() and signature() again.
     */
    public String url() {
        return requestHolder().getUrl();
    }

    public abstract WSRequestHolder requestHolder();

    protected abstract String signature();

    protected WSRequestHolder baseRequest() {
        WSRequestHolder requestHolder = WS.url(My.APP_URL.url());
        requestHolder = requestHolder.setQueryParameter("method", method);
        requestHolder = requestHolder.setQueryParameter("app_id", Integer.toString(appId));
        // The subclass's signature() is called at this point, so its fields must already be set
        // whenever baseRequest() runs.
        requestHolder = requestHolder.setQueryParameter("sig", signature());
        requestHolder = requestHolder.setQueryParameter("secure", "1");
        return requestHolder;
    }

}
