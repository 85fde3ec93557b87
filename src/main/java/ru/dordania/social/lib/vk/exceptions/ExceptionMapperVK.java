/*
 * Turns a JSON error body into a thrown exception from this package, choosing the subclass by the
 * numeric error code.
 */
package ru.dordania.social.lib.vk.exceptions;

import com.google.gson.Gson;

import ru.dordania.social.lib.vk.responses.objects.AuthErrorVK;
import ru.dordania.social.lib.vk.responses.objects.ErrorVK;

public class ExceptionMapperVK {
    private static final Gson gson = new Gson();

    /**
     * Never returns normally. The body is first read as ErrorVK; if Gson throws, it is read again
     * as AuthErrorVK, and its error_description becomes an AuthExceptionVK.
     */
    public static void throwVKException(String body) {
        ErrorVK errorVK = null;
        try {
            errorVK = gson.fromJson(body, ErrorVK.class);
        } catch (Throwable throwable) {
            AuthErrorVK authErrorVK = gson.fromJson(body, AuthErrorVK.class);
            throw new AuthExceptionVK(authErrorVK.getError_description());
        }

        // Codes 1 to 7 and 15 get dedicated subclasses, so 6 gives TooManyRequestPerSecondVK; any
        // other code, say 9, gives a BaseExceptionVK with that code and the parsed message.
        switch (errorVK.errorCode()) {
            case 1:
                throw new UnknownErrorVK();
            case 2:
                throw new ApplicationDisabledVK();
            case 3:
                throw new UnknownMethodPassedVK();
            case 4:
                throw new IncorrectSignatureVK();
            case 5:
                throw new UserAuthFailedVK();
            case 6:
                throw new TooManyRequestPerSecondVK();
            case 7:
                throw new PermissionDeniedVK();
            case 15:
                throw new NoUserActivityLastMonthVK();
            default:
                throw new BaseExceptionVK(errorVK.errorCode(), errorVK.errorMsg());

        }
    }
}
