/*
 * Converts a VK error response body into a thrown exception by parsing it as a regular error,
 * falling back to an auth error if that parse throws, and mapping known codes to dedicated
 * exception types.
 */
package ru.dordania.social.lib.vk.exceptions;

import com.google.gson.Gson;

import ru.dordania.social.lib.vk.responses.objects.AuthErrorVK;
import ru.dordania.social.lib.vk.responses.objects.ErrorVK;

public class ExceptionMapper {
    private static final Gson gson = new Gson();

    public static void throwVKException(String body) {
        ErrorVK errorVK = null;
        try {
            errorVK = gson.fromJson(body, ErrorVK.class);
        } catch (Throwable e) {
            AuthErrorVK authErrorVK = gson.fromJson(body, AuthErrorVK.class);
            throw new AuthExceptionVK(authErrorVK.getError_description());
        }
        switch (errorVK.errorCode()) {
            case 1:
                throw new UnknownErrorVK();
            case  2:
                throw new ApplicationDisabledVK();
            case  3:
                throw new UnknownMethodPassedVK();
            case  4:
                throw new IncorrectSignatureVK();
            case  5:
                throw new UserAuthFailedVK();
            case  6:
                throw new TooManyRequestPerSecondVK();
            case  7:
                throw new PermissionDeniedVK();
            case  15:
                throw new NoUserActivityLastMonthVK();
            // Codes without a dedicated type, such as 9, keep both their code and message.
            default:
                throw new BaseExceptionVK(errorVK.errorCode(), errorVK.errorMsg());
        }
    }
}
