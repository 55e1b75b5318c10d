/*
 * Renders the home screen's shortcut buttons in a RecyclerView and routes each tap to the matching
 * screen. Binding sets a button's title and icon. The click listener is attached once per holder;
 * on a tap it looks up the button at the holder's current adapter position, reports a click event
 * to AppMetrica and then switches on the button's type string. Content types open a details
 * activity when a section id is present, or otherwise a filtered list fragment through
 * BaseActivity. Url opens a browser, and Tel places a call once the phone permission is granted.
 */
package com.valnelor.cities.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valnelor.cities.R;
import com.valnelor.cities.announcements.AnncDetailsActivity;
import com.valnelor.cities.announcements.AnnouncementsFragment;
import com.valnelor.cities.base.BaseActivity;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.guide.OrganizationCategoryFragment;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.network.HomeItem;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.news.NewsDetailsActivity;
import com.valnelor.cities.news.NewsListFragment;
import com.valnelor.cities.offers.OfferDetailsActivity;
import com.valnelor.cities.offers.OffersFragment;
import com.yandex.metrica.YandexMetrica;

import java.util.List;

public class MainFragmentButtonsAdapter extends RecyclerView.Adapter<MainFragmentButtonsAdapter.ViewHolder> {

    private List<HomeItem.ResponseDataBean.ButtonBean> mButtonsList;
    private Context mContext;
    ConstraintLayout mConstraintLayout;
    private ViewGroup mViewGroup;

    public MainFragmentButtonsAdapter(List<HomeItem.ResponseDataBean.ButtonBean> buttonsList, Context context) {
        // Stores the caller's list directly rather than copying it, so getItemCount follows that
        // list's size.
        mButtonsList = buttonsList;
        mContext = context;
    }

    @Override
    public MainFragmentButtonsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shortcut, parent, false);
        return new ViewHolder (rowView);
    }

    @Override
    public void onBindViewHolder(MainFragmentButtonsAdapter.ViewHolder holder, int position) {
        final HomeItem.ResponseDataBean.ButtonBean currentButton = getItem(position);
        holder.buttonTitle.setText(mButtonsList.get(position).getTitle());
        // A null image throws here, while an empty one clears the recycled holder's icon.
        if (!currentButton.getImage().isEmpty()) {
            Glide.with(mContext).load(currentButton.getImage()).into(holder.buttonIcon);
        } else {
            Glide.with(mContext).clear(holder.buttonIcon);
        }
    }

    @Override
    public int getItemCount() {
        return mButtonsList.size();
    }

    public void setItems(List<HomeItem.ResponseDataBean.ButtonBean> mButtonsList) {
        // Replaces the whole list and redraws every row, since no per-item diff is computed.
        this.mButtonsList = mButtonsList;
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView buttonTitle;
        public ImageView buttonIcon;
        ConstraintLayout mConstraintLayout;

        /**
         * The listener is created once when the holder is built, so it cannot capture a bound
         * item; it reads the position at tap time instead.
         */
        public ViewHolder(final View itemView) {
            super(itemView);

            mConstraintLayout = itemView.findViewById(R.id.item_shortcut_container);

            buttonIcon = (ImageView) itemView.findViewById(R.id.item_shortcut_icon);
            buttonTitle = (TextView) itemView.findViewById(R.id.item_shortcut_title);
            mConstraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is not bound to an item, e.g. during removal or
                    // before the next layout pass, so the tap is ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    HomeItem.ResponseDataBean.ButtonBean currentClickedItem = getItem(position);
                    Bundle args = new Bundle();

                    // A button without a type is ignored before anything is reported, so no
                    // analytics event is sent for it.
                    if (currentClickedItem.getType() == null) {
                        return;
                    }
                    /*push type for appmetrica - "Главная"*/
                    String cityIndex = Preferences.CITY_INDEX_FOR_ANALITICS.get("");
                    // The event name is the city index read from preferences, and the payload is a
                    // hand-built JSON string that nests the button title under the home screen and
                    // its buttons section; it is sent for every typed button, including types the
                    // switch below does not handle.
                    YandexMetrica.reportEvent(cityIndex,
                            "{\"click\": {" +
                                    "\"Главная\": " +
                                    "{\"Кнопки\":" + "\"" + currentClickedItem.getTitle() + "\"" + "}" +
                                    "}" +
                            "}");

                    // Types not listed here get no navigation. For the four content types the
                    // section id wins over the category id; if both are null the tap does nothing
                    // beyond the analytics event.
                    switch (currentClickedItem.getType()) {
                        case "Poster":
                            /*start AnncDetailsActivity if current object can be opened by itemID*/
                            if (currentClickedItem.getSectionId() != null) {
                                // The section id is sent as a string under itemID, the key each
                                // details activity is launched with here.
                                Intent intent = new Intent(mContext, AnncDetailsActivity.class);
                                intent.putExtra("itemID", currentClickedItem.getSectionId().toString());
                                mContext.startActivity(intent);

                            } else if (currentClickedItem.getCatId() != null) {
                                /*open AnnouncementsFragment by clicked category id*/
                                Fragment fragment = new AnnouncementsFragment();
                                // The list fragment gets the category id under id together with
                                // filter set to true; the context must be a BaseActivity for the
                                // addFragment cast to succeed.
                                args.putString("id", currentClickedItem.getCatId().toString());
                                args.putBoolean("filter", true);
                                fragment.setArguments(args);
                                ((BaseActivity) mContext).addFragment(fragment, true);
                            }
                            break;
                        case "Shares":
                            /*start OfferDetailsActivity if current object can be opened by itemID*/
                            if (currentClickedItem.getSectionId() != null) {
                                Intent intent = new Intent(mContext, OfferDetailsActivity.class);
                                intent.putExtra("itemID", currentClickedItem.getSectionId().toString());
                                mContext.startActivity(intent);

                            } else if (currentClickedItem.getCatId() != null) {
                                /*open OffersFragment by clicked category id*/
                                Fragment fragment = new OffersFragment();
                                args.putString("id", currentClickedItem.getCatId().toString());
                                args.putBoolean("filter", true);
                                fragment.setArguments(args);
                                ((BaseActivity) mContext).addFragment(fragment, true);
                            }
                            break;
                        case "Organizations":
                            /*start OrganizationDetailsActivity if current object can be opened by itemID*/
                            if (currentClickedItem.getSectionId() != null) {
                                Intent intent = new Intent(mContext, OrganizationDetailsActivity.class);
                                intent.putExtra("itemID", currentClickedItem.getSectionId().toString());
                                mContext.startActivity(intent);

                            } else if (currentClickedItem.getCatId() != null) {
                                /*open OrganizationCategoryFragment by clicked category id*/
                                Fragment fragment = new OrganizationCategoryFragment();
                                // The organization list reads different keys, catID and cat_name,
                                // and an absent organizations category yields an empty name.
                                args.putString("catID", currentClickedItem.getCatId().toString());
                                args.putString("cat_name", currentClickedItem.getOrganizationsCategory() != null ? currentClickedItem.getOrganizationsCategory().getName() : "");
                                fragment.setArguments(args);
                                ((BaseActivity) mContext).addFragment(fragment, true);
                            }
                            break;
                        case "Url":
                            Uri cleanUrl = Uri.parse(currentClickedItem.getUrl().trim());
                            if (!currentClickedItem.getUrl().trim().startsWith("http://") && !currentClickedItem.getUrl().trim().startsWith("https://")) {
                                cleanUrl = Uri.parse("http://" + currentClickedItem.getUrl());
                            }
                            // ACTION_VIEW lets the system pick an app that handles the URI,
                            // typically a browser.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, cleanUrl);
                            mContext.startActivity(browserIntent);
                            break;
                        case "News":
                            /*start NewsDetailsActivity if current object can be opened by itemID*/
                            if (currentClickedItem.getSectionId() != null) {
                                Intent intent = new Intent(mContext, NewsDetailsActivity.class);
                                intent.putExtra("itemID", currentClickedItem.getSectionId().toString());
                                mContext.startActivity(intent);

                            } else if (currentClickedItem.getCatId() != null) {
                                /*open NewsListFragment by clicked category id*/
                                Fragment fragment = new NewsListFragment();
                                // Unlike the other list fragments opened here, NewsListFragment
                                // gets no filter flag.
                                args.putString("id", currentClickedItem.getCatId().toString());
                                // As in the organizations case, a missing category falls back to an
                                // empty title.
                                args.putString("title", currentClickedItem.getOrganizationsCategory() != null ? currentClickedItem.getOrganizationsCategory().getName() : "");
                                fragment.setArguments(args);
                                ((BaseActivity) mContext).addFragment(fragment, true);
                            }
                            break;
                        case "Tel":
                            // Checks the phone permissions against the context, which must be an
                            // Activity for this cast to succeed.
                            boolean hasPermissions = PermissionUtils.checkPermissions((Activity) mContext, PermissionUtils.phone_permissions);
                            if (hasPermissions) {
                                // ACTION_CALL dials straight away, so it is only sent once the
                                // permission check passes; the number goes in as the
                                // scheme-specific part of a tel URI.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", currentClickedItem.getTelephone(), null));
                                mContext.startActivity(intent);
                                // A second, call-specific event is reported only after the call
                                // intent is started, and the city index is read again for it.
                                cityIndex = Preferences.CITY_INDEX_FOR_ANALITICS.get("");
                                YandexMetrica.reportEvent(cityIndex,
                                        "{\"call\": " +
                                                "\"" + currentClickedItem.getTitle() + "\"" +
                                                "}");
                            } else {
                                // Without permission, asks for the permissions that
                                // PermissionUtils.requestPermissions returns, under request code
                                // 1244; this tap places no call.
                                ActivityCompat.requestPermissions((Activity) mContext,
                                        PermissionUtils.requestPermissions((Activity) mContext, PermissionUtils.phone_permissions),
                                        1244);
                            }
                            break;
                    }
                }
            });

        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    private HomeItem.ResponseDataBean.ButtonBean getItem (int position) {
        return mButtonsList.get(position);
    }
}
