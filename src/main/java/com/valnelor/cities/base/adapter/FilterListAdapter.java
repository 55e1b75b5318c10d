/*
 * Lists category filters by title. Tapping one opens a new instance of the same kind of screen
 * that hosts the list, with that category passed as its arguments. The host fragment's type picks
 * which of three fragment classes to create, and the activity in the context performs the switch.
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
import com.valnelor.cities.announcements.AnnouncementsFragment;
import com.valnelor.cities.base.BaseActivity;
import com.valnelor.cities.guide.OrganizationCategoryFragment;
import com.valnelor.cities.network.PosterItem;
import com.valnelor.cities.offers.OffersFragment;

import java.util.ArrayList;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.ViewHolder> {

    private ArrayList<PosterItem.ResponseBean.CategoryBean> mFilterItems;
    private Fragment mFragment;
    /**
     * Must be a BaseActivity, since clicks cast it to switch fragments.
     */
    private Context mContext;

    public FilterListAdapter(ArrayList<PosterItem.ResponseBean.CategoryBean> response, Fragment fragment, Context context) {
        mFilterItems = response;
        mFragment = fragment;
        mContext = context;
    }

    @Override
    public FilterListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterListAdapter.ViewHolder holder, int position) {
        PosterItem.ResponseBean.CategoryBean item = getItem(position);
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

        private ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.filter_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            Bundle bundle = new Bundle();
            // Arguments for the new fragment: filter set to true and id set to the tapped
            // category's id.
            bundle.putBoolean("filter", true);
            bundle.putString("id", getItem(position).getId());

            // The choice goes by the host's type, so a host of any other fragment class makes the
            // tap do nothing; instanceof also matches subclasses of these three.
            if (mFragment instanceof AnnouncementsFragment) {
                AnnouncementsFragment fragment = new AnnouncementsFragment();
                fragment.setArguments(bundle);
                ((BaseActivity) mContext).changeFragment(fragment, true);
            } else if (mFragment instanceof OffersFragment) {
                OffersFragment fragment = new OffersFragment();
                fragment.setArguments(bundle);
                ((BaseActivity) mContext).changeFragment(fragment, true);
            } else if (mFragment instanceof OrganizationCategoryFragment) {
                OrganizationCategoryFragment fragment = new OrganizationCategoryFragment();
                fragment.setArguments(bundle);
                ((BaseActivity) mContext).changeFragment(fragment, true);
            }
        }
    }
}
