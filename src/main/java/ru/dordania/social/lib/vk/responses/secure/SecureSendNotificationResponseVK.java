/*
 * Holds one response string, set by the public constructor and returned unchanged by the getter.
 */
package ru.dordania.social.lib.vk.responses.secure;

public class SecureSendNotificationResponseVK {

  private final String response;

  public SecureSendNotificationResponseVK(String response) {
    this.response = response;
  }

  public String getResponse() {
    return response;
  }
}
