/*
 * Shows the organizations of one category as a list, with an optional advertising banner and a
 * collapsible panel holding two sort options. The data comes from one of two places: the server,
 * fetched by category id in onCreateView and again on swipe-to-refresh, or a ready list passed in
 * the arguments bundle. Both paths end in fillInfo, which sorts the items when the "filter"
 * argument is set and rebuilds both adapters. Tapping the banner routes by its type and model to a
 * fragment, an activity, a web page or a phone call; the call waits on a runtime permission
 * handled in onRequestPermissionsResult.
 */
package com.valnelor.cities.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.valnelor.cities.R;
import com.valnelor.cities.WebViewActivity;
import com.valnelor.cities.announcements.AnncDetailsActivity;
import com.valnelor.cities.announcements.AnnouncementsFragment;
import com.valnelor.cities.base.BaseActivity;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.base.adapter.OrganisationFilterListAdapter;
import com.valnelor.cities.base.adapter.OrganizationsListAdapter;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.OrganisationCategoriesItem;
import com.valnelor.cities.network.PosterItem;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.news.NewsDetailsActivity;
import com.valnelor.cities.news.NewsListFragment;
import com.valnelor.cities.offers.OfferDetailsActivity;
import com.valnelor.cities.offers.OffersFragment;
import com.yandex.metrica.YandexMetrica;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class OrganizationCategoryFragment extends Fragment implements View.OnClickListener {
    private RecyclerView mOrganizations;
    private RecyclerView mFilterList;
    private ProgressBar mProgressBar;
    /**
     * Either replaced by a fresh list on each server response or taken from the "item_list"
     * argument; fillInfo may reorder it in place before an adapter is built over it.
     */
    private ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> items = new ArrayList<>();
    private OrganizationsListAdapter mOrganizationsListAdapter;
    private OrganisationFilterListAdapter mFilterListAdapter;
    public View mClickableView;
    private ImageView mAdv;
    private ExpandableLayout mExpandableLayout;
    private LinearLayoutManager mLayoutManager;
    private LinearLayoutManager mFiltersLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Rebuilt on every fillInfo call; the category bean is reused only as an id/title pair for the
     * two fixed sort options.
     */
    private ArrayList<PosterItem.ResponseBean.CategoryBean> mFiltersList = new ArrayList<>();
    /**
     * Stored in onAttach, so it is set before onCreateView uses it to build layout managers;
     * fillInfo also casts it to DrawerActivity.
     */
    private Context mContext;
    /**
     * Holds the fragment whose onCreate ran most recently, returned by getInstance.
     */
    private static OrganizationCategoryFragment instance;
    /**
     * Comes from the "catID" argument or, failing that, "id"; it is handed to the filter adapter
     * along with catName.
     */
    private String catID;
    /**
     * When null, fillInfo leaves the banner's visibility as the layout set it, and onClick ignores
     * taps.
     */
    private OrganisationCategoriesItem.ResponseBean.AdvertisingBean advItem;
    /**
     * Shown as the action bar title; a null name becomes an empty title.
     */
    private String catName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be invoked and the filter button would
        // not appear.
        setHasOptionsMenu(true);
        instance = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collapses the filter panel on every resume, so returning from another screen shows the
        // list with filters hidden; onCreateView has already assigned the layout by this point.
        mExpandableLayout.collapse();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A TextView is used as the action view so the label can be drawn bold and in the dark
        // primary colour. Taps on it reach the listener set below, not onOptionsItemSelected.
        TextView btnTv = new TextView(mContext);
        btnTv.setText("Фильтр");
        btnTv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        // Converts 4 dp to pixels so the horizontal padding scales with screen density.
        int padding = (int) Util.dpToPx(mContext, 4);
        btnTv.setPadding(padding, 0, padding, 0);
        btnTv.setTypeface(null, Typeface.BOLD);
        btnTv.setTextSize(14);
        MenuItem item = menu.add(0, 0, 1, "Фильтр").setActionView(btnTv);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        btnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the filter panel open or closed on each tap.
                if (mExpandableLayout.isExpanded()){
                    mExpandableLayout.collapse();
                }else {
                    mExpandableLayout.expand();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_organization_category, container, false);
        mOrganizations = view.findViewById(R.id.fr_organization_list);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mClickableView = view.findViewById(R.id.clickable_view);
        mAdv = view.findViewById(R.id.fr_organization_adv);
        mAdv.setOnClickListener(this);
        mExpandableLayout =  view.findViewById(R.id.fr_organization_exp);
        // Both layout managers are built from the context stored in onAttach.
        mLayoutManager = new LinearLayoutManager(mContext);
        mFilterList = view.findViewById(R.id.fr_organization_filter);
        mFiltersLayoutManager = new LinearLayoutManager(mContext);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.textColorMain);
        mOrganizations.setNestedScrollingEnabled(false);

        // There are three argument modes. "catID" is checked first, then "id"; either triggers a
        // server fetch and enables pull-to-refresh. Otherwise the prebuilt "item_list" and
        // "reklama" values are used directly. With no arguments at all, nothing is loaded and
        // refresh stays disabled.
        if (getArguments() != null) {
            catName = getArguments().getString("cat_name");
            // The two id branches behave alike; when both keys are present, "catID" wins.
            if (getArguments().getString("catID") != null) {
                catID = getArguments().getString("catID");
                getCategoriesList(catID);
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getCategoriesList(catID);
                    }
                });
            } else if (getArguments().getString("id") != null) {
                // The "id" value also serves as the sort key fillInfo reads when "filter" is true.
                catID = getArguments().getString("id");
                getCategoriesList(catID);
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getCategoriesList(catID);
                    }
                });
            }else {
                items = (ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean>)  getArguments().getSerializable("item_list");
                // If "reklama" is absent, advItem stays null and no banner is shown.
                advItem = (OrganisationCategoriesItem.ResponseBean.AdvertisingBean) getArguments().getSerializable("reklama");
                // fillInfo runs synchronously here, before the view is returned. It relies on the
                // view fields assigned above, so those lookups must come first.
                if (isAdded())
                fillInfo();
            }
        }else {
            mSwipeRefreshLayout.setEnabled(false);
        }

        return view;
    }

    /**
     * Shows the progress bar and requests the category's organizations. On success the item list
     * and the advert are replaced and fillInfo redraws the screen. On failure only the swipe
     * spinner is stopped, and the current list stays as it was.
     */
    public void getCategoriesList(String categoryId) {
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().getOrganisationByCategoryId(categoryId, new CallbackAdapter<OrganisationCategoriesItem>() {
            @Override
            public void success(OrganisationCategoriesItem response) {
                mProgressBar.setVisibility(View.GONE);
                List<OrganisationCategoriesItem.ResponseBean.ItemListBean> itemList = response.getResponse().getItemList();
                OrganisationCategoriesItem.ResponseBean.AdvertisingBean advertising = response.getResponse().getAdvertising();
                // A fresh list is built on each response, and fillInfo then creates a new adapter
                // over it.
                items = new ArrayList<>();
                items.addAll(itemList);
                advItem = advertising;
                fillInfo();
            }

            @Override
            public void failure(Throwable e) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Stops the refresh spinner, sets the title, shows the banner, optionally sorts items and
     * recreates both adapters. It is called from onCreateView and from the fetch callback, and it
     * expects the fragment's arguments to be non-null.
     */
    public void fillInfo() {
        mSwipeRefreshLayout.setRefreshing(false);
        // The host is cast to DrawerActivity, so a host of any other type would throw here.
        if (mContext != null && ((DrawerActivity)mContext).getSupportActionBar() !=null)
                ((DrawerActivity)mContext).getSupportActionBar().setTitle(catName == null ? "" : catName);
        if (advItem != null) {
            mAdv.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(advItem.getImage()).into(mAdv);
        }

        // With "filter" set, the "id" argument picks the order: "2" sorts by comment count, "1" by
        // distance, and any other value keeps the server order.
        if (getArguments().getBoolean("filter")) {
            if (getArguments().getString("id") != null) {

                switch (getArguments().getString("id")) {
                    case "2":
                        Collections.sort(items, new Comparator<OrganisationCategoriesItem.ResponseBean.ItemListBean>() {
                            @Override
                            public int compare(OrganisationCategoriesItem.ResponseBean.ItemListBean t1, OrganisationCategoriesItem.ResponseBean.ItemListBean t2) {
                                // Descending order: for counts 5 and 12, compare returns 12 − 5 =
                                // 7, which places the 12-comment item first.
                                return Integer.valueOf(t2.getCommentsCount()).intValue() - Integer.valueOf(t1.getCommentsCount()).intValue();
                            }
                        });
                        break;
                    case "1":
                        // Items are split so that those with a usable distance are sorted and the
                        // rest are appended after them in their original order.
                        ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> distanceItems = new ArrayList<>();
                        ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> noDistanceItems = new ArrayList<>();

                        for (final OrganisationCategoriesItem.ResponseBean.ItemListBean item : items) {
                            // Items with no addresses have no distance either, so they go last.
                            if (item.getAddresses().isEmpty()){
                                noDistanceItems.add(item);
                            }else {
                                // Only the first address is checked. It counts as having no
                                // distance if the distance is empty or "0 km", or if either
                                // coordinate is empty or the exact string "0.00000000".
                                if (item.getAddresses().get(0).getDistance().isEmpty() || item.getAddresses().get(0).getLatitude().equals("0.00000000") || item.getAddresses().get(0).getLongitude().equals("0.00000000") || item.getAddresses().get(0).getDistance().equals("0 km") || item.getAddresses().get(0).getLatitude().equals("") || item.getAddresses().get(0).getLongitude().equals("")) {
                                    noDistanceItems.add(item);
                                } else {
                                    distanceItems.add(item);
                                }
                            }
                        }

                        // Ascending by the first address's integer distance: for 3 and 1,
                        // compare(3, 1) returns 2, so the item at 1 comes first. Collections.sort
                        // is stable, so equal distances keep the server order.
                        Collections.sort(distanceItems, new Comparator<OrganisationCategoriesItem.ResponseBean.ItemListBean>() {
                            @Override
                            public int compare(OrganisationCategoriesItem.ResponseBean.ItemListBean t1, OrganisationCategoriesItem.ResponseBean.ItemListBean t2) {
                                int range1 = t1.getAddresses().get(0).getDistanceInteger();
                                int range2 = t2.getAddresses().get(0).getDistanceInteger();
                                return range1 - range2;
                            }
                        });

                        // The shared list is rewritten in place: sorted distance items first, then
                        // the rest.
                        items.clear();
                        items.addAll(distanceItems);
                        items.addAll(noDistanceItems);
                        break;
                }
            }
        }

        // A new adapter is created on every call, so each refresh or re-sort redraws the whole
        // list.
        mOrganizationsListAdapter = new OrganizationsListAdapter(items, mContext, this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mOrganizations.setLayoutManager(mLayoutManager);
        mOrganizations.setAdapter(mOrganizationsListAdapter);

        // The ids "1" and "2" match the switch cases above: "1" sorts by distance and "2" by
        // review count.
        mFiltersList = new ArrayList<>();
        PosterItem.ResponseBean.CategoryBean filterItem = new PosterItem.ResponseBean.CategoryBean();
        filterItem.setId("1");
        filterItem.setTitle("По расстоянию");
        filterItem.setImage("");
        mFiltersList.add(filterItem);

        PosterItem.ResponseBean.CategoryBean filterItem1 = new PosterItem.ResponseBean.CategoryBean();
        filterItem1.setId("2");
        filterItem1.setTitle("По количеству отзывов");
        filterItem1.setImage("");
        mFiltersList.add(filterItem1);

        mFilterListAdapter = new OrganisationFilterListAdapter(mFiltersList, this, mContext, catName, catID);
        mFiltersLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFilterList.setLayoutManager(mFiltersLayoutManager);
        mFilterList.setAdapter(mFilterListAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1234 is the code onClick uses for the advert's phone call. 1244 is accepted too, but a
        // grant for it only logs.
        if (requestCode == 1244 || requestCode == 1234){
            // Android delivers empty result arrays when the request is interrupted, so this branch
            // only logs.
            if (grantResults.length <= 0) {
                System.out.println("Permission canceled");
            } else {
                // Only the first result is checked; the call needs just the first permission to be
                // granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 1234){
                        // Only the "tel" branch of onClick requests code 1234, so the reported
                        // payload here reads {"call": "tel"}. The analytics event is keyed by the
                        // stored city index.
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", advItem.getTelephone(), null)));
                        YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + advItem.getType() + "\"}");
                    }
                    System.out.println("Permission granted");
                } else {
                    System.out.println("Permission denied");
                    // On denial, a snackbar offers a Settings action that opens this app's details
                    // page, where the user can grant the permission by hand.
                    PermissionUtils.showSnackbar(getActivity(), R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Build intent that displays the App settings screen.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", "com.valnelor.cities", null);
                            intent.setData(uri);
                            // NEW_TASK starts the settings screen in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A tap is ignored when there is no advert or it has no type.
        if (advItem == null || advItem.getType()==null)
            return;
        Bundle bundle = new Bundle();
        // "cat" opens a list fragment for the advert's model, "url" opens a web view, "item" opens
        // a detail activity, and "tel" places a call. Unknown types or models do nothing.
        switch (advItem.getType()) {
            case "cat":
                switch (advItem.getModel()) {
                    case "Poster":
                        Fragment announcementsFragment = new AnnouncementsFragment();
                        bundle.putString("id", advItem.getOrganizationId());
                        bundle.putBoolean("filter", true);
                        announcementsFragment.setArguments(bundle);
                        ((BaseActivity) getContext()).addFragment(announcementsFragment, true);
                        break;
                    case "Shares":
                        Fragment offerFragment = new OffersFragment();
                        bundle.putString("id", advItem.getOrganizationId());
                        bundle.putBoolean("filter", true);
                        offerFragment.setArguments(bundle);
                        ((BaseActivity) getContext()).addFragment(offerFragment, true);
                        break;
                    case "Organizations":
                        // Passing "catID" makes the new instance of this fragment fetch its
                        // organizations from the server.
                        Fragment organizationFragment = new OrganizationCategoryFragment();
                        bundle.putString("catID", advItem.getOrganizationsCategoryId());
                        bundle.putString("cat_name", advItem.getType());
                        organizationFragment.setArguments(bundle);
                        ((BaseActivity) getContext()).addFragment(organizationFragment, true);
                        break;
                    case "News":
                        Fragment newsFragment = new NewsListFragment();
                        bundle.putString("id", advItem.getOrganizationId());
                        bundle.putString("title", advItem.getType());
                        newsFragment.setArguments(bundle);
                        ((BaseActivity) getContext()).addFragment(newsFragment, true);
                        break;
                }
                break;
            case "url":
                Intent urlIntent = new Intent(getContext(), WebViewActivity.class);
                urlIntent.putExtra("pageURL", advItem.getUrl());
                getContext().startActivity(urlIntent);
                break;
            case "item":
                Intent intent = null;
                // Each detail activity receives the advert's organization id under the "itemID"
                // extra.
                switch (advItem.getModel()) {
                    case "Organizations": intent = new Intent(mContext, OrganizationDetailsActivity.class);
                        intent.putExtra("itemID", advItem.getOrganizationId());
                        startActivity(intent);
                        break;
                    case "Poster":
                        intent = new Intent(mContext, AnncDetailsActivity.class);
                        intent.putExtra("itemID", advItem.getOrganizationId());
                        startActivity(intent);
                        break;
                    case "Shares":
                        intent = new Intent(mContext, OfferDetailsActivity.class);
                        intent.putExtra("itemID", advItem.getOrganizationId());
                        startActivity(intent);
                        break;
                    case "News":
                        intent = new Intent(mContext, NewsDetailsActivity.class);
                        intent.putExtra("itemID", advItem.getOrganizationId());
                        startActivity(intent);
                        break;
                }
                break;
            case "tel":
                // If phone permission is missing, the call is deferred to
                // onRequestPermissionsResult with code 1234; otherwise it is placed and reported
                // right away.
                if (!PermissionUtils.checkPermissions((Activity) getContext(), PermissionUtils.phone_permissions)) {
                    // The fragment's own requestPermissions is used, so the result comes back to
                    // this fragment's onRequestPermissionsResult rather than only to the activity.
                    requestPermissions(PermissionUtils.requestPermissions((Activity) getContext(), PermissionUtils.phone_permissions), 1234);
                }else {
                    getContext().startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", advItem.getTelephone(), null)));
                    YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + advItem.getType() + "\"}");
                }
                break;
        }
    }

    /**
     * The de.greenrobot EventBus refuses to register a subscriber that has no onEvent method, so
     * this empty handler is what lets onAttach register the fragment.
     */
    public void onEvent(NetworkChangeEvent event){
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Registration here is paired with unregister in onDetach, so that the bus does not hold
        // on to a detached fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Returns null until some instance has run onCreate.
     */
    public static OrganizationCategoryFragment getInstance() {
        return instance;
    }
}
