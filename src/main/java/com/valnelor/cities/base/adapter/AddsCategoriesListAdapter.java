/*
 * Shows classified-ad categories with a name and an icon, and on a tap fetches that category's
 * contents to decide which screen comes next. The adapter keeps the list object it was given, so
 * refresh empties and refills the caller's list as well. A tap passes the row's id and name to
 * getAddsCategoriesList, which calls CitiesManager. When the response holds subcategories it
 * pushes a ClassifiedsCatListFragment; otherwise it pushes a ClassifiedsCategoryFragment with the
 * items and users. The context must be a DrawerActivity, because the new fragment is added through
 * it.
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
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.classifieds.ClassifiedsCatListFragment;
import com.valnelor.cities.classifieds.ClassifiedsCategoryFragment;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.OrganisationCategoriesItem;
import com.valnelor.cities.network.UsersBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddsCategoriesListAdapter extends RecyclerView.Adapter<AddsCategoriesListAdapter.ViewHolder> {

    private ArrayList<OrganisationCategoriesItem.ResponseBean.CategoryListBean> mCategoriesItems;
    private Context mContext;

    public AddsCategoriesListAdapter(ArrayList<OrganisationCategoriesItem.ResponseBean.CategoryListBean> items, Context context) {
        mCategoriesItems = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }
    public void refresh(ArrayList<OrganisationCategoriesItem.ResponseBean.CategoryListBean> list){
        mCategoriesItems.clear();
        mCategoriesItems.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        OrganisationCategoriesItem.ResponseBean.CategoryListBean place = getItem(position);
        holder.mTitle.setText(place.getName());
        // An icon is loaded only when its URL string is non-empty, and Glide ties the load to
        // mContext.
        if(!place.getIcon().equals("")) {
            Glide.with(mContext).load(place.getIcon()).into(holder.mImage);
        }

    }

    @Override
    public int getItemCount() {
        return mCategoriesItems.size();
    }

    private OrganisationCategoriesItem.ResponseBean.CategoryListBean getItem(int adapterPosition){
        return mCategoriesItems.get(adapterPosition);
    }

    /**
     * Runs asynchronously; the id is the category id as a string, and the name becomes the next
     * screen's "cat_name" argument.
     */
    private void getAddsCategoriesList(String id, String name){
        CitiesManager.getInstance().getAddsByCategoryId(id, new CallbackAdapter<OrganisationCategoriesItem>() {
            @Override
            public void success(OrganisationCategoriesItem organisationCategoriesItem) {
                // A non-empty subcategory list means there is another level of categories; an
                // empty one means the category is a leaf whose ads are shown.
                if(!organisationCategoriesItem.getResponse().getCategoryList().isEmpty()) {
                    List<OrganisationCategoriesItem.ResponseBean.CategoryListBean> categoryList = organisationCategoriesItem.getResponse().getCategoryList();
                    ClassifiedsCatListFragment fragment = new ClassifiedsCatListFragment();
                    Bundle arg = new Bundle();
                    arg.putString("cat_name",name);
                    // The lists are stored as Serializable, so the runtime list type must
                    // implement it or the cast throws ClassCastException.
                    arg.putSerializable("category_list", (Serializable) categoryList);
                    fragment.setArguments(arg);
                    ((DrawerActivity)mContext).addFragment(fragment, true);
                } else {
                    List<OrganisationCategoriesItem.ResponseBean.ItemListBean> itemList = organisationCategoriesItem.getResponse().getItemList();
                    List<UsersBean> userList = organisationCategoriesItem.getResponse().getUsers();
                    ClassifiedsCategoryFragment fragment = new ClassifiedsCategoryFragment();
                    Bundle arg = new Bundle();
                    arg.putString("cat_name",name);
                    arg.putSerializable("item_list", (Serializable) itemList);
                    arg.putSerializable("user_list", (Serializable) userList);
                    // Only the leaf screen gets "cat_id", alongside the item and user lists.
                    arg.putString("cat_id", id);
                    fragment.setArguments(arg);
                    ((DrawerActivity)mContext).addFragment(fragment, true);
                }
            }
            // Failures are ignored, so a failed tap shows nothing.
            @Override
            public void failure(Throwable error) {
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView mImage;
        TextView mTitle;

        private ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_catalogue_icon);
            mTitle = itemView.findViewById(R.id.item_catalogue_title);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // The id and name are read from the row's position at the moment of the tap.
            int adapterPosition = getAdapterPosition();
            getAddsCategoriesList(String.valueOf(getItem(adapterPosition).getId()), getItem(adapterPosition).getName());
        }
    }
}
