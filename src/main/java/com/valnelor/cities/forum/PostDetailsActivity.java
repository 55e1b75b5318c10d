/*
 * Shows one forum post with its author, date, text, image and comments. The post's author can edit
 * or delete it, and a user with a validated token can add a comment with an optional photo. The
 * post id comes from an intent extra, a viewed link or an NFC tag. getForumItemById both loads the
 * post and sends any pending comment and photo, and each successful reply replaces the item,
 * response and userItems fields that fillInfo draws the screen from. The mPhoto field holds a
 * picked image from the picker result until the request that sent it succeeds.
 */
package com.valnelor.cities.forum;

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

public class PostDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mImage, mAddImage;
    private TextView mUsername;
    private TextView mDate;
    private EditText mText;
    private ImageView mEdit, addedIcon;
    private ImageView mDelete;
    /**
     * The post being shown; set only by a successful reply, so it stays null until the first load
     * returns, and the click handlers check for that.
     */
    private ForumItem.ResponseBean.ListBean item;
    /**
     * The whole reply body, kept so fillInfo can read the comments list next to the post.
     */
    private ForumDetailsItem.ResponseBean response;
    private RecyclerView commentsList;
    private NestedScrollView mMainLayout;
    /**
     * The text field's original key listener, saved so the post text can be made read-only by
     * removing it and editable again by putting it back.
     */
    private KeyListener editKeyListener;
    private ProgressBar mProgressBar;
    /**
     * Image picked for the next comment; null when nothing is attached.
     */
    private File mPhoto;
    private RelativeLayout addFiles;
    private CommentsAdapter mCommentsAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView loginTowrite;
    private EditText writeComment;
    private RelativeLayout send;
    /**
     * Users named in the last reply, used to resolve the post author here and passed to the
     * comments adapter.
     */
    private ArrayList<UsersBean> userItems = new ArrayList<>();
    /**
     * Post id used for every reload and for comment edits and deletes.
     */
    private String itemID;
    /**
     * True when the screen was opened from a link or an NFC tag rather than by another screen of
     * the app; it changes what Back does.
     */
    private boolean isNonDirectActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_post_details);

        mImage = (ImageView) findViewById(R.id.fr_post_details_userpic);
        mUsername = (TextView) findViewById(R.id.fr_post_details_username);
        mDate = (TextView) findViewById(R.id.fr_post_details_date);
        mEdit = (ImageView) findViewById(R.id.fr_post_details_edit);
        mDelete = (ImageView) findViewById(R.id.fr_post_details_delete);
        mText = (EditText) findViewById(R.id.fr_post_details_text);
        mAddImage = (ImageView) findViewById(R.id.fr_post_details_image);
        commentsList = (RecyclerView) findViewById(R.id.fr_post_details_comments);
        mMainLayout = (NestedScrollView) findViewById(R.id.main_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        addFiles = (RelativeLayout) findViewById(R.id.message_bottom_bar_upload);
        addedIcon = (ImageView) findViewById(R.id.message_bottom_bar_upload_added);
        loginTowrite = (TextView) findViewById(R.id.message_bottom_bar_text_view);
        writeComment = (EditText) findViewById(R.id.message_bottom_bar_edt);
        send = (RelativeLayout) findViewById(R.id.message_bottom_bar_send);
        mLayoutManager = new LinearLayoutManager(PostDetailsActivity.this);

        // Without a validated token the bottom bar shows a login prompt in place of the comment
        // input.
        if (!Preferences.TOKEN_VALIDATION.get(false)) {
            loginTowrite.setVisibility(View.VISIBLE);
            writeComment.setVisibility(View.GONE);
        } else {
            loginTowrite.setVisibility(View.GONE);
            writeComment.setVisibility(View.VISIBLE);
        }

        Intent dataIntent = getIntent();

        if (dataIntent != null ) {
            if (dataIntent.getAction() != null) {
                // A viewed link is turned into a post id and stored as the same "itemID" extra a
                // direct launch uses, so one read below serves all launch paths.
                if (dataIntent.getAction().equals(Intent.ACTION_VIEW)) {
                    isNonDirectActivity = true;
                    String linkItemId = MiscellaneousUtil.extractEntityId(dataIntent.getData());
                    getIntent().putExtra("itemID", linkItemId);
                }
            }

            // Checked after the link, so an NFC tag id replaces a link id when both are present.
            String ndefItemID = NFCUtils.parseNdefData(getIntent());

            if (ndefItemID != null) {
                isNonDirectActivity = true;
                getIntent().putExtra("itemID", ndefItemID);
            }
            itemID = getIntent().getStringExtra("itemID");
            // An empty comment makes this a plain load of the post.
            getForumItemById(itemID, "");
        }

        // Removing the key listener makes the post text read-only while it still looks like an
        // ordinary field.
        editKeyListener = mText.getKeyListener();
        mText.setKeyListener(null);

        mEdit.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        loginTowrite.setOnClickListener(this);
        addFiles.setOnClickListener(this);
        send.setOnClickListener(this);

        // Any touch on the scroll area closes the keyboard; returning false lets the scroll view
        // still handle the touch.
        mMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(PostDetailsActivity.this);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fr_post_details_edit) {
            // The edit button toggles: with no key listener the first tap turns editing on and
            // shows a check icon, and the next tap saves the text and restores the pencil icon.
            if (mText.getKeyListener() == null) {
                mText.setKeyListener(editKeyListener);
                mText.requestFocus();
                mText.setSelection(mText.getText().length());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mText, InputMethodManager.SHOW_IMPLICIT);
                mEdit.setImageResource(R.drawable.ic_check);
            } else {
                // Until the post has loaded there is no id to save under, so the tap returns
                // before leaving edit mode.
                if (item == null) {
                    return;
                }
                mText.setKeyListener(null);
                mText.clearFocus();
                Util.hideSoftKeyboard(this);
                mEdit.setImageResource(R.drawable.ic_pencil);
                editPost(String.valueOf(item.getId()), mText.getText().toString());
            }
        } else if (id == R.id.fr_post_details_delete) {
            if (item == null) {
                return;
            }
            deletePost(String.valueOf(item.getId()));
        } else if (id == R.id.message_bottom_bar_text_view) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.message_bottom_bar_send) {
            String comment = writeComment.getText().toString();
            // Send does nothing when the text is empty and no photo is attached; either one is
            // enough to post.
            if (comment.equals("") && comment.isEmpty() && mPhoto == null) {
            } else {
                if (item == null) {
                    return;
                }
                // Posting goes through the same call that loads the post, so the reply already
                // holds the new comment list. The field is cleared now, and a failed request puts
                // the text back.
                getForumItemById(String.valueOf(item.getId()), comment);
                writeComment.setText("");
                Util.hideSoftKeyboard(this);
            }
        } else if (id == R.id.message_bottom_bar_upload) {
            // Without storage permission the request is made first, and the picker opens from
            // onRequestPermissionsResult under the same request code 1244.
            if (!PermissionUtils.checkPermissions(PostDetailsActivity.this,
                    PermissionUtils.read_write_storage_permissions)) {
                requestPermissions(PermissionUtils.requestPermissions(PostDetailsActivity.this,
                        PermissionUtils.read_write_storage_permissions),
                        1244);
            } else {
                pickImage();
            }
        }
    }

    /**
     * Request code 1 matches the case handled in onActivityResult.
     */
    public void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Util turns the content URI into a file path; the check icon shows that an
                    // image is waiting to be sent.
                    mPhoto = new File(Util.getRealPathFromURI(this, imageReturnedIntent.getData()));
                    addedIcon.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * The progress bar stays up until the reply or failure arrives. On "OK" the screen leaves
     * through onBackPressed, so a post opened from a link or tag leads to the splash screen.
     */
    public void deletePost(String id) {
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().deletePost(id, new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem answer) {
                mProgressBar.setVisibility(View.GONE);
                // The screen is left only when the reply is "OK". Any other reply is a refusal.
                if (answer.getResponse().equals("OK")) {
                    onBackPressed();
                } else {
                    Toast.makeText(PostDetailsActivity.this, "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(Throwable error) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(PostDetailsActivity.this, "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called with the text from the field when editing ends.
     */
    public void editPost(String id, String comment) {
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().editPost(id, comment, new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem answer) {
                mProgressBar.setVisibility(View.GONE);
                // An "OK" reply needs no further step, since the field already holds the saved
                // text; any other reply is a refusal.
                if (!answer.getResponse().equals("OK")) {
                    Toast.makeText(PostDetailsActivity.this, "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(Throwable error) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(PostDetailsActivity.this, "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes one comment of this post; the reply carries the updated post, which is redrawn like
     * a fresh load. The isDestroyed check keeps a late reply away from the views of a closed
     * screen.
     */
    public void deleteComment(String id) {
        CitiesManager.getInstance().deletePostsComment(itemID, id, new CallbackAdapter<ForumDetailsItem>() {
            @Override
            public void success(ForumDetailsItem answer) {
                if (isDestroyed()) {
                    return;
                }
                item = answer.getResponse().getItem();
                response = answer.getResponse();
                userItems = new ArrayList<>();
                if (answer.getResponse().getUsers() != null) {
                    userItems.addAll(answer.getResponse().getUsers());
                }
                fillInfo();
            }

            @Override
            public void failure(Throwable error) {
            }
        });
    }

    public void editComment(String id, String comment) {
        CitiesManager.getInstance().editPostsComment(itemID, id, comment, new CallbackAdapter<ForumDetailsItem>() {
            @Override
            public void success(ForumDetailsItem answer) {
            }

            @Override
            public void failure(Throwable error) {
            }
        });
    }

    /**
     * Sends the id, the comment and the current photo together. The photo is copied into a final
     * local so the reply can tell whether the attachment it sent is still the one pending.
     */
    public void getForumItemById(String id, final String comment) {

        mProgressBar.setVisibility(View.VISIBLE);
        final File photo = mPhoto;
        CitiesManager.getInstance().getForumItemById(id, comment, photo, new CallbackAdapter<ForumDetailsItem>() {
            @Override
            public void success(ForumDetailsItem answer) {
                // A reply arriving after the activity is destroyed is dropped before any view or
                // field is touched.
                if (isDestroyed()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                item = answer.getResponse().getItem();
                response = answer.getResponse();
                // A new list replaces the old one, so users from an earlier reply never carry
                // over; a null users list leaves it empty.
                userItems = new ArrayList<>();
                if (answer.getResponse().getUsers() != null) {
                    userItems.addAll(answer.getResponse().getUsers());
                }
                fillInfo();
                // The attachment is cleared after the request that posted it; one picked while a
                // plain reload was on its way stays for Send.
                if (mPhoto == photo) {
                    mPhoto = null;
                    addedIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(Throwable error) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(PostDetailsActivity.this, "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                // A comment that was not posted goes back to the field; its photo stays for Send.
                if (!comment.isEmpty()) {
                    writeComment.setText(comment);
                }
            }
        });
    }

    /**
     * Needs item and response set, so it runs only after a successful reply. Avatar, name and
     * image are set only when present, so missing values leave whatever an earlier fill showed.
     */
    public void fillInfo() {
        UsersBean user = getUserItemByID(String.valueOf(item.getUserId()));
        if (user != null && user.getPhoto250() != null) {
            Glide.with(this)
                    .load(user.getPhoto250())
                    .apply(RequestOptions.circleCropTransform())
                    .into(mImage);
        }

        if (user != null && user.getName() != null && user.getFName() != null) {
            mUsername.setText(user.getName() + " " + user.getFName());
        }

        // Edit and delete are only offered to the post's author
        if (!String.valueOf(item.getUserId()).equals(Preferences.USER_ID.get(""))) {
            mDelete.setVisibility(View.GONE);
            mEdit.setVisibility(View.GONE);
        } else {
            mDelete.setVisibility(View.VISIBLE);
            mEdit.setVisibility(View.VISIBLE);
        }

        // Only the first 16 characters of the creation timestamp are shown.
        mDate.setText(item.getCreatedAt().substring(0, 16));
        mText.setText(item.getText());

        if (item.getImage() != null) {
            Glide.with(this)
                    .load(item.getImage())
                    .into(mAddImage);
        }

        // A new adapter is built on each fill; when the reply has no comments list, the previous
        // adapter stays in place. Nested scrolling is off so the list scrolls with the outer
        // scroll view.
        if (response.getComments() != null) {
            List<CommentsBean> comments = response.getComments();
            mCommentsAdapter = new CommentsAdapter(comments, userItems, this, this);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            commentsList.setNestedScrollingEnabled(false);
            commentsList.setLayoutManager(mLayoutManager);
            commentsList.setAdapter(mCommentsAdapter);
        }
    }

    /**
     * Linear scan over userItems that returns the first user whose id equals the numeric value of
     * targetID, or null when none matches. Integer.valueOf throws for text that is not a number.
     */
    private UsersBean getUserItemByID(String targetID) {
        for (int index = 0; index < userItems.size(); index++)
            if (userItems.get(index).getId() == Integer.valueOf(targetID))
                return userItems.get(index);

        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1244) {

            // An empty result array means the permission dialog was dismissed without an answer;
            // only the first permission's result is checked.
            if (grantResults.length <= 0)
                System.out.println("Permission canceled");
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
                System.out.println("Permission granted");
            } else {
                System.out.println("Permission denied");
                // On denial a snackbar offers a shortcut to the app's system settings page, where
                // the permission can be granted by hand.
                PermissionUtils.showSnackbar(PostDetailsActivity.this, R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
        // This reloads the post each time the activity becomes visible, so returning from login or
        // the image picker shows fresh data. On first launch it follows the request already made
        // in onCreate. A photo picked before leaving waits for Send.
        if (itemID!=null) {
            // mPhoto is emptied for the length of the call so the reload sends no photo, then
            // restored. The reply then sees mPhoto as the picked file and its captured photo as
            // null, so the two differ and the attachment is kept.
            File picked = mPhoto;
            mPhoto = null;
            getForumItemById(itemID, "");
            mPhoto = picked;
        }
        // Registration is paired with the unregister in onStop so events reach the activity only
        // while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus needs at least one onEvent method on a registered object; this handler meets that
     * and ignores network changes.
     */
    public void onEvent(NetworkChangeEvent event) {
    }

    @Override
    public void onBackPressed() {
        // When opened from a link or tag, the splash screen is started and this activity finished,
        // and the default Back handling still runs afterwards.
        if (isNonDirectActivity) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        super.onBackPressed();
    }
}
