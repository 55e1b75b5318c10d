/*
 * Shows one announcement in full and lets the user act on it. The item arrives either as a
 * serialized "PosterItem" argument, shown at once, or as an "itemID" argument, fetched through
 * CitiesManager and shown when the callback succeeds. Both paths end in fillInfo, which fills
 * every view from mDataBean. Taps on the address, phone and site lines open a map, a phone call or
 * a WebViewActivity, and a call without permission is finished later in onRequestPermissionsResult
 * under request code 1244. The fragment is registered on the default EventBus between onAttach and
 * onDetach, and a NetworkChangeEvent repeats the argument-based load.
 */
package com.valnelor.cities.announcements;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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

public class AnncDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * The item on screen. It stays null until the argument is read or the fetch succeeds, and
     * onClick ignores taps while it is null.
     */
    private PosterItem.ResponseBean.DataBean mDataBean;
    private    DrawerActivity drawerActivity;
    private ImageView mImage;
    private TextView mName;
    private TextView mDateDetails;
    private TextView mDetailsText;
    private TextView mAddress;
    private TextView mPrice;
    private TextView mNumber;
    private TextView mURL;
    private ProgressBar mProgressBar;
    private YouTubePlayerView playerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_offer_details, container, false);
        // The toolbar title is only changed when the host is MainActivity; any other host keeps
        // its own title.
        if (getActivity() != null && getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.announcements);
        }
        // Without this call onCreateOptionsMenu would not run for this fragment.
        setHasOptionsMenu(true);

        mImage = (ImageView) view.findViewById(R.id.item_offer_poster);
        mName = (TextView) view.findViewById(R.id.fr_offer_details_title);
        mDateDetails = (TextView) view.findViewById(R.id.fr_offer_details_date);
        mDetailsText = (TextView) view.findViewById(R.id.fr_offer_details_text);
        mAddress = (TextView) view.findViewById(R.id.fr_offer_details_address);
        mPrice = (TextView) view.findViewById(R.id.fr_offer_details_price);
        mNumber = (TextView) view.findViewById(R.id.fr_offer_details_phone);
        mURL = (TextView) view.findViewById(R.id.fr_offer_details_site);
        playerView = view.findViewById(R.id.youtube_frame);
        mProgressBar = view.findViewById(R.id.progress_bar);

        drawerActivity = (DrawerActivity)getActivity();

        // A serialized item takes priority over an id. With neither argument no load starts, so
        // mDataBean stays null and the views stay empty.
        if (getArguments() != null) {
            if (getArguments().getSerializable("PosterItem") != null){
                mDataBean = (PosterItem.ResponseBean.DataBean) getArguments()
                        .getSerializable("PosterItem");
                fillInfo();
            }else if (getArguments().getString("itemID") != null){
                getPosterItemById(getArguments().getString("itemID"));
            }
        }

        // The load may still be running when these listeners are set; onClick checks mDataBean, so
        // taps before the item arrives do nothing.
        mAddress.setOnClickListener(this);
        mNumber.setOnClickListener(this);
        mURL.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the menu item with id 0, the id AnnouncementsFragment gives its "Фильтр" action,
        // so the filter button does not show over the details.
        menu.removeItem(0);
    }


    @Override
    public void onClick(View v) {
        if (mDataBean == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.fr_offer_details_address) {
            // The address goes unencoded into a geo query centred on 0,0, so the map app searches
            // for it. The intent is started only when some installed app can handle it.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=" + mDataBean.getAddress()));
            if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (id == R.id.fr_offer_details_phone) {
            // Without the phone permissions, a request is made with code 1244, and the call is
            // placed later from onRequestPermissionsResult.
            if(!PermissionUtils.checkPermissions(getActivity(), PermissionUtils.phone_permissions)){
                requestPermissions(PermissionUtils.requestPermissions(getActivity(), PermissionUtils.phone_permissions), 1244);
            } else {
                Intent phone = new Intent(Intent.ACTION_CALL,
                        Uri.fromParts("tel", mDataBean.getTelephone(), null));
                startActivity(phone);


                // The analytics event is keyed by the stored city index and carries the item name
                // inside a small JSON object.
                YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + mDataBean.getName() + "\"}");
            }
        } else if (id == R.id.fr_offer_details_site) {
            // The item's URL is handed to WebViewActivity under the "pageURL" extra, so the site
            // opens inside the app.
            Intent web = new Intent(getActivity(), WebViewActivity.class);
            web.putExtra("pageURL", mDataBean.getUrl());
            startActivity(web);
        }
    }

    /**
     * This loads the item asynchronously and fills the views on success. On failure the views stay
     * unfilled and the user is told.
     */
    public void getPosterItemById(String id){
        mProgressBar.setVisibility(View.VISIBLE);

        CitiesManager.getInstance().getPosterItemById(id, new CallbackAdapter<PosterDetailsItem>() {
            @Override
            public void success(PosterDetailsItem result) {
                // The reply can arrive after the fragment has been removed; returning early keeps
                // the callback from touching views or a missing activity.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                // Only the item inside the response is kept, in the same type as a serialized
                // argument, so fillInfo works the same for both paths.
                mDataBean = result.getResponse().getItem();
                fillInfo();
            }

            @Override
            public void failure(Throwable throwable) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads mDataBean throughout, so it must be non-null when called. It runs from onCreateView,
     * from the fetch callback and from onEvent.
     */
    public void fillInfo(){
        // An empty video URL hides the player. Otherwise the player is created only if
        // isPlayerInitialized says it is not yet set up, so a repeated fillInfo does not build a
        // second one.
        if (mDataBean.getUrl_video().isEmpty()){
            playerView.setVisibility(View.GONE);
        }else {
            try {
                if (!MiscellaneousUtil.isPlayerInitialized(playerView)) {
                    // getView() is still null while onCreateView runs, so search from the player's root
                    playerView = MiscellaneousUtil.createPlayerView(playerView,
                            (FrameLayout) playerView.getRootView().findViewById(R.id.youtube_fullscreen),
                            MiscellaneousUtil.getVideoIdentifier(mDataBean.getUrl_video()),
                            getLifecycle(),
                            getActivity());
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // The reflection exceptions from MiscellaneousUtil are rethrown unchecked, so a
                // failure there ends the app instead of leaving a half-built player.
                throw new RuntimeException(e);
            }
        }
        // The image is requested only while an activity is attached, because Glide is started with
        // it. The path joins the stored city segment with the item's image name.
        if (getActivity() != null) {
            Glide.with(getActivity()).load("https://"
                    .concat("api/v1/")
                    .concat(Preferences.CITY_INDEX_FOR_URL.get(""))
                    .concat("api.citiesportal.example/")
                    .concat("/").concat(mDataBean.getImage())).into(mImage);
        }

        mName.setText(mDataBean.getName());
        // The date row gets the "Действует" prefix when there is a value; a null or empty value
        // hides the row instead of leaving it blank.
        if ((mDataBean.getAt() != null) && !mDataBean.getAt().equals("")){
            mDateDetails.setText(Html.fromHtml("Действует " + mDataBean.getAt()));
        } else mDateDetails.setVisibility(View.GONE);
        mDetailsText.setText(Html.fromHtml(mDataBean.getDescription()));


        // Only the label sits inside the black font tag and the value is appended raw, so
        // Html.fromHtml renders the label black and also reads any markup in the value.
        String addText = "<font color=#000000>Адрес: </font>" + mDataBean.getAddress();
        mAddress.setText(Html.fromHtml(addText));
        // An empty price string hides the row.
        if(!mDataBean.getPrice().equals("")){
            mPrice.setText(mDataBean.getPrice());
        }else mPrice.setVisibility(View.GONE);

        String phoneText = "<font color=#000000>Телефон: </font>" + mDataBean.getTelephone();
        mNumber.setText(Html.fromHtml(phoneText));

        String urlText = "<font color=#000000>Сайт: </font>" + mDataBean.getUrl();
        mURL.setText(Html.fromHtml(urlText));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1244: {
                // An empty grantResults array, which an interrupted request can give, counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent phone = new Intent(Intent.ACTION_CALL,
                            Uri.fromParts("tel", mDataBean.getTelephone(), null));
                    startActivity(phone);


                    YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + mDataBean.getName() + "\"}");

                } else {
                    System.out.println("Permission denied");
                    // On denial a snackbar offers a settings action that opens this app's details
                    // screen, where the user can grant the permission by hand.
                    PermissionUtils.showSnackbar(getActivity(), R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
// Build intent that displays the App settings screen.
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    "com.valnelor.cities", null);
                            intent.setData(uri);
                            // NEW_TASK lets the settings screen start as its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                }

                break;
            }

        }
    }

    /**
     * Repeats the onCreateView load when the network state changes, so an item whose fetch failed
     * is fetched again, while a serialized item is only refilled.
     */
    public void onEvent(NetworkChangeEvent networkChangeEvent){
        if (getArguments() != null) {
            if (getArguments().getSerializable("PosterItem") != null){
                mDataBean = (PosterItem.ResponseBean.DataBean) getArguments()
                        .getSerializable("PosterItem");
                fillInfo();
            }else if (getArguments().getString("itemID") != null){
                getPosterItemById(getArguments().getString("itemID"));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here and unregistration in onDetach keep onEvent calls limited to the time
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Exposes the shown item to callers; it is null until a load completes.
     */
    public PosterItem.ResponseBean.DataBean getItem(){
        return mDataBean;
    }
}
