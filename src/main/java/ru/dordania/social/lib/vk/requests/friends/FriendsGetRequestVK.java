/*
 * Describes one call to the VK friends.get method as an immutable value and renders it in two
 * ways: as a Play WS request with query parameters through requestHolder, or as an
 * API.friends.get(...) expression for a batched execute call through asArgumentToExecuteMethod.
 * The static request method starts a builder with only an access token and the default API
 * version. Each with method checks its argument and returns a fresh copy with one field replaced,
 * and a null field means that parameter is left out of both renderings.
 * transformExecuteResponseIntoResponseList turns this call's slice of an execute response back
 * into lists of users.
 */
package ru.dordania.social.lib.vk.requests.friends;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import play.libs.ws.WSRequestHolder;

import ru.dordania.social.lib.vk.VK;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.requests.AbstractRequest;
import ru.dordania.social.lib.vk.responses.friends.FriendsGetInnerResponse;
import ru.dordania.social.lib.vk.responses.objects.UserVK;

public class FriendsGetRequestVK extends AbstractRequest
{
    /**
     * This is an initialized final field, so it is rebuilt from VK.GRAPH_HOST for each copy
     * instead of being passed through the private constructor.
     */
    protected final String url = VK.GRAPH_HOST.url().concat("/friends.get");
    protected final Long userId;
    protected final ImmutableSet<Fields> fields;
    protected final NameCase nameCase;
    protected final Integer count;
    protected final Integer offset;

    public static FriendsGetRequestVK request(String accessToken)
    {
        Preconditions.checkArgument(accessToken != null && !accessToken.isEmpty(), "accessToken is null or empty");
        return new FriendsGetRequestVK(VKApiVersion.DEFAULT, accessToken, null, null, null, null,
            null);
    }

    private FriendsGetRequestVK(VKApiVersion apiVersion, String accessToken,
                                Long userId, Set<Fields> fields, NameCase nameCase, Integer count, Integer offset)
    {
        super(apiVersion, accessToken);

        this.userId = userId;
        // A null set falls back to requesting only sex, so fields is never null after
        // construction. Because withFields also rejects empty sets, every instance built through
        // this class writes the fields parameter.
        if (fields != null)
            this.fields = ImmutableSet.copyOf(fields);
        else
            this.fields = ImmutableSet.of(Fields.sex);
        this.nameCase = nameCase;
        this.count = count;
        this.offset = offset;
    }

    public FriendsGetRequestVK withApiVersion(VKApiVersion apiVersion)
    {
        return new FriendsGetRequestVK(apiVersion, accessToken, userId, fields, nameCase, count, offset);
    }

    public FriendsGetRequestVK withUserId(Long userId)
    {
        Preconditions.checkArgument(userId != null, "userId is null or empty");
        return new FriendsGetRequestVK(apiVersion, accessToken, userId, fields, nameCase, count, offset);
    }

    public FriendsGetRequestVK withFields(Set<FriendsGetRequestVK.Fields> fields)
    {
        Preconditions.checkArgument(fields != null && !fields.isEmpty(), "fields is null or empty");
        return new FriendsGetRequestVK(apiVersion, accessToken, userId, fields, nameCase, count, offset);
    }

    public FriendsGetRequestVK withNameCase(NameCase nameCase)
    {
        Preconditions.checkArgument(nameCase != null, "nameCase is null");
        return new FriendsGetRequestVK(apiVersion, accessToken, userId, fields, nameCase, count, offset);
    }

    public FriendsGetRequestVK withCount(Integer count)
    {
        Preconditions.checkArgument(count != null, "count is null");
        return new FriendsGetRequestVK(apiVersion, accessToken, userId, fields, nameCase, count, offset);
    }

    public FriendsGetRequestVK withOffset(Integer offset)
    {
        Preconditions.checkArgument(offset != null, "offset is null");
        return new FriendsGetRequestVK(apiVersion, accessToken, userId, fields, nameCase, count, offset);
    }

    @Override
    public WSRequestHolder requestHolder()
    {
        // Each optional parameter is added only when its field is set, and the holder returned by
        // each setQueryParameter call is reassigned so that the next parameter is added to it.
        WSRequestHolder requestHolder = baseRequest(url);
        if (userId != null)
            requestHolder = requestHolder.setQueryParameter("user_id", userId.toString());
        if (fields != null && !fields.isEmpty())
            requestHolder = requestHolder.setQueryParameter("fields",
                collectionAsStringWithComaSeparator(fields));
        if (nameCase != null)
            requestHolder = requestHolder.setQueryParameter("name_case", nameCase.name());
        if (count != null)
            requestHolder = requestHolder.setQueryParameter("count", count.toString());
        if (offset != null)
            requestHolder = requestHolder.setQueryParameter("offset", offset.toString());
        return requestHolder;
    }

    @Override
    public String asArgumentToExecuteMethod()
    {
        // example: API.friends.get({"user_id":"100001","fields":"photo_50,online","name_case":"gen","count":"10","offset":"20"})
        // pay attention to quotes!!!
        StringBuilder stringBuilder = new StringBuilder("API.friends.get(");
        // Each flag records that a key has already been written, so the next key knows whether to
        // open the object with a brace or to separate itself with a comma. Example: with the
        // default fields {sex} and withCount(10), the result is
        // API.friends.get({"fields":"sex","count":"10"}).
        boolean useId = false;
        boolean useFields = false;
        boolean useNameCase = false;
        boolean useCount = false;
        boolean useOffset = false;
        if (userId != null)
        {
            stringBuilder.append("{\"user_id\":\"");
            stringBuilder.append(userId);
            stringBuilder.append("\"");
            useId = true;
        }
        if (fields != null && !fields.isEmpty())
        {
            if (useId)
                stringBuilder.append(",");
            else
                stringBuilder.append("{");
            stringBuilder.append("\"fields\":\"");
            stringBuilder.append(collectionAsStringWithComaSeparator(fields));
            stringBuilder.append("\"");
            useFields = true;
        }
        if (nameCase != null)
        {
            if (useId || useFields)
                stringBuilder.append(",");
            else
                stringBuilder.append("{");
            stringBuilder.append("\"name_case\":\"");
            stringBuilder.append(nameCase.name());
            stringBuilder.append("\"");
            useNameCase = true;
        }
        if (count != null)
        {
            if (useId || useFields || useNameCase)
                stringBuilder.append(",");
            else
                stringBuilder.append("{");
            stringBuilder.append("\"count\":\"");
            stringBuilder.append(count.toString());
            stringBuilder.append("\"");
            useCount = true;
        }
        if (offset != null)
        {
            if (useId || useFields || useNameCase || useCount)
                stringBuilder.append(",");
            else
                stringBuilder.append("{");
            stringBuilder.append("\"offset\":\"");
            stringBuilder.append(offset.toString());
            stringBuilder.append("\"");
            useOffset = true;
        }
        // The closing brace is written only when some key opened the object; with no keys set the
        // text would be API.friends.get().
        if (useId || useFields || useNameCase || useCount || useOffset)
            stringBuilder.append("}");
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    @Override
    public List transformExecuteResponseIntoResponseList(String partOfResponse)
    {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so that Gson builds
        // FriendsGetInnerResponse objects instead of generic maps.
        Type collectionType = new TypeToken<List<FriendsGetInnerResponse>>()
        {
        }.getType();
        // Wrapping the text in square brackets lets one or several comma-separated response
        // objects be parsed as a single JSON array; two objects in partOfResponse give a list of
        // two inner responses.
        StringBuilder stringBuilder = new StringBuilder("[");
        stringBuilder.append(partOfResponse);
        stringBuilder.append("]");
        List<FriendsGetInnerResponse> friendsGetInnerResponseList = gson.fromJson(stringBuilder.toString(),
            collectionType);

        // Each inner response becomes one user list, in the same order as in the array, copied
        // into a new ArrayList.
        List<List<UserVK>> result = new ArrayList<>();
        for (FriendsGetInnerResponse eachList : friendsGetInnerResponseList)
            result.add(Lists.newArrayList(eachList.getItems()));
        return result;
    }

    /**
     * The constant name is sent as the name_case value, both as a query parameter and in the
     * execute expression.
     */
    public enum NameCase
    {
        nom,
        gen,
        dat,
        acc,
        ins,
        abl
    }

    /**
     * The constant names are sent as written, joined with commas, as the fields parameter.
     */
    public enum Fields
    {
        nickname,
        domain,
        sex,
        bdate,
        city,
        country,
        timezone,
        photo_50,
        photo_100,
        photo_200_orig,
        has_mobile,
        contacts,
        education,
        online,
        relation,
        last_seen,
        status,
        can_write_private_message,
        can_see_all_posts,
        can_post,
        universities;

        public static Set<Fields> all()
        {
            //this one we have to create everytime, cause it's mutable!!!
            return new HashSet<>(Arrays.asList(values()));
        }
    }
}
