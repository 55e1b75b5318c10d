/*
 * Shows search results as title and description rows and, on tap, opens the details screen that
 * matches the result's type string. News, announcements, offers and organizations each open their
 * own details activity with the result id as a String under "itemID". refresh replaces the
 * contents in place and redraws every row.
 */
package com.valnelor.cities.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.announcements.AnncDetailsActivity;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.network.SearchItem;
import com.valnelor.cities.news.NewsDetailsActivity;
import com.valnelor.cities.offers.OfferDetailsActivity;

import java.util.ArrayList;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

    /**
     * Holds the list passed in, not a copy, so refresh clears and refills the caller's list, and
     * passing this same list in empties it.
     */
    private ArrayList<SearchItem.ResponseBean> mSearchResultItems;
    private Context mContext;

    public SearchListAdapter(ArrayList<SearchItem.ResponseBean> organizationsItems, Context context) {
        this.mSearchResultItems = organizationsItems;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_result, parent, false);
        return new ViewHolder(view);
    }

    public void refresh(ArrayList<SearchItem.ResponseBean> searchItems) {
        mSearchResultItems.clear();
        mSearchResultItems.addAll(searchItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SearchItem.ResponseBean searchItem = getItem(position);
        holder.mTitle.setText(searchItem.getTitle());
        holder.mDescription.setText(searchItem.getDescription());
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTitle;
        TextView mDescription;

        private ViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.item_organization_title);
            mDescription = view.findViewById(R.id.item_search_description);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Unlike the other adapters, there is no NO_POSITION check here, so the position goes
            // straight to getItem.
            int clickedPos = getAdapterPosition();
            SearchItem.ResponseBean currentItem = getItem(clickedPos);
            String type = currentItem.getType();
            // Without the check, switching on a null string would throw NullPointerException.
            if (type == null) return;
            // Matching is exact and case-sensitive, and any other type value opens nothing.
            switch (type) {
                case "News":
                    Intent newsIntent = new Intent(mContext, NewsDetailsActivity.class);
                    // getId returns an object, and it is converted with toString because the
                    // details screens read the id as a String.
                    newsIntent.putExtra("itemID", currentItem.getId().toString());
                    mContext.startActivity(newsIntent);
                    break;
                case "Poster":
                    Intent posterIntent = new Intent(mContext, AnncDetailsActivity.class);
                    posterIntent.putExtra("itemID", currentItem.getId().toString());
                    mContext.startActivity(posterIntent);
                    break;
                case "Shares":
                    Intent sharesIntent = new Intent(mContext, OfferDetailsActivity.class);
                    sharesIntent.putExtra("itemID", currentItem.getId().toString());
                    mContext.startActivity(sharesIntent);
                    break;
                case "Organizations":
                    Intent orgPageIntent = new Intent(mContext, OrganizationDetailsActivity.class);
                    orgPageIntent.putExtra("itemID", currentItem.getId().toString());
                    mContext.startActivity(orgPageIntent);
                    break;
            }


        }
    }

    @Override
    public int getItemCount() {
        return mSearchResultItems.size();
    }

    private SearchItem.ResponseBean getItem(int position) {
        return mSearchResultItems.get(position);
    }
}
