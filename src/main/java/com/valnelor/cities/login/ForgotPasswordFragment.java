/*
 * Password reset screen. The user enters an email, and reset sends it through UserManager. The
 * result is shown as a toast, taken from a string resource or from the server message. A second
 * button goes back to SignInFragment through the host BaseActivity. The fragment is registered on
 * the default EventBus while attached.
 */
package com.valnelor.cities.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valnelor.cities.R;
import com.valnelor.cities.base.BaseActivity;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.UserManager;
import com.valnelor.cities.network.UserRegisterItem;

import de.greenrobot.event.EventBus;

public class ForgotPasswordFragment extends Fragment{

    private EditText mEmail;
    private TextView mEnterButton;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fr_restore_password, container, false);
        mEmail = (EditText) view.findViewById(R.id.fr_restore_password_email_edt);
        mEnterButton = (TextView)view.findViewById(R.id.fr_restore_password_btn);
        mProgressBar=(ProgressBar)view.findViewById(R.id.progress_bar);

        // The reset request is started before the keyboard is hidden.
        view.findViewById(R.id.fr_restore_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                Util.hideSoftKeyboard(getActivity());
            }
        });

        view.findViewById(R.id.fr_restore_password_enter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)getActivity()).changeFragment(new SignInFragment(), false);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftKeyboard(getActivity());
            }
        });
        return view;
    }

    /**
     * Shows the progress bar before the request; both callbacks hide it again once the fragment is
     * still added.
     */
    public void reset(){
        mProgressBar.setVisibility(View.VISIBLE);
        String email = mEmail.getText().toString();

        UserManager.getInstance().reset(email, new CallbackAdapter<UserRegisterItem>() {
            @Override
            public void success(UserRegisterItem userRegisterItem) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                // A "success" status shows the reset toast only when the message is "OK". An
                // "error" status shows the server message. Any other status just hides the
                // spinner.
                if(userRegisterItem.getStatus().equals("success")){
                    if(userRegisterItem.getResponse().getMessage().equals("OK")){
                        Toast.makeText(getActivity().getApplicationContext(), R.string.reset, Toast.LENGTH_SHORT).show();
                    }
                }
                else if(userRegisterItem.getStatus().equals("error")){
                    Toast.makeText(getActivity().getApplicationContext(), userRegisterItem.getResponse().getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failure(Throwable e) {
                // Callbacks can arrive after the fragment is detached, so they return without
                // touching views or the activity.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity().getApplicationContext(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    public void onEvent(NetworkChangeEvent event) {
    }
}
