/*
 * Immutable pair of the SDK server's user id and token, built by createUsdkUserInfo and passed to
 * the game by notifyLoginSuccess.
 */
package com.lorvetor.sdk.bridge;

/**
 * The user the SDK server verified: its own user id and token.
 */
public class UserInfo {
    private final String userId;
    private final String token;

    public UserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
