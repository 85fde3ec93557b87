/*
 * Carries the two strings of an OAuth error answer in immutable fields; the getters return them as
 * parsed and toString shows both under their JSON key names.
 */
package ru.dordania.social.lib.vk.responses.objects;

import com.google.common.base.Objects;

/**
 * Gson target for an OAuth error body: {"error":"invalid_grant","error_description":"..."}.
 */
public class AuthErrorVK {

  private final String error;

  /**
   * Keeps the underscore so the field name matches the JSON key.
   */
  private final String error_description;

  public AuthErrorVK(String error, String error_description) {
    this.error = error;
    this.error_description = error_description;
  }

  public String getError() {
    return error;
  }

  public String getError_description() {
    return error_description;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("error", error)
        .add("error_description", error_description)
        .toString();
  }
}
