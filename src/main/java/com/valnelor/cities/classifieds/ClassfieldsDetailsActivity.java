/*
 * Shows one classified post with its author, date, text, image and comments, and lets the
 * signed-in author edit or delete it and any signed-in user post comments with an optional photo.
 * The post id comes from the launching intent's extras, a viewed link or an NFC tag.
 * getClassfieldItemById loads the post and, when given text, also posts a comment. Each successful
 * answer replaces item, response and userItems and redraws the screen through fillInfo. mPhoto is
 * shared by the picker result, the send button and the load callbacks. The post loads in onCreate
 * and again on every onStart, and EventBus registration follows onStart and onStop.
 */
package com.valnelor.cities.classifieds;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.method.KeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valnelor.cities.R;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.base.adapter.CommentsAdapter;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.login.LoginActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.CommentResponseItem;
import com.valnelor.cities.network.CommentsBean;
import com.valnelor.cities.network.ForumDetailsItem;
import com.valnelor.cities.network.ForumItem;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UsersBean;
import com.valnelor.cities.splash.SplashActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.n3trvmqq.cities.utils.MiscellaneousUtil;
import ru.n3trvmqq.cities.utils.NFCUtils;

public class ClassfieldsDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Post id taken from the intent extra "itemID"; onStart reloads with it, and deleteComment
     * sends it along with the comment id.
     */
    private String itemID;

    private ImageView mImage;
    private TextView mUsername;
    private TextView mDate;
    private ImageView mEdit;
    private ImageView mDelete;
    private ImageView mAddImage;
    private NestedScrollView mMainLayout;

    private RecyclerView commentsList;
    private LinearLayoutManager mLayoutManager;
    private CommentsAdapter mCommentsAdapter;
    /**
     * Latest server answer for the post; fillInfo reads its comments, so it must be set before
     * fillInfo runs.
     */
    private ForumDetailsItem.ResponseBean response;


    /**
     * Authors of the post and its comments from the last answer; replaced, not merged, on each
     * reload, and searched by getUserItemByID.
     */
    private ArrayList<UsersBean> userItems = new ArrayList<>();
    private EditText mText;
    private RelativeLayout addFiles;
    /**
     * The loaded post; null until the first successful answer, which is why edit, delete and send
     * return early while it is null.
     */
    private ForumItem.ResponseBean.ListBean item;

    /**
     * True when the screen was opened from a viewed link or an NFC tag; back then routes through
     * SplashActivity.
     */
    private boolean isNonDirectActivity;
    private TextView loginTowrite;
    private EditText writeComment;
    private RelativeLayout send;

    private ImageView addedIcon;
    /**
     * Photo picked for the next comment; null when none is waiting.
     */
    private File mPhoto;

    private ProgressBar mProgressBar;

    private String catID;
    /**
     * The post field's original key listener, kept so editing can be switched back on after it is
     * removed below.
     */
    private KeyListener defaultKeyListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_post_details);

        mImage = (ImageView) findViewById(R.id.fr_post_details_userpic);
        mUsername = (TextView) findViewById(R.id.fr_post_details_username);
        mDate = (TextView) findViewById(R.id.fr_post_details_date);
        mEdit = (ImageView) findViewById(R.id.fr_post_details_edit);
        mDelete = (ImageView) findViewById(R.id.fr_post_details_delete);
        mText = (EditText) findViewById(R.id.fr_post_details_text);
        mAddImage = (ImageView) findViewById(R.id.fr_post_details_image);
        commentsList= (RecyclerView) findViewById(R.id.fr_post_details_comments);
        mMainLayout = (NestedScrollView) findViewById(R.id.main_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        addFiles = (RelativeLayout) findViewById(R.id.message_bottom_bar_upload);
        addedIcon = (ImageView) findViewById(R.id.message_bottom_bar_upload_added);
        loginTowrite = (TextView) findViewById(R.id.message_bottom_bar_text_view);
        writeComment = (EditText) findViewById(R.id.message_bottom_bar_edt);
        send = (RelativeLayout) findViewById(R.id.message_bottom_bar_send);
        mLayoutManager = new LinearLayoutManager(this);

        // A link opened with ACTION_VIEW carries the id in its data URI; it is copied into the
        // same extra that direct launches use, so the single read below handles both.
        if (getIntent().getAction() != null){
            if (getIntent().getAction().equals(Intent.ACTION_VIEW)){
                isNonDirectActivity = true;
                getIntent().putExtra("itemID", MiscellaneousUtil.extractEntityId(getIntent().getData()));
            }
        }
        // Checked after the link case, so an id from an NFC tag overrides one from the link when
        // both are present.
        String nfcItemId = NFCUtils.parseNdefData(getIntent());
        if (nfcItemId != null) {
            isNonDirectActivity = true;
            getIntent().putExtra("itemID", nfcItemId);
        }

        // Without a validated token the bottom bar shows the login prompt instead of the comment
        // field; this choice is made only here, not again on onStart.
        if (!Preferences.TOKEN_VALIDATION.get(false)) {
            /// show login prompt
            loginTowrite.setVisibility(View.VISIBLE);
            writeComment.setVisibility(View.GONE);
        } else {
            ///hide login prompt
            loginTowrite.setVisibility(View.GONE);
            writeComment.setVisibility(View.VISIBLE);
        }

        if (getIntent() != null) {
            this.itemID = getIntent().getStringExtra("itemID");
            this.catID = getIntent().getStringExtra("catID");
            // An empty text means a plain fetch of the post.
            getClassfieldItemById(this.itemID, "");
        }

        // Removing the key listener makes the post text read-only while it is still shown; the
        // edit button restores the saved listener.
        defaultKeyListener = mText.getKeyListener();
        mText.setKeyListener(null);

        mEdit.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        loginTowrite.setOnClickListener(this);
        addFiles.setOnClickListener(this);
        send.setOnClickListener(this);

        // Returning false lets the scroll view still handle the touch, so scrolling keeps working
        // while the keyboard is dismissed.
        mMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(ClassfieldsDetailsActivity.this);
                return false;
            }
        });
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 1 is the one matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picked content URI is turned into a file path; the icon tells the user a photo
            // will go with the next comment.
            mPhoto = new File(Util.getRealPathFromURI(this, data.getData()));
            addedIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_post_details_edit:
                // The edit button toggles. With no key listener it unlocks the field, moves the
                // cursor to the end, opens the keyboard and shows a check icon; otherwise it locks
                // the field again and saves the text.
                if(mText.getKeyListener() == null){
                    mText.setKeyListener(defaultKeyListener);
                    mText.requestFocus();
                    mText.setSelection(mText.getText().length());
                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(mText, InputMethodManager.SHOW_IMPLICIT);
                    mEdit.setImageResource(R.drawable.ic_check);
                } else{
                    // Without a loaded post there is no id to save under, so the field stays
                    // editable and nothing is sent.
                    if (item == null) {
                        return;
                    }
                    mText.setKeyListener(null);
                    mText.clearFocus();
                    Util.hideSoftKeyboard(this);
                    mEdit.setImageResource(R.drawable.ic_pencil);
                    editPost(String.valueOf(item.getId()), mText.getText().toString());
                }
                break;
            case R.id.fr_post_details_delete:
                if (item == null) {
                    return;
                }
                deletePost(String.valueOf(item.getId()));
                break;
            case R.id.message_bottom_bar_text_view:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.message_bottom_bar_send:
                String comment = writeComment.getText().toString();
                // Sends when there is text or a waiting photo; a photo with no text goes with an
                // empty string. The field is cleared before the answer arrives and is refilled on
                // failure.
                if (!(comment.equals("") || comment.isEmpty()) || mPhoto != null){
                    if (item == null) {
                        return;
                    }
                    // The same call that loads the post also posts the comment and the waiting
                    // photo, and its answer redraws the post with the new comment.
                    getClassfieldItemById(String.valueOf(item.getId()), writeComment.getText().toString());
                    writeComment.setText("");
                    Util.hideSoftKeyboard(this);
                }
                break;
            case R.id.message_bottom_bar_upload:
                // Request code 1244 is matched in onRequestPermissionsResult, which opens the
                // picker once access is granted.
                if (!PermissionUtils.checkPermissions(this, PermissionUtils.read_write_storage_permissions)) {
                    requestPermissions(PermissionUtils.requestPermissions(this, PermissionUtils.read_write_storage_permissions), 1244);
                } else {
                    pickImage();
                }
                break;
        }
    }

    /**
     * The progress bar stays up while the delete runs; both outcomes hide it again.
     */
    public void deletePost(String id){
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().deleteAddsPost(id, new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem commentResponseItem) {
                mProgressBar.setVisibility(View.GONE);
                if ("OK".equals(commentResponseItem.getResponse())){
                    // Leaves the screen only when the server answered "OK". Otherwise (a refusal)
                    // the user stays on the post.
                    onBackPressed();
                } else {
                    Toast.makeText(ClassfieldsDetailsActivity.this, "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(ClassfieldsDetailsActivity.this, "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On an "OK" answer nothing is redrawn, since the field already holds the saved text; any
     * other answer or a failure shows a toast and leaves the edited text in place.
     */
    public void editPost(String id, String text){
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().editAddsPost(id, text, new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem commentResponseItem) {
                mProgressBar.setVisibility(View.GONE);
                if (!"OK".equals(commentResponseItem.getResponse())) {
                    Toast.makeText(ClassfieldsDetailsActivity.this, "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(ClassfieldsDetailsActivity.this, "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sends the post id with the comment id. The answer is a full post, which replaces the shown
     * state just like a reload. Failures are ignored, and no progress bar is shown.
     */
    public void deleteComment(String id){
        CitiesManager.getInstance().deleteAddsComment(itemID, id, new CallbackAdapter<ForumDetailsItem>() {

            @Override
            public void success(ForumDetailsItem forumItem) {
                if (isDestroyed()) {
                    return;
                }
                item = forumItem.getResponse().getItem();
                response = forumItem.getResponse();
                userItems = new ArrayList<>();
                if (forumItem.getResponse().getUsers() != null){
                    userItems.addAll(forumItem.getResponse().getUsers());
                }
                fillInfo();
            }

            @Override
            public void failure(Throwable t) {

            }
        });
    }

    /**
     * Both callbacks are empty, so the screen is not redrawn after a comment is edited.
     */
    public void editComment(String id, String text){
        CitiesManager.getInstance().editAddsComment(itemID, id, text, new CallbackAdapter<ForumDetailsItem>() {
            @Override
            public void success(ForumDetailsItem forumDetailsItem) {
            }

            @Override
            public void failure(Throwable t) {

            }
        });
    }

    /**
     * With empty text this reloads the post; with text it also posts that comment. mPhoto is read
     * once into photo, so the callback can tell whether the waiting photo is the one this call
     * sent.
     */
    public void getClassfieldItemById(String id, String text){
        mProgressBar.setVisibility(View.VISIBLE);
        final File photo = mPhoto;
        CitiesManager.getInstance().getClassfieldItemById(id, text, photo, new CallbackAdapter<ForumDetailsItem>() {
            @Override
            public void success(ForumDetailsItem forumItem) {
                // Skips all UI work if the activity was destroyed while the request ran.
                if (isDestroyed()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                item = forumItem.getResponse().getItem();
                response = forumItem.getResponse();
                userItems = new ArrayList<>();
                if (forumItem.getResponse().getUsers() != null){
                    userItems.addAll(forumItem.getResponse().getUsers());
                }
                fillInfo();
                // The photo this call sent is cleared once it is posted, so it is never sent twice;
                // one picked while a plain reload was on its way stays for Send.
                if (mPhoto == photo) {
                    mPhoto = null;
                    addedIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(ClassfieldsDetailsActivity.this, "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                // A comment that was not posted goes back to the field; its photo stays for Send.
                if (!text.isEmpty()) {
                    writeComment.setText(text);
                }
            }
        });
    }

    public void fillInfo(){
        // Precondition: item and response are set. The author is looked up in userItems by the
        // post's user id.
        UsersBean currentUser = getUserItemByID(String.valueOf(item.getUserId()));
        // A missing author or author photo leaves the picture view as it was.
        if (currentUser != null && currentUser.getPhoto250() != null)
          Glide.with(this).load(currentUser.getPhoto250()).apply(RequestOptions.circleCropTransform()).into(mImage);

        if (currentUser != null && currentUser.getName() != null && currentUser.getFName() != null) {
            mUsername.setText(currentUser.getName() + " " + currentUser.getFName());

            // Edit and delete are shown only when the author is the signed-in user, matched by id.
            // If the author has no name, their visibility is left unchanged.
            if (!String.valueOf(item.getUserId()).equals(Preferences.USER_ID.get(""))) {
                mDelete.setVisibility(View.GONE);
                mEdit.setVisibility(View.GONE);
            } else {
                mDelete.setVisibility(View.VISIBLE);
                mEdit.setVisibility(View.VISIBLE);
            }
        }

        // Shows the first 16 characters of the update time; a shorter string throws
        // StringIndexOutOfBoundsException.
        mDate.setText(item.getUpdatedAt().substring(0,16));
        mText.setText(item.getText());
        if (item.getImage()!= null)
            Glide.with(this).load(item.getImage()).into(mAddImage);

        // With no comments (the last one deleted), the list is emptied.
        if (response.getComments() != null) {
            List<CommentsBean> comments = response.getComments();
            // The adapter and list setup are rebuilt on every redraw, so the list shows exactly
            // the comments of the latest answer.
            mCommentsAdapter = new CommentsAdapter(comments, userItems, this, this);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            commentsList.setNestedScrollingEnabled(false);
            commentsList.setLayoutManager(mLayoutManager);
            commentsList.setAdapter(mCommentsAdapter);
        }
    }

    /**
     * Linear search that returns the first user whose numeric id equals ID, or null. ID must parse
     * as an int, or NumberFormatException is thrown.
     */
    private UsersBean getUserItemByID(String ID) {
        for (int i = 0; i < userItems.size(); i++) {
            if (userItems.get(i).getId() == Integer.parseInt(ID))
                return userItems.get(i);
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        // Only the first grant result is checked.
        if (permsRequestCode == 1244) {
            if (grantResults.length <= 0) {
                            /* If user interaction was interrupted, the permission request is cancelled and you
                               receive empty arrays */
                System.out.println("Permission canceled");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
                System.out.println("Permission granted");
            } else {
                System.out.println("Permission denied");
                // On denial a snackbar offers a shortcut to this app's settings page, opened in a
                // new task.
                PermissionUtils.showSnackbar(this, R.string.permission_denied_explanation, R.string.settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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
    public void onStart() {
        super.onStart();
        MiscellaneousUtil.preparePreStartup(this);
        // Refetches each time the screen becomes visible, so on first launch the post is loaded
        // twice (once here, once in onCreate). A photo picked before leaving waits for Send.
        if (itemID != null) {
            // getClassfieldItemById reads mPhoto at call time, so clearing it around the call
            // makes this reload send no photo; the picked one is then put back.
            File picked = mPhoto;
            mPhoto = null;
            getClassfieldItemById(itemID, "");
            mPhoto = picked;
        }
        // Registered here and unregistered in onStop, so events arrive only while the screen is
        // visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Empty handler; it gives the EventBus registration in onStart a subscriber method to bind.
     */
    public void onEvent(NetworkChangeEvent event) {
    }

    @Override
    public void onBackPressed() {
            // SplashActivity is started and this activity finished, and super.onBackPressed still
            // runs afterwards.
            if (isNonDirectActivity){
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            }
        super.onBackPressed();
    }
}
