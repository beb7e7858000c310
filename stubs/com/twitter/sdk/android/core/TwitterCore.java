// Stand-in for Twitter Kit's core: the consumer key and secret that Twitter.initialize read, and the
// session manager. Using it before Twitter.initialize throws, as the kit does.
package com.twitter.sdk.android.core;

public class TwitterCore {
    static TwitterCore instance;

    private final String consumerKey;
    private final String consumerSecret;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    TwitterCore(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public static TwitterCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
