package ru.dordania.social.lib.vk.responses.objects;

import com.google.common.base.Objects;

/**
 * An access token as IAuth returns it; an app token has no expiry and no user id, so those are
 * null.
 */
public class AccessTokenVK {

  private final String accessToken;

  private final Long expiresIn;

  private final Long userId;

  public AccessTokenVK(String accessToken, Long expiresIn, Long userId) {
    this.accessToken = accessToken;
    this.expiresIn = expiresIn;
    this.userId = userId;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public Long getExpiresIn() {
    return expiresIn;
  }

  public Long getUserId() {
    return userId;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("accessToken", accessToken)
        .add("expiresIn", expiresIn)
        .add("userId", userId)
        .toString();
  }
}
