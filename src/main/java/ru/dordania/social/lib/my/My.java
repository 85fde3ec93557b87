package ru.dordania.social.lib.my;

/**
 * Mail.ru platform API endpoints
 */
public enum My {
    /**
     * Plain http base address for all platform API calls; the JVM system property My.APP_URL
     * replaces it.
     */
    APP_URL("http://www.appsmail.ru/platform/api");

    private String url;

    //Constructor
    My(String url) {
        this.url = url;
    }

    public String url() {
        return System.getProperty("My." + name(), url);
    }
}
