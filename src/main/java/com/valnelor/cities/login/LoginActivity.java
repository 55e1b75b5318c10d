/*
 * Hosts the sign-in flow as a BaseActivity and picks its first fragment from the "destination"
 * extra: "edit" opens profile editing, and anything else, including a missing extra, opens
 * sign-in. onActivityResult sends results for two request codes to the SignInFragment instance:
 * the Odnoklassniki result becomes a loginWithOK call, and the Facebook result goes to the
 * fragment's callback manager.
 */
package com.valnelor.cities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valnelor.cities.R;
import com.valnelor.cities.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;

public class LoginActivity extends BaseActivity {

    private final EditProfileFragment mEditProfileFragment = new EditProfileFragment();
    /**
     * Kept as a field so onActivityResult reaches the same instance that started the social login
     * and owns mLoadingLayout and the Facebook callback manager.
     */
    private final SignInFragment mSignInFragment = new SignInFragment();

    @Override
    public int getFragmentArea() {
        return R.id.content_area;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        String destination = getIntent().getStringExtra("destination");
        // The constant comes first in equals, and the null check covers a missing extra.
        if (destination != null && destination.equals("edit")) {
            changeFragment(mEditProfileFragment, false);
        } else {
            changeFragment(mSignInFragment, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Odnoklassniki authorization
            case 22890:
                Odnoklassniki.getInstance().onAuthActivityResult(requestCode, resultCode, data, new OkListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            // Passes the session secret key and access token from the JSON; if
                            // either key is missing it hides the loading layout instead.
                            mSignInFragment.loginWithOK(json.getString("session_secret_key"), json.getString("access_token"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mSignInFragment.mLoadingLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        mSignInFragment.mLoadingLayout.setVisibility(View.GONE);
                    }
                });
                break;

            // Facebook login
            case 64206:
                mSignInFragment.mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }

        // Called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public Fragment getInitialFragment() {
        // Returns null because onCreate picks the starting fragment itself.
        return null;
    }

    @Override
    public String getToolbarTitle() {
        return "Авторизация";
    }
}
