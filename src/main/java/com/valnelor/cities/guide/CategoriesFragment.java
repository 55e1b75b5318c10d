/*
 * Shows a vertical list of organisation categories for the guide screen. The list comes from one
 * of two sources, chosen by getData from the fragment arguments. It is either a list passed in
 * directly under "category_list" or a list fetched from CitiesManager for a category id. Both
 * paths end in fillInfo, which sets the toolbar title and installs a fresh adapter. The fragment
 * is registered on the default EventBus between onAttach and onDetach.
 */
package com.valnelor.cities.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.base.BaseFragment;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.adapter.CategoriesListAdapter;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.OrganisationCategoriesItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends BaseFragment {

    private RecyclerView mCategories;
    private CategoriesListAdapter mCategoriesListAdapter;
    private ArrayList<OrganisationCategoriesItem.ResponseBean.CategoryListBean> categoriesList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    private String catName;
    /**
     * Holds the latest category list, from the arguments or from the network, and fillInfo reads
     * it from here.
     */
    List<OrganisationCategoriesItem.ResponseBean.CategoryListBean> items;
    private String itemID;

    public CategoriesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_guide_categories, container, false);

        mCategories = view.findViewById(R.id.fr_guide_categories_list);
        mProgressBar = view.findViewById(R.id.progress_bar);
        // Must exist before getData runs, because getData can reach fillInfo synchronously when
        // the list comes from the arguments.
        mLayoutManager = new LinearLayoutManager(getActivity());
        getData();

        return view;
    }

    /**
     * There are three cases. A passed list is shown at once together with its cat_name. A cat_id
     * alone triggers a fetch for that id. With no arguments at all, the fetch uses an empty id.
     * Arguments carrying neither key leave the list empty and the spinner hidden.
     */
    private void getData() {
        if (getArguments() != null) {
            if (getArguments().getSerializable("category_list") != null) {
                catName = getArguments().getString("cat_name");
                items = (List<OrganisationCategoriesItem.ResponseBean.CategoryListBean>) getArguments().getSerializable("category_list");
                fillInfo();
            } else if (getArguments().getString("cat_id") != null) {
                itemID = getArguments().getString("cat_id");
                getCategoriesList(itemID);
            }
        } else {
            getCategoriesList("");
        }
    }

    /**
     * On failure the spinner goes and the user is asked to try again.
     */
    public void getCategoriesList(String categoryId) {
        // The spinner is shown while the request is in flight and hidden in both callbacks.
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().getOrganisationByCategoryId(categoryId, new CallbackAdapter<OrganisationCategoriesItem>() {
            @Override
            public void success(OrganisationCategoriesItem data) {
                mProgressBar.setVisibility(View.GONE);
                items = data.getResponse().getCategoryList();
                fillInfo();
            }

            @Override
            public void failure(Throwable throwable) {
                // When the fragment is no longer added, the failure is dropped before any view or
                // Activity is touched.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Requires the host to be a DrawerActivity, because of the cast. The title falls back to the
     * guide string when catName is null, which is the case for every network fetch. The items are
     * copied into a new list, and a new adapter replaces the old one on each call.
     */
    public void fillInfo() {
        if (getActivity() != null && ((DrawerActivity) getActivity()).getSupportActionBar() != null) {
            ((DrawerActivity) getActivity()).getSupportActionBar().setTitle(catName == null ? getResources().getString(R.string.guide) : catName);
        }
        categoriesList = new ArrayList<>();
        categoriesList.addAll(items);
        mCategoriesListAdapter = new CategoriesListAdapter(categoriesList, getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mCategories.setLayoutManager(mLayoutManager);
        mCategories.setAdapter(mCategoriesListAdapter);
    }

    /**
     * Registration here pairs with the unregister in onDetach, so events arrive only while the
     * fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Greenrobot EventBus needs a subscriber to declare at least one onEvent method before
     * register accepts it, and this empty handler meets that need.
     */
    public void onEvent(NetworkChangeEvent event) {
    }
}
