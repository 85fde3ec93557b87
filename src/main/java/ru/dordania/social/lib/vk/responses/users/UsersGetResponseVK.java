/*
 * Wraps the list under the response key of a users.get answer; the constructor is private, so
 * outside code cannot build one, and users() returns that same list.
 */
package ru.dordania.social.lib.vk.responses.users;

import com.google.common.base.Objects;

import java.util.List;

import ru.dordania.social.lib.vk.responses.objects.UserVK;

/**
 * Gson target for {"response":[user, ...]}.
 */
public class UsersGetResponseVK {

  private final List<UserVK> response;

  private UsersGetResponseVK(List<UserVK> response) {
    this.response = response;
  }

  public List<UserVK> users() {
    return response;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("response", response)
        .toString();
  }
}
