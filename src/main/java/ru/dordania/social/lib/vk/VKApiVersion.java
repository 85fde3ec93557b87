/*
 * Names VK API versions by the string they carry. DEFAULT and FIVE_SIXTEEN hold the same value.
 */
package ru.dordania.social.lib.vk;

public enum VKApiVersion {
    DEFAULT("5.16"),
    FIVE_SIXTEEN("5.16");

    private String stringValue;

    VKApiVersion(String stringValue) {
        this.stringValue = stringValue;
    }

    public String asString() {
        return stringValue;
    }
}
