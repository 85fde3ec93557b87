/*
 * Wraps one access-token string, stored as given and returned by the getter without checks.
 */
package ru.dordania.social.lib.vk.responses.auth;

public class ServerAppAuthGetAccessTokenResponseVK {

  private final String access_token;

  public ServerAppAuthGetAccessTokenResponseVK(String access_token) {
    this.access_token = access_token;
  }

  public String getAccess_token() {
    return access_token;
  }
}
