/*
 * Lists organization filter categories by title in a RecyclerView. A tap builds a new
 * OrganizationCategoryFragment and asks the hosting BaseActivity to show it. The fragment's
 * arguments carry a filter flag, the tapped category's id, and the category name and id given to
 * the constructor. The cast in onClick needs the context passed in to be a BaseActivity.
 */
package com.valnelor.cities.base.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.base.BaseActivity;
import com.valnelor.cities.guide.OrganizationCategoryFragment;
import com.valnelor.cities.network.PosterItem;

import java.util.ArrayList;

public class OrganisationFilterListAdapter extends RecyclerView.Adapter<OrganisationFilterListAdapter.ViewHolder> {
    private ArrayList<PosterItem.ResponseBean.CategoryBean> mFilterItems;
    private Context mContext;
    private Fragment mFragment;
    /**
     * Given once at construction and copied unchanged into the arguments of every fragment a tap
     * creates.
     */
    private String mCatName, mCatID;

    public OrganisationFilterListAdapter(ArrayList<PosterItem.ResponseBean.CategoryBean> promoItems,
                                         Fragment fragment,
                                         Context context,
                                         String catName, String catID) {
        mFilterItems = promoItems;
        mFragment = fragment;
        mContext = context;
        mCatName = catName;
        mCatID = catID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PosterItem.ResponseBean.CategoryBean item = getItem(position);

        // Only the title is shown; the id is read back from the list on a tap.
        holder.mTitle.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        return mFilterItems.size();
    }

    private PosterItem.ResponseBean.CategoryBean getItem(int position) {
        return mFilterItems.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTitle;

        private ViewHolder(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.filter_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            Bundle bundle = new Bundle();
            // The "filter" flag is always true here, next to the chosen category's "id" and the
            // parent category's "cat_name" and "catID".
            bundle.putBoolean("filter", true);
            bundle.putString("id", getItem(position).getId());
            bundle.putString("cat_name", mCatName);
            bundle.putString("catID", mCatID);
            OrganizationCategoryFragment fr = new OrganizationCategoryFragment();
            // A fresh fragment is made on every tap, and changeFragment is called with true after
            // the arguments are set.
            fr.setArguments(bundle);
            ((BaseActivity) mContext).changeFragment(fr, true);

        }
    }
}
