package ru.dordania.social.lib.ok;

/**
 * API endpoint; url() returns the fixed base URL.
 */
public enum  OK {
    APP_URL("http://api.ok.ru/api");

    private String url;

    OK(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }
}
