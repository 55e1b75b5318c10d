/*
 * Runs the sign-in screen, which offers email/password login, VK login and an Odnoklassniki button
 * that is hidden but still wired. Each path shows mLoadingLayout, then hands its credentials or
 * token to one of the UserManager login methods. Each callback hides that overlay again and either
 * opens the main activity or shows a toast. The VK result launcher must be registered in onCreate
 * before any click can launch it. The fragment is registered with the default EventBus from attach
 * to detach.
 */
package com.valnelor.cities.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.valnelor.cities.R;
import com.valnelor.cities.base.BaseActivity;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.UserLoginFBItem;
import com.valnelor.cities.network.UserLoginItem;
import com.valnelor.cities.network.UserManager;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.util.OkAuthType;

public class SignInFragment extends Fragment {

    /**
     * Created in onCreate; the VK button passes it the requested scopes, and its result lambda
     * continues the VK login flow.
     */
    private ActivityResultLauncher<Collection<VKScope>> vkLauncher;

    /**
     * Permission names sent with the Odnoklassniki authorization request made from the ok_layout
     * click.
     */
    private static final String[] sOdnoklassnikiScope = new String[]{
            "LONG_ACCESS_TOKEN",
            "VALUABLE_ACCESS",
            "PHOTO_CONTENT"
    };

    private EditText mEmail;
    private EditText mPassword;

    private ProgressBar mProgressBar;
    private RelativeLayout mMainLayout;

    /**
     * Overlay shown when a sign-in request starts and hidden by every callback, success or
     * failure, so the user cannot start two requests over each other.
     */
    public View mLoadingLayout;

    /**
     * A new manager is created on every onCreateView; no code here passes it any results.
     */
    public CallbackManager mFacebookCallbackManager;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Success hands its access token to loginWithVK, which keeps the overlay up until the
        // server replies; any other result is cast to Failed, logged, and the overlay is hidden.
        vkLauncher = VK.login(requireActivity(), result -> {
            if (result instanceof VKAuthenticationResult.Success) {
                String accessToken =  ((VKAuthenticationResult.Success) result).getToken().getAccessToken();
                loginWithVK(accessToken
                );
            } else {
                System.out.println(((VKAuthenticationResult.Failed) result).getException().getMessage());
                mLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_sign_in, container, false);
        mEmail = (EditText) rootView.findViewById(R.id.fr_sign_in_email_edt);
        mPassword = (EditText) rootView.findViewById(R.id.fr_sign_in_pass_edt);
        mLoadingLayout = rootView.findViewById(R.id.loading_layout);
        mMainLayout = (RelativeLayout) rootView.findViewById(R.id.main_layout);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Replaced each time the view is recreated, so it belongs to the current view, not to the
        // fragment instance.
        mFacebookCallbackManager = CallbackManager.Factory.create();

        rootView.setOnClickListener(v -> Util.hideSoftKeyboard(getActivity()));

        // The false flag is passed unchanged to BaseActivity.changeFragment; the null check skips
        // the switch when the fragment is not attached.
        rootView.findViewById(R.id.fr_sign_in_sign_up_btn).setOnClickListener(v -> {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).changeFragment(new SignUpFragment(), false);

            }
        });

        rootView.findViewById(R.id.fr_sign_in_forgot_btn).setOnClickListener(v -> {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).changeFragment(new ForgotPasswordFragment(), false);

            }
        });

        rootView.findViewById(R.id.fr_sign_in_enter_btn).setOnClickListener(v -> {
            // Both fields must be non-empty; their content is not checked further before the
            // request is sent.
            if (mEmail.getText().toString().isEmpty() || mPassword.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), "Пожалуйста заполните все поля ", Toast.LENGTH_SHORT).show();

            } else {
                // The overlay is made visible after login() has fired the request; login() reads
                // both fields itself.
                login();
                mLoadingLayout.setVisibility(View.VISIBLE);

            }
        });


        rootView.findViewById(R.id.vk_layout).setOnClickListener(v -> {
            if (getActivity() != null) {
                // Asks VK for photo and email access, plus offline access for a token that lasts
                // beyond the session.
                ArrayList<VKScope> scopes = new ArrayList<>();
                scopes.add(VKScope.PHOTOS);
                scopes.add(VKScope.EMAIL);
                scopes.add(VKScope.OFFLINE);
                vkLauncher.launch(scopes);
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

        });

        // Opens the main activity directly, without any sign-in.
        rootView.findViewById(R.id.main_btn_layout).setOnClickListener(v -> Util.startMainActivity(getActivity()));
        // The Odnoklassniki entry is hidden here, yet its click handler below stays attached.
        rootView.findViewById(R.id.ok_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.ok_layout).setOnClickListener(v -> {
            if (getActivity() != null) {

                Odnoklassniki.getInstance().requestAuthorization(
                        getActivity(), null, OkAuthType.ANY, sOdnoklassnikiScope);
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
        });

        // Returning false leaves the touch event unconsumed, so the views beneath still get it
        // after the keyboard is hidden.
        mMainLayout.setOnTouchListener((v, event) -> {
            Util.hideSoftKeyboard(getActivity());
            return false;
        });


        return rootView;
    }


    /**
     * Sends the typed email and password unchanged. A "success" status opens the main activity, an
     * "error" status toasts the server message, and any other status only hides the overlay.
     */
    private void login() {
        final String email = mEmail.getText().toString();
        final String password = mPassword.getText().toString();
        UserManager.getInstance().login(email, password, new CallbackAdapter<UserLoginItem>() {
            @Override
            public void success(UserLoginItem userLoginItem) {
                if (userLoginItem.getStatus().equals("success")) {
                    Util.startMainActivity(getActivity());
                } else if (userLoginItem.getStatus().equals("error")) {
                    Toast.makeText(getActivity(), userLoginItem.getResponse().getMessage(), Toast.LENGTH_SHORT).show();
                }
                mLoadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void failure(Throwable t) {
                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                mLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Unlike login(), any reply that reaches success opens the main activity; the reply's status
     * is not read.
     */
    public void loginWithFB(String token) {
        UserManager.getInstance().loginWithFB(token, new CallbackAdapter<UserLoginFBItem>() {
            @Override
            public void success(UserLoginFBItem userLoginFBItem) {
                Util.startMainActivity(getActivity());
                mLoadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void failure(Throwable t) {
                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                mLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as loginWithFB, but it sends the Odnoklassniki user id together with the token.
     */
    public void loginWithOK(String id, String token) {
        UserManager.getInstance().loginWithOK(id, token, new CallbackAdapter<UserLoginFBItem>() {
            @Override
            public void success(UserLoginFBItem userLoginFBItem) {

                Util.startMainActivity(getActivity());
                mLoadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void failure(Throwable t) {
                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                mLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from the VK launcher result in onCreate with the access token VK returned.
     */
    public void loginWithVK(String token ) {

        UserManager.getInstance().loginWithVK(token, new CallbackAdapter<UserLoginFBItem>() {
            @Override
            public void success(UserLoginFBItem loginVKItem) {
                Util.startMainActivity(getActivity());
                mLoadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void failure(Throwable t) {
                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                mLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends a token, id and name, then branches on the reply status the same way login() does.
     */
    public void loginWithSocialNetwork(String token, String id, String name) {
        UserManager.getInstance().loginWithSocialNetwork(token, id, name, new CallbackAdapter<UserLoginItem>() {
            @Override
            public void success(UserLoginItem userLoginItem) {
                if (userLoginItem.getStatus().equals("success")) {
                    Util.startMainActivity(getActivity());
                } else if (userLoginItem.getStatus().equals("error")) {
                    Toast.makeText(getActivity(), userLoginItem.getResponse().getMessage(), Toast.LENGTH_SHORT).show();
                }
                mLoadingLayout.setVisibility(View.GONE);

            }

            @Override
            public void failure(Throwable t) {
                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                mLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so the bus holds this fragment only while it is
        // attached.
        EventBus.getDefault().register(this);
    }

    /**
     * In EventBus 2, register fails unless the subscriber has at least one public onEvent method;
     * this one receives NetworkChangeEvent posts and does nothing with them.
     */
    public void onEvent(NetworkChangeEvent event) {

    }

    @Override
    public void onDetach() {
        // Unregisters before super.onDetach so no event arrives once the fragment is detached.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
