/*
 * Reduces a stored Long to a flag: isAppUser() is true only when the value unboxes to exactly 1,
 * so 0 or 2 both give false.
 */
package ru.dordania.social.lib.vk.responses.users;

public class UsersIsAppUserResponseVK {

  private final Long response;

  private UsersIsAppUserResponseVK(Long response) {
    this.response = response;
  }

  public boolean isAppUser() {
    return response == 1L;
  }
}
