/*
 * Turns an error response body into an exception: Gson parses it as ErrorMy, and because the
 * switch has only a default branch, whatever the code is it throws BaseExceptionOk with the parsed
 * code and message.
 */
package ru.dordania.social.lib.my.exceptions;

import com.google.gson.Gson;

import ru.dordania.social.lib.my.responses.objects.ErrorMy;
import ru.dordania.social.lib.ok.exceptions.BaseExceptionOk;

public class ExceptionMapperMy {
    private final static Gson gson = new Gson();

    public static void throwMyException(String body) {
        ErrorMy errorMy = gson.fromJson(body, ErrorMy.class);

        switch (errorMy.errorCode()) {


            default:
                throw new BaseExceptionOk(errorMy.errorCode(), errorMy.errorMsg());
        }

    }
}
