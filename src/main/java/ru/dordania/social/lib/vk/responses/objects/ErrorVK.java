/*
 * Wraps a nested error record made of an integer code and a message, with shortcuts that read
 * those two values straight from it.
 */
package ru.dordania.social.lib.vk.responses.objects;

import com.google.common.base.Objects;

public class ErrorVK {

  private final ErrorJson error;

  public ErrorVK(ErrorJson error) {
    this.error = error;
  }

  public ErrorJson getError() {
    return error;
  }

  /**
   * Reads the primitive code through the wrapped record, so the record must be set.
   */
  public int errorCode() {
    return error.error_code;
  }

  public String errorMsg() {
    return error.error_msg;
  }


  /**
   * Public and static, so callers can build the record without an outer instance.
   */
  public static class ErrorJson {

    private final int error_code;

    private final String error_msg;

    public ErrorJson(int error_code, String error_msg) {
      this.error_code = error_code;
      this.error_msg = error_msg;
    }

    public int getError_code() {
      return error_code;
    }

    public String getError_msg() {
      return error_msg;
    }

    @Override
    public String toString() {
      return Objects.toStringHelper(this)
          .add("error_code", error_code)
          .add("error_msg", error_msg)
          .toString();
    }
  }

}
