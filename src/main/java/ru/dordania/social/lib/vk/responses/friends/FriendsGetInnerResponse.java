package ru.dordania.social.lib.vk.responses.friends;

import com.google.common.base.Objects;

import java.util.List;

import ru.dordania.social.lib.vk.responses.objects.UserVK;

/**
 * Gson target for the friends.get answer {"count":2,"items":[user, ...]}; count is the whole
 * number of friends, items the page that was asked for.
 */
public class FriendsGetInnerResponse {

  private final Integer count;

  private final List<UserVK> items;

  public FriendsGetInnerResponse(Integer count, List<UserVK> items) {
    this.count = count;
    this.items = items;
  }

  public Integer getCount() {
    return count;
  }

  public List<UserVK> getItems() {
    return items;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("count", count)
        .add("items", items)
        .toString();
  }
}
