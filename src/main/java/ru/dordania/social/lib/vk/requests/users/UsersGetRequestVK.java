/*
 * Describes a users.get call as an immutable request value, made by the static request factory and
 * refined through with* methods that each return a new copy. The same state can be sent two ways.
 * requestHolder adds it as query parameters to a direct HTTP request. asArgumentToExecuteMethod
 * writes it as an API.users.get call for an execute batch, and
 * transformExecuteResponseIntoResponseList parses that call's part of the reply back into UserVK
 * objects with Gson.
 */
package ru.dordania.social.lib.vk.requests.users;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import play.libs.ws.WSRequestHolder;

import ru.dordania.social.lib.vk.VK;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.requests.AbstractRequest;
import ru.dordania.social.lib.vk.responses.objects.UserVK;

public class UsersGetRequestVK extends AbstractRequest {

    public enum Fields {

        nickname, screen_name, sex, bdate, city, country, timezone, photo_50, photo_100, photo_200_orig, has_mobile, contacts, connections, education, online, counters,
        relation, last_seen, status, can_write_private_message, can_see_all_posts, can_see_audio, can_post, universities, schools, verified;

        /**
         * Returns a fresh mutable set on each call, so a caller may change it without affecting
         * other callers.
         */
        public static Set<Fields> all() {
            return new HashSet<Fields>(Arrays.asList(Fields.values()));
        }
    }

    public enum NameCase {

        /**
         * The name() of these constants is sent as the name_case value in both request forms.
         */
        nom, gen, dat, acc, ins, abl;
    }
    protected final String url = VK.GRAPH_HOST.url().concat("/users.get");
    protected final ImmutableSet<Long> userIds;
    protected final ImmutableSet<Fields> fields;
    protected final NameCase nameCase;

    // constructors

    public static UsersGetRequestVK request(String accessToken) {
        // The token is checked only here; the with* copies reuse it without checking again.
        Preconditions.checkArgument(accessToken != null && !accessToken.isEmpty(), "accessToken is null or empty");
        return new UsersGetRequestVK(VKApiVersion.DEFAULT, accessToken, null, null, null);
    }

    private UsersGetRequestVK(VKApiVersion apiVersion, String accessToken, Set<Long> userIds, Set<Fields> fields, NameCase nameCase) {
        super(apiVersion, accessToken);
        // Copying into ImmutableSet shields the request from later changes to the caller's sets,
        // and null means the parameter is left out.
        if (userIds != null) {
            this.userIds = ImmutableSet.copyOf(userIds);
        } else {
            this.userIds = null;
        }
        if (fields != null) {
            this.fields = ImmutableSet.copyOf(fields);
        } else {
            this.fields = null;
        }
        this.nameCase = nameCase;
    }

    // methods

    public UsersGetRequestVK withApiVersion(VKApiVersion apiVersion) {
        return new UsersGetRequestVK(apiVersion, accessToken, userIds, fields, nameCase);
    }

    public UsersGetRequestVK withUserIds(Set<Long> userIds) {
        Preconditions.checkArgument(userIds != null && !userIds.isEmpty(), "userIds is null or empty");
        // At most 999 ids are accepted, so a set of 1000 fails. Each id must be strictly positive,
        // and a null element throws on unboxing instead of failing the check.
        Preconditions.checkArgument(userIds.size() < 1000, "userIds.size should be less than 1000");
        for (Long eachUserId : userIds) {
            Preconditions.checkArgument(eachUserId > 0, "one of userIds < 0");
        }
        return new UsersGetRequestVK(apiVersion, accessToken, userIds, fields, nameCase);
    }

    public UsersGetRequestVK withFields(Set<Fields> fields) {
        Preconditions.checkArgument(fields != null && !fields.isEmpty(), "fields is null or empty");
        return new UsersGetRequestVK(apiVersion, accessToken, userIds, fields, nameCase);
    }

    public UsersGetRequestVK withNameCase(NameCase nameCase) {
        Preconditions.checkArgument(nameCase != null, "nameCase is null");
        return new UsersGetRequestVK(apiVersion, accessToken, userIds, fields, nameCase);
    }

    @Override
    public WSRequestHolder requestHolder() {
        WSRequestHolder requestHolder = baseRequest(url);
        if (userIds != null && !userIds.isEmpty()) {
            requestHolder = requestHolder.setQueryParameter("user_ids", collectionAsStringWithComaSeparator(userIds));
        }
        if (fields != null && !fields.isEmpty()) {
            requestHolder = requestHolder.setQueryParameter("fields", collectionAsStringWithComaSeparator(fields));
        }
        if (nameCase != null) {
            requestHolder = requestHolder.setQueryParameter("name_case", nameCase.name());
        }
        return requestHolder;
    }

    @Override
    public String asArgumentToExecuteMethod() {
        StringBuilder stringBuilder = new StringBuilder("API.users.get(");
        boolean useIds = false;
        boolean useFields = false;
        boolean useNameCase = false;
        // The argument object is built by hand: the first present parameter opens the brace and
        // each later one is preceded by a comma. For example, with only nameCase gen set, the
        // result is API.users.get({"name_case":"gen"}).
        if (userIds != null && !userIds.isEmpty()) {
            stringBuilder.append("{\"user_ids\":\"");
            stringBuilder.append(collectionAsStringWithComaSeparator(userIds));
            stringBuilder.append("\"");
            useIds = true;
        }
        if (fields != null && !fields.isEmpty()) {
            if (useIds) {
                stringBuilder.append(",");
            } else {
                stringBuilder.append("{");
            }
            stringBuilder.append("\"fields\":\"");
            stringBuilder.append(collectionAsStringWithComaSeparator(fields));
            stringBuilder.append("\"");
            useFields = true;
        }
        if (nameCase != null) {
            if (!useIds && !useFields) {
                stringBuilder.append("{");
            } else {
                stringBuilder.append(",");
            }
            stringBuilder.append("\"name_case\":\"");
            stringBuilder.append(nameCase.name());
            stringBuilder.append("\"");
            useNameCase = true;
        }
        // The brace is closed only if one was opened, so a request with nothing set yields
        // API.users.get().
        if (useIds || useFields || useNameCase) {
            stringBuilder.append("}");
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    @Override
    public List transformExecuteResponseIntoResponseList(String partOfResponse) {
        // Gson needs the TypeToken to keep the List<UserVK> element type, which erasure would
        // otherwise drop; a JSON null part gives null instead of a list.
        Gson gson = new Gson();
        Type collectionType = new TypeToken<List<UserVK>>() {
        }.getType();
        List<UserVK> users = gson.fromJson(partOfResponse, collectionType);
        return users;
    }
}
