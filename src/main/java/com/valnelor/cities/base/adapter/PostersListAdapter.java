/*
 * Shows a paged list of announcement cards with ad cards mixed in and an optional "more" button as
 * the last row. The row kind comes from each item's runtime class, with the one row past the data
 * being the button, and onCreateViewHolder builds a matching holder. Card taps open announcement,
 * organization, offer or web screens, while the button only forwards to the listener given at
 * construction. The caller replaces or extends the list through refresh, setPoster and
 * loadMorePoster, and hides or shows the button through removeButton and setHasLoadButton.
 */
package com.valnelor.cities.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valnelor.cities.R;
import com.valnelor.cities.WebViewActivity;
import com.valnelor.cities.announcements.AnncDetailsActivity;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.network.OffersAdvItem;
import com.valnelor.cities.network.PosterItem;
import com.valnelor.cities.offers.OfferDetailsActivity;

import java.util.ArrayList;

public class PostersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes produced by getItemViewType and switched on in onCreateViewHolder;
     * TYPE_FOOTER goes only to the single row after the last data item.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ADV = 2;
    private Context mContext;
    /**
     * Holds the list passed in, not a copy, so refresh and loadMorePoster also change the caller's
     * list; setPoster swaps in a different list.
     */
    private ArrayList<PosterItem.ResponseBean.DataBean> mPostersItems;
    private final ClickListener mClickListener;
    /**
     * Starts true, so a new adapter shows the button row and getItemCount reports one row more
     * than the data.
     */
    private boolean hasLoadButton = true;

    public PostersListAdapter(ArrayList<PosterItem.ResponseBean.DataBean> postersItems, Context context, ClickListener clickListener) {
        this.mPostersItems = postersItems;
        this.mContext = context;
        this.mClickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Plain and ad cards inflate the same item_offer layout; the ad holder looks up no date
        // view and leaves that field unset.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_offer, parent, false);
            return new VHItem(view);
        } else if (viewType == TYPE_ADV) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_offer, parent, false);
            return new VHAdvItem(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news_button, parent, false);
            return new VHFooter(view);
        } else {
            // Any code other than the three types fails at once instead of returning a null
            // holder.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    public void refresh(ArrayList<PosterItem.ResponseBean.DataBean> posterItems) {
        // Clears before copying, so passing in the very list the adapter holds leaves it empty.
        mPostersItems.clear();
        mPostersItems.addAll(posterItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders fall through both branches and bind nothing, since their button is wired
        // once in the VHFooter constructor.
        if (holder instanceof VHItem) {
            PosterItem.ResponseBean.DataBean posterItem = getItem(position);
            VHItem vhItem = (VHItem) holder;
            vhItem.mTitle.setText(posterItem.getName());
            // The date text is parsed as HTML, so markup in it is rendered rather than shown
            // literally.
            vhItem.mDate.setText(Html.fromHtml(posterItem.getAt()));
            Glide.with(mContext).load(posterItem.getImage()).into(vhItem.mImage);
        } else if (holder instanceof VHAdvItem) {
            PosterItem.ResponseBean.DataBean posterItem = getItem(position);
            VHAdvItem vhAdvItem = (VHAdvItem) holder;
            vhAdvItem.mTitle.setText(posterItem.getName());
            Glide.with(mContext).load(posterItem.getImage()).into(vhAdvItem.mImage);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items and the button on, getItemCount is 4 and position 3 lands here as the
        // footer, while positions 0 to 2 are checked for ads.
        if (position >= mPostersItems.size()) {
            return TYPE_FOOTER;
        } else {
            if (isPositionAdv(position)) {
                return TYPE_ADV;
            }
            return TYPE_ITEM;
        }
    }

    public void setPoster(ArrayList<PosterItem.ResponseBean.DataBean> posterItems) {
        // Replaces the reference instead of copying, so later refresh and loadMorePoster calls
        // change this new list.
        this.mPostersItems = posterItems;
        notifyDataSetChanged();
    }

    /**
     * The insert range is computed after addAll from the rows alone, so with 10 old items and 5
     * new ones it starts at 10 whether the footer is on or not.
     */
    public void loadMorePoster(ArrayList<PosterItem.ResponseBean.DataBean> posterItems) {
        mPostersItems.addAll(posterItems);
        notifyItemRangeInserted((mPostersItems.size() - posterItems.size()),
                posterItems.size());
    }

    public class VHItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImage;
        TextView mTitle;
        TextView mDate;

        private VHItem(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_offer_poster);
            mTitle = itemView.findViewById(R.id.item_offer_title);
            mDate = itemView.findViewById(R.id.item_offer_end_date);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int clickedPos = getAdapterPosition();
            // getAdapterPosition gives NO_POSITION while the row is being removed or the data is
            // being redrawn, and that value would fail in getItem.
            if (clickedPos == RecyclerView.NO_POSITION) {
                return;
            }
            Intent newPostedAnnc = new Intent(mContext, AnncDetailsActivity.class);
            newPostedAnnc.putExtra("itemID", getItem(clickedPos).getId());
            mContext.startActivity(newPostedAnnc);
        }
    }

    class VHAdvItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImage;
        TextView mTitle;

        private VHAdvItem(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_offer_poster);
            mTitle = itemView.findViewById(R.id.item_offer_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int clickedPos = getAdapterPosition();
            if (clickedPos == RecyclerView.NO_POSITION) {
                return;
            }
            // The cast holds because VHAdvItem is only created for TYPE_ADV, which getItemViewType
            // returns only when the item is an OffersAdvItem.
            OffersAdvItem advItem = (OffersAdvItem) getItem(clickedPos);
            // Targets are tried in order (organization, announcement, offer, then URL), and an id
            // counts only when it is neither null nor 0. With orgId 0, posterId 7 and sharesId 3,
            // the announcement screen opens with "7". With no id and no URL, the tap does nothing.
            if (advItem.getOrgId() != null && advItem.getOrgId() != 0) {
                Intent orgPageIntent = new Intent(mContext, OrganizationDetailsActivity.class);
                // Every id is sent as a String, as the details screens read it.
                orgPageIntent.putExtra("itemID", String.valueOf(advItem.getOrgId()));
                mContext.startActivity(orgPageIntent);
            } else if (advItem.getPosterId() != null && advItem.getPosterId() != 0) {
                Intent newPostedAnnc = new Intent(mContext, AnncDetailsActivity.class);
                newPostedAnnc.putExtra("itemID", String.valueOf(advItem.getPosterId()));
                mContext.startActivity(newPostedAnnc);
            } else if (advItem.getSharesId() != null && advItem.getSharesId() != 0) {
                Intent newPostedAnnc = new Intent(mContext, OfferDetailsActivity.class);
                newPostedAnnc.putExtra("itemID", String.valueOf(advItem.getSharesId()));
                mContext.startActivity(newPostedAnnc);
            } else if (advItem.getUrl() != null) {
                Intent webPageIntent = new Intent(mContext, WebViewActivity.class);
                webPageIntent.putExtra("pageURL", advItem.getUrl());
                mContext.startActivity(webPageIntent);
            }
        }
    }

    class VHFooter extends RecyclerView.ViewHolder {
        TextView moreButton;

        VHFooter(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.more_btn);
            // The button passes no position or data, so the listener decides alone what loading
            // more means.
            moreButton.setOnClickListener((View v) -> {
                mClickListener.onClick();
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 items give 11 rows with the button on and 10 with it off.
        return hasLoadButton ? mPostersItems.size() + 1 : mPostersItems.size();
    }

    /**
     * Signals the removal of the footer row at position size() and clears hasLoadButton, so
     * getItemCount() drops it too.
     */
    public void removeButton() {
        hasLoadButton = false;
        notifyItemRemoved(mPostersItems.size());
    }

    /**
     * Ads are told apart only by class, so any OffersAdvItem placed in the list becomes an ad row.
     */
    private boolean isPositionAdv(int position) {
        return mPostersItems.get(position) instanceof OffersAdvItem;
    }

    public void setHasLoadButton(boolean hasLoadButton){
        this.hasLoadButton = hasLoadButton;
        // A full redraw is used because the button row appears or disappears at the end without a
        // matching insert or remove notice.
        notifyDataSetChanged();
    }

    private PosterItem.ResponseBean.DataBean getItem(int position){
        return mPostersItems.get(position);
    }

    public boolean isHasLoadButton() {
        return hasLoadButton;
    }
}
