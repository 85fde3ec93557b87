/*
 * Exception for error code 4 with a fixed incorrect-signature message.
 */
package ru.dordania.social.lib.vk.exceptions;

public class IncorrectSignatureVK extends BaseExceptionVK {
    public IncorrectSignatureVK() {
        super(4, "Incorrect signature");
    }
}
