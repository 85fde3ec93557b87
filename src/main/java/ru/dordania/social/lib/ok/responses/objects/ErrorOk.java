/*
 * Immutable holder for an error reply: a numeric code, a message, and extra data and field
 * strings. The field names use underscores because Gson maps JSON keys to field names directly,
 * filling the final fields by reflection. A missing error_code therefore reads as 0. toString
 * prints all four values.
 */
package ru.dordania.social.lib.ok.responses.objects;

import com.google.common.base.Objects;

public class ErrorOk {

    private final int error_code;
    private final String error_msg, error_data, error_field;

    public ErrorOk(int error_code, String error_msg, String error_data, String error_field) {
        this.error_code = error_code;
        this.error_msg = error_msg;
        this.error_data = error_data;
        this.error_field = error_field;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getError_data() {
        return error_data;
    }

    public String getError_field() {
        return error_field;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("error_code", error_code)
                .add("error_msg", error_msg)
                .add("error_data", error_data)
                .add("error_field", error_field)
                .toString();
    }
}
