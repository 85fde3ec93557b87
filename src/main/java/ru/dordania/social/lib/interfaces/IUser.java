/*
 * Declares the VK Users calls as methods that return scala Futures: get yields a list of UserVK
 * and isAppUser yields a Boolean. Each group is a ladder of overloads that adds, in turn, user
 * ids, requested fields from UsersGetRequestVK.Fields and an explicit VKApiVersion.
 */
package ru.dordania.social.lib.interfaces;

import java.util.List;
import java.util.Set;

import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.requests.users.UsersGetRequestVK;
import ru.dordania.social.lib.vk.responses.objects.UserVK;

import scala.concurrent.Future;

/**
 * Описание Users.
 * VK API Users
 */
public interface IUser {

    Future<List<UserVK>> get(String userToken);
    Future<List<UserVK>> get(String userToken, VKApiVersion versionVK);
    /**
     * The ids come as a Set<Long>, so one call cannot carry duplicate ids.
     */
    Future<List<UserVK>> get(String userToken, Set<Long> userVKIds);
    Future<List<UserVK>> get(String userToken, Set<Long> userVKIds, VKApiVersion versionVK);
    Future<List<UserVK>> get(String userToken, Set<Long> userVKIds, Set<UsersGetRequestVK.Fields> fields);
    Future<List<UserVK>> get(String userToken, Set<Long> userVKIds, Set<UsersGetRequestVK.Fields> fields, VKApiVersion versionVK);

    Future<Boolean> isAppUser(String userToken);
    Future<Boolean> isAppUser(String userToken, VKApiVersion versionVK);
    Future<Boolean> isAppUser(String userToken, Long userVKId);
    Future<Boolean> isAppUser(String userToken, Long userVKId, VKApiVersion versionVK);
}
