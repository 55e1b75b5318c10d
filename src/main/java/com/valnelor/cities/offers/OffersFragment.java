/*
 * Lists offers page by page, with ads mixed in, and shows a collapsible list of categories for
 * filtering. onCreateView builds the adapter and loads page 1 through getData, which picks the
 * category request or the full list from the arguments. Pull-to-refresh reloads page 1. The
 * adapter's load button calls onLoadMore, which clears canLoadMoreData and asks for the next page,
 * so that callback adds rows instead of replacing them; setLoaded raises the flag again.
 * current_page, totalPages, canLoadMoreData and stopedIndex are shared by these callbacks and keep
 * their values while the view is rebuilt.
 */
package com.valnelor.cities.offers;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnelor.cities.R;
import com.valnelor.cities.base.BaseFragment;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.base.adapter.FilterListAdapter;
import com.valnelor.cities.base.adapter.OffersListAdapter;
import com.valnelor.cities.databinding.EmptyViewBinding;
import com.valnelor.cities.databinding.FrAnnouncementsBinding;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.Constants;
import com.valnelor.cities.network.OffersAdvItem;
import com.valnelor.cities.network.PosterItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class OffersFragment extends BaseFragment {
	private RecyclerView mOffers;
	private EmptyViewBinding mEmptyView;
	private RecyclerView mFilterList;
	private LinearLayoutManager mLayoutManager;
	private LinearLayoutManager mFiltersLayoutManager;
	private OffersListAdapter mOffersListAdapter;
	private FilterListAdapter mFilterListAdapter;
	private ProgressBar mProgressBar;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ArrayList<PosterItem.ResponseBean.DataBean> mOffersList = new ArrayList<>();
	private ArrayList<PosterItem.ResponseBean.CategoryBean> mFiltersList = new ArrayList<>();
	private ExpandableLayout mExpandableLayout;
	/**
	 * Page count from the latest response; it is compared with current_page to decide whether the
	 * load button shows.
	 */
	int totalPages = 0;
	/**
	 * The last page requested. onCreateView and refresh set it to 1, onLoadMore increases it
	 * before requesting, and a failed "more" decreases it again.
	 */
	int current_page = 1;
	/**
	 * True means the next successful load replaces the rows; false means a "more" request is under
	 * way and its result is added to the rows.
	 */
	boolean canLoadMoreData = true;
	/**
	 * Position in Constants.advList from which the next response starts taking ads.
	 */
	int stopedIndex = 0;

	/**
	 * The callbacks use this to hand the fragment to FilterListAdapter, because inside them "this"
	 * is the callback.
	 */
	private OffersFragment mFragment = this;

	@Override
	public void onResume() {
		super.onResume();
		// The filter panel is collapsed every time the fragment resumes.
		mExpandableLayout.collapse();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// A custom action view is used so the filter shows as bold text. Taps on it go to its own
		// listener, not onOptionsItemSelected.
		TextView menuItem = new TextView(getActivity());
		menuItem.setText("Фильтр");
		menuItem.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
		// 4 dp is converted to pixels for the same padding on the left and right.
		int px = (int) Util.dpToPx(getActivity(), 4.0F);
		menuItem.setPadding(px, 0, px, 0);
		menuItem.setTypeface(null, Typeface.BOLD);
		menuItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExpandableLayout.isExpanded()) {
					mExpandableLayout.collapse();
				} else
					mExpandableLayout.expand();
			}
		});
		menuItem.setTextSize(14);
		// Item id 0 is the one OfferDetailsFragment removes when it is shown.
		menu.add(0, 0, 1, "Фильтр").setActionView(menuItem).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrAnnouncementsBinding binding = DataBindingUtil.inflate(inflater, R.layout.fr_announcements, container, false);

		mEmptyView = binding.emptyView;
		mEmptyView.setEmptyText(getResources().getString(R.string.empty_shares));

		mOffers = binding.frAnnouncementList;
		// The adapter must exist before any load, because the callbacks and onLoadMore use it.
		initRecyclerView();
		// Reset here because the fields outlive the view: coming back to a rebuilt view starts
		// again at page 1.
		current_page = 1;

		if (getActivity() != null) {
			if (((DrawerActivity) getActivity()).getSupportActionBar() != null) {
				((DrawerActivity) getActivity()).getSupportActionBar().setTitle(R.string.special_offers);
			}
		}

		mProgressBar = binding.progressBar;
		mExpandableLayout = binding.frAnnouncementsExp;
		mFilterList = binding.frAnnouncementsFilter;
		mFiltersLayoutManager = new LinearLayoutManager(getActivity());
		mSwipeRefreshLayout = binding.swipeRefreshLayout;
		mSwipeRefreshLayout.setColorSchemeResources(R.color.textColorMain);
		// A refresh reloads page 1 without changing canLoadMoreData; if that flag is true, the
		// response replaces the rows.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				current_page = 1;
				getData(current_page);
			}
		});

		getData(current_page);
		return binding.getRoot();
	}

	private void getData(int current_page) {
		// Arguments with "filter" true load that category. With no arguments, all offers load.
		// With arguments but "filter" false or missing, no request is made at all.
		if (getArguments() != null) {
			if (getArguments().getBoolean("filter"))
				getOffersListByCategoryId(getArguments().getString("id"), current_page);
		} else {
			getOffersList(current_page);
		}
	}

	public void onLoadMore() {
		// The flag is cleared first so that success adds rows and failure rolls back. removeButton
		// hides the button while the request runs.
		canLoadMoreData = false;
		mOffersListAdapter.removeButton();
		// The pre-increment changes the field and passes the new value, so after page 1 this
		// requests page 2.
		getData(++current_page);
	}

	private void initRecyclerView() {
		mLayoutManager = new LinearLayoutManager(getActivity());
		// The adapter starts with the initial list; later loads give it new lists through
		// setPoster or loadMorePoster.
		mOffersListAdapter = new OffersListAdapter(mOffersList, getActivity(), this::onLoadMore);
		mLayoutManager.setOrientation(RecyclerView.VERTICAL);
		mOffers.setLayoutManager(mLayoutManager);
		mOffers.setAdapter(mOffersListAdapter);
	}

	public void getOffersList(int current_page) {
		mProgressBar.setVisibility(View.VISIBLE);
		CitiesManager.getInstance().getOffersList(current_page, new CallbackAdapter<PosterItem>() {
			@Override
			public void success(PosterItem result) {
				if (!isAdded()) {
					return;
				}
				((DrawerActivity) getActivity()).getSupportActionBar().setTitle(R.string.special_offers);
				mProgressBar.setVisibility(View.GONE);
				mEmptyView.getRoot().setVisibility(View.GONE);
				PosterItem.ResponseBean responseBean = result.getResponse();
				List<PosterItem.ResponseBean.DataBean> sales = responseBean.getData();
				mSwipeRefreshLayout.setRefreshing(false);
				totalPages = responseBean.getTotal_pages();
				// Compares the field, not the parameter. The load button is hidden on the last
				// page and shown again on any other, after "more" took it away or a refresh.
				if (OffersFragment.this.current_page == totalPages) {
					mOffersListAdapter.setHasLoadButton(false);
				} else {
					mOffersListAdapter.setHasLoadButton(true);
				}
				// A non-empty page becomes a new list holding only this page's offers, and the
				// category adapter is rebuilt from the response.
				if (!sales.isEmpty()) {
					mOffersList = new ArrayList<>();
					mOffersList.addAll(sales);
					mFiltersList = new ArrayList<>();
					List<PosterItem.ResponseBean.CategoryBean> filterList = responseBean.getCategory();
					mFiltersList.addAll(filterList);
					mFilterListAdapter = new FilterListAdapter(mFiltersList, mFragment, getActivity());
					mFilterList.setLayoutManager(mFiltersLayoutManager);
					mFilterList.setAdapter(mFilterListAdapter);

					// Insert an ad after every fifth offer, resuming from the last used ad
					int advIter = 0;
					for (int i = stopedIndex; i < Constants.advList.size(); i++) {
						OffersAdvItem offersAdvItem = new OffersAdvItem(Constants.advList.get(i));
						if (mOffersList.size() > 5 + 5 * advIter) {
							mOffersList.add(5 + 5 * advIter, offersAdvItem);
							++advIter;
						} else {
							// The reset to 0 checks stopedIndex, not i, so it happens only when
							// the loop stopped while starting at the last ad.
							if (stopedIndex == Constants.advList.size() - 1)
								stopedIndex = 0;
							else
								stopedIndex = i;
							break;
						}
					}
					// The flag set by onLoadMore decides here whether the page replaces the rows
					// or is added below them.
					if (canLoadMoreData) {
						mOffersListAdapter.setPoster(mOffersList);
					} else {
						mOffersListAdapter.loadMorePoster(mOffersList);
					}
					// Makes the next response replace the rows again.
					setLoaded();
				} else {
					// An empty page after "more" keeps the rows shown; either way the next load
					// replaces the list.
					if (canLoadMoreData) {
						mEmptyView.getRoot().setVisibility(View.VISIBLE);
					}
					setLoaded();
				}
			}

			@Override
			public void failure(Throwable e) {
				if (!isAdded()) {
					return;
				}
				mProgressBar.setVisibility(View.GONE);
				mSwipeRefreshLayout.setRefreshing(false);
				// Any failure shows the empty view and a short retry message.
				mEmptyView.getRoot().setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
				// A failed "more" puts back the page and the load button it took.
				if (!canLoadMoreData) {
					OffersFragment.this.current_page--;
					mOffersListAdapter.setHasLoadButton(true);
					setLoaded();
				}
			}
		});
	}

	/**
	 * Same flow as getOffersList, but an empty result does not show the empty view.
	 */
	public void getOffersListByCategoryId(String category_id, int current_page) {
		mProgressBar.setVisibility(View.VISIBLE);
		CitiesManager.getInstance().getOffersListByCategoryId(category_id, current_page, new CallbackAdapter<PosterItem>() {
			@Override
			public void success(PosterItem result) {
				if (!isAdded()) {
					return;
				}
				mProgressBar.setVisibility(View.GONE);
				totalPages = result.getResponse().getTotal_pages();
				if (OffersFragment.this.current_page == totalPages) {
					mOffersListAdapter.setHasLoadButton(false);
				} else {
					mOffersListAdapter.setHasLoadButton(true);
				}
				// The list is built even when the page is empty, so an empty page still reaches
				// setPoster and a refresh clears the rows; with 5 or fewer offers, no ad is added.
				mOffersList = new ArrayList<>();
				List<PosterItem.ResponseBean.DataBean> sales = result.getResponse().getData();
				mOffersList.addAll(sales);
				mSwipeRefreshLayout.setRefreshing(false);
				mFiltersList = new ArrayList<>();
				List<PosterItem.ResponseBean.CategoryBean> filterList = result.getResponse().getCategory();
				mFiltersList.addAll(filterList);
				mFilterListAdapter = new FilterListAdapter(mFiltersList, mFragment, getActivity());
				mFiltersLayoutManager.setOrientation(RecyclerView.VERTICAL);
				mFilterList.setLayoutManager(mFiltersLayoutManager);
				mFilterList.setAdapter(mFilterListAdapter);

				// Insert an ad after every fifth offer, resuming from the last used ad
				int advIter = 0;
				for (int i = stopedIndex; i < Constants.advList.size(); i++) {
					OffersAdvItem offersAdvItem = new OffersAdvItem(Constants.advList.get(i));
					if (mOffersList.size() > 5 + 5 * advIter) {
						mOffersList.add(5 + 5 * advIter, offersAdvItem);
						++advIter;
					} else {
						if (stopedIndex == Constants.advList.size() - 1)
							stopedIndex = 0;
						else
							stopedIndex = i;
						break;
					}
				}
				if (canLoadMoreData) {
					mOffersListAdapter.setPoster(mOffersList);
				} else {
					mOffersListAdapter.loadMorePoster(mOffersList);
				}
				setLoaded();
			}

			@Override
			public void failure(Throwable e) {
				if (!isAdded()) {
					return;
				}
				mProgressBar.setVisibility(View.GONE);
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
				// A failed "more" puts back the page and the load button it took.
				if (!canLoadMoreData) {
					OffersFragment.this.current_page--;
					mOffersListAdapter.setHasLoadButton(true);
					setLoaded();
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registration follows attachment, as in OfferDetailsFragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	/**
	 * This EventBus version needs a public onEvent method to register; this one does nothing with
	 * network changes.
	 */
	public void onEvent(NetworkChangeEvent event) {
	}

	public void setLoaded() {
		// Called after each successful load and after each failed "more", so later responses
		// replace rows again.
		canLoadMoreData = true;
	}

}
