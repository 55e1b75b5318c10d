/*
 * Shows offers in a RecyclerView as a mix of ordinary offer rows, advertising rows and an optional
 * trailing "load more" footer. getItemViewType picks the footer for any position at or past the
 * end of the list, and picks the advertising type when the element is an OffersAdvItem.
 * onCreateViewHolder and onBindViewHolder then branch on those types. The footer button forwards
 * to the caller's ClickListener, later pages arrive through loadMorePoster, and removeButton or
 * setHasLoadButton hide or restore the footer. Tapping an offer opens its details, while tapping
 * an advertising row opens an organization, an announcement, an offer or a web page.
 */
package com.valnelor.cities.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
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
import com.valnelor.cities.network.OffersAdvItem;
import com.valnelor.cities.network.PosterItem;
import com.valnelor.cities.offers.OfferDetailsActivity;

import java.util.ArrayList;

public class OffersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and read back by onCreateViewHolder; the
     * advertising type inflates the same layout as an offer but gets its own holder, which binds
     * no date.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ADV = 2;
    private final ClickListener mClickListener;
    /**
     * Holds the caller's list itself rather than a copy, so refresh and loadMorePoster also change
     * the caller's list, while setPoster swaps in a different list.
     */
    private ArrayList<PosterItem.ResponseBean.DataBean> mOffersItems;
    private Context mContext;
    /**
     * While true, getItemCount reports one extra position after the last element, and that
     * position is the footer.
     */
    private boolean hasLoadButton = true;

    public OffersListAdapter(ArrayList<PosterItem.ResponseBean.DataBean> items, Context context, ClickListener clickListener) {
        mOffersItems = items;
        mContext = context;
        mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_offer, parent, false);
            return new ViewHolderItem(v);
        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_button, parent, false);
            return new VHFooter(v);
        } else if (viewType == TYPE_ADV) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_offer, parent, false);
            return new VHAdvItem(v);
        }

        // Reached only for a view type code other than the three above.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    /**
     * Empties and refills the list the adapter already holds, so any other reference to that list
     * sees the new contents too.
     */
    public void refresh(ArrayList<PosterItem.ResponseBean.DataBean> filteredPromoItems) {
        mOffersItems.clear();
        mOffersItems.addAll(filteredPromoItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder needs no binding, because its click handler is set in its constructor
        // and it shows no item data.
        if (holder instanceof ViewHolderItem) {
            PosterItem.ResponseBean.DataBean item = getItem(position);
            ViewHolderItem viewHolder = (ViewHolderItem) holder;
            viewHolder.mTitle.setText(item.getName());
            // The date text is parsed as HTML, so markup in it is rendered rather than shown as
            // characters.
            viewHolder.mDate.setText(Html.fromHtml(item.getAt()));
            Glide.with(mContext).load(item.getImage()).into(viewHolder.mImage);

        } else if (holder instanceof VHAdvItem) {
            PosterItem.ResponseBean.DataBean item = getItem(position);
            VHAdvItem viewHolder = (VHAdvItem) holder;
            Glide.with(mContext).load(item.getImage()).into(viewHolder.mImage);
            viewHolder.mTitle.setText(item.getName());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 elements and the footer on, getItemCount is 11 and position 10 is the footer;
        // the check runs before isPositionAdv so get() is never called past the end.
        if (position >= mOffersItems.size()) return TYPE_FOOTER;
        if (isPositionAdv(position))
            return TYPE_ADV;

        return TYPE_ITEM;
    }

    /**
     * An element counts as advertising by its runtime class alone, with no flag on the item.
     */
    private boolean isPositionAdv(int position) {
        return mOffersItems.get(position) instanceof OffersAdvItem;
    }

    /**
     * Replaces the held list reference and redraws every row.
     */
    public void setPoster(ArrayList<PosterItem.ResponseBean.DataBean> mCurrentItemList) {
        mOffersItems = mCurrentItemList;
        notifyDataSetChanged();
    }

    /**
     * The new rows start where the old rows ended, before the footer when it shows. For example,
     * with 10 rows and 5 new ones the range is 10..14.
     */
    public void loadMorePoster(ArrayList<PosterItem.ResponseBean.DataBean> posterTypeArrayList) {
        mOffersItems.addAll(posterTypeArrayList);
        notifyItemRangeInserted(mOffersItems.size() - posterTypeArrayList.size(), posterTypeArrayList.size());
    }

    /**
     * Takes the footer out of getItemCount() as it tells the view; setHasLoadButton(true) brings
     * it back.
     */
    public void removeButton() {
        // The footer sits at index size(), for example index 10 with 10 rows, so that is the
        // single position reported as removed.
        hasLoadButton = false;
        notifyItemRemoved(mOffersItems.size());
    }

    /**
     * Notifies a full change because the footer position may appear or disappear.
     */
    public void setHasLoadButton(boolean hasLoadButton) {
        this.hasLoadButton = hasLoadButton;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (hasLoadButton) return mOffersItems.size() + 1;
        return mOffersItems.size();
    }

    private PosterItem.ResponseBean.DataBean getItem(int position) {
        return mOffersItems.get(position);
    }

    public boolean isHasLoadButton() {
        return hasLoadButton;
    }

    class VHFooter extends RecyclerView.ViewHolder {
        TextView moreButton;

        VHFooter(View v) {
            super(v);
            moreButton = (TextView) v.findViewById(R.id.more_btn);
            // The footer click passes no position or item; the listener decides what to load.
            moreButton.setOnClickListener(button -> mClickListener.onClick());
        }
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTitle;
        TextView mDate;
        ImageView mImage;

        private ViewHolderItem(View view) {
            super(view);
            mImage = view.findViewById(R.id.item_offer_poster);
            mTitle = view.findViewById(R.id.item_offer_title);
            mDate = view.findViewById(R.id.item_offer_end_date);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can be NO_POSITION (-1) while layout is pending.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Intent intent = new Intent(mContext, OfferDetailsActivity.class);
            // Looks the item up again by the current adapter position, so the tap opens the item
            // now bound to this row.
            intent.putExtra("itemID", getItem(getAdapterPosition()).getId());
            mContext.startActivity(intent);
        }
    }

    class VHAdvItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTitle;
        ImageView mImage;

        private VHAdvItem(View view) {
            super(view);
            mImage = view.findViewById(R.id.item_offer_poster);
            mTitle = view.findViewById(R.id.item_offer_title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Only advertising rows use this holder, so the cast matches the check in
            // getItemViewType.
            OffersAdvItem advItem = (OffersAdvItem) getItem(position);
            // Targets are tried in a fixed order (organization, then poster, then shares, then
            // URL), and a null or zero id counts as absent. If nothing matches, the tap does
            // nothing.
            if (advItem.getOrgId() != null && advItem.getOrgId() != 0) {
                Intent intent = new Intent(mContext, OrganizationDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(advItem.getOrgId()));
                mContext.startActivity(intent);
            } else if (advItem.getPosterId() != null && advItem.getPosterId() != 0) {
                Intent intent = new Intent(mContext, AnncDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(advItem.getPosterId()));
                mContext.startActivity(intent);
            } else if (advItem.getSharesId() != null && advItem.getSharesId() != 0) {
                Intent intent = new Intent(mContext, OfferDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(advItem.getSharesId()));
                mContext.startActivity(intent);
            } else if (advItem.getUrl() != null) {
                Uri webpage = Uri.parse(advItem.getUrl().trim());
                if (!advItem.getUrl().trim().startsWith("http://") && !advItem.getUrl().trim().startsWith("https://")) {
                    webpage = Uri.parse("http://" + advItem.getUrl());
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                mContext.startActivity(intent);
            }
        }

    }
}
