// Stand-in for the VK SDK's VKAuthenticationResult (com.vk.api.sdk.auth): the answer of a VK
// sign-in, either Success with the token or Failed with the reason.
package com.vk.api.sdk.auth;

public abstract class VKAuthenticationResult {

    public static class Success extends VKAuthenticationResult {
        private final VKAccessToken mToken;

        public Success(VKAccessToken token) {
            mToken = token;
        }

        public VKAccessToken getToken() {
            return mToken;
        }
    }

    public static class Failed extends VKAuthenticationResult {
        /**
         * Any Exception, where the real Failed holds a VKAuthException.
         */
        private final Exception mException;

        public Failed(Exception exception) {
            mException = exception;
        }

        public Exception getException() {
            return mException;
        }
    }
}
