/*
 * Holds one Integer that mask() returns unchanged; the constructor is private, so no other class
 * can create an instance with new.
 */
package ru.dordania.social.lib.vk.responses.account;

public class GetAppPermissionsResponseVK {

  private final Integer response;

  private GetAppPermissionsResponseVK(Integer response) {
    this.response = response;
  }

  public Integer mask() {
    return response;
  }
}
