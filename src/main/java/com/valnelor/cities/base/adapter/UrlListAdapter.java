/*
 * Shows an organisation's site links in a RecyclerView, pairing each link's text with an icon
 * chosen by substring matching on the URL. The adapter keeps its own copy of the items, and
 * refresh replaces that copy wholesale before redrawing every row. Tapping a row's text maps the
 * holder's current adapter position back to its item. It then opens the URL with an ACTION_VIEW
 * intent, adding an http scheme when none is given.
 */
package com.valnelor.cities.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.network.OrganisationDetailsItem;

import java.util.ArrayList;
import java.util.List;

public class UrlListAdapter extends RecyclerView.Adapter<UrlListAdapter.ViewHolder> {

    /**
     * Adapter-owned list: the constructor and refresh copy items into it, so later changes to a
     * caller's list are not seen until refresh is called.
     */
    private ArrayList<OrganisationDetailsItem.ResponseBean.ItemBean.SitesBean> mUrlItems;
    /**
     * Supplies resources and theme for icon drawables while binding, and starts the viewer
     * activity on click.
     */
    private Context mContext;

    public UrlListAdapter(
            List<OrganisationDetailsItem.ResponseBean.ItemBean.SitesBean> mUrlItems, Context context) {
        this.mUrlItems = new ArrayList<>();
        this.mUrlItems.addAll(mUrlItems);
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View urlItemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_org_url, parent, false);
        return new ViewHolder(urlItemView);
    }

    /**
     * Clears and refills the list, then notifies a full data change, so every visible row is
     * rebound with no per-item change animations.
     */
    public void refresh(ArrayList<OrganisationDetailsItem.ResponseBean.ItemBean.SitesBean> data) {
        mUrlItems.clear();
        mUrlItems.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItem(position).getUrl().contains("instagram.com") ||
                getItem(position).getUrl().contains("ig.me")) {
            holder.mUrlImage.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.ic_url_default, mContext.getTheme()));
        } else if (getItem(position).getUrl().contains("vk.com") ||
                getItem(position).getUrl().contains("vk.cc") ||
                getItem(position).getUrl().contains("vk.me") ||
                getItem(position).getUrl().contains("vk.link") ||
                getItem(position).getUrl().contains("vkontakte.ru")) {
            holder.mUrlImage.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.ic_vk_details, mContext.getTheme()));
        } else if (getItem(position).getUrl().contains("odnoklassniki.ru") ||
                getItem(position).getUrl().contains("ok.ru")) {
            holder.mUrlImage.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.ic_okru_details, mContext.getTheme()));
        } else if (getItem(position).getUrl().contains("twitter-alternate.test-app.link") ||
                getItem(position).getUrl().contains("twitter.com") ||
                getItem(position).getUrl().contains("twitter.app.link") ||
                getItem(position).getUrl().contains("twitter.test-app.link") ||
                getItem(position).getUrl().contains("twitter-alternate.app.link")) {
            holder.mUrlImage.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.ic_url_default, mContext.getTheme()));
        } else if (getItem(position).getUrl().contains("fb.com") ||
                getItem(position).getUrl().contains("facebook.com") ||
                getItem(position).getUrl().contains("fb.gg") ||
                getItem(position).getUrl().contains("m.fbwat.ch") ||
                getItem(position).getUrl().contains("fbwat.ch")) {
            holder.mUrlImage.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.ic_url_default, mContext.getTheme()));
        } else if (getItem(position).getUrl().contains("wa.me") ||
                getItem(position).getUrl().contains("api.whatsapp.com") ||
                getItem(position).getUrl().contains("v.whatsapp.com") ||
                getItem(position).getUrl().contains("chat.whatsapp.com")) {
            holder.mUrlImage.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.ic_whatsapp_details, mContext.getTheme()));
        } else holder.mUrlImage.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                R.drawable.ic_url_default, mContext.getTheme()));
        // The link text is set the same way whichever icon branch ran.
        holder.mUrl.setText(getItem(position).getUrl());
    }

    @Override
    public int getItemCount() {
        return mUrlItems.size();
    }

    /**
     * No bounds check here, so callers must pass a position below getItemCount.
     */
    private OrganisationDetailsItem.ResponseBean.ItemBean.SitesBean getItem(int position) {
        return mUrlItems.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mUrl;
        ImageView mUrlImage;

        private ViewHolder(View itemView) {
            super(itemView);
            mUrl = itemView.findViewById(R.id.url);
            mUrlImage = itemView.findViewById(R.id.urlImage);
            // Only the text view listens for taps; taps on the icon open nothing.
            mUrl.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION while the item is being removed or a refresh is
            // awaiting layout; returning early keeps getItem from receiving -1.
            int position = this.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            String rawUrl = getItem(position).getUrl();
            Uri webpage = Uri.parse(rawUrl.trim());

            if (!rawUrl.trim().startsWith("http://") && !rawUrl.trim().startsWith("https://")) {
                webpage = Uri.parse("http://" + rawUrl);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            mContext.startActivity(intent);
        }
    }
}
