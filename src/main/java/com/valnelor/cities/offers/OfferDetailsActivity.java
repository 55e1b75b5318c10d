/*
 * Shows one special offer: its poster, title, validity text, description, address, price, phone,
 * site link, an optional video and an optional organisation card. onCreate takes the item either
 * as a serialized extra or as an "itemID" extra, which a VIEW intent's data URI or an NFC NDEF
 * payload can also supply; with only an id, getOfferItemById fetches it through CitiesManager and
 * calls fillInfo on success. fillInfo needs mItem to be set, and onClick ignores taps until it is.
 * onStart fetches again whenever itemID is known and registers with EventBus; onStop unregisters.
 */
package com.valnelor.cities.offers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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

public class OfferDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set when the activity was opened from a VIEW intent or an NFC tag; onBackPressed then
     * launches SplashActivity before going back.
     */
    private boolean isNonDirectActivity;

    /**
     * Replaced by the view that MiscellaneousUtil.createPlayerView returns when fillInfo sets up a
     * video.
     */
    private YouTubePlayerView playerView;

    /**
     * The offer being shown; null until the extra is read or a fetch succeeds, and fillInfo and
     * onRequestPermissionsResult read it without a null check.
     */
    private PosterItem.ResponseBean.DataBean mItem;

    private Toolbar mToolbar;
    private ImageView mImage;
    /**
     * Inflated once and reused as the overlay each time the full-screen image viewer opens, so it
     * must be detached from its old parent before each reuse.
     */
    private View mCustomView;
    private TextView mName;
    private TextView mDateDetails;
    private TextView mDetailsText;
    private TextView mAddress;
    private TextView mPrice;
    private TextView mNumber;
    private TextView mURL;
    private ImageView mURLicon;
    private ProgressBar mProgressBar;

    private CardView organisationCard;

    /**
     * Time, from elapsedRealtime, of the last accepted address tap; taps less than 1000 ms after
     * it are dropped.
     */
    private long mLastClickTime = 0;

    /**
     * Set only when the item arrives as an id; onStart fetches again with it, so the offer is
     * reloaded each time the activity starts.
     */
    private String itemID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_offer_details);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.special_offers);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mImage = (ImageView) findViewById(R.id.item_offer_poster);
        mName = (TextView) findViewById(R.id.fr_offer_details_title);
        mDateDetails = (TextView) findViewById(R.id.fr_offer_details_date);
        mDetailsText =(TextView) findViewById(R.id.fr_offer_details_text);
        mAddress = (TextView) findViewById(R.id.fr_offer_details_address);
        mPrice = (TextView) findViewById(R.id.fr_offer_details_price);
        mNumber = (TextView) findViewById(R.id.fr_offer_details_phone);
        mURL = (TextView) findViewById(R.id.fr_offer_details_site);
        mURLicon = (ImageView) findViewById(R.id.url_icon);

        mProgressBar = findViewById(R.id.progress_bar);

        playerView = findViewById(R.id.youtube_frame);

        organisationCard = findViewById(R.id.organisation_view);

        // Inflated without a parent so that ImageViewer can attach it as its overlay later.
        mCustomView = getLayoutInflater().inflate(R.layout.custom_view, null);

        if (getIntent() != null) {
            // For a VIEW intent the id is extracted from the data URI and written into the extras,
            // so the itemID branch below handles it like a normal launch.
            if (getIntent().getAction() != null && (getIntent().getAction().equals(Intent.ACTION_VIEW))){
                isNonDirectActivity = true;
                getIntent().putExtra("itemID", MiscellaneousUtil.extractEntityId(getIntent().getData()));
            }

            // Checked after the VIEW case, so an id read from an NFC payload overwrites one taken
            // from the URI.
            String nfcItemId = NFCUtils.parseNdefData(getIntent());
            if (nfcItemId != null) {
                isNonDirectActivity = true;
                getIntent().putExtra("itemID", nfcItemId);
            }

            // A serialized item takes precedence and needs no network call; itemID then stays
            // null, so onStart does not fetch either.
            if (getIntent().getSerializableExtra("PosterItem") != null) {
                mItem = (PosterItem.ResponseBean.DataBean) getIntent().getSerializableExtra("PosterItem");
                System.out.print("get real\n");
                fillInfo();
            } else if (getIntent().getStringExtra("itemID") != null) {
                itemID = getIntent().getStringExtra("itemID");
                getOfferItemById(itemID);
            }
        }
        // Listeners are attached before any item may have loaded; onClick returns early until
        // mItem is set.
        mAddress.setOnClickListener(this);
        mNumber.setOnClickListener(this);
        mURL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before the item is loaded or fetched do nothing.
        if (mItem == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.fr_offer_details_address:
                // Debounce: a tap at 5000 ms followed by one at 5600 ms gives 600 < 1000, so the
                // second is ignored, while a tap at 6100 ms is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The geo:0,0?q= form asks a map app to search for the address text instead of
                // going to fixed coordinates.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q="+mItem.getAddress()));
                System.out.println(Uri.parse("geo:0,0?q="+mItem.getAddress()).toString());
                // The map intent is started only if some installed activity can handle it;
                // otherwise the tap has no effect.
                if(intent.resolveActivity(this.getPackageManager()) != null){
                    startActivity(intent);
                }
                break;
            case R.id.fr_offer_details_phone:
                // Without the phone permissions the call is not placed here; the request uses code
                // 1244, and onRequestPermissionsResult places the call once permission is granted.
                if (!PermissionUtils.checkPermissions(this, PermissionUtils.phone_permissions)) {
                    String[] permissions = PermissionUtils.requestPermissions(this, PermissionUtils.phone_permissions);
                    requestPermissions(permissions, 1244);
                } else {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts( "tel", mItem.getTelephone(), null)));
                    // Reports the call to AppMetrica under the stored city index, with a small
                    // JSON payload holding the offer name.
                    YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + mItem.getName() + "\"}");
                }
                break;
            case R.id.fr_offer_details_site:
                Uri url = Uri.parse(mItem.getUrl().trim());
                if(!mItem.getUrl().trim().startsWith("http://") && !mItem.getUrl().trim().startsWith("https://")){
                    url = Uri.parse("http://" + mItem.getUrl());
                }
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(urlIntent);
                break;
        }
    }

    /**
     * Shows the progress bar and loads the item asynchronously; a failure hides the bar and tells
     * the user.
     */
    public void getOfferItemById(String itemID){
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().getOfferItemById(itemID, new CallbackAdapter<PosterDetailsItem>() {
            @Override
            public void success(PosterDetailsItem response) {
                // The callback can arrive after the activity is destroyed; returning early keeps
                // it from touching views that are gone.
                if (isDestroyed()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                // Replaces any earlier item, and fillInfo then redraws every view from the new
                // data.
                mItem = response.getResponse().getItem();
                fillInfo();
            }

            @Override
            public void failure(Throwable throwable) {
                if (isDestroyed()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(OfferDetailsActivity.this, "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Renders mItem into the views and needs a non-null mItem. Each optional field is hidden when
     * its value is null or empty. The method can run more than once for the same activity, for
     * example after every fetch started from onStart.
     */
    public void fillInfo(){
        System.out.print("LMAO\n");
        // An empty video URL hides the player. Otherwise the player is created only if it is not
        // already initialised, so repeated fillInfo calls do not build a second one.
        if (mItem.getUrl_video().isEmpty()){
            playerView.setVisibility(View.GONE);
        } else {
            try {
                if (!MiscellaneousUtil.isPlayerInitialized(this.playerView)) {
                    this.playerView = MiscellaneousUtil.createPlayerView(this.playerView,
                            (FrameLayout) findViewById(R.id.youtube_fullscreen), MiscellaneousUtil.getVideoIdentifier(mItem.getUrl_video()), this.getLifecycle(), this);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // Reflection failures from the player setup are rethrown unchecked and end the
                // activity.
                throw new RuntimeException(e);
            }
        }
        // Glide loads the poster asynchronously and ties the request to this activity's lifecycle.
        Glide.with(this)
                .load(mItem.getImage())
                .into(mImage);

        mName.setText(mItem.getName());

        // The validity text is hidden when it is null or empty; otherwise it gets a prefix and is
        // parsed as HTML.
        if (mItem.getAt() == null || mItem.getAt().equals("")){
            mDateDetails.setVisibility(View.GONE);
        } else {
            mDateDetails.setText(Html.fromHtml("Действует " + mItem.getAt()));
        }

        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay may still be attached from an earlier viewer, and a view can have
                // only one parent, so it is removed before the viewer reuses it.
                if (mCustomView.getParent() != null) {
                    ((ViewGroup) mCustomView.getParent()).removeAllViews();
                }

                // The viewer is given a single image, the poster URL.
                String[] array = {mItem.getImage()};
                final ImageViewer imageViewer =
                        new ImageViewer.Builder<>(OfferDetailsActivity.this, array)
                                .setOverlayView(mCustomView)
                                .show();

                ImageView close = (ImageView) mCustomView.findViewById(R.id.image_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the viewer and detaches the overlay so that the next tap can
                        // attach it again.
                        imageViewer.onDismiss();
                        ((ViewGroup) mCustomView.getParent()).removeAllViews();
                    }
                });
            }
        });

        // Newlines are turned into <br /> because Html.fromHtml treats plain line breaks as
        // spaces; "a\nb" shows on two lines only after this replacement.
        mDetailsText.setText(Html.fromHtml(mItem.getDescription().replace("\n","<br />")));

        if (mItem.getAddress() == null || mItem.getAddress().isEmpty()){
            mAddress.setVisibility(View.GONE);
        } else {
            // The label is wrapped in a black font tag, and the address after it keeps the view's
            // own text colour.
            String htmlText = "" + "<font color=#000000>" + "Адрес: " + "</font>" + mItem.getAddress();
            mAddress.setText(Html.fromHtml(htmlText));
        }

        if (mItem.getPrice() == null || mItem.getPrice().isEmpty()){
            mPrice.setVisibility(View.GONE);
        } else {
            mPrice.setText(mItem.getPrice());
        }

        if (mItem.getTelephone() == null || mItem.getTelephone().isEmpty()){
            mNumber.setVisibility(View.GONE);
        } else {
            String htmlText = "" + "<font color=#000000>" + "Телефон: " + "</font>" + mItem.getTelephone();
            mNumber.setText(Html.fromHtml(htmlText));
        }

        // With no URL both the text and its icon are hidden; otherwise checkURL below picks the
        // icon.
        if (mItem.getUrl() == null || mItem.getUrl().isEmpty()){
            mURL.setVisibility(View.GONE);
            mURLicon.setVisibility(View.GONE);
        } else {
            String htmlText = "" + "<font color=#000000>" + "Сайт: " + "</font>" + mItem.getUrl();
            mURL.setText(Html.fromHtml(htmlText));
        }

        // For an empty URL no host matches, so checkURL only sets the default drawable on the icon
        // that is already hidden.
        checkURL();

        if (mItem.organisation != null) {

            PosterItem.ResponseBean.OrganisationBean organisation = mItem.organisation;

            // The organisation card is shown only when the offer links an organisation; otherwise
            // it keeps its layout visibility.
            organisationCard.setVisibility(View.VISIBLE);

            TextView name = organisationCard.findViewById(R.id.name);
            TextView label = organisationCard.findViewById(R.id.textView2);
            ImageView image = organisationCard.findViewById(R.id.image);
            ProgressBar progressBar = organisationCard.findViewById(R.id.progressBar);
            Button button = organisationCard.findViewById(R.id.button);

            // Name, label and image stay invisible until the Glide load finishes, so the card's
            // content appears all at once while its progress bar is showing.
            name.setVisibility(View.INVISIBLE);
            label.setVisibility(View.INVISIBLE);
            image.setVisibility(View.INVISIBLE);

            name.setText(organisation.name);

            Glide.with(this).load(organisation.image).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // If the logo fails to load, the launcher icon is used instead, and the
                    // content is revealed just as on success.
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher_new));
                    name.setVisibility(View.VISIBLE);
                    label.setVisibility(View.VISIBLE);
                    image.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    name.setVisibility(View.VISIBLE);
                    label.setVisibility(View.VISIBLE);
                    image.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    // Returning false lets Glide carry on with its default handling, which places
                    // the loaded drawable into the image view.
                    return false;
                }
            }).into(image);

            button.setOnClickListener(view -> {
                Intent detailsActivity = new Intent(this, OrganizationDetailsActivity.class);
                // The organisation id is passed as a string under the "itemID" key that
                // OrganizationDetailsActivity receives.
                detailsActivity.putExtra("itemID", String.valueOf(organisation.id));
                startActivity(detailsActivity);
            });
        }
    }

    @Override public void onBackPressed()
    {
        // When the activity was opened from a link or an NFC tag, SplashActivity is started and
        // this activity finished, so back leads into the app; super.onBackPressed still runs
        // afterwards.
        if (isNonDirectActivity) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1244, the one used by the phone tap, is handled.
        if (requestCode == 1244) {
            // An empty results array means the permission request was interrupted, so nothing is
            // done.
            if (grantResults.length <= 0) {
                System.out.println("Permission canceled");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts( "tel", mItem.getTelephone(), null)));
                YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + mItem.getName() + "\"}");
                System.out.println("Permission granted");
            } else {
                System.out.println("Permission denied");
                // On denial, a snackbar offers an action that opens this app's page in the system
                // settings, where the permission can be turned on.
                PermissionUtils.showSnackbar(this, R.string.permission_denied_explanation, R.string.settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
        // MiscellaneousUtil.preparePreStartup runs on every start, before any fetch.
        MiscellaneousUtil.preparePreStartup(this);

        if (itemID != null) {
            getOfferItemById(itemID);
        }
        // Registered here and unregistered in onStop, so events reach this activity only while it
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The empty body means network change events are received while started but have no effect.
     */
    public void onEvent(NetworkChangeEvent event) {
    }

    public void checkURL(){
        // No link at all: the icon is already hidden in fillInfo
        if (mItem.getUrl() == null) {
            return;
        }
        Uri str = Uri.parse(mItem.getUrl().trim());
        if (str.toString().contains("www.instagram.com") || str.toString().contains("instagram.com") || str.toString().contains("ig.me")){
            mURLicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_url_default, getTheme()));
        } else if (str.toString().contains("m.vk.com") || str.toString().contains("vk.com") || str.toString().contains("vk.cc")
                || str.toString().contains("vk.me")|| str.toString().contains("new.vk.com")|| str.toString().contains("vk.link")
                || str.toString().contains("vkontakte.ru")){
            mURLicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_vk_details, getTheme()));
        } else if (str.toString().contains("odnoklassniki.ru") ||
                str.toString().contains("www.odnoklassniki.ru") || str.toString().contains("m.ok.ru") ||
                str.toString().contains("m.odnoklassniki.ru") || str.toString().contains("ok.ru") ||
                str.toString().contains("www.ok.ru") || str.toString().contains("test.ok.ru") ||
                str.toString().contains("test2.ok.ru")){
            mURLicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_okru_details, getTheme()));
        } else if (str.toString().contains("twitter-alternate.test-app.link") || str.toString().contains("twitter.com") ||
                str.toString().contains("www.twitter.com") ||
                str.toString().contains("twitter.app.link") || str.toString().contains("twitter.test-app.link") ||
                str.toString().contains("mobile.twitter.com") ||
                str.toString().contains("ads.twitter.com") ||
                str.toString().contains("twitter-alternate.app.link")){
            // For this host group the icon is hidden instead of being given a drawable.
            mURLicon.setVisibility(View.GONE);
        } else if (str.toString().contains("fb.com") || str.toString().contains("facebook.com") ||
                str.toString().contains("m.facebook.com") || str.toString().contains("fb.gg") || str.toString().contains("www.alpha.facebook.com")
                || str.toString().contains("m.fbwat.ch") || str.toString().contains("www.fb.gg") || str.toString().contains("www.facebook.com")
                || str.toString().contains("www.beta.facebook.com") || str.toString().contains("www.fbwat.ch") || str.toString().contains("fbwat.ch")){
            mURLicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_url_default, getTheme()));
        } else if (str.toString().contains("wa.me") || str.toString().contains("api.whatsapp.com")
                || str.toString().contains("v.whatsapp.com") || str.toString().contains("chat.whatsapp.com")){
            mURLicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_whatsapp_details, getTheme()));
        } else {
            // A URL that matches none of the groups gets the default link icon.
            mURLicon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_url_default, getTheme()));
        }
    }
}
