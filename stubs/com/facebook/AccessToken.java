// Stand-in for the Facebook Android SDK's AccessToken: the token and user id a sign-in returned,
// plus the token of the current session (cleared by LoginManager.logOut).
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** The token of the last successful sign-in, or null when signed out. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Kept in memory only here; the SDK also persists the current token.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
