/*
 * Shows one organization's details screen. The item id comes from a link, NFC data or a plain
 * extra, the organization is loaded through CitiesManager, and fillInfo fills the header images or
 * video, the shares strip, the contact lists and the reviews. Three tabs (contacts, info, reviews)
 * switch which sections are visible through changeTab, while fillInfo applies the layout of the
 * tab stored in tabN after each reload. Posting, editing and deleting a review each re-fetch the
 * organization and set tabN to 2. The toolbar star keeps favorites on the server for authenticated
 * accounts and in local FavoritesStorage otherwise, and the call item dials the organization's
 * phone after a CALL_PHONE check.
 */
package com.valnelor.cities.guide;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.valnelor.cities.R;
import com.valnelor.cities.WebViewActivity;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.base.adapter.AddressListAdapter;
import com.valnelor.cities.base.adapter.ImageOrgPagerAdapter;
import com.valnelor.cities.base.adapter.ReviewsAdapter;
import com.valnelor.cities.base.adapter.TellListAdapter;
import com.valnelor.cities.base.adapter.UrlListAdapter;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.login.LoginActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.CommentResponseItem;
import com.valnelor.cities.network.CommentsBean;
import com.valnelor.cities.network.FavoritesListItem;
import com.valnelor.cities.network.OrganisationDetailsItem;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UsersBean;
import com.valnelor.cities.splash.SplashActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.yandex.metrica.YandexMetrica;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import ru.n3trvmqq.cities.utils.FavoritesStorage;
import ru.n3trvmqq.cities.utils.MiscellaneousUtil;
import ru.n3trvmqq.cities.utils.NFCUtils;

/**
 * Acts as the click listener for the three bottom-bar views (login prompt, send, attach), which
 * onCreate registers and onClick tells apart by view id.
 */
public class OrganizationDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int TAB_FRAGMENT_AREA = R.id.fr_organization_details_frame;

    private Toolbar mToolbar;
    private ImageView addedIcon;
    private RecyclerView mAddressList, mTellList, mUrlList;
    private RecyclerView mReviews;
    private YouTubePlayerView youTubePlayerView;

    private AddressListAdapter addressListAdapter;
    private TellListAdapter tellListAdapter;
    private UrlListAdapter urlListAdapter;
    private ReviewsAdapter mReviewsAdapter;

    private ProgressBar mProgressBar;
    private TextView description;
    private ViewPager mViewPager;
    private CircleIndicator mIndicatorImage;
    private ImageView mainImage;
    private MenuItem callMenuItem;
    private NestedScrollView mMainLayout;

    /**
     * Favorite state the star shows. onOptionsItemSelected flips it before any server answer, and
     * getFavorites recomputes it from the server list or from local storage.
     */
    private boolean isAdded;
    private TabLayout tabs;
    private RelativeLayout addFiles, send;
    private EditText writeComment;
    private LinearLayout mLayoutContacts;
    private View messageView;

    private ArrayList<CommentsBean> comments = new ArrayList<>();
    private ArrayList<UsersBean> userItems = new ArrayList<>();

    /**
     * Tab layout that fillInfo applies after a reload: 0 contacts, 1 info, 2 reviews. Only the
     * review actions change it, always to 2; tab taps go through changeTab and leave it as it is.
     */
    private int tabN = 0;
    /**
     * Image picked in onActivityResult and sent with the next getOrganisationItemById call. Both
     * callbacks of that call clear it, so a picked photo is attached to one request at most.
     */
    private File mPhoto;
    private String itemID;
    /**
     * Id of this organization's record in the server favorites list. The server delete needs this
     * id rather than itemID. It comes from the "favItemID" extra or is set by getFavorites when it
     * finds a match.
     */
    private String favItemID;
    /**
     * Last loaded organization; it stays null until the first successful load, which is why the
     * image click and the call action check it first.
     */
    private OrganisationDetailsItem.ResponseBean.ItemBean item;
    /**
     * Response wrapper of the last load; besides item, fillInfo reads its comments and users lists
     * for the reviews adapter.
     */
    private OrganisationDetailsItem.ResponseBean responseBean;
    private Double lat;
    private Double lon;
    private RecyclerView shares;

    /**
     * Set when a load succeeds or when onStart starts one, so onStart does not fetch again each
     * time the activity comes back to the foreground.
     */
    private boolean isLoaded;
    /**
     * True when the screen was opened from a VIEW link or from NFC data; onBackPressed then starts
     * SplashActivity and finishes this activity.
     */
    private boolean isNonDirectActivity;

    private View mCustomView; // for fullscreen
    private TextView loginTowrite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_organization_details);

        // Inflated once without a parent and reused as the overlay of every image viewer opened
        // from the header image, which is why it is detached before each reuse.
        mCustomView = getLayoutInflater().inflate(R.layout.custom_view, null);

        // fillInfo may replace this reference with the view returned by
        // MiscellaneousUtil.createPlayerView, so other code must read the field rather than keep
        // its own copy.
        youTubePlayerView = (YouTubePlayerView) this.findViewById(R.id.youtube_frame);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        //noinspection deprecation
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mainImage = findViewById(R.id.fr_organization_details_image);
        mViewPager = findViewById(R.id.fr_organization_details_pager);
        mProgressBar = findViewById(R.id.progress_bar);
        description = findViewById(R.id.fr_organization_info_text);
        mIndicatorImage = findViewById(R.id.fr_news_details_vp_ind);
        shares = findViewById(R.id.shares);
        mLayoutContacts = findViewById(R.id.layout_contacts);
        addFiles = findViewById(R.id.message_bottom_bar_upload);
        addedIcon = findViewById(R.id.message_bottom_bar_upload_added);
        loginTowrite = findViewById(R.id.message_bottom_bar_text_view);
        writeComment = findViewById(R.id.message_bottom_bar_edt);
        send = findViewById(R.id.message_bottom_bar_send);
        mMainLayout = findViewById(R.id.main_layout);
        messageView = findViewById(R.id.message_view);

        loginTowrite.setText(R.string.login_to_write_post);

        //setup imageviewer
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful load there is no image URL to show, so the tap does
                // nothing.
                if (item == null) {
                    return;
                }
                // remove parent view if exists
                if (mCustomView.getParent() != null) {
                    ((ViewGroup) mCustomView.getParent()).removeAllViews();
                }
                // The viewer takes an array of URLs; only the single header image is passed, not
                // the pager images.
                final String[] images = new String[1];
                images[0] = item.getImage();

                // mCustomView must have no parent here, because Android throws when a view that
                // already has a parent is added again. The close button dismisses the viewer and
                // detaches the overlay again so the next open can reuse it.
                final ImageViewer imageViewer = new ImageViewer.Builder<>(OrganizationDetailsActivity.this, images)
                        .setOverlayView(mCustomView)
                        .show();
                ImageView imageClose = (ImageView) mCustomView.findViewById(R.id.image_close);
                imageClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imageViewer.onDismiss();
                        // remove parent view if exists
                        ((ViewGroup) mCustomView.getParent()).removeAllViews();
                    }
                });
            }
        });

        // Touching the image pager hides the soft keyboard; returning false leaves the event
        // unconsumed, so the pager still handles the swipe.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(OrganizationDetailsActivity.this);
                return false;
            }
        });

        // The stored TOKEN_VALIDATION flag, read with a default of false, decides whether the
        // bottom bar shows the login prompt or the comment field. It is read only here in
        // onCreate.
        if (!Preferences.TOKEN_VALIDATION.get(false)) {
            loginTowrite.setVisibility(View.VISIBLE);
            writeComment.setVisibility(View.GONE);
        } else {
            loginTowrite.setVisibility(View.GONE);
            writeComment.setVisibility(View.VISIBLE);
        }

        if (getIntent() != null) {
            // For a VIEW intent the id is taken from the data URI and written back into the intent
            // extras, so the getStringExtra below reads the id the same way on every entry path.
            if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                isNonDirectActivity = true;

                Uri itemUri = getIntent().getData();
                String entityId = MiscellaneousUtil.extractEntityId(itemUri);
                getIntent().putExtra("itemID", entityId);
            }

            // A non-null id from NFC data is written after the link id, so it replaces that id
            // when both are present.
            String nfcItemId = NFCUtils.parseNdefData(getIntent());
            if (nfcItemId != null) {
                isNonDirectActivity = true;

                getIntent().putExtra("itemID", nfcItemId);
            }

            itemID = getIntent().getStringExtra("itemID");
            favItemID = getIntent().getStringExtra("favItemID");

            // Loads with an empty comment while mPhoto is still null; the send button reuses this
            // same call with the typed text and any picked photo.
            getOrganisationItemById(itemID, "");
        }

        // Tab order gives the positions 0 contacts, 1 info, 2 reviews, which changeTab and tabN
        // both rely on.
        tabs = findViewById(R.id.fr_organization_details_tabs);
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.contacts)));
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.info)));
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.reviews)));

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                changeTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mAddressList = findViewById(R.id.fr_organization_address_rv);
        mTellList = findViewById(R.id.fr_organization_tell_rv);
        mUrlList = findViewById(R.id.fr_organization_url_rv);
        mReviews = findViewById(R.id.fr_organization_reviews_list);
        // With nested scrolling off, the reviews list does not scroll on its own inside the outer
        // NestedScrollView, and the page scrolls as a whole.
        mReviews.setNestedScrollingEnabled(false);


        loginTowrite.setOnClickListener(this);
        addFiles.setOnClickListener(this);
        send.setOnClickListener(this);

        // Same keyboard hiding as on the pager; returning false lets the scroll view keep
        // scrolling.
        mMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(OrganizationDetailsActivity.this);
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Non-cancelable dialog shown by isGooglePlayServicesAvailable. Its only button opens the
     * Google Play services store page and then leaves this screen through onBackPressed.
     */
    private void showGoogleApiDialog() {
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setCancelable(false).setTitle("Google Play Services")
                .setMessage("Обновите Google Play сервисы").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                        startActivity(browserIntent);
                        onBackPressed();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }


    /**
     * Only changes visibility; the content is filled by fillInfo. Views a case does not touch keep
     * their previous state. For example, switching from reviews to contacts when no address has
     * coordinates leaves the image pager visible, because only the coordinates branch sets it.
     */
    private void changeTab(int i) {
        switch (i) {
            // The reviews tab keeps the images visible above the list and shows the comment bar,
            // but hides the description and the video.
            case 2:
                mReviews.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
                mLayoutContacts.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
                mainImage.setVisibility(View.VISIBLE);
                description.setVisibility(View.GONE);
                youTubePlayerView.setVisibility(View.GONE);
                break;
            // The info tab shows the description, the images and the video; the video view is made
            // visible even when fillInfo hid it for an empty URL.
            case 1:
                messageView.setVisibility(View.GONE);
                mReviews.setVisibility(View.GONE);
                mLayoutContacts.setVisibility(View.GONE);
                description.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                mainImage.setVisibility(View.VISIBLE);
                youTubePlayerView.setVisibility(View.VISIBLE);
                break;
            // The contacts section becomes visible even before a load; the item check below only
            // guards the coordinate test.
            case 0:
                mLayoutContacts.setVisibility(View.VISIBLE);
                description.setVisibility(View.GONE);
                youTubePlayerView.setVisibility(View.GONE);
                // Coordinates arrive as strings, and exactly "0.00000000" in both latitude and
                // longitude means "no location". A value such as "0.0" would count as a real
                // location. Before the first load there is no item to read them from.
                if (item == null) {
                    return;
                }
                // Example: a first address with latitude "55.75000000" and longitude "0.00000000"
                // passes, because only one of the two has to differ from the sentinel string.
                if (!item.getAddresses().isEmpty() && (!item.getAddresses().get(0).getLatitude().equals("0.00000000") || !item.getAddresses().get(0).getLongitude().equals("0.00000000"))) {
                    mReviews.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.VISIBLE);
                    mainImage.setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.GONE);
                } else {
                    mReviews.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The first inflation stores the call item. A later inflation keeps the stored item and hides
     * it instead of replacing it. fillInfo sets the call item's visibility from the phone number
     * once data is loaded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_organization, menu);

        MenuItem starItem = menu.findItem(R.id.action_star);
        if (callMenuItem == null) {
            callMenuItem = menu.findItem(R.id.action_call);
        } else {
            callMenuItem.setVisible(false);
        }
        if (callMenuItem != null) {
            // Icon tint lists need API 26; older versions set the icon to a color resource
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                callMenuItem.setIconTintList(ColorStateList.valueOf(Color.parseColor("#3cb34e")));
            } else {
                callMenuItem.setIcon(R.color.tint_color);
            }
        }

        // getFavorites sets the star icon: at once from local storage, or when the server list
        // arrives for an authenticated account.
        starItem.setVisible(true);
        getFavorites(starItem);
        return true;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. The update dialog appears only when a
     * service update is required; any other status just returns false. fillInfo uses this result
     * to decide whether to fill the title, lists and reviews.
     */
    public boolean isGooglePlayServicesAvailable() {
        final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                showGoogleApiDialog();
            }
            return false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_star) {
            // The flip, icon change and toast happen before the request finishes, and a failed
            // request does not roll them back.
            isAdded = !isAdded;
            int starIcon = isAdded ? R.drawable.ic_star : R.drawable.ic_star_empty;
            item.setIcon(getResources().getDrawable(starIcon));
            if (isAdded) {
                addFavorites(itemID);
            } else {
                // The local store is keyed by itemID, but the server delete needs the
                // favorites-record id that getFavorites stored in favItemID.
                String realId = itemID;
                if (MiscellaneousUtil.isAccountAuthenticated()) {
                    realId = favItemID;
                }
                deleteFavorites(realId);
            }
            showToast(isAdded);
            return true;
        } else if (id == R.id.action_call) {
            // Without a loaded item there is no phone number, so the tap is consumed and nothing
            // happens.
            if (this.item == null) {
                return true;
            }
            // Request code 1244 is matched in onRequestPermissionsResult, which places the call
            // once the user grants the permission.
            if (!PermissionUtils.checkPermissions(OrganizationDetailsActivity.this, PermissionUtils.phone_permissions)) {
                String[] permissions = PermissionUtils.requestPermissions(OrganizationDetailsActivity.this, PermissionUtils.phone_permissions);
                requestPermissions(permissions, 1244);
            } else {
                //noinspection MissingPermission
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                // ACTION_CALL dials at once and requires the CALL_PHONE permission checked above.
                // The analytics event uses the stored city index as its name and a small JSON
                // string holding the organization name as its payload.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", this.item.getUserTelephone(), null)));
                YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + this.item.getName() + "\"}");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showToast(boolean isAdded) {
        String addedText = isAdded ? getResources().getString(R.string.company_added) : getResources().getString(R.string.company_removed);
        Toast.makeText(getApplicationContext(), addedText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when no city is selected. Success replaces item and responseBean, redraws
     * through fillInfo and sets isLoaded. Both outcomes clear mPhoto, hide the attachment icon and
     * hide OrganizationCategoryFragment's clickable view when that fragment exists. After a
     * failure the previous item stays on screen.
     */
    public void getOrganisationItemById(String itemId, String comment) {
        if (!MiscellaneousUtil.isCitySelected()) {
            return;
        }

        mProgressBar.setVisibility(View.VISIBLE);
        CallbackAdapter<OrganisationDetailsItem> callbackAdapter = new CallbackAdapter<OrganisationDetailsItem>() {
            @Override
            public void success(OrganisationDetailsItem response) {
                mProgressBar.setVisibility(View.GONE);
                item = response.getResponse().getItem();
                responseBean = response.getResponse();
                fillInfo();
                mPhoto = null;
                if (OrganizationCategoryFragment.getInstance() != null) {
                    OrganizationCategoryFragment.getInstance().mClickableView.setVisibility(View.GONE);
                }
                addedIcon.setVisibility(View.GONE);
                isLoaded = true;
            }

            @Override
            public void failure(Throwable throwable) {
                mPhoto = null;
                if (OrganizationCategoryFragment.getInstance() != null) {
                    OrganizationCategoryFragment.getInstance().mClickableView.setVisibility(View.GONE);
                }
                addedIcon.setVisibility(View.GONE);
            }
        };

        // mPhoto is passed as it is at call time; the callbacks clear it after the request
        // completes.
        CitiesManager.getInstance().getOrganisationItemById(itemId, comment, mPhoto, callbackAdapter);
    }


    /**
     * Deletes review postId of the current organization. The response carries the refreshed
     * organization, which is redrawn with the reviews layout because tabN is set to 2 first. On
     * failure nothing changes.
     */
    public void deletePost(String postId) {
        mProgressBar.setVisibility(View.VISIBLE);
        CallbackAdapter<OrganisationDetailsItem> callbackAdapter = new CallbackAdapter<OrganisationDetailsItem>() {

            @Override
            public void success(OrganisationDetailsItem organisationComments) {
                mProgressBar.setVisibility(View.GONE);
                item = organisationComments.getResponse().getItem();
                responseBean = organisationComments.getResponse();
                tabN = 2;
                fillInfo();
            }

            @Override
            public void failure(Throwable throwable) {
            }
        };
        CitiesManager.getInstance().deleteOrgPost(itemID, postId, callbackAdapter);

    }


    /**
     * Same flow as deletePost but sends the edited message text. The response again replaces item
     * and responseBean and redraws on the reviews layout.
     */
    public void editPost(String postId, String message) {
        mProgressBar.setVisibility(View.VISIBLE);

        CallbackAdapter<OrganisationDetailsItem> callbackAdapter = new CallbackAdapter<OrganisationDetailsItem>() {

            @Override
            public void success(OrganisationDetailsItem organisationComments) {
                mProgressBar.setVisibility(View.GONE);
                item = organisationComments.getResponse().getItem();
                responseBean = organisationComments.getResponse();
                tabN = 2;
                fillInfo();
            }

            @Override
            public void failure(Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        CitiesManager.getInstance().editOrgPost(itemID, postId, message, callbackAdapter);
    }


    /**
     * Authenticated accounts add the favorite on the server and update the star through
     * getFavorites afterwards. Otherwise the id goes into local FavoritesStorage at once and the
     * progress bar hides immediately.
     */
    public void addFavorites(String itemId) {
        Log.d("favorites", itemId);
        mProgressBar.setVisibility(View.VISIBLE);
        if (MiscellaneousUtil.isAccountAuthenticated()) {
            CallbackAdapter<CommentResponseItem> callbackAdapter = new CallbackAdapter<CommentResponseItem>() {
                @Override
                public void success(CommentResponseItem response) {
                    mProgressBar.setVisibility(View.GONE);
                    // Only the literal response "OK" counts as success; getFavorites then learns
                    // the new record's id for a delete. Any other response just leaves the
                    // optimistic star state in place.
                    if (null != response.getResponse()) {
                        if (response.getResponse().equals("OK")) {
                            Log.d("favorites", "added");
                            // The star item is looked up on the toolbar menu again, since the
                            // MenuItem from onOptionsItemSelected is not kept.
                            getFavorites(mToolbar.getMenu().findItem(R.id.action_star));
                        }
                    }
                }

                @Override
                public void failure(Throwable throwable) {
                    mProgressBar.setVisibility(View.GONE);
                }

            };

            CitiesManager.getInstance().addFavorites(itemId, callbackAdapter);
        } else {
            FavoritesStorage.getInstance(this).addFavorites(itemId);
            mProgressBar.setVisibility(View.GONE);
            Log.d("favorites", "added");
        }
    }

    /**
     * Takes the server favorites-record id for authenticated accounts and the organization id for
     * local storage, as chosen by onOptionsItemSelected. On the server path the progress bar hides
     * only on an "OK" response or on failure.
     */
    public void deleteFavorites(String itemId) {
        mProgressBar.setVisibility(View.VISIBLE);
        if (MiscellaneousUtil.isAccountAuthenticated()) {
            CallbackAdapter<CommentResponseItem> callbackAdapter = new CallbackAdapter<CommentResponseItem>() {
                @Override
                public void success(CommentResponseItem response) {
                    if (null != response.getResponse()) {
                        if (response.getResponse().equals("OK")) {
                            mProgressBar.setVisibility(View.GONE);
                            Log.d("favorites", "removed");
                        }
                    }
                }

                @Override
                public void failure(Throwable throwable) {
                    mProgressBar.setVisibility(View.GONE);
                }
            };

            CitiesManager.getInstance().deleteFavorites(itemId, callbackAdapter);
        } else {
            FavoritesStorage.getInstance(this).removeFavorites(itemId);
            mProgressBar.setVisibility(View.GONE);
            Log.d("favorites", "removed");
        }
    }

    /**
     * Authenticated accounts scan the server favorites list for an entry whose item id equals
     * itemID, and on a match also store that entry's record id in favItemID. Other accounts check
     * whether local FavoritesStorage contains itemID. In both cases the star icon is then set from
     * isAdded.
     */
    public void getFavorites(final MenuItem starIcon) {
        mProgressBar.setVisibility(View.VISIBLE);
        if (MiscellaneousUtil.isAccountAuthenticated()) {
            CallbackAdapter<FavoritesListItem> callbackAdapter = new CallbackAdapter<FavoritesListItem>() {
                @Override
                public void success(FavoritesListItem favoritesListItem) {
                    mProgressBar.setVisibility(View.GONE);
                    if (null != favoritesListItem.getResponse()) {
                        List<FavoritesListItem.ResponseBean> responseBeans = favoritesListItem.getResponse();

                        // Example: entries (item 5, id 12) and (item 7, id 30) with itemID "7" set
                        // isAdded false on the first entry, then match the second, giving
                        // favItemID "30" and isAdded true. An empty list runs no iteration, so
                        // isAdded keeps its previous value.
                        for (int i = 0; i < responseBeans.size(); i++) {
                            if (itemID.equals(responseBeans.get(i).getItemId().toString())) {
                                favItemID = responseBeans.get(i).getId().toString();
                                isAdded = true;
                                break;
                            } else {
                                isAdded = false;
                            }
                        }
                    } else {
                        isAdded = false;
                    }
                    int starIconId = isAdded ? R.drawable.ic_star : R.drawable.ic_star_empty;
                    starIcon.setIcon(ResourcesCompat.getDrawable(getResources(), starIconId, null));
                }

                @Override
                public void failure(Throwable throwable) {
                    mProgressBar.setVisibility(View.GONE);
                }
            };

            CitiesManager.getInstance().getFavorites(callbackAdapter);
        } else {
            System.out.printf("Wtf\n");
            for (String id : FavoritesStorage.getInstance(this).getFavorites()) {
                System.out.printf("%s\n", id);
            }

            // The local store holds plain organization ids, so membership of itemID decides the
            // star.
            isAdded = FavoritesStorage.getInstance(this).getFavorites().contains(itemID);
            int starIconId = isAdded ? R.drawable.ic_star : R.drawable.ic_star_empty;
            starIcon.setIcon(getResources().getDrawable(starIconId));
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Needs item and responseBean set, so it runs only from the success callbacks. The video
     * player is created only once, and the images and shares are always filled. All remaining
     * content is filled only when Google Play services are available.
     */
    public void fillInfo() {
        if (item.getYoutube().getUrl().isEmpty()) {
            youTubePlayerView.setVisibility(View.GONE);
        } else {
            try {
                // The checked NoSuchFieldException and IllegalAccessException that these helpers
                // declare are rethrown unchecked as RuntimeException.
                if (!MiscellaneousUtil.isPlayerInitialized(youTubePlayerView)) {
                    youTubePlayerView = MiscellaneousUtil.createPlayerView(youTubePlayerView, findViewById(R.id.youtube_fullscreen), MiscellaneousUtil.getVideoIdentifier(item.getYoutube().getUrl()), getLifecycle(), this);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        // With at least one gallery image, the pager shows a copy of the list with the indicator,
        // and the single header image is hidden. Otherwise the single image is loaded instead.
        if (!item.getImages().isEmpty()) {
            ArrayList<String> resourceList = new ArrayList<>();
            resourceList.addAll(item.getImages());
            mViewPager.setAdapter(new ImageOrgPagerAdapter(resourceList, this));
            mIndicatorImage.setViewPager(mViewPager);
            mainImage.setVisibility(View.GONE);
        } else {
            mViewPager.setVisibility(View.GONE);
            mIndicatorImage.setVisibility(View.GONE);
            mainImage.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(this.item.getImage())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            mainImage.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(mainImage);
        }
        // The shares strip and its heading are shown only when there are shares, and nothing here
        // hides them again. Each call adds another spacing decoration of 20 to the list.
        if (!item.shares.isEmpty()) {
            shares.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            shares.addItemDecoration(new OrganisationRecyclerViewDecoration(20));

            shares.setAdapter(new OrganisationAdapter(item.shares));

            findViewById(R.id.shares_text).setVisibility(View.VISIBLE);
        }

        if (isGooglePlayServicesAvailable()) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(this.item.getName());
            }
            // callMenuItem is still null if the menu has not been created yet; the menu is then
            // shown without this phone check.
            if (callMenuItem != null) {
                if (this.item.getUserTelephone().isEmpty()) {
                    callMenuItem.setVisible(false);
                } else {
                    callMenuItem.setVisible(true);
                }
            }

            // The description text is set only for tabN 0 and 1. After a review action (tabN 2) it
            // keeps whatever text an earlier fill gave it.
            switch (tabN) {
                case 1:
                    description.setText(Html.fromHtml(this.item.getDescription()));
                    messageView.setVisibility(View.GONE);
                    mReviews.setVisibility(View.GONE);
                    break;
                case 0:
                    mLayoutContacts.setVisibility(View.VISIBLE);
                    description.setVisibility(View.GONE);
                    youTubePlayerView.setVisibility(View.GONE);
                    // HTML rendering treats raw newlines as spaces, so they become <br /> to keep
                    // line breaks; the text is set while hidden so it is ready when the info tab
                    // is chosen.
                    description.setText(Html.fromHtml(this.item.getDescription().replace("\n", "<br />")));
                    messageView.setVisibility(View.GONE);
                    mReviews.setVisibility(View.GONE);
                    if (!this.item.getAddresses().isEmpty() && (!this.item.getAddresses().get(0).getLatitude().equals("0.00000000") || !this.item.getAddresses().get(0).getLongitude().equals("0.00000000"))) {
                        mReviews.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.VISIBLE);
                        mainImage.setVisibility(View.VISIBLE);
                        messageView.setVisibility(View.GONE);
                    } else {
                        mReviews.setVisibility(View.GONE);
                        messageView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    messageView.setVisibility(View.VISIBLE);
                    mReviews.setVisibility(View.VISIBLE);
                    break;
            }
            // Adapters are recreated on every fill, so each list shows the latest loaded item.
            addressListAdapter = new AddressListAdapter(this.item.getAddresses(), this);
            mAddressList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            mAddressList.setAdapter(addressListAdapter);

            tellListAdapter = new TellListAdapter(this.item.getTelephones(), this);
            mTellList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            mTellList.setAdapter(tellListAdapter);

            urlListAdapter = new UrlListAdapter(this.item.getSites(), this);
            mUrlList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            mUrlList.setAdapter(urlListAdapter);

            // The casts require the response to hold ArrayList instances; any other List type
            // throws ClassCastException.
            comments = (ArrayList<CommentsBean>) responseBean.getComments();
            userItems = (ArrayList<UsersBean>) responseBean.getUsers();

            mReviewsAdapter = new ReviewsAdapter(comments, userItems, this, this);
            mReviews.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            mReviews.setAdapter(mReviewsAdapter);

            // The title is set on both the support action bar and the toolbar.
            mToolbar.setTitle(this.item.getName());
        }
    }

    /**
     * The WebViewActivity intent built here is not started by any branch. The login prompt opens
     * LoginActivity, send posts the comment, and the attach view asks for storage permission with
     * request code 1234 before picking an image.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent(OrganizationDetailsActivity.this, WebViewActivity.class);
        if (id == R.id.message_bottom_bar_text_view) {
            startActivity(new Intent(OrganizationDetailsActivity.this, LoginActivity.class));
        } else if (id == R.id.message_bottom_bar_send) {
            String comment = writeComment.getText().toString();
            // Sends when there is text or a picked photo. For example, empty text with mPhoto set
            // still sends, so the photo goes up with an empty comment. tabN is set to 2 so the
            // refreshed screen uses the reviews layout.
            if (!comment.equals("") || !comment.isEmpty() || mPhoto != null) {
                tabN = 2;
                getOrganisationItemById(itemID, comment);
                writeComment.setText("");
                Util.hideSoftKeyboard(this);
            }
        } else if (id == R.id.message_bottom_bar_upload) {
            if (!PermissionUtils.checkPermissions(OrganizationDetailsActivity.this, PermissionUtils.read_write_storage_permissions)) {
                String[] permissions = PermissionUtils.requestPermissions(OrganizationDetailsActivity.this, PermissionUtils.read_write_storage_permissions);
                requestPermissions(permissions, 1234);
            } else {
                pickImage();
            }
        }
    }

    /**
     * Request code 1 is matched in onActivityResult to take the chosen image.
     */
    public void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The content URI is turned into a file path, and mPhoto holds that file until the
            // next send; the attachment icon marks a pending photo.
            Uri pickedImage = data.getData();
            String path = Util.getRealPathFromURI(this, pickedImage);
            mPhoto = new File(path);
            addedIcon.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, since each request here is handled as if it
        // needs a single permission.
        if (grantResults.length <= 0) {// If user interaction was interrupted, the permission request is cancelled and you receive empty arrays.
            System.out.println("Permission canceled");
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// Check if the only required permission has been granted
            if (requestCode == 1244) {
                //noinspection MissingPermission
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // This branch is reached only through the call action, which checks that item is
                // loaded before asking for permission.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", item.getUserTelephone(), null)));
                YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + item.getName() + "\"}");
                System.out.println("Permission granted_1");
            } else if (requestCode == 1234) {
                // Request 1234 comes from the attach button, so the picker opens as soon as
                // storage access is granted.
                pickImage();
                System.out.println("Permission granted_2");
            }

        } else { // Permission request was denied.
            System.out.println("Permission denied");
            // After a denial, the snackbar's action opens the system app-details screen for the
            // package named here, where the permission can be granted by hand.
            PermissionUtils.showSnackbar(OrganizationDetailsActivity.this, R.string.permission_denied_explanation,
                    R.string.settings, new View.OnClickListener() {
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

    @Override
    public void onStart() {
        super.onStart();

        // Runs before the load check below, which also depends on a city being selected.
        MiscellaneousUtil.preparePreStartup(this);

        // Loads only when an id is known, a city is selected and no load has succeeded or been
        // started from here yet; isLoaded is set at once so a quick stop and start does not fetch
        // twice.
        if (itemID != null && MiscellaneousUtil.isCitySelected() && !isLoaded) {
            getOrganisationItemById(itemID, "");
            isLoaded = true;
        }

        // Registering in onStart and unregistering in onStop keeps the two calls paired while the
        // activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // When opened from a link or NFC data, SplashActivity is started and this activity
        // finished before the default back handling runs.
        if (isNonDirectActivity) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }

        super.onBackPressed();
    }

    /**
     * Empty handler for network changes; EventBus of this package finds subscriber methods named
     * onEvent, and register fails for a class that has none.
     */
    @SuppressWarnings("UnusedParameters")
    public void onEvent(NetworkChangeEvent networkChangeEvent) {
    }

}
