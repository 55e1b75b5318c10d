/*
 * Shows the user's favorite organisations in a pull-to-refresh list with an empty-state message.
 * Both view creation and each refresh call getFavorites, which picks a source by account state. A
 * signed-in account gets the whole list from one server request. Otherwise the IDs kept in
 * FavoritesStorage are fetched one by one and appended to the list as each reply arrives. While
 * attached, the fragment is registered on the EventBus and hides the toolbar's favorites action;
 * onDetach restores that action, resets the title and unregisters.
 */
package com.valnelor.cities.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnelor.cities.R;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.base.adapter.FavoritesListAdapter;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.login.LoginActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.FavoritesListItem;
import com.valnelor.cities.network.OrganisationDetailsItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ru.n3trvmqq.cities.utils.FavoritesStorage;
import ru.n3trvmqq.cities.utils.MiscellaneousUtil;

public class FavoritesFragment extends Fragment implements View.OnClickListener {

    /**
     * A new list replaces this on each load, and the adapter is built over that same list, so rows
     * appended later in the offline path appear after notifyDataSetChanged.
     */
    private ArrayList<FavoritesListItem.ResponseBean.ItemBean> favs = new ArrayList<>();
    /**
     * Created once in onCreateView and reattached to the RecyclerView on every load.
     */
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    // Recyclers' adapters
    private FavoritesListAdapter mOrganizationsListAdapter;

    /**
     * Empty-state text, shown only when the chosen source has no entries.
     */
    private TextView message;
    /**
     * Hidden in onCreateView; tapping it opens LoginActivity.
     */
    private TextView loginToSee;

    private RecyclerView mOrganizations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_favorites, container, false);

        mOrganizations = (RecyclerView) rootView.findViewById(R.id.fr_favorites_list);
        loginToSee = (TextView) rootView.findViewById(R.id.login_text_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.textColorMain);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // The login prompt is hidden and the list is shown whatever the account state;
        // getFavorites then fills the list.
        loginToSee.setVisibility(View.GONE);
        mOrganizations.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setEnabled(true);
        message = (TextView) rootView.findViewById(R.id.message);
        message.setVisibility(View.GONE);

        // The first load runs before the refresh listener is set, so every view it touches,
        // including the progress bar, must already be looked up above.
        getFavorites();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFavorites();
            }
        });

        loginToSee.setOnClickListener(this);

        return rootView;
    }

    /**
     * Shows the progress bar, then loads from the server or from local storage. In the server path
     * the bar is hidden only when the callback runs, but in the local path it is hidden at once,
     * while the per-ID requests may still be pending.
     */
    public void getFavorites() {
        mProgressBar.setVisibility(View.VISIBLE);
        if (MiscellaneousUtil.isAccountAuthenticated()) {
            CitiesManager.getInstance().getFavorites(new CallbackAdapter<FavoritesListItem>() {
                @Override
                public void success(FavoritesListItem item) {
                    // The reply can arrive after the fragment is detached, and returning here
                    // keeps getActivity and the views from being used then.
                    if (!isAdded()) {
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    ((DrawerActivity) getActivity()).getSupportActionBar().setTitle(R.string.favorites);
                    // A fresh list and adapter on each success keep repeated refreshes from
                    // duplicating rows.
                    favs = new ArrayList<>();
                    List<FavoritesListItem.ResponseBean> response = item.getResponse();
                    // Each response entry gives exactly one row, so a reply with 3 entries shows 3
                    // organisations.
                    for (FavoritesListItem.ResponseBean bean : response) favs.add(bean.getItem());
                    mOrganizationsListAdapter = new FavoritesListAdapter(favs, getActivity());
                    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    mOrganizations.setLayoutManager(mLayoutManager);
                    mOrganizations.setAdapter(mOrganizationsListAdapter);
                    mSwipeRefreshLayout.setRefreshing(false);
                    // The empty state follows the server reply itself, not the local list.
                    if (response.isEmpty()) {
                        message.setVisibility(View.VISIBLE);
                        message.setText("" +
                                "Здесь будет отображаться информация организаций из справочника, которые Вы добавите в " +
                                "избранное.\n\n" +
                                "Чтобы добавить организацию в избранное, нажмите на звёздочку вверху профиля " +
                                "организации и она станет отображаться в данном разделе.");
                    } else {
                        message.setVisibility(View.GONE);
                    }
                }

                @Override
                public void failure(Throwable e) {
                    // The refresh spinner is stopped before the attachment check, so it is cleared
                    // even if the fragment is gone; the progress bar and toast are only touched
                    // while attached.
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (!isAdded()) {
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Local path: the adapter is bound to an empty list first, and rows are added as each
            // organisation request succeeds.
            favs = new ArrayList<>();
            mOrganizationsListAdapter = new FavoritesListAdapter(favs, getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mOrganizations.setLayoutManager(mLayoutManager);
            mOrganizations.setAdapter(mOrganizationsListAdapter);
            mSwipeRefreshLayout.setRefreshing(false);
            // One request per stored ID, and rows are appended in the order the replies come back.
            for (String id : FavoritesStorage.getInstance(getActivity()).getFavorites()) {
                CitiesManager.getInstance().getOrganisationItemById(id, "", null, new CallbackAdapter<OrganisationDetailsItem>() {
                    @Override
                    public void success(OrganisationDetailsItem item) {
                        if (!isAdded()) {
                            return;
                        }
                        ((DrawerActivity) getActivity()).getSupportActionBar().setTitle(R.string.favorites);
                        // The result of injectItem is read as a favorites list whose first
                        // response entry supplies the row, so it must hold at least one entry.
                        favs.add(FavoritesStorage.getInstance(getActivity()).injectItem(item).getResponse().get(0).getItem());
                        // The adapter shares favs, so this redraws it with the new row.
                        mOrganizationsListAdapter.notifyDataSetChanged();
                        super.success(item);
                    }
                });
            }
            // The empty state depends on the number of stored IDs, not on fetched results, so the
            // message stays hidden even if every request fails.
            if (FavoritesStorage.getInstance(getActivity()).getFavorites().isEmpty()) {
                message.setVisibility(View.VISIBLE);
                message.setText("" +
                        "Здесь будет отображаться информация организаций из справочника, которые Вы добавите в " +
                        "избранное.\n\n" +
                        "Чтобы добавить организацию в избранное, нажмите на звёздочку вверху профиля " +
                        "организации и она станет отображаться в данном разделе.");
            } else {
                message.setVisibility(View.GONE);
            }
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the login prompt is registered with this listener.
        int id = view.getId();
        if (id == R.id.login_text_view) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Network change events are received while attached but cause no action here.
     */
    public void onEvent(NetworkChangeEvent event) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == 1244) {

            if (grantResults.length <= 0) {
                System.out.println("Permission canceled");
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.

            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                System.out.println("Permission granted");

                // Permission was granted.


            } else {

                // On denial, a snackbar offers an action that opens this app's system details
                // screen, where the permission can be granted by hand.
                System.out.println("Permission denied");
                // Permission denied.
                PermissionUtils.showSnackbar(getActivity(), R.string.permission_denied_explanation,
                        R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI is built from a fixed package name, not read
                                // from the context.
                                Uri uri = Uri.fromParts("package",
                                        "com.valnelor.cities", null);
                                intent.setData(uri);
                                // Starts the settings screen in a new task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach; every register must be matched by an
        // unregister.
        EventBus.getDefault().register(this);
        if (getActivity() instanceof DrawerActivity) {
            // The favorites action is hidden while this screen is attached and shown again in
            // onDetach.
            MenuItem menuItem = ((DrawerActivity) getActivity()).getToolbar().getMenu().findItem(R.id.action_favorites);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onDetach() {
        // Resets the toolbar title to a fixed string when leaving, but only if the activity and
        // its action bar still exist.
        if (getActivity() != null && ((DrawerActivity) getActivity()).getSupportActionBar() != null) {
            ((DrawerActivity) getActivity()).getSupportActionBar().setTitle("Меню");
        }
        if (getActivity() instanceof DrawerActivity) {
            MenuItem menuItem = ((DrawerActivity) getActivity()).getToolbar().getMenu().findItem(R.id.action_favorites);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        }
        // Unregisters before the superclass detach, which mirrors the registration in onAttach.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
