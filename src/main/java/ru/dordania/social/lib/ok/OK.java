package ru.dordania.social.lib.ok;

/**
 * API endpoint; url() returns the base URL, or the JVM system property OK.<constant> when set.
 */
public enum  OK {
    APP_URL("http://api.ok.ru/api");

    private String url;

    OK(String url) {
        this.url = url;
    }

    public String url() {
        return System.getProperty("OK." + name(), url);
    }
}
