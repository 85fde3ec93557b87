package ru.dordania.social.lib.vk;

public enum VK {

    /**
     * Base URLs; method names are appended to GRAPH_HOST by callers. The JVM system property
     * VK.<constant>, e.g. -DVK.GRAPH_HOST=..., replaces the address.
     */
    AUTH_URL("https://oauth.vk.com/authorize"),
    TOKEN_URL("https://oauth.vk.com/access_token"),
    GRAPH_HOST("https://api.vk.com/method");

    private String url;

    VK(String url) {
        this.url = url;
    }

    public String url() { return System.getProperty("VK." + name(), url); }
}
