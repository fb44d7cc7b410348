/*
 * Plain stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.Oauth2AccessToken,
 * written from this app's calls. It holds a token and its expiry time, computed locally from
 * expires_in; it does not check the token with any server.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {

    private String token = "";
    private long expiresTime;

    /** expiresIn is the lifetime in seconds, as text; null or unparsable text leaves it expired. */
    public Oauth2AccessToken(String token, String expiresIn) {
        if (token != null) {
            this.token = token;
        }
        try {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (NumberFormatException e) {
            expiresTime = 0;
        }
    }

    /** True while the token is non-empty and its expiry time lies ahead. */
    public boolean isSessionValid() {
        return token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }

    /** Expiry time in milliseconds since the epoch. */
    public long getExpiresTime() {
        return expiresTime;
    }

    /** Leaves the token itself out, since callers log this. */
    @Override
    public String toString() {
        return "Oauth2AccessToken{valid=" + isSessionValid() + ", expiresTime=" + expiresTime + "}";
    }
}
