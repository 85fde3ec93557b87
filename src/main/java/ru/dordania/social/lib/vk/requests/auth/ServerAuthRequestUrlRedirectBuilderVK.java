/*
 * Builds the browser redirect address for the VK server-side authorization step from a client id,
 * a redirect address, a permission set, a response type and an API version. The static request
 * method checks its inputs and fixes the defaults: response type code and the default API version.
 * withResponseType and withApiVersion return new instances instead of changing the receiver, so
 * one builder can be shared and varied. redirectToUrl then joins the fields into a query string,
 * using scopeAsString for the permission list.
 */
package ru.dordania.social.lib.vk.requests.auth;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Set;

import ru.dordania.social.lib.vk.VK;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.VKPermissions;
import ru.dordania.social.lib.vk.VKResponseType;

public class ServerAuthRequestUrlRedirectBuilderVK
{
    protected final VKApiVersion apiVersion;
    protected final String url;
    protected final String clientId;
    /**
     * Its iteration order follows the set it was copied from, which for request is a HashSet, so
     * the permission order in the URL need not match the argument order.
     */
    protected final ImmutableSet<VKPermissions> scope;
    protected final String redirectUri;
    protected final VKResponseType responseType;

    public static ServerAuthRequestUrlRedirectBuilderVK request(String clientId, String redirectUri, VKPermissions... permissions)
    {
        Preconditions.checkArgument(clientId != null && !clientId.isEmpty(), "clientId null or empty");
        Preconditions.checkArgument(redirectUri != null && !redirectUri.isEmpty(), "redirectUri null or empty");

        // Collecting into a set drops repeated permissions. A null varargs array, or no arguments
        // at all, gives an empty scope, which redirectToUrl then leaves out of the URL.
        Set<VKPermissions> permissionsSet = new HashSet<VKPermissions>();
        if (permissions != null)
            for (VKPermissions eachPermission : permissions)
                permissionsSet.add(eachPermission);

        return new ServerAuthRequestUrlRedirectBuilderVK(clientId, permissionsSet, redirectUri, VKResponseType.code, VKApiVersion.DEFAULT);
    }

    private ServerAuthRequestUrlRedirectBuilderVK(String clientId, Set<VKPermissions> scope, String redirectUri, VKResponseType responseType,
                                                  VKApiVersion apiVersion)
    {
        this.apiVersion = apiVersion;
        // The base address always comes from VK.AUTH_URL, and no builder method can replace it.
        this.url = VK.AUTH_URL.url();
        this.clientId = clientId;
        this.scope = ImmutableSet.copyOf(scope);
        this.redirectUri = redirectUri;
        this.responseType = responseType;
    }

    public ServerAuthRequestUrlRedirectBuilderVK withResponseType(VKResponseType responseType)
    {
        Preconditions.checkArgument(responseType != null, "responseType is null");
        return new ServerAuthRequestUrlRedirectBuilderVK(clientId, scope, redirectUri, responseType, apiVersion);
    }

    public ServerAuthRequestUrlRedirectBuilderVK withApiVersion(VKApiVersion apiVersion)
    {
        Preconditions.checkArgument(apiVersion != null, "apiVersion is null");
        return new ServerAuthRequestUrlRedirectBuilderVK(clientId, scope, redirectUri, responseType, apiVersion);
    }

    private String scopeAsString()
    {
        StringBuilder scopeBuilder = new StringBuilder();
        int index = 0;
        for (VKPermissions eachPermission : scope)
        {
            // The counter is raised before the append so the comma can be skipped after the last
            // element: for three permissions A, B and C the index reaches 3 on C, giving "A,B,C"
            // with no trailing comma.
            index++;
            scopeBuilder.append(eachPermission.name());
            if (index != scope.size())
            {
                scopeBuilder.append(",");
            }
        }
        return scopeBuilder.toString();
    }

    public String redirectToUrl()
    {
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append("?client_id=");
        stringBuilder.append(clientId);
        // scope is written only when at least one permission is set, while the other four
        // parameters are always present; client_id comes first because it carries the leading
        // question mark.
        if (!scope.isEmpty())
        {
            stringBuilder.append("&scope=");
            stringBuilder.append(scopeAsString());
        }
        stringBuilder.append("&redirect_uri=");
        stringBuilder.append(redirectUri);
        stringBuilder.append("&response_type=");
        stringBuilder.append(responseType.name());
        stringBuilder.append("&v=");
        stringBuilder.append(apiVersion.asString());

        return stringBuilder.toString();
    }
}
