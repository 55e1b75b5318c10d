/*
 * Shows one news item with its images, optional YouTube player, text, source link and comments,
 * and lets a logged-in user post a comment with an optional photo. The item id comes from the
 * launching intent's extras, or is written into those extras from a view link or an NFC tag before
 * being read. Loading and posting both go through getNewsItemById, whose success callback replaces
 * mItem, mResponse and mUserItems and then redraws the screen in fillInfo; deleteComment refreshes
 * the same way. A picked photo is held in mPhoto from onActivityResult until Send, and onStart
 * reloads the item without sending it.
 */
package com.valnelor.cities.news;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valnelor.cities.R;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.base.adapter.CommentsAdapter;
import com.valnelor.cities.base.adapter.ImagePagerAdapter;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.login.LoginActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.CommentsBean;
import com.valnelor.cities.network.NewsDetailsItem;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UsersBean;
import com.valnelor.cities.splash.SplashActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import ru.n3trvmqq.cities.utils.MiscellaneousUtil;
import ru.n3trvmqq.cities.utils.NFCUtils;

/**
 * Handles clicks for the source link, login hint, upload and send buttons itself; onCreate
 * registers them.
 */
public class NewsDetailsActivity extends AppCompatActivity implements View.OnClickListener{
    private ViewPager mImagePager;
    private CircleIndicator mIndicatorImage;
    private TextView mTitle, mDate, mText, mSite;
    private ProgressBar mProgressBar;
    /**
     * Item and response from the latest successful fetch or delete; they are null until the first
     * response arrives, and fillInfo reads both.
     */
    private NewsDetailsItem.ResponseBean.ItemBean mItem;
    /**
     * Users sent with the comments and passed to CommentsAdapter; each response replaces this with
     * a new list rather than clearing it.
     */
    private ArrayList<UsersBean> mUserItems = new ArrayList<>();
    private NewsDetailsItem.ResponseBean mResponse;
    private YouTubePlayerView playerView;
    private RecyclerView mCommentsList;
    private LinearLayoutManager mLayoutManager;
    private EditText mWriteComment;
    /**
     * Photo chosen from the gallery and not yet posted; while it is non-null, Send works even with
     * an empty comment.
     */
    private File mPhoto;
    private ImageView mAddedIcon;
    private View mFrameView;
    /**
     * Id the screen was opened with; sends, deletes, edits and the onStart reload all reuse it.
     */
    private String mItemId;
    private NestedScrollView mMainLayout;
    private Toolbar mToolbar;
    /**
     * Set when the screen was opened from a view link or an NFC tag, so that back goes to
     * SplashActivity.
     */
    private boolean isNonDirectActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_news_details);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.news);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        playerView = findViewById(R.id.youtube_frame);

        mImagePager = findViewById(R.id.fr_news_details_vp);
        mIndicatorImage = findViewById(R.id.fr_news_details_vp_ind);
        mTitle = findViewById(R.id.fr_news_details_title);
        mDate = findViewById(R.id.fr_news_details_date);
        mText = findViewById(R.id.fr_news_details_text);
        mSite = findViewById(R.id.fr_news_details_source);
        mMainLayout = findViewById(R.id.main_layout);
        mFrameView = findViewById(R.id.frame_fragment);
        mProgressBar = findViewById(R.id.progress_bar);
        mCommentsList = findViewById(R.id.fr_news_details_comments_list);
        RelativeLayout upload = findViewById(R.id.message_bottom_bar_upload);
        mAddedIcon = findViewById(R.id.message_bottom_bar_upload_added);
        RelativeLayout send = findViewById(R.id.message_bottom_bar_send);
        TextView hint = findViewById(R.id.message_bottom_bar_text_view);
        mWriteComment = findViewById(R.id.message_bottom_bar_edt);
        mLayoutManager = new LinearLayoutManager(this);

        // Without a validated token the input is hidden and the hint is shown instead; tapping the
        // hint opens LoginActivity.
        if (!Preferences.TOKEN_VALIDATION.get(false)){
            hint.setVisibility(View.VISIBLE);
            mWriteComment.setVisibility(View.GONE);
        }
        else {
            hint.setVisibility(View.GONE);
            mWriteComment.setVisibility(View.VISIBLE);
        }

        if(getIntent()!=null){
            // For a view link the id is extracted from the data URI and stored as the itemID
            // extra, so the code below reads the same extra as a direct launch; the pager height
            // becomes the screen width.
            if (getIntent().getAction() != null &&
                    getIntent().getAction().equals(Intent.ACTION_VIEW))
            {
                getIntent().putExtra("itemID",
                        MiscellaneousUtil.extractEntityId(getIntent().getData()));
                getIntent().putExtra("itemHeight",
                        (int)
                        MiscellaneousUtil.getScreenWidth(getApplicationContext()));
                isNonDirectActivity = true;
            }
            // An id parsed from an NFC message overrides any id taken from the link.
            String nfcItemId = NFCUtils.parseNdefData(getIntent());
            if(nfcItemId != null){
                getIntent().putExtra("itemID",nfcItemId);
                getIntent().putExtra("itemHeight",
                        (int)
                                MiscellaneousUtil.getScreenWidth(getApplicationContext()));
                isNonDirectActivity = true;
            }
            mItemId = getIntent().getStringExtra("itemID");
            // This first fetch is followed by another from onStart, which runs after onCreate once
            // mItemId is set.
            getNewsItemById(mItemId,"");
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT
                    , ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // The pager height comes from the caller's itemHeight extra, or 0 if it is absent,
            // until fillInfo resizes it to the first image's bitmap height.
            layoutParams.height = getIntent().getIntExtra("itemHeight",0);
            mImagePager.setLayoutParams(layoutParams);
        }

        mSite.setOnClickListener(this);
        hint.setOnClickListener(this);
        upload.setOnClickListener(this);
        send.setOnClickListener(this);

        // Both listeners return false, so the touch still reaches the pager and the scroll view
        // after the keyboard is hidden.
        mImagePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(NewsDetailsActivity.this);
                return false;
            }
        });

        mMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(NewsDetailsActivity.this);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fr_news_details_source) {
            // Nothing happens until an item with a source URL has loaded.
            if (mItem == null || mItem.getSourceUrl() == null) {
                return;
            }
            Uri webpage = Uri.parse(mItem.getSourceUrl().trim());

            if (!mItem.getSourceUrl().trim().startsWith("http://") && !mItem.getSourceUrl().trim().startsWith("https://")) {
                webpage = Uri.parse("http://" + mItem.getSourceUrl());
            }

            Intent urlIntent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(urlIntent);
        } else if (id == R.id.message_bottom_bar_text_view) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else if (id == R.id.message_bottom_bar_send) {
            String comment = mWriteComment.getText().toString();
            // A send needs either text or a pending photo; the field is emptied before the
            // response arrives.
            if (!comment.isEmpty() || mPhoto != null) {
                getNewsItemById(mItemId, comment);
                mWriteComment.setText("");
                Util.hideSoftKeyboard(this);
            }
        } else if (id == R.id.message_bottom_bar_upload) {
            // Without storage permission the request goes out with code 1244, and
            // onRequestPermissionsResult opens the picker once it is granted.
            if (!PermissionUtils.checkPermissions(this, PermissionUtils.read_write_storage_permissions)) {
                requestPermissions(PermissionUtils.requestPermissions
                        (this, PermissionUtils.read_write_storage_permissions), 1244);
            } else {
                pickImage();
            }
        }
    }

    public void pickImage() {

        // Request code 1 is the code onActivityResult checks for.
        Intent photoPickerIntent =
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 is taken; the content URI is resolved to a
        // file path so it can be uploaded.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The photo stays pending until Send, whose fetch uploads it and then clears it once
            // posted.
            mPhoto = new File(Util.getRealPathFromURI(this, data.getData()));
            mAddedIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the item and, when a comment or pending photo is set, posts it in the same request.
     */
    public void getNewsItemById(final String newsId, final String comment) {
        mProgressBar.setVisibility(View.VISIBLE);
        // photo keeps the mPhoto value that is sent, so the success callback can tell whether a
        // newer photo was picked while the request was running.
        final File photo = mPhoto;
        CitiesManager.getInstance().getNewsItemById(newsId, comment, mPhoto, new CallbackAdapter<NewsDetailsItem>() {
            @Override
            public void success(NewsDetailsItem items) {
                mProgressBar.setVisibility(View.GONE);
                mItem = items.getResponse().getItem();
                mResponse = items.getResponse();
                // A fresh list is built each time, so users from an earlier response do not
                // remain.
                mUserItems = new ArrayList<>();
                if(items.getResponse().getUsers()!=null){
                    mUserItems.addAll(items.getResponse().getUsers());
                }
                fillInfo();
                // Cleared only after fillInfo, so a pending photo is never sent twice; a photo
                // picked after this request left (the onStart reload) stays for Send.
                if (mPhoto == photo) {
                    mPhoto = null;
                    mAddedIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(Throwable e) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                // A comment that was not posted goes back to the field; its photo stays for Send.
                if (!comment.isEmpty()) {
                    mWriteComment.setText(comment);
                }
            }
        });
    }

    public void deleteComment(String comment_id){
        // Redraws the screen from the response as a successful fetch does, but leaves the progress
        // bar and the pending photo alone; a failure is ignored.
        CitiesManager.getInstance().deleteNewsComment(mItemId, comment_id, new CallbackAdapter<NewsDetailsItem>() {
            @Override
            public void success(NewsDetailsItem items) {
                mItem = items.getResponse().getItem();
                mResponse = items.getResponse();
                mUserItems = new ArrayList<>();
                if(items.getResponse().getUsers()!=null){
                    mUserItems.addAll(items.getResponse().getUsers());
                }
                fillInfo();
            }

            @Override
            public void failure(Throwable e) {
            }
        });
    }

    public void editComment(String id,String messageModify) {
        // Both callbacks are empty, so the screen is not redrawn from this response.
        CitiesManager.getInstance().editNewsComment(mItemId, id, messageModify, new CallbackAdapter<NewsDetailsItem>() {
            @Override
            public void success(NewsDetailsItem items) {

            }

            @Override
            public void failure(Throwable e) {

            }
        });

    }

    /**
     * Must be called only after mItem and mResponse are set, which the fetch and delete callbacks
     * do first.
     */
    public void fillInfo() {
        if(mItem.getYoutube()!=null && mItem.getYoutube().getUrl()!=null && !mItem.getYoutube().getUrl().isEmpty()) {
            playerView.setVisibility(View.VISIBLE);
            try {
                // The player is created once; later calls only toggle its visibility and leave the
                // existing player as it is.
                if (!MiscellaneousUtil.isPlayerInitialized(playerView)){
                    // createPlayerView returns the view to keep, and that view replaces the field.
                    playerView = MiscellaneousUtil.createPlayerView(playerView,(FrameLayout) findViewById(R.id.youtube_fullscreen),
                            MiscellaneousUtil.getVideoIdentifier(mItem.getYoutube().getUrl()),
                            getLifecycle(),
                            this);

                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // The reflection exceptions are rethrown unchecked and are not caught here.
                throw new RuntimeException(e);
            }
        }
        else
            playerView.setVisibility(View.GONE);

        // The pager adapter gets its own list holding the item's images.
        ArrayList items = new ArrayList<>();
        List<NewsDetailsItem.ResponseBean.ItemBean.ImagesBean> images = mItem.getImages();
        items.addAll(images);
        // Size the pager to the height of the first image once it is loaded
        if (!images.isEmpty()) {
            // Glide decodes the first image as a bitmap and the pager height becomes that bitmap's
            // height, replacing the height set in onCreate; with no images the onCreate height
            // stays.
            Glide.with(this).asBitmap().load(images.get(0).getImage()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ConstraintLayout.LayoutParams layoutParams =
                            new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT
                                    , ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.height = resource.getHeight();
                    mImagePager.setLayoutParams(layoutParams);

                }
            });
        }
        // A new adapter is built on each redraw, and the indicator is rebound to the pager.
        mImagePager.setAdapter(new ImagePagerAdapter(items, this));
        mIndicatorImage.setViewPager(mImagePager);

        mTitle.setText(mItem.getTitle());
        mDate.setText(mItem.getDate());
        String text;
        // HTML text is preferred; plain text is used when the HTML text is null or empty.
        if(mItem.getText_html()!=null && !mItem.getText_html().isEmpty()) {
            text = mItem.getText_html();
        }
        else{
            text = mItem.getText();
        }
        // Newlines become <br /> because fromHtml treats them as ordinary whitespace; Linkify then
        // makes web URLs in the result clickable.
        mText.setText(Html.fromHtml(text.replace("\n","<br />"),Html.FROM_HTML_MODE_LEGACY));
        Linkify.addLinks(mText,Linkify.WEB_URLS);
        // The link is drawn underlined; with no source URL the field keeps its previous text.
        if(mItem.getSourceUrl()!=null){
            String linkText = "<u>" +mItem.getSourceUrl() +"</u>";
            mSite.setText(Html.fromHtml(linkText,Html.FROM_HTML_MODE_LEGACY));
        }

        final List<CommentsBean> commentsBeans = mResponse.getComments();
        // A new CommentsAdapter is built on every redraw with the latest comments and users, and
        // the activity is passed for both of the last two arguments.
        final RecyclerView.Adapter commentsAdapter = new CommentsAdapter(commentsBeans,
                mUserItems, this, this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Nested scrolling is off so the list scrolls with the surrounding NestedScrollView
        // instead of on its own.
        mCommentsList.setNestedScrollingEnabled(false);
        mCommentsList.setLayoutManager(mLayoutManager);
        mCommentsList.setAdapter(commentsAdapter);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1244 from the upload button is handled, and only the first grant result is
        // checked; an empty result array means the request was cancelled.
        if (requestCode == 1244) {
            if (grantResults.length <= 0) {
                System.out.println("Permission canceled");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
                System.out.println("Permission granted");
            } else {
                System.out.println("Permission denied");
                // On denial a snackbar offers to open this app's details page in the system
                // settings, where the permission can be granted.
                PermissionUtils.showSnackbar(this, R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        intent.setAction(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                "com.valnelor.cities", null);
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
        // Refetches every time the screen becomes visible, so comments stay current after
        // returning from login or another screen. A photo picked before leaving waits for Send.
        if(mItemId!=null) {
            // mPhoto is cleared around the call so the reload sends no photo, and then restored;
            // because the callback's snapshot is null, a picked photo survives the reload and only
            // an empty slot is reset.
            File picked = mPhoto;
            mPhoto = null;
            getNewsItemById(mItemId,"");
            mPhoto = picked;
        }
        // Registered in onStart and unregistered in onStop, so events arrive only while the screen
        // is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Network change events are received and ignored; the method gives this registered subscriber
     * a handler for them.
     */
    public void onEvent(NetworkChangeEvent event) {

    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a link or a tag, back launches SplashActivity and
        // finishes this screen; super.onBackPressed still runs after that.
        if(isNonDirectActivity) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        super.onBackPressed();
    }
}
