/*
 * Shows organisation categories as rows, each with a name and an optional icon, and turns a tap on
 * a row into navigation. A tap goes from ViewHolder.onClick to getCategoriesList, which asks
 * CitiesManager for that category's contents. On success it pushes a fragment onto the hosting
 * BaseActivity: CategoriesFragment when the answer holds subcategories,
 * OrganizationCategoryFragment otherwise. Each tap is also reported to YandexMetrica. The adapter
 * reads and refresh rewrites the list given to the constructor, and the context must be a
 * BaseActivity for navigation to work.
 */
package com.valnelor.cities.base.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valnelor.cities.R;
import com.valnelor.cities.guide.CategoriesFragment;
import com.valnelor.cities.guide.OrganizationCategoryFragment;
import com.valnelor.cities.base.BaseActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.OrganisationCategoriesItem;
import com.valnelor.cities.network.Preferences;
import com.yandex.metrica.YandexMetrica;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoriesListAdapter extends RecyclerView.Adapter<CategoriesListAdapter.ViewHolder> {

    /**
     * This is the caller's list itself, not a copy, so when refresh empties and refills this
     * object the caller sees the change too.
     */
    private ArrayList<OrganisationCategoriesItem.ResponseBean.CategoryListBean> mCategoriesItems;
    private Context mContext;

    public CategoriesListAdapter(ArrayList<OrganisationCategoriesItem.ResponseBean.CategoryListBean> catalogueItems, Context context) {
        mCategoriesItems = catalogueItems;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the contents in place, then redraws every row with notifyDataSetChanged because no
     * finer change is tracked.
     */
    public void refresh(ArrayList<OrganisationCategoriesItem.ResponseBean.CategoryListBean> catalogueItems) {

        mCategoriesItems.clear();
        mCategoriesItems.addAll(catalogueItems);
        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        OrganisationCategoriesItem.ResponseBean.CategoryListBean item = getItem(position);

        holder.mTitle.setText(item.getName());

        // Glide loads the icon into the row's image only when the icon string is non-empty.
        if (!item.getIcon().equals(""))
            Glide.with(mContext).load(item.getIcon()).into(holder.mImage);


    }

    @Override
    public int getItemCount() {
        return mCategoriesItems.size();
    }

    private OrganisationCategoriesItem.ResponseBean.CategoryListBean getItem(int position) {
        return mCategoriesItems.get(position);
    }

    /**
     * Fetches what lies under the tapped category and opens a fragment for it; catName reaches
     * either fragment under the key cat_name.
     */
    private void getCategoriesList(String catID, String catName) {
        CitiesManager.getInstance().getOrganisationByCategoryId(catID, new CallbackAdapter<OrganisationCategoriesItem>() {

            @Override
            public void success(OrganisationCategoriesItem model) {

                // A non-empty subcategory list means the category has children, so another level
                // of categories is shown; otherwise the category's organisations are shown.
                if (!model.getResponse().getCategoryList().isEmpty()) {
                    List<OrganisationCategoriesItem.ResponseBean.CategoryListBean> categoryList = model.getResponse().getCategoryList();
                    CategoriesFragment categoriesFragment = new CategoriesFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("cat_name", catName);
                    // The cast needs the list from the response to be Serializable at runtime, or
                    // a ClassCastException is thrown inside the callback.
                    bundle.putSerializable("category_list", (Serializable) categoryList);
                    categoriesFragment.setArguments(bundle);
                    ((BaseActivity) mContext).addFragment(categoriesFragment, true);

                } else {

                    // The organisation fragment also gets the category id, the item list and the
                    // advertising block, so it can show them without fetching again.
                    List<OrganisationCategoriesItem.ResponseBean.ItemListBean> itemList = model.getResponse().getItemList();
                    OrganisationCategoriesItem.ResponseBean.AdvertisingBean advertising = model.getResponse().getAdvertising();
                    OrganizationCategoryFragment organizationCategoryFragment = new OrganizationCategoryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("catID", catID);
                    bundle.putString("cat_name", catName);
                    bundle.putSerializable("item_list", (Serializable) itemList);
                    bundle.putSerializable("reklama", advertising);
                    organizationCategoryFragment.setArguments(bundle);
                    ((BaseActivity) mContext).addFragment(organizationCategoryFragment, true);

                    }
            }

            // An error is not shown to the user, and the tap leads nowhere.
            @Override
            public void failure(Throwable error) {

            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView mImage;
        TextView mTitle;

        private ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_catalogue_icon);
            mTitle = itemView.findViewById(R.id.item_catalogue_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read on each tap because recycled holders move between rows; the
            // same position supplies both the id and the name passed on.
            int position = getAdapterPosition();
            getCategoriesList(String.valueOf(getItem(position).getId()), getItem(position).getName());

            // The event name is the stored analytics city index, falling back to the default
            // passed to get, and its attributes are a JSON object naming the tapped category.
            YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"category\": \"" + getItem(position).getName() + "\"}");
        }
    }
}
