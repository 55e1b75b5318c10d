/*
 * Lets a signed-in user change their name, surname and profile photo. The fields start from values
 * stored in Preferences. Tapping the photo checks storage permissions and then opens the gallery
 * picker. onActivityResult turns the chosen image into a File in mPhoto and shows a circle-cropped
 * preview. The save button calls updateUserData, which sends the text fields with mPhoto and opens
 * MainActivity when the server reports "success".
 */
package com.valnelor.cities.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valnelor.cities.R;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UserLoginUpdateItem;
import com.valnelor.cities.network.UserManager;

import de.greenrobot.event.EventBus;

import java.io.File;

public class EditProfileFragment extends Fragment implements View.OnClickListener {

    private ImageView mSelectPhoto;
    private EditText mName;
    private EditText mSurname;
    private Button mSaveButton;
    /**
     * Null until an image is picked. Reset to null after each save attempt, whether it succeeds or
     * fails.
     */
    private File mPhoto;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_edit_profile, container, false);

        mName = (EditText) view.findViewById(R.id.fr_edit_profile_name_edt);
        mSurname = (EditText) view.findViewById(R.id.fr_edit_profile_surname_edt);
        mSelectPhoto = (ImageView) view.findViewById(R.id.fr_edit_profile_photo_btn);
        mSaveButton = (Button) view.findViewById(R.id.fr_edit_profile_save_btn);
        mProgressBar=(ProgressBar)view.findViewById(R.id.progress_bar);


        // The get arguments are passed through as the helper requires; the fields are filled from
        // stored user data.
        mName.setText(Preferences.USER_NAME.get("userName"));
        mSurname.setText(Preferences.USER_SURNAME.get("userSurname"));

        mSelectPhoto.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);

        // Touching anywhere on the root view hides the keyboard; returning false leaves the touch
        // for child views.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(getActivity());
                return false;
            }
        });

        return view;
    }

    public void updateUserData() {
        mProgressBar.setVisibility(View.VISIBLE);
        String userName = mName.getText().toString();
        String userSurname = mSurname.getText().toString();
        // mPhoto may be null here if no image was picked since the last save.
        UserManager.getInstance().updateUserData(userName, userSurname, mPhoto, new CallbackAdapter<UserLoginUpdateItem>() {
            @Override
            public void success(UserLoginUpdateItem user) {
                // On "success" it opens MainActivity and reloads the user. Any other status shows
                // a short error toast, and in that case the progress bar stays as it is.
                if (user.getStatus().equals("success")) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    UserManager.reloadUser();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
                }

                // Clearing the file means the next save sends the photo again only if a new one is
                // picked.
                mPhoto = null;
            }

            @Override
            public void failure(Throwable e) {
                mPhoto = null;
                // Returns early once the fragment is detached, since getActivity would then be
                // unusable for the toast.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity().getApplicationContext(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 1 is the value onActivityResult checks to recognise the picker result.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            // The content URI is resolved to a file path for the upload, while Glide loads the URI
            // itself for the preview.
            mPhoto =new File(Util.getRealPathFromURI(requireActivity(), data.getData()));

            RequestOptions options = RequestOptions.circleCropTransform();

            Glide.with(getActivity())
                    .load(selectedImage)
                    .apply(options)
                    .into(mSelectPhoto);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fr_edit_profile_photo_btn:
                // With the permissions missing it asks for them under code 1244, and the picker
                // opens later from onRequestPermissionsResult. With them already granted the
                // picker opens at once.
                if (!PermissionUtils.checkPermissions(getActivity(), PermissionUtils.read_write_storage_permissions)) {
                    requestPermissions(PermissionUtils.requestPermissions(getActivity(), PermissionUtils.read_write_storage_permissions),
                            1244);
                } else pickImage();
                break;

            case R.id.fr_edit_profile_save_btn:
                updateUserData();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // 1244 is the storage permission request made in onClick
        if (requestCode == 1244) {
            // An empty result array means the request was cancelled, so nothing happens.
            if (grantResults.length <= 0) {
                System.out.println("Permission canceled");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
                System.out.println("Permission granted");
            } else {                                                           // Permission request was denied.
                System.out.println("Permission denied");
                // The snackbar action opens the system app-details screen for the package so the
                // user can grant storage access by hand.
                PermissionUtils.showSnackbar(getActivity(), R.string.permission_denied_explanation, R.string.settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", "com.valnelor.cities", null);
                                intent.setData(uri);

                                // FLAG_ACTIVITY_NEW_TASK is set on the settings intent.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Registration is tied to attach and detach, not to the view lifecycle.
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
