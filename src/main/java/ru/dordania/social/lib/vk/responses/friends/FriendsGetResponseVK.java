/*
 * Exposes a friend list and its count by delegating both to a private inner response object.
 */
package ru.dordania.social.lib.vk.responses.friends;

import java.util.List;

import ru.dordania.social.lib.vk.responses.objects.UserVK;

public class FriendsGetResponseVK {

  private FriendsGetInnerResponse response;

  private FriendsGetResponseVK(FriendsGetInnerResponse response) {
    this.response = response;
  }

  public List<UserVK> users() {
    return response.getItems();
  }

  public int count() {
    return response.getCount();
  }

  @Override
  public String toString() {
    // Builds its text through count() and users(), so it shows the same values those calls return.
    return "FriendsGetResponseVK{" +
           "count=" + count() +
           ", items=" + users() +
           '}';
  }
}
