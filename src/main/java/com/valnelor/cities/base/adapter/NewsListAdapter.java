/*
 * Lists news in a RecyclerView made of date headers, regular entries, advertising entries and an
 * optional trailing load-more button. getItemViewType classifies each position by the runtime
 * class of the list element, onCreateViewHolder builds the matching holder and onBindViewHolder
 * fills it; positions past the list end are the button row. New pages are appended with
 * loadMoreNews, and the button, shown while hasLoadButton is set, forwards taps to the
 * ClickListener given at construction. Taps on entries open news details, while taps on ads open
 * an organization, poster, offer or web page.
 */
package com.valnelor.cities.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valnelor.cities.R;
import com.valnelor.cities.announcements.AnncDetailsActivity;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.network.NewsAdvItem;
import com.valnelor.cities.network.NewsHeaderItem;
import com.valnelor.cities.network.NewsItem;
import com.valnelor.cities.news.NewsDetailsActivity;
import com.valnelor.cities.offers.OfferDetailsActivity;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<NewsItem.ResponseBean.ListBean> mNewsItems;
    private Context mContext;
    private final ClickListener mClickListener;

    /**
     * True by default, so a freshly built list shows the load-more row until the button is
     * removed.
     */
    private boolean hasLoadButton = true;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_ADV = 3;

    public NewsListAdapter(ArrayList<NewsItem.ResponseBean.ListBean> newsItems, Activity context,
                           ClickListener clickListener) {
        // Holds the caller's list by reference; loadMoreNews appends to this same list object.
        mNewsItems = newsItems;
        mContext = context;
        mClickListener = clickListener;
    }

    class VHItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mNewsThumb;
        TextView mNewsTitle;
        TextView mNewsOpen;

        private VHItem(View itemView) {
            super(itemView);
            mNewsThumb = (ImageView) itemView.findViewById(R.id.item_news_thumbnail);
            mNewsTitle = (TextView) itemView.findViewById(R.id.item_news_title);
            mNewsOpen = (TextView) itemView.findViewById(R.id.item_news_open);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looked up at tap time so the id matches whatever item the recycled holder currently
            // shows.
            int position = getAdapterPosition();
            Intent intent = new Intent (mContext, NewsDetailsActivity.class);
            intent.putExtra("itemID", getItem(position).getId());
            // Also passes the thumbnail's current height in pixels.
            intent.putExtra("itemHeight", mNewsThumb.getHeight());


            mContext.startActivity(intent);
        }
    }

    class VHAdvItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mNewsThumb;
        TextView mNewsTitle;

        private VHAdvItem(View itemView) {
            super(itemView);
            mNewsThumb = (ImageView) itemView.findViewById(R.id.item_news_thumbnail);
            mNewsTitle = (TextView) itemView.findViewById(R.id.item_news_title);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Only positions classified as TYPE_ADV get this holder, so the element here is a
            // NewsAdvItem.
            NewsAdvItem current = (NewsAdvItem) getItem(position);

            // Targets are tried in a fixed order (organization, poster, offer, then URL), and null
            // or zero ids are skipped; e.g. orgId 0 with posterId 12 opens AnncDetailsActivity
            // with itemID 12.
            if (current.getOrgId() != null && current.getOrgId() != 0) {

                Intent intent = new Intent (mContext, OrganizationDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(current.getOrgId()));

                mContext.startActivity(intent);

            } else if (current.getPosterId() != null && current.getPosterId() != 0) {

                //open AnncDetailsActivity

                Intent intent = new Intent (mContext, AnncDetailsActivity.class);
                intent.putExtra("itemID",  String.valueOf(current.getPosterId()));

                mContext.startActivity(intent);

            } else if (current.getSharesId() != null && current.getSharesId() != 0) {

                //open OfferDetailsActivity

                Intent intent = new Intent (mContext, OfferDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(current.getSharesId()));

                mContext.startActivity(intent);

            } else if (current.getUrl() != null) {

                Uri cleanUrl = Uri.parse(current.getUrl().trim());
                if (!current.getUrl().trim().startsWith("http://") && !current.getUrl().trim().startsWith("https://")) {
                    cleanUrl = Uri.parse("http://" +  current.getUrl());
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, cleanUrl);
                mContext.startActivity(browserIntent);
            }
        }
    }

    class VHHeader extends RecyclerView.ViewHolder{

        TextView txtTitle;

        VHHeader(View itemView) {
            super(itemView);
            this.txtTitle = (TextView) itemView.findViewById(R.id.news_date);
        }
    }

    class VHFooter extends RecyclerView.ViewHolder{

        TextView moreButton;

        VHFooter(View itemView) {
            super(itemView);
            this.moreButton = (TextView) itemView.findViewById(R.id.more_btn);
            // The footer has no list element of its own; its button only notifies the listener.
            this.moreButton.setOnClickListener((v) -> mClickListener.onClick());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to its own layout; an unknown type throws, and getItemViewType
        // returns none.
        if (viewType == TYPE_ITEM) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news, parent, false);
            return new VHItem(rowView);
        } else if(viewType == TYPE_ADV) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news_adv, parent, false);
            return new VHAdvItem(rowView);
        } else if (viewType == TYPE_FOOTER) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news_button, parent, false);
            return new VHFooter(rowView);
        } else if(viewType == TYPE_HEADER) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news_date, parent, false);
            return new VHHeader(rowView);
        } else {
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHHeader) {
            NewsItem.ResponseBean.ListBean currentHeader = getItem(position);
            VHHeader currentVH = ((VHHeader) holder);
            currentVH.txtTitle.setText(currentHeader.getDate());
        } else if (holder instanceof VHItem) {

            final NewsItem.ResponseBean.ListBean currentItem = getItem(position);
            VHItem currentVH = ((VHItem) holder);

            // A null image is swapped for an empty string before it is handed to Glide.
            Glide.with(mContext).load(currentItem.getImage() != null ? currentItem.getImage() : "").into(currentVH.mNewsThumb);
            currentVH.mNewsTitle.setText(currentItem.getTitle());

        } else if (holder instanceof VHAdvItem) {

            final NewsItem.ResponseBean.ListBean currentItem = getItem(position);
            VHAdvItem currentVH = ((VHAdvItem) holder);

            Glide.with(mContext).load(currentItem.getImage() != null ? currentItem.getImage() : "").into(currentVH.mNewsThumb);
            currentVH.mNewsTitle.setText(currentItem.getTitle());

        } else if (position >= getItemCount()) {
            NewsItem.ResponseBean.ListBean currentFooter = getItem(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The end check comes first because footer positions have no list element to inspect; e.g.
        // with 5 items and the button shown, position 5 is the footer.
        if(position >= mNewsItems.size()) {
            return TYPE_FOOTER;
        } else if (isPositionAdv(position)) {
            return TYPE_ADV;
        } else if(isPositionHeader(position)) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    private boolean isPositionHeader (int position) {
        // The row kind is decided only by the element's runtime class, not by any field.
        return mNewsItems.get(position) instanceof NewsHeaderItem;
    }

    private boolean isPositionAdv (int position) {
        return mNewsItems.get(position) instanceof NewsAdvItem;
    }

    /**
     * Unlike removeButton, this redraws the whole list, and it can also bring the button back.
     */
    public void setHasLoadButton (boolean hasLoadButton) {
        this.hasLoadButton = hasLoadButton;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the load-more row placed after the last news element.
        if (hasLoadButton) {
            return mNewsItems.size() + 1;
        } else {
            return mNewsItems.size();
        }

    }

    public void setNews(ArrayList<NewsItem.ResponseBean.ListBean> newsItems) {
        // Replaces the reference outright and redraws everything.
        mNewsItems = newsItems;
        notifyDataSetChanged();
    }

    public void loadMoreNews (ArrayList<NewsItem.ResponseBean.ListBean> extraNewsItems) {
        mNewsItems.addAll(extraNewsItems);
        // The inserted range starts at the old size; e.g. 10 items plus 4 new ones reports
        // positions 10 to 13, which pushes the footer down to 14.
        notifyItemRangeInserted(mNewsItems.size() - extraNewsItems.size(), extraNewsItems.size());
    }

    public void removeButton() {
        hasLoadButton = false;
        // Before the flag changed, the footer sat at mNewsItems.size(), so that single position is
        // reported removed.
        notifyItemRemoved(mNewsItems.size());
    }


    private NewsItem.ResponseBean.ListBean getItem (int position) {
        return mNewsItems.get(position);
    }

    public boolean isHasLoadButton () {
        return hasLoadButton;
    }
    }
