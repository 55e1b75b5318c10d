/*
 * Shows the details of one announcement, given either as a serialized item in the launching intent
 * or as an id that is fetched from the server. onCreate picks the item source from the intent (a
 * serialized extra, a VIEW link or NFC data) and then either fills the screen at once or calls
 * getPosterItemById, whose callback fills it later. fillInfo is the single place that copies the
 * shared mDataBean into the views, hides empty rows and sets up the video, image viewer and
 * organisation card. Click handlers for address, phone and site read the same mDataBean, so they
 * do nothing until an item is loaded.
 */
package com.valnelor.cities.announcements;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.valnelor.cities.R;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.PosterDetailsItem;
import com.valnelor.cities.network.PosterItem;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.splash.SplashActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.yandex.metrica.YandexMetrica;

import de.greenrobot.event.EventBus;

import ru.n3trvmqq.cities.utils.MiscellaneousUtil;
import ru.n3trvmqq.cities.utils.NFCUtils;

/**
 * Acts as the click listener for the address, phone and site rows, branching on the clicked view's
 * id in onClick.
 */
public class AnncDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Current item; stays null until an intent extra or a server response supplies it, and every
     * handler reads from it.
     */
    private PosterItem.ResponseBean.DataBean mDataBean;
    private ImageView mImage;
    private TextView mName, mDateDetails, mDetailsText, mAddress, mPrice, mNumber, mURL;
    private ImageView mURLicon;
    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    /**
     * True when opened from a link or an NFC tag rather than from inside the app, so back
     * navigation also starts the splash screen.
     */
    private boolean isNonDirectActivity;
    /**
     * Set only when the item must be fetched by id; onStart uses it to request the item again on
     * each start.
     */
    private String itemID;
    /**
     * Overlay with a close button for the full-screen image viewer; it is inflated once and reused
     * for every viewer opened.
     */
    private View mCustomView;
    private View mFrameView;
    private CardView organisationCard;
    private YouTubePlayerSupportFragment mYouTubePlayerSupportFragment;
    private YouTubePlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fr_offer_details);

        mImage = findViewById(R.id.item_offer_poster);
        mName = findViewById(R.id.fr_offer_details_title);
        mDateDetails = findViewById(R.id.fr_offer_details_date);
        mDetailsText = findViewById(R.id.fr_offer_details_text);
        mAddress = findViewById(R.id.fr_offer_details_address);
        mPrice = findViewById(R.id.fr_offer_details_price);
        mNumber = findViewById(R.id.fr_offer_details_phone);
        mURL = findViewById(R.id.fr_offer_details_site);
        mURLicon = findViewById(R.id.url_icon);
        // Replaced in fillInfo by the view that createPlayerView returns when the item has a
        // video.
        playerView = findViewById(R.id.youtube_frame);
        organisationCard = findViewById(R.id.organisation_view);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.announcements);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnncDetailsActivity.this.onBackPressed();
            }
        });
        mProgressBar = findViewById(R.id.progress_bar);
        // Inflated without a parent so it can be attached later as the viewer overlay.
        mCustomView =
                getLayoutInflater()
                        .inflate(
                                R.layout.custom_view,
                                null);
        if (getIntent() != null) {
            if (getIntent().getAction() != null) {
                // A VIEW intent carries the item in its data URI; the extracted id is stored back
                // as the itemID extra so the id branch below reads it.
                if (getIntent().getAction().equals("android.intent.action.VIEW")) {
                    isNonDirectActivity = true;
                    getIntent().putExtra("itemID", MiscellaneousUtil.extractEntityId(getIntent().getData()));
                }
            }
            // Runs after the VIEW check, so an id parsed from NFC data overwrites one taken from
            // the link.
            String nfcItemId = NFCUtils.parseNdefData(getIntent());
            if (nfcItemId != null) {
                isNonDirectActivity = true;
                getIntent().putExtra("itemID", nfcItemId);
            }
            // A serialized item takes precedence over any id, so no network request is made when
            // the full item was passed in.
            if (getIntent().getSerializableExtra("PosterItem") != null) {
                mDataBean = (PosterItem.ResponseBean.DataBean) getIntent().getSerializableExtra("PosterItem");
                fillInfo();
            } else {
                if (getIntent().getStringExtra("itemID") != null) {
                    itemID = getIntent().getStringExtra("itemID");
                    getPosterItemById(itemID);
                }
            }
        }

        // Listeners are attached even before the item loads; onClick returns early while mDataBean
        // is null.
        mAddress.setOnClickListener(this);
        mNumber.setOnClickListener(this);
        mURL.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (mDataBean == null) {
            return;
        }
        int id = view.getId();

        if (id == R.id.fr_offer_details_address) {
            // Builds a map search for the address text with a 0,0 centre, so the map app resolves
            // the place from the query.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + mDataBean.getAddress());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Starts the map only when some app can handle the intent, because startActivity would
            // throw otherwise.
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }
        } else if (id == R.id.fr_offer_details_phone) {
            // Without the call permission the request goes out with code 1244, and
            // onRequestPermissionsResult places the call once it is granted.
            if(!PermissionUtils.checkPermissions(this, PermissionUtils.phone_permissions)) {
                requestPermissions(PermissionUtils.requestPermissions(this, PermissionUtils.phone_permissions), 1244);
            } else {
                // Places the call directly and then logs an analytics event whose JSON payload
                // holds the item name.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mDataBean.getTelephone(), null)));
                YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + mDataBean.getName() + "\"}");
            }
        } else if (id == R.id.fr_offer_details_site) {
            Uri url = Uri.parse(mDataBean.getUrl().trim());
            if (!mDataBean.getUrl().trim().startsWith("http://")) {
                if (!mDataBean.getUrl().trim().startsWith("https://")) {
                    url = Uri.parse("http://" + mDataBean.getUrl());
                }
            }
            startActivity(new Intent(Intent.ACTION_VIEW, url));

        }
    }

    /**
     * Shows the progress bar, then loads the item asynchronously; success stores it in mDataBean
     * and fills the screen, while failure only hides the bar and shows a short retry toast.
     */
    public void getPosterItemById(String itemId) {

        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().getPosterItemById(itemId, new CallbackAdapter<PosterDetailsItem>() {
            @Override
            public void success(PosterDetailsItem result) {
                // The response can arrive after the activity is gone, so both callbacks skip
                // touching views once it is destroyed.
                if (isDestroyed()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                mDataBean = result.getResponse().getItem();
                fillInfo();
            }

            @Override
            public void failure(Throwable throwable) {
                if (isDestroyed()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(AnncDetailsActivity.this, "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expects mDataBean to be set; each optional row is hidden when its value is null or empty and
     * filled otherwise.
     */
    public void fillInfo() {
        if(mDataBean.getUrl_video().isEmpty()) {
            playerView.setVisibility(View.GONE);
        } else {
            // The video id is extracted from the stored video URL, and the full-screen frame is
            // handed over so the player can switch into it.
            playerView = MiscellaneousUtil.createPlayerView(playerView, (FrameLayout) findViewById(R.id.youtube_fullscreen), MiscellaneousUtil.getVideoIdentifier(mDataBean.getUrl_video()), getLifecycle(), this);
        }

        if(mDataBean.getImage() != null) {
            Glide.with(this)
                    .load(mDataBean.getImage())
                    .into(mImage);
        }

        // The image click handler is set even when there is no image, so the viewer then opens
        // with a null source.
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view can have only one parent, so the reused overlay is detached from the
                // previous viewer before it is attached again.
                if(mCustomView.getParent() !=null) {
                    ((ViewGroup)mCustomView.getParent()).removeAllViews();
                }
                ImageViewer imageViewer = new ImageViewer.Builder<>(
                        AnncDetailsActivity.this,
                        new String[] {mDataBean.getImage()})
                        .setOverlayView(mCustomView)
                        .show();

                ((ImageView) mCustomView.findViewById(R.id.image_close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button dismisses the viewer and detaches the overlay, leaving
                        // it free for the next opening.
                        imageViewer.onDismiss();
                        ((ViewGroup)mCustomView.getParent()).removeAllViews();
                    }
                });
            }
        });

        mName.setText(mDataBean.getName());

        // The validity text is treated as HTML, so tags inside the server value are rendered.
        if(mDataBean.getAt()!= null && !mDataBean.getAt().equals("")) {
            mDateDetails.setText(Html.fromHtml("Действует " + mDataBean.getAt()));
        } else {
            mDateDetails.setVisibility(View.GONE);
        }

        // Line breaks are turned into br tags first, because HTML rendering would otherwise
        // collapse them into spaces.
        mDetailsText.setText(Html.fromHtml(mDataBean.getDescription().replace("\n", "<br />")));

        if(mDataBean.getAddress() == null || mDataBean.getAddress().isEmpty()) {
            mAddress.setVisibility(View.GONE);
        } else {
            // Only the label is wrapped in a black font tag, so the value keeps the view's own
            // text colour; the phone and site rows use the same pattern.
            String addrText = "<font color=#000000>Адрес: </font>" + mDataBean.getAddress();
            mAddress.setText(Html.fromHtml(addrText));
        }

        if(mDataBean.getPrice() == null || mDataBean.getPrice().isEmpty()) {
            mPrice.setVisibility(View.GONE);
        } else {
            mPrice.setText(mDataBean.getPrice());
        }

        if(mDataBean.getTelephone() == null || mDataBean.getTelephone().isEmpty()) {
            mNumber.setVisibility(View.GONE);
        } else {
            String phoneText = "<font color=#000000>Телефон: </font>" + mDataBean.getTelephone();
            mNumber.setText(Html.fromHtml(phoneText));
        }

        if(mDataBean.getUrl() == null || mDataBean.getUrl().isEmpty()) {
            mURL.setVisibility(View.GONE);
            mURLicon.setVisibility(View.GONE);
        } else {
            String siteText = "<font color=#000000>Сайт: </font>" + mDataBean.getUrl();
            mURL.setText(Html.fromHtml(siteText));
        }

        // Picks the site icon after the URL row is set, so a hidden row still has its icon chosen,
        // although that icon is already gone.
        checkURL();

        // The organisation card stays in its layout state unless the item has an organisation.
        if (mDataBean.organisation != null) {
            PosterItem.ResponseBean.OrganisationBean organisation = mDataBean.organisation;
            organisationCard.setVisibility(View.VISIBLE);

            TextView name = organisationCard.findViewById(R.id.name);
            TextView label = organisationCard.findViewById(R.id.textView2);
            ImageView image = organisationCard.findViewById(R.id.image);
            ProgressBar progressBar = organisationCard.findViewById(R.id.progressBar);
            Button button = organisationCard.findViewById(R.id.button);

            // Name, label and image stay invisible until the logo request ends, so the card shows
            // only its progress bar while loading.
            name.setVisibility(View.INVISIBLE);
            label.setVisibility(View.INVISIBLE);
            image.setVisibility(View.INVISIBLE);

            name.setText(organisation.name);
            // Both listener outcomes reveal the card contents and hide the progress bar; a failed
            // load swaps in the launcher icon.
            Glide.with(this)
                    .load(organisation.image)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            image.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher_new));
                            name.setVisibility(View.VISIBLE);
                            label.setVisibility(View.VISIBLE);
                            image.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on with its normal handling of the
                            // result after this listener.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            name.setVisibility(View.VISIBLE);
                            label.setVisibility(View.VISIBLE);
                            image.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(image);
            // Opens the organisation screen, passing its numeric id as a string in the same itemID
            // extra this screen reads.
            button.setOnClickListener(v -> {
                Intent intent = new Intent(this, OrganizationDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(organisation.id));
                startActivity(intent);
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request code used when the call permission was asked for in onClick.
        if (requestCode == 1244) {
            // An empty results array counts as a denial, as it comes back when the permission
            // dialog is interrupted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mDataBean.getTelephone(), null)));
                YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + mDataBean.getName() + "\"}");
            }
            else {
                System.out.println("Permission denied");
                // On denial a snackbar offers a Settings action that opens this app's details
                // screen, where the user can grant the permission by hand.
                PermissionUtils.showSnackbar(this,
                        R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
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
    protected void onStart() {
        super.onStart();
        // When opened by id, the item is requested again on every start, including the first one
        // right after onCreate's own request.
        MiscellaneousUtil.preparePreStartup(this);
        if(itemID != null) {
            getPosterItemById(itemID);
        }
        // Registration is paired with unregister in onStop, so events reach this screen only while
        // it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop so that no event is delivered during shutdown.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Subscriber method that the event bus finds by its name; network change events are received
     * but ignored.
     */
    public void onEvent(NetworkChangeEvent event) {
        // Do nothing so far
    }

    /**
     * Chooses the icon beside the site row by testing the URL against fixed host lists in order,
     * using substring matching, so the first list that matches decides.
     */
    public void checkURL() {
        if (mDataBean.getUrl() == null) {
            return;
        }
        Uri url = Uri.parse(mDataBean.getUrl().trim());
        // The first list gets the default icon, the same result as a URL that matches nothing.
        if(url.toString().contains("www.instagram.com") || url.toString().contains("instagram.com") || url.toString().contains("ig.me")) {
            mURLicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_url_default, getTheme()));
            return;
        } else if(url.toString().contains("m.vk.com") || url.toString().contains("vk.com") || url.toString().contains("vk.cc") || url.toString().contains("vk.me") || url.toString().contains("new.vk.com") || url.toString().contains("vk.link") || url.toString().contains("vkontakte.ru")) {
            mURLicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_vk_details, getTheme()));
            return;
        } else if(url.toString().contains("odnoklassniki.ru") || url.toString().contains("www.odnoklassniki.ru") || url.toString().contains("m.ok.ru") || url.toString().contains("m.odnoklassniki.ru") || url.toString().contains("ok.ru") || url.toString().contains("www.ok.ru") || url.toString().contains("test.ok.ru") || url.toString().contains("test2.ok.ru")) {
            mURLicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_okru_details, getTheme()));
            return;
        } else if(url.toString().contains("twitter-alternate.test-app.link") || url.toString().contains("twitter.com") || url.toString().contains("www.twitter.com") || url.toString().contains("twitter.app.link") || url.toString().contains("twitter.test-app.link") || url.toString().contains("mobile.twitter.com") || url.toString().contains("ads.twitter.com") || url.toString().contains("twitter-alternate.app.link")) {
            // URLs in this list hide the icon instead of changing it.
            mURLicon.setVisibility(View.GONE);
            return;
        } else if(url.toString().contains("fb.com") || url.toString().contains("facebook.com") || url.toString().contains("m.facebook.com") || url.toString().contains("fb.gg") || url.toString().contains("www.alpha.facebook.com") || url.toString().contains("m.fbwat.ch") || url.toString().contains("www.fb.gg") || url.toString().contains("www.facebook.com") || url.toString().contains("www.beta.facebook.com") || url.toString().contains("www.fbwat.ch") || url.toString().contains("fbwat.ch")) {
            mURLicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_url_default, getTheme()));
            return;
        } else if(url.toString().contains("wa.me") || url.toString().contains("api.whatsapp.com") || url.toString().contains("v.whatsapp.com") || url.toString().contains("chat.whatsapp.com")) {
            mURLicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_whatsapp_details, getTheme()));
            return;
        }
        // Fallback for a URL that matches no list.
        mURLicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_url_default, getTheme()));
    }

    @Override
    public void onBackPressed() {
        // When opened from outside the app, the splash screen is started before this screen
        // closes, so the user lands inside the app rather than back in the calling app.
        if(isNonDirectActivity) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        super.onBackPressed();
    }


    /**
     * Returns the current item, which is null until loading has finished.
     */
    public PosterItem.ResponseBean.DataBean getItem() {
        return mDataBean;
    }

}
