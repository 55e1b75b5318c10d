/*
 * Builds the app's side menu: it shows the signed-in user's name and photo or a login button,
 * wires the fixed menu rows to fragments or activities, and adds one row per news category fetched
 * from the server. onCreateView reads the user's state from Preferences, binds the views and then
 * calls getNewsCat, whose callback fills mNews and calls addButton to insert the category rows.
 * Each row click reports an analytics event named by the stored city index. The two sign-out rows
 * clear the stored session and open LoginActivity; the exit row first starts a request that merges
 * server favorites into local storage.
 */
package com.valnelor.cities.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.valnelor.cities.ChooseCityActivity;
import com.valnelor.cities.R;
import com.valnelor.cities.announcements.AnnouncementsFragment;
import com.valnelor.cities.base.BaseActivity;
import com.valnelor.cities.base.BaseFragment;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.classifieds.ClassifiedsCatListFragment;
import com.valnelor.cities.commercial.CommercialActivity;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.favorites.FavoritesFragment;
import com.valnelor.cities.forum.ForumFragment;
import com.valnelor.cities.help.HelpActivity;
import com.valnelor.cities.login.LoginActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.FavoritesListItem;
import com.valnelor.cities.network.NewsItemCat;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.news.NewsListFragment;
import com.yandex.metrica.YandexMetrica;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.n3trvmqq.cities.utils.FavoritesStorage;

/**
 * Must be hosted by a DrawerActivity: the title code and the category rows cast the activity or
 * context to it.
 */
public class MenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Analytics event name for every click report, read once in onCreateView.
     */
    private String mCityIndex;
    /**
     * Categories from the latest successful response; row click handlers read it by index at click
     * time.
     */
    private ArrayList<NewsItemCat.NewsItemCatList> mNews = new ArrayList<>();
    private LinearLayout mExitLayout, mAnnouncements, mForum, mClassifieds, mHelpLayout, mFavorites,mCommercial, mCities;
    private ImageView mExit;
    private TextView mExitText;
    /**
     * Container of the fixed menu rows; category rows are inserted into it by position.
     */
    private LinearLayout mListOfButtons;

    /**
     * Set in onAttach, so it is available when onCreateView runs.
     */
    private Context mContext;

    /**
     * Every view field is assigned before getNewsCat runs, because its callback uses
     * mListOfButtons, mExit and mExitText.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fr_menu, container, false);


        // The title is set only when the host activity exists and has a support action bar.
        if (getActivity() != null && ((DrawerActivity) getActivity()).getSupportActionBar() != null) {
            ((DrawerActivity) getActivity()).getSupportActionBar().setTitle("Меню");
        }

        TextView userName = view.findViewById(R.id.user_name_surname);

        ImageView userpic = view.findViewById(R.id.nav_header_userpic);

        // With no stored value the index is an empty string.
        mCityIndex = Preferences.CITY_INDEX_FOR_ANALITICS.get("");




        // Missing parts default to empty strings, so with neither stored the label is a single
        // space.
        userName.setText(Preferences.USER_NAME.get("") + " " + Preferences.USER_SURNAME.get(""));
        // The photo is requested only for a non-empty stored URL; otherwise the image view keeps
        // what the layout gives it.
        if (!Preferences.USER_PHOTO.get("").isEmpty()){
            final Drawable placeholder = ResourcesCompat.getDrawable(getResources(), R.drawable.no_photo, null);
            // The same no_photo drawable is shown while loading and when loading fails, and the
            // result is cropped to a circle.
            Glide.with(mContext)
                    .load(Preferences.USER_PHOTO.get(""))
                    .placeholder(placeholder)
                    .error(placeholder)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userpic);
        }
        mListOfButtons = (LinearLayout) view.findViewById(R.id.layout_list_of_buttons);



        // TOKEN_VALIDATION picks the header: unset or false shows only the login button, true
        // shows the name and edit button.
        if (!Preferences.TOKEN_VALIDATION.get(false)){
            view.findViewById(R.id.nav_header_edit_btn).setVisibility(View.GONE);
            view.findViewById(R.id.user_name_surname).setVisibility(View.GONE);
            view.findViewById(R.id.nav_header_login_btn).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.nav_header_edit_btn).setVisibility(View.VISIBLE);
            view.findViewById(R.id.user_name_surname).setVisibility(View.VISIBLE);
            view.findViewById(R.id.nav_header_login_btn).setVisibility(View.GONE);
        }

        mExit = (ImageView) view.findViewById(R.id.nav_exit);
        mExit.setOnClickListener(this);
        mExitLayout = (LinearLayout) view.findViewById(R.id.exit);
        mExitLayout.setOnClickListener(this);
        mAnnouncements = (LinearLayout) view.findViewById(R.id.announcements);
        mAnnouncements.setOnClickListener(this);
        mForum = (LinearLayout) view.findViewById(R.id.forum);
        mForum.setOnClickListener(this);
        // The forum row gets a listener but starts hidden, so its branch in onClick runs only if
        // the row is made visible.
        mForum.setVisibility(View.GONE);
        mClassifieds = (LinearLayout) view.findViewById(R.id.classifieds);
        mClassifieds.setOnClickListener(this);
        mHelpLayout = (LinearLayout) view.findViewById(R.id.help);
        mHelpLayout.setOnClickListener(this);
        mFavorites = (LinearLayout) view.findViewById(R.id.favorites);
        mFavorites.setOnClickListener(this);
        mCommercial = view.findViewById(R.id.commercial);
        mCommercial.setOnClickListener(this);
        mCities = view.findViewById(R.id.cities);
        mCities.setOnClickListener(this);
        mExitText = view.findViewById(R.id.exit_title);
        // Opens LoginActivity in edit mode through editProfile.
        view.findViewById(R.id.nav_header_edit_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        editProfile();

                    }
                }
        );

        view.findViewById(R.id.nav_header_login_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        changeActivity(LoginActivity.class);
                    }
                }
        );
        // Starts the asynchronous category request; the list of rows is made visible only when it
        // completes.
        getNewsCat();

        return view;
    }

    /**
     * When the class is not an instance of this object's type, a new activity of that class is
     * started; otherwise the host activity's own intent is started again.
     */
    public void changeActivity(Class<? extends BaseActivity> activityName) {
        if (!activityName.isInstance(this)) {
            startActivity(new Intent(mContext, activityName));
            if (getClass().getSimpleName().equals("MainActivity")) {
            }
        } else {
            startActivity(getActivity().getIntent());
        }
    }

    /**
     * Registers with EventBus on attach; onDetach unregisters it.
     */
    @Override
    public void onAttach(Context context) {
            mContext=context;
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        if (getActivity() != null && ((DrawerActivity) getActivity()).getSupportActionBar() != null) {
            ((DrawerActivity) getActivity()).getSupportActionBar().setTitle("Меню");
        }
        EventBus.getDefault().unregister(this);
        super.onResume();
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }


    /**
     * EventBus 2 delivers events by this method name, and register() needs the class to have at
     * least one public onEvent method.
     */
    public void onEvent(NetworkChangeEvent evt) {
    }


    /**
     * The "destination" extra set to "edit" tells LoginActivity which screen to open.
     */
    private void editProfile(){
        Intent editProfile = new Intent(mContext,LoginActivity.class);
        editProfile.putExtra("destination","edit");
        startActivity(editProfile);

    }



    /**
     * Adds a row and a separator for each entry in mNews; rows already added by an earlier call
     * stay in place.
     */
    private void addButton() {
        for (int i = 0; i < mNews.size(); i++) {


            LinearLayout layout = new LinearLayout(mContext);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            View separator = new View(mContext);
            // The separator is full width and 1dp high.
            separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Util.dpToPx(mContext,1)));
            separator.setBackgroundColor(ContextCompat.getColor(mContext,R.color.colorBackground));
            final ImageView icon = new ImageView(mContext);
            // The icon is a 30dp square with 16dp margins on all sides.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) Util.dpToPx(mContext,30), (int) Util.dpToPx(mContext, 30));
            iconParams.setMargins((int) Util.dpToPx(mContext,16),(int)Util.dpToPx(mContext,16),(int)Util.dpToPx(mContext,16),(int)Util.dpToPx(mContext,16));
            icon.setLayoutParams(iconParams);

            final TextView text = new TextView(mContext);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            text.setLayoutParams(textParams);
            text.setTextColor(ContextCompat.getColor(mContext,R.color.textColorMenuItems));


            final NewsItemCat.NewsItemCatList item = mNews.get(i);

            text.setText(item.getTitle());

            // A non-empty image URL is loaded as a bitmap and tinted; a null or empty one uses the
            // tinted local newspaper icon.
            if (item.getImage()!= null && !item.getImage().isEmpty()){
                Glide.with(mContext)
                        .asBitmap()
                        .load(item.getImage())
                        .error(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_newspaper,null))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                Drawable drawable = new BitmapDrawable(getResources(),resource);
                               // Remote icons get the same menu tint as the local fallback.
                               drawable.setTintList(getResources().getColorStateList(R.color.colorMenuIcon));
                                icon.setImageDrawable(drawable);
                            }


                        });
            } else {
                // A missing resource is logged and the icon is left empty rather than failing the
                // whole menu.
                try {
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(),R.drawable.ic_newspaper,null);
                    if (drawable != null){
                        drawable.setTint(getResources().getColor(R.color.colorMenuIcon,null));
                        icon.setImageDrawable(drawable);
                    }

                } catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }

            }

            layout.addView(icon);
            layout.addView(text);


            // News category buttons are inserted at a fixed position in the menu list
             mListOfButtons.addView(layout, 7);
            // Both views go to index 7, so each separator sits directly above its row, and each
            // later category lands above earlier ones. With categories A then B, positions 7 to 10
            // end up as separator, B, separator, A.
            mListOfButtons.addView(separator, 7);

            // The index is captured, not the item, so the click reads mNews as it is when tapped.
            final int finalI = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsListFragment news_frag = new NewsListFragment();
                    Bundle args = new Bundle();

                    // The category title is placed between quotes in a JSON-style payload built by
                    // string concatenation.
                    YandexMetrica.reportEvent(mCityIndex,"{\"click\": "+"\""+mNews.get(finalI).getTitle()+"\"}");
                    // NewsListFragment receives the category id as a string and the title for
                    // display.
                    args.putString("id", String.valueOf(mNews.get(finalI).getId()));
                    args.putString("title",mNews.get(finalI).getTitle());
                    news_frag.setArguments(args);
                    ((DrawerActivity)mContext).addFragment(news_frag,true);
                }
            });



        }
    }


    /**
     * The request result is applied only while the fragment is still added to its activity.
     */
    public void getNewsCat() {
        CitiesManager.getInstance().getNewsCat(new CallbackAdapter<NewsItemCat>() {
            @Override
            public void success(NewsItemCat newsItemCat) {
                // Without this guard the callback would touch views and resources of a fragment
                // that has been removed.
                if (!isAdded()) {
                    return;
                }
                mNews.clear();
                // The list is replaced, so mNews holds only the latest response's categories.
                mNews.addAll(newsItemCat.getResponse().getList());
                addButton();
                mListOfButtons.setVisibility(View.VISIBLE);

                // When the user is not validated, the sign-out row is relabeled and given the
                // enter icon, so it reads as a sign-in entry.
                if (!Preferences.TOKEN_VALIDATION.get(false)){
                    mExitText.setText(getString(R.string.entry));
                    mExit.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_enter));

                }

            }

            @Override
            public void failure(Throwable throwable) {
                // On failure the menu is shown with only its fixed rows.
                mListOfButtons.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Dispatches on the clicked view's id; each branch opens its screen and then reports the
     * click, except the sign-out branches, which report first.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.announcements) {
                AnnouncementsFragment announceFragment = new AnnouncementsFragment();
                // The fragment is added over the content area rather than replacing it, and goes
                // on the back stack named "frags" so Back returns to the menu.
                getFragmentManager().beginTransaction().add(R.id.content_area, announceFragment).addToBackStack("frags").commit();
                YandexMetrica.reportEvent(mCityIndex,"{\"click\": "+"\""+"Афиша"+"\"}");

        } else if (id == R.id.forum) {
                ForumFragment forumFragment = new ForumFragment();
                getFragmentManager().beginTransaction().add(R.id.content_area, forumFragment).addToBackStack("frags").commit();
                YandexMetrica.reportEvent(mCityIndex,"{\"click\": "+"\""+"Городская лента"+"\"}");

        } else if (id == R.id.classifieds) {


                ClassifiedsCatListFragment classifieds = new ClassifiedsCatListFragment();
                getFragmentManager().beginTransaction().add(R.id.content_area, classifieds).addToBackStack("frags").commit();
                YandexMetrica.reportEvent(mCityIndex,"{\"click\": "+"\""+"Обьявления"+"\"}");

        } else if (id == R.id.favorites) {


                FavoritesFragment favorites = new FavoritesFragment();
                getFragmentManager().beginTransaction().add(R.id.content_area, favorites).addToBackStack("frags").commit();
                YandexMetrica.reportEvent(mCityIndex,"{\"click\": "+"\""+"Избранное"+"\"}");

        } else if (id == R.id.help) {
                Intent help = new Intent(mContext, HelpActivity.class);
                startActivity(help);
                YandexMetrica.reportEvent(mCityIndex,"{\"click\": "+"\""+"Помощь"+"\"}");

        } else if (id == R.id.commercial) {
                Intent commercial = new Intent(mContext, CommercialActivity.class);
                startActivity(commercial);
                YandexMetrica.reportEvent(mCityIndex,"{\"click\": "+"\""+"Реклама"+"\"}");

        } else if (id == R.id.cities) {
                Intent cities = new Intent(mContext, ChooseCityActivity.class);
                // The stored coordinates must parse as doubles; when none are stored, 0.0 is sent
                // for both.
                cities.putExtra("lat",Double.valueOf(Preferences.USER_COORDINATES_LATITUDE.get("0")));
                cities.putExtra("long",Double.valueOf(Preferences.USER_COORDINATES_LONGITUDE.get("0")));
                startActivity(cities);
                YandexMetrica.reportEvent(mCityIndex,"{\"click\": "+"\""+"Выбор города"+"\"}");

        } else if (id == R.id.nav_exit) {
                // Both branches that end the session report the same event name.
                YandexMetrica.reportEvent(mCityIndex,"{\"click\": "+"\""+"Логин"+"\"}");

                // A Facebook session is ended through LoginManager when both a token and a profile
                // exist; the app's own session ends for every sign-in.
                if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                    LoginManager.getInstance().logOut();
                }
                // Clearing the token, the validation flag and the user id signs the user out
                // locally before LoginActivity opens.
                Preferences.ACCESS_TOKEN.set("");
                Preferences.TOKEN_VALIDATION.set(false);
                Preferences.USER_ID.set("");

                changeActivity(LoginActivity.class);
        } else if (id == R.id.exit) {
                // The favorites request is asynchronous; the sign-out steps below run without
                // waiting for it.
                CitiesManager.getInstance().getFavorites(new CallbackAdapter<FavoritesListItem>() {
                    @Override
                    public void success(FavoritesListItem favoritesListItem) {
                        FavoritesStorage storage = FavoritesStorage.getInstance(getActivity());
                        List<String> saveItems = storage.getFavorites();
                        // If local storage holds no favorites, nothing is merged.
                        if (saveItems.isEmpty()) {
                            return;
                        }



                        // Server ids missing locally are added, compared as strings. With local
                        // favorites "5" and server items 5 and 9, only "9" is added.
                        for (FavoritesListItem.ResponseBean responseBean : favoritesListItem.getResponse()) {
                            String newItem = String.valueOf(responseBean.getItemId());
                            if (!saveItems.contains(newItem)) {
                                storage.addFavorites(newItem);
                            }
                        }

                        // Passes the result on to the adapter's default success handling after the
                        // merge.
                        super.success(favoritesListItem);
                    }
                });
                YandexMetrica.reportEvent(mCityIndex,"{\"click\": "+"\""+"Логин"+"\"}");

                // The Facebook SDK session is ended only when both a current token and a profile
                // exist, as in the nav_exit branch.
                if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                    LoginManager.getInstance().logOut();
                }
                Preferences.ACCESS_TOKEN.set("");
                Preferences.TOKEN_VALIDATION.set(false);
                Preferences.USER_ID.set("");

                changeActivity(LoginActivity.class);
        }
    }


}
