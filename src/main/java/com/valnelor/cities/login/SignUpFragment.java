/*
 * Runs the registration screen: name, surname, email, password and an optional profile photo are
 * sent through UserManager.register. The photo button first makes sure storage permission is
 * granted, then opens the system image picker; onActivityResult stores the picked file and shows a
 * round preview of it. The register callbacks turn the server reply into a toast, and on success
 * or on a network failure they switch the activity back to SignInFragment. Skip and Enter leave
 * the form without registering.
 */
package com.valnelor.cities.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.valnelor.cities.R;
import com.valnelor.cities.base.BaseActivity;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.RegisterErrorBody;
import com.valnelor.cities.network.UserManager;
import com.valnelor.cities.network.UserRegisterItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.RetrofitError;
import retrofit.mime.TypedInput;

public class SignUpFragment extends Fragment implements View.OnClickListener{
    /**
     * Request code for the image picker, checked again in onActivityResult.
     */
    public static final int PICK_IMAGE_ID = 1;
    private EditText mName;
    private EditText mSurname;
    private EditText mEmail;
    private EditText mPassword;

    private Button mSkipButton;
    private TextView mEnterButton;
    private Button mNextButton;

    private ImageView mSelectPhoto;

    private ProgressBar mProgressBar;


    /**
     * Stays null until an image is picked and is passed to register() as it is, so the request
     * goes out without a photo when none was chosen.
     */
    private File photo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_sign_up, container, false);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftKeyboard(getActivity());
            }
        });
        mName = (EditText) rootView.findViewById(R.id.fr_sign_up_name_edt);
        mSurname = (EditText) rootView.findViewById(R.id.fr_sign_up_surname_edt);
        mEmail = (EditText) rootView.findViewById(R.id.fr_sign_up_email_edt);
        mPassword = (EditText) rootView.findViewById(R.id.fr_sign_up_pass_edt);
        mSelectPhoto = rootView.findViewById(R.id.fr_sign_up_photo_btn);
        mSkipButton =  rootView.findViewById(R.id.fr_sign_up_skip_btn);
        mEnterButton = rootView.findViewById(R.id.fr_sign_up_enter_btn);
        mNextButton =  rootView.findViewById(R.id.fr_sign_up_next_btn);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);




        mSelectPhoto.setOnClickListener(this);
        mSkipButton.setOnClickListener(this);
        mEnterButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * The progress bar is shown before the request and hidden by whichever callback answers.
     */
    public void register() {
        mProgressBar.setVisibility(View.VISIBLE);
        String name = mName.getText().toString();
        String surname = mSurname.getText().toString();
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        UserManager.getInstance().register(email, password, name, surname, photo, new CallbackAdapter<UserRegisterItem>() {
            @Override
            public void success(UserRegisterItem userRegisterItem) {
                // The reply can arrive after the fragment has been detached; returning early keeps
                // the callback from touching views or an activity that are gone.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);

                // On "success" the user is sent to the sign-in screen with the R.string.reg_info
                // toast; an "error" status shows the server message; any other status only hides
                // the progress bar.
                if (userRegisterItem.getStatus().equals("success")) {
                    mProgressBar.setVisibility(View.GONE);
                    ((BaseActivity) getActivity()).changeFragment(new SignInFragment(), false);
                    Util.hideSoftKeyboard(getActivity());
                    if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), R.string.reg_info, Toast.LENGTH_LONG).show();


                } else if (userRegisterItem.getStatus().equals("error")) {

                    if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), userRegisterItem.getResponse().getMessage(), Toast.LENGTH_LONG).show();
                }
            }


            // UserManager hands on here only the 500 and 462 replies, whose JSON error body carries
            // the message to show; a network failure goes to failure(Throwable) below.
            @Override
            public void failure(RetrofitError retrofitError)
            {
                // Reads the raw error body line by line, adding the platform line separator after
                // each line, so the whole JSON text can be given to Gson.
                TypedInput response = retrofitError.getResponse().getBody();
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.in()));
                    StringBuilder out = new StringBuilder();
                    String newLine = System.getProperty("line.separator");
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        out.append(line);
                        out.append(newLine);
                    }

                    String responseString = out.toString();
                    Gson gson = new Gson();
                    RegisterErrorBody errorBody = gson.fromJson(responseString,
                            RegisterErrorBody.class);
                    // An empty body parses to null; such a reply is told as a plain failure.
                    if (errorBody == null) {
                        // The cast makes Java pick the failure(Throwable) overload, which shows
                        // the retry toast, instead of calling this failure(RetrofitError) method
                        // again.
                        failure((Throwable) retrofitError);
                        return;
                    }

                    // Only an "error" status hides the progress bar and toasts the server message;
                    // any other status leaves the screen as it is.
                    if (errorBody.getStatus().equals("error"))
                    {
                        mProgressBar.setVisibility(View.GONE);
                        if (getActivity()!= null)
                        {
                            Toast.makeText(getActivity().getApplicationContext(), errorBody.getResponse().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                catch (IOException e)
                {
                    // A read error only prints the stack trace; no toast is shown and the progress
                    // bar is not touched.
                    e.printStackTrace();
                }
            }

            // Used for network failures and for unparseable error bodies: it hides the progress
            // bar, returns to SignInFragment and shows a toast asking the user to try again.
            @Override
            public void failure(Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                System.out.println(t);
                if (getActivity()!= null) {

                    ((BaseActivity) getActivity()).changeFragment(new SignInFragment(), false);
                    Util.hideSoftKeyboard(getActivity());

                    Toast.makeText(getActivity().getApplicationContext(), "Попробуйте еще раз", Toast.LENGTH_LONG).show();

                }
            }

        });
    }

    /**
     * Asks the system for a single image from external media storage; the result comes back
     * through onActivityResult with PICK_IMAGE_ID.
     */
    public void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        startActivityForResult(pickIntent, PICK_IMAGE_ID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns a result code other than RESULT_OK, so photo and the preview
        // are left as they were.
        if (requestCode == PICK_IMAGE_ID && resultCode == Activity.RESULT_OK) {

            if (getActivity() != null) {
                // Util turns the content URI into a file path for the upload, while Glide loads
                // the preview straight from the URI with a circular crop into the photo button.
                String path = Util.getRealPathFromURI(getActivity(), data.getData());
                photo = new File(path);

                Glide.with(getActivity()).load(data.getData())
                        .apply(RequestOptions.circleCropTransform())
                        .into(mSelectPhoto);
            }
        }
    }

    /**
     * A single listener serves all four buttons and chooses what to do from the clicked view id.
     */
    @Override
    public void onClick(View v) {
        int clickedId = v.getId();
        if (clickedId == R.id.fr_sign_up_skip_btn) {
            if (getActivity() != null)
            ((BaseActivity) getActivity()).changeActivity(MainActivity.class);
        } else if (clickedId == R.id.fr_sign_up_enter_btn) {
            if (getActivity() != null)
            ((BaseActivity) getActivity()).changeFragment(new SignInFragment(), false);
        } else if (clickedId == R.id.fr_sign_up_next_btn) {
            // All four fields must be non-empty before register() is called; the photo is
            // optional.
            if (mName.getText().toString().isEmpty() ||
                    mSurname.getText().toString().isEmpty() ||
                    mEmail.getText().toString().isEmpty() ||
                    mPassword.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), "Пожалуйста заполните все поля ", Toast.LENGTH_SHORT).show();
            } else {
                register();
            }
        } else if (clickedId == R.id.fr_sign_up_photo_btn) {
            // Without the storage permissions it asks for them with request code 1244 and opens
            // the picker later from onRequestPermissionsResult; if they are already granted it
            // opens the picker at once.
            if (!PermissionUtils.checkPermissions(getActivity(), PermissionUtils.read_write_storage_permissions)) {
                requestPermissions(PermissionUtils.requestPermissions(getActivity(), PermissionUtils.read_write_storage_permissions), 1244);
            } else {
                pickImage();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1244) {

            // An empty result array means the request was interrupted. Only the first result is
            // checked, so the picker opens when that first permission is granted.
            if (grantResults.length <= 0) {
                System.out.println("Permission canceled");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
                System.out.println("Permission granted");
            } else {
                System.out.println("Permission denied");
                // On denial a snackbar explains the need and offers a Settings action that opens
                // this app's details page.
                PermissionUtils.showSnackbar(getActivity(), R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package name is written here as a literal, so it must match the
                        // app's actual package for the settings page to open.
                        Uri uri = Uri.fromParts("package", "com.valnelor.cities", null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
        }
    }



    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }


}
