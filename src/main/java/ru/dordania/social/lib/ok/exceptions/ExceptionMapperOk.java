/*
 * Parses an error response body with Gson into an ErrorOk and throws a BaseExceptionOk carrying
 * its code and message. The switch has only a default branch, so every code ends in that same
 * exception.
 */
package ru.dordania.social.lib.ok.exceptions;

import com.google.gson.Gson;

import ru.dordania.social.lib.ok.responses.objects.ErrorOk;

public class ExceptionMapperOk {
    private final static Gson gson = new Gson();

    public static void throwOkException(String body) {
        ErrorOk errorOk = gson.fromJson(body, ErrorOk.class);
        switch (errorOk.getError_code()) {
            default:
                throw new BaseExceptionOk(errorOk.getError_code(), errorOk.getError_msg());
        }
    }

}
