/*
 * Fills a home-screen grid of shortcut buttons, sizing each cell to a third of the RecyclerView's
 * height and showing an icon and a title. The icon URL is built from a stored city index and the
 * button's image path. A tap reports an analytics event with the button title, then acts on the
 * button type: it opens a detail activity when a section id is set, or a list fragment when only a
 * category id is set. It can also open a web page or place a phone call once the permission is
 * granted. The cell count comes from the total passed in, not from the list size.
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
import com.valnelor.cities.WebViewActivity;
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

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

    private List<HomeItem.ResponseDataBean.ButtonBean> mButtons;
    /**
     * Returned as the item count, separate from the list size, while getItem indexes the list by
     * position.
     */
    private int mTotal;
    /**
     * Kept from onCreateViewHolder so binding can size cells from the parent's height.
     */
    private ViewGroup mViewGroup;
    private Context mContext;

    public GridAdapter(List<HomeItem.ResponseDataBean.ButtonBean> items, int total, Context context) {
        mButtons = items;
        mTotal = total;
        mContext = context;
    }

    @Override
    public GridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mViewGroup = parent;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shortcut, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridAdapter.ViewHolder holder, int position) {
        // Reads the parent's height at bind time; for example, a 900 px tall list gives cells 300
        // px tall, and an unmeasured parent gives cells of height 0.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                mViewGroup.getHeight() / 3);
        HomeItem.ResponseDataBean.ButtonBean item = getItem(position);
        holder.mConstraintLayout.setLayoutParams(params);

        // An empty image path skips the load, and a recycled holder then keeps whatever icon it
        // showed before.
        if (!item.getImage().equals("")) {
            Glide.with(mContext)
                    .load("https://"+"api/v1/"+Preferences.CITY_INDEX_FOR_URL.get("")+"api.cityguide.example/"+"/"+item.getImage())
                    .into(holder.mImageView);
        }
        holder.mTitle.setText(item.getTitle());
    }

    private HomeItem.ResponseDataBean.ButtonBean getItem(int position){
        return mButtons.get(position);
    }

    @Override
    public int getItemCount() {
        return mTotal;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImageView;
        TextView mTitle;
        ConstraintLayout mConstraintLayout;

        public ViewHolder(View view) {
            super(view);
            mConstraintLayout = view.findViewById(R.id.item_shortcut_container);
            mImageView = view.findViewById(R.id.item_shortcut_icon);
            mTitle = view.findViewById(R.id.item_shortcut_title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            HomeItem.ResponseDataBean.ButtonBean item = getItem(position);
            String type = item.getType();
            // Buttons without a type ignore the tap before any analytics event is sent.
            if (type==null) return;

            // Sends one event per typed tap, named by the stored analytics city index, with the
            // button title placed inside a JSON payload.
            YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"click\": {\"Главная\": {\"Кнопки\":\""+item.getTitle()+"\"}}}");
            // A single Bundle serves as the fragment arguments for whichever branch runs.
            Bundle args = new Bundle();
            // For each content type, a section id takes priority and opens that item's detail
            // screen, and otherwise a category id opens a list fragment through
            // BaseActivity.addFragment. Unmatched types do nothing after the analytics event.
            switch (type){
                case "Organizations":
                    if (item.getSectionId() != null) {
                        Intent intent = new Intent(mContext, OrganizationDetailsActivity.class);
                        intent.putExtra("itemID", item.getSectionId().toString());
                        mContext.startActivity(intent);
                    } else if (item.getCatId() != null) {
                        OrganizationCategoryFragment organization_list = new OrganizationCategoryFragment();
                        args.putString("catID", item.getCatId().toString());
                        // Uses the organization category name for both the organization and news
                        // branches; when it is null the name is empty.
                        args.putString("cat_name", item.getOrganizationsCategory() != null ? item.getOrganizationsCategory().getName() : "");
                        organization_list.setArguments(args);
                        ((BaseActivity) mContext).addFragment(organization_list, true);
                    }
                    break;
                case "News":
                    if (item.getSectionId() != null) {
                        Intent intent = new Intent(mContext, NewsDetailsActivity.class);
                        intent.putExtra("itemID", item.getSectionId().toString());
                        mContext.startActivity(intent);
                    } else if (item.getCatId() != null) {
                        NewsListFragment news_list = new NewsListFragment();
                        args.putString("id", item.getCatId().toString());
                        args.putString("title", item.getOrganizationsCategory() != null ? item.getOrganizationsCategory().getName() : "");
                        news_list.setArguments(args);
                        ((BaseActivity) mContext).addFragment(news_list, true);
                    }
                    break;
                case "Poster":
                    if (item.getSectionId() != null) {
                        Intent intent = new Intent(mContext, AnncDetailsActivity.class);
                        intent.putExtra("itemID", item.getSectionId().toString());
                        mContext.startActivity(intent);
                    } else if (item.getCatId() != null) {
                        AnnouncementsFragment announcements_list = new AnnouncementsFragment();
                        args.putString("id", item.getCatId().toString());
                        // The announcement and offer lists both get the category as "id" with
                        // filter set to true.
                        args.putBoolean("filter", true);
                        announcements_list.setArguments(args);
                        ((BaseActivity) mContext).addFragment(announcements_list, true);
                    }
                    break;
                case "Shares":
                    if (item.getSectionId() != null) {
                        Intent intent = new Intent(mContext, OfferDetailsActivity.class);
                        intent.putExtra("itemID", item.getSectionId().toString());
                        mContext.startActivity(intent);
                    } else if (item.getCatId() != null) {
                        OffersFragment offers_list = new OffersFragment();
                        args.putString("id", item.getCatId().toString());
                        args.putBoolean("filter", true);
                        offers_list.setArguments(args);
                        ((BaseActivity) mContext).addFragment(offers_list, true);
                    }
                    break;
                case "Url":
                    // Opens the button's URL in the in-app web view screen, with no check for a
                    // null URL.
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("pageURL", item.getUrl());
                    mContext.startActivity(intent);
                    break;
                case "Tel":
                    // Without the phone permissions, the tap only asks for them and does not dial,
                    // so the user must tap again after granting them.
                    if (!PermissionUtils.checkPermissions((Activity)mContext, PermissionUtils.phone_permissions)) {
                        Activity activity = (Activity) mContext;
                        ActivityCompat.requestPermissions(activity,
                                PermissionUtils.requestPermissions(activity,
                                        PermissionUtils.phone_permissions),
                                1244);
                    } else {
                        // With permission granted, ACTION_CALL dials at once, and the separate
                        // call event is reported only on this path.
                        mContext.startActivity(new Intent(Intent.ACTION_CALL,
                                Uri.fromParts("tel", item.getTelephone(), null)));
                        YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \""+item.getTitle()+"\"}");
                    }
                    break;
            }
        }
    }
}
