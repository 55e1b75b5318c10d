// Stand-in for the VK SDK's entry point (com.vk.api.sdk.VK); the served VK SDK is of another
// form. VK sign-in is an outside service and is not rebuilt here: the launcher answers a failed
// sign-in, unless a test has set a token with setTestToken, then a successful one with it. The
// answer comes through the activity's result registry on a later turn of the main loop, as a
// real sign-in's would.
package com.vk.api.sdk;

import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;

import java.util.Collection;

public class VK {

    private static String sTestToken;

    private static int sLoginCount;

    public static void initialize(Context context) {
        // Nothing to set up: no VK service is reached.
    }

    public static ActivityResultLauncher<Collection<VKScope>> login(ComponentActivity activity,
            ActivityResultCallback<VKAuthenticationResult> callback) {
        return activity.getActivityResultRegistry()
                .register("vk_login_" + sLoginCount++, new LoginContract(), callback);
    }

    /**
     * For tests only: the token the next sign-ins answer with; null makes them fail again.
     */
    public static void setTestToken(String token) {
        sTestToken = token;
    }

    private static VKAuthenticationResult answer() {
        if (sTestToken == null) {
            return new VKAuthenticationResult.Failed(new Exception("VK sign-in is not available"));
        }
        return new VKAuthenticationResult.Success(new VKAccessToken(sTestToken));
    }

    private static class LoginContract
            extends ActivityResultContract<Collection<VKScope>, VKAuthenticationResult> {

        @Override
        public SynchronousResult<VKAuthenticationResult> getSynchronousResult(Context context,
                Collection<VKScope> scopes) {
            // Answers at once without any Intent, where the real launcher opens the VK app or a VK
            // sign-in page.
            return new SynchronousResult<>(answer());
        }

        @Override
        public Intent createIntent(Context context, Collection<VKScope> scopes) {
            // Never launched: getSynchronousResult always answers.
            return new Intent();
        }

        @Override
        public VKAuthenticationResult parseResult(int resultCode, Intent intent) {
            return answer();
        }
    }
}
