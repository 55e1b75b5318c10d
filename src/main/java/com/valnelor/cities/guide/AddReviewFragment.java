/*
 * Shows a review form with a text field and two buttons, and routes both clicks through one
 * onClick. The upload button launches the system image picker with request code 1.
 * onActivityResult turns the picked image into a File stored in mPhoto. The send button checks
 * that text was typed and a photo was picked, and then hides the soft keyboard.
 */
package com.valnelor.cities.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.valnelor.cities.R;
import com.valnelor.cities.base.Util;

import java.io.File;

public class AddReviewFragment extends Fragment implements View.OnClickListener {

    private EditText reviewText;
    private Button addFiles, send;
    /**
     * Stays null until a pick returns RESULT_OK, and each later successful pick replaces it.
     */
    private File mPhoto;

    public AddReviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_add_review, container, false);
        reviewText = view.findViewById(R.id.fr_add_review_text_edt);
        addFiles = view.findViewById(R.id.fr_add_review_upload_btn);
        send = view.findViewById(R.id.fr_add_review_send_btn);

        addFiles.setOnClickListener(this);
        send.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fr_add_review_send_btn) {
            String text = reviewText.getText().toString();
            // Either half is true exactly when the typed text is non-empty, so an empty field
            // skips the whole branch.
            if (!text.equals("") || !text.isEmpty()) {
                // With non-empty text and a picked photo, hiding the keyboard is the only action
                // taken here.
                if (mPhoto != null) {
                    Util.hideSoftKeyboard(getActivity());
                }
            }
        } else if (id == R.id.fr_add_review_upload_btn) {
            pickImage();
        }

    }

    public void pickImage() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        // The request code 1 must match the check in onActivityResult, or the result is ignored.
        startActivityForResult(pickPhoto, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Passes the returned content URI to Util.getRealPathFromURI and wraps the resulting
            // string in a File; cancelled picks leave the previous value unchanged.
            mPhoto = new File(Util.getRealPathFromURI(getActivity(), imageReturnedIntent.getData()));
        }
    }

}
