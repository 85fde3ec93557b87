/*
 * Holds the three values of a VK token answer in immutable fields; the constructor fills them, the
 * getters return them unchanged and toString lists them under their JSON key names with Guava's
 * helper.
 */
package ru.dordania.social.lib.vk.responses.auth;

import com.google.common.base.Objects;

/**
 * Gson target for {"access_token":"..","expires_in":86400,"user_id":1}; getters keep the snake case.
 */
public class ServerAuthGetAccessTokenResponseVK {

  private final String access_token;

  /**
   * A boxed Long, so an answer without this key can leave null here rather than zero.
   */
  private final Long expires_in;

  private final Long user_id;

  public ServerAuthGetAccessTokenResponseVK(String access_token, Long expires_in, Long user_id) {
    this.access_token = access_token;
    this.expires_in = expires_in;
    this.user_id = user_id;
  }

  public String getAccess_token() {
    return access_token;
  }

  public Long getExpires_in() {
    return expires_in;
  }

  public Long getUser_id() {
    return user_id;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("access_token", access_token)
        .add("expires_in", expires_in)
        .add("user_id", user_id)
        .toString();
  }
}
