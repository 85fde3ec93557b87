/*
 * Holds an error response shaped as an object whose error field contains error_code and error_msg,
 * which is the form Gson fills when ExceptionMapperMy parses a body.
 */
package ru.dordania.social.lib.my.responses.objects;

import com.google.common.base.Objects;

public class ErrorMy {
    private final ErrorJson error;

    public ErrorMy(ErrorJson error) {
        this.error = error;
    }

    public ErrorJson getError() {
        return error;
    }

    /**
     * Throws NullPointerException when the parsed body had no error object, because Gson then
     * leaves error null; errorMsg() behaves the same way.
     */
    public int errorCode() {
        return error.error_code;
    }

    public String errorMsg() {
        return error.error_msg;
    }


    public static class ErrorJson {
        /**
         * Gson matches JSON keys to field names, so renaming these fields stops the code and
         * message from being filled.
         */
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
