/*
 * Shows one offer's details and acts on taps on its address, phone and site. onCreateView binds
 * the views, then either fills them at once from a serialized item in the arguments or asks
 * CitiesManager for the item by id and fills them in the callback. fillInfo shows or hides the
 * video player, loads the poster with Glide and writes the text rows, some with HTML-formatted
 * labels. A phone tap may first go through a runtime permission request, with the call placed in
 * onRequestPermissionsResult. The fragment is registered with the default EventBus from onAttach
 * to onDetach.
 */
package com.valnelor.cities.offers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.valnelor.cities.R;
import com.valnelor.cities.WebViewActivity;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.PosterDetailsItem;
import com.valnelor.cities.network.PosterItem;
import com.valnelor.cities.network.Preferences;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.yandex.metrica.YandexMetrica;

import de.greenrobot.event.EventBus;

import ru.n3trvmqq.cities.utils.MiscellaneousUtil;

/**
 * Shows one offer, either passed in whole under "PosterItem" or fetched by "itemID". mItem stays
 * null until one of those arrives; fillInfo assumes it is set, and the click handlers ignore taps
 * until then.
 */
public class OfferDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * fillInfo may replace this with the view that MiscellaneousUtil.createPlayerView returns when
     * the player is not yet initialized.
     */
    private YouTubePlayerView playerView;
    private ImageView mImage;
    private TextView mName;
    private TextView mDateDetails;
    private TextView mDetailsText;
    private TextView mAddress;
    private TextView mPrice;
    private TextView mNumber;
    private TextView mURL;
    /**
     * Read by fillInfo, onClick and onRequestPermissionsResult; only onCreateView and the fetch
     * callback assign it.
     */
    private PosterItem.ResponseBean.DataBean mItem;
    private ProgressBar mProgressBar;
    private DrawerActivity drawerActivity;
    private CardView organisationCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_offer_details, container, false);
        System.out.printf("LMAO\n");
        // The title is set only when the host is a MainActivity with an action bar; any other host
        // keeps its current title.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.special_offers);
            }
        }
        // Needed so that onCreateOptionsMenu runs and can remove menu item 0.
        setHasOptionsMenu(true);
        playerView = view.findViewById(R.id.youtube_frame);
        mImage = view.findViewById(R.id.item_offer_poster);
        mName = view.findViewById(R.id.fr_offer_details_title);
        mDateDetails = view.findViewById(R.id.fr_offer_details_date);
        mDetailsText = view.findViewById(R.id.fr_offer_details_text);
        mAddress = view.findViewById(R.id.fr_offer_details_address);
        mPrice  = view.findViewById(R.id.fr_offer_details_price);
        mNumber = view.findViewById(R.id.fr_offer_details_phone);
        mURL    = view.findViewById(R.id.fr_offer_details_site);
        mProgressBar = view.findViewById(R.id.progress_bar);
        drawerActivity = ((DrawerActivity) getActivity());
        organisationCard = view.findViewById(R.id.organisation_view);
        // PosterItem wins over itemID when both are present. With neither, the view stays empty
        // and taps on address, phone or site do nothing.
        if (getArguments() != null) {
            if (getArguments().getSerializable("PosterItem") != null) {
                mItem = (PosterItem.ResponseBean.DataBean) getArguments().getSerializable("PosterItem");
                fillInfo();
            } else if (getArguments().getString("itemID") != null) {
                // The fetch is asynchronous, so here fillInfo runs later, from the success
                // callback.
                getOfferItemById(getArguments().getString("itemID"));
            }
        }

        // Listeners are attached even while mItem is still null, so onClick has to check for it.
        mAddress.setOnClickListener(this);
        mNumber.setOnClickListener(this);
        mURL.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Id 0 is the id OffersFragment gives its filter action, so this removes that action while
        // the details are shown.
        menu.removeItem(0);
    }

    @Override
    public void onClick(View v) {
        if (mItem == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.fr_offer_details_address) {
            if (getActivity() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + mItem.getAddress()));
                // With no app able to handle the geo URI, nothing happens; starting it anyway
                // would throw ActivityNotFoundException.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        } else if (id == R.id.fr_offer_details_phone) {
            // Without phone permission, this requests it with code 1244 and does not call now. The
            // call is made in onRequestPermissionsResult if the user grants it.
            if (!PermissionUtils.checkPermissions(getActivity(), PermissionUtils.phone_permissions)) {
                requestPermissions(PermissionUtils.requestPermissions(getActivity(), PermissionUtils.phone_permissions), 1244);
            } else {
                // ACTION_CALL dials straight away rather than opening the dialer, which is why the
                // permission check comes first.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mItem.getTelephone(), null)));
                YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + mItem.getName() + "\"}");
            }
        } else if (id == R.id.fr_offer_details_site) {
            // The site opens inside the app's WebViewActivity, which receives the address under
            // the "pageURL" extra.
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("pageURL", mItem.getUrl());
            startActivity(intent);
        }
    }

    /**
     * Hides the progress bar when the reply comes; a failure leaves mItem null and tells the user.
     */
    public void getOfferItemById(String item_id) {
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().getOfferItemById(item_id, new CallbackAdapter<PosterDetailsItem>() {
            @Override
            public void success(PosterDetailsItem result) {
                // The callback can arrive after the fragment has left the screen.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                // The item comes from the response body; fillInfo then fills the views that
                // onCreateView bound.
                mItem = result.getResponse().getItem();
                fillInfo();
            }

            @Override
            public void failure(Throwable e) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Assumes that mItem and the strings it returns for video URL and price are non-null, since
     * they are dereferenced directly; only the date is checked for null. fillInfo sets rows to
     * GONE but never back to VISIBLE, so a row it hides stays hidden for this view.
     */
    public void fillInfo() {
        if (mItem.getUrl_video().isEmpty()) {
            playerView.setVisibility(View.GONE);
        } else {
            try {
                // Creation happens only while the player is not yet initialized, so a second
                // fillInfo call does not build another player.
                if (!MiscellaneousUtil.isPlayerInitialized(playerView)) {
                    // getView() is still null while onCreateView runs, so search from the player's root
                    playerView = MiscellaneousUtil.createPlayerView(playerView,
                            (FrameLayout) playerView.getRootView().findViewById(R.id.youtube_fullscreen),
                            MiscellaneousUtil.getVideoIdentifier(mItem.getUrl_video()), getLifecycle(), getActivity());
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // Reflection errors from MiscellaneousUtil are rethrown unchecked and end the fill
                // there.
                throw new RuntimeException(e);
            }
        }
        // Glide.with(this) needs an attached fragment, hence the isAdded check. The image URL
        // joins fixed parts, the city index preference and the item's image path.
        if (isAdded()) {
            Glide.with(this).load("https://" + "api/v1/" + Preferences.CITY_INDEX_FOR_URL.get("")
                    + "api.cities-service.example/"
                    + "/" + mItem.getImage()).into(mImage);
        }
        mName.setText(mItem.getName());
        // An empty or missing date hides the row. Otherwise the date gets a prefix, is parsed as
        // HTML and keeps any markup the server sends.
        if (mItem.getAt() != null && !mItem.getAt().equals("")) {
            mDateDetails.setText(Html.fromHtml("Действует " + mItem.getAt()));
        } else {
            mDateDetails.setVisibility(View.GONE);
        }
        mDetailsText.setText(Html.fromHtml(mItem.getDescription()));
        // Only the label is wrapped in a black font tag; the value after it keeps the TextView's
        // own color. For example, an address "Main St 1" shows as a black label followed by "Main
        // St 1".
        String address = "<font color=#000000>Адрес: </font>" + mItem.getAddress();
        mAddress.setText(Html.fromHtml(address));
        // An empty price hides the price row instead of showing a blank line.
        if (!mItem.getPrice().equals("")) {
            mPrice.setText(mItem.getPrice());
        } else {
            mPrice.setVisibility(View.GONE);
        }
        String number = "<font color=#000000>Телефон: </font>" + mItem.getTelephone();
        mNumber.setText(Html.fromHtml(number));
        String site = "<font color=#000000>Сайт: </font>" + mItem.getUrl();
        mURL.setText(Html.fromHtml(site));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1244, the one onClick uses, is handled; results for other codes are ignored.
        if (requestCode == 1244) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request
                // is cancelled and you receive empty arrays.
                System.out.println("Permission canceled");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // This relies on mItem still being set, as it was when onClick started the
                // request.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mItem.getTelephone(), null)));
                YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + mItem.getName() + "\"}");
                System.out.println("Permission granted");
                // Permission was granted.
            } else {
                // On denial, a snackbar offers a settings action, since later requests may not
                // show the system dialog again.
                System.out.println("Permission denied");
                // Permission denied.
                PermissionUtils.showSnackbar(getActivity(), R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        intent.setAction(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package name is written out literally rather than read from the
                        // context.
                        Uri uri = Uri.fromParts("package",
                                "com.valnelor.cities", null);
                        intent.setData(uri);
                        // NEW_TASK opens the settings screen as its own task.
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
        // Registering in onAttach and unregistering in onDetach keeps one registration per
        // attachment.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * In this EventBus version, register requires a public onEvent method. This empty one
     * satisfies that and ignores network changes.
     */
    public void onEvent(NetworkChangeEvent event) {
    }
}
