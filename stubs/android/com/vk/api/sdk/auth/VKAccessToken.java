// Stand-in for the VK SDK's VKAccessToken (com.vk.api.sdk.auth): the token a successful VK
// sign-in hands back, which the app sends to its server.
package com.vk.api.sdk.auth;

public class VKAccessToken {

    private final String mAccessToken;

    /**
     * Only the token string; the real one also carries the user id.
     */
    public VKAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
