/*
 * Tests of the guide reached from the home screen's Guide tab: root categories, subcategory lists
 * pushed over them, a leaf's organisations with filter orders, pull to refresh, calling and
 * advertising, plus a direct check of OrganizationsListAdapter. Each screen change is awaited
 * through the fragment back stack count or through list(), which takes the content-area fragment
 * on top. Data comes from the stub server in Tomsk, and a review written through CitiesManager
 * must show after a refresh.
 */
package com.valnelor.cities.guide;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.valnelor.cities.R;
import com.valnelor.cities.Reply;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.base.adapter.OrganizationsListAdapter;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.OrganisationCategoriesItem;
import com.valnelor.cities.network.OrganisationDetailsItem;
import com.valnelor.cities.offers.OfferDetailsActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guide from the Guide tab: categories, a category's organisations and its advertising.
 */
public class GuideTest extends GuideScreens {

    @Test
    public void failedCategoriesAskToTryAgain() {
        // The activity is built directly with the city switched to kazan; the categories request
        // fails, the try-again toast is awaited, and the progress bar must end up hidden.
        StubBackend.chooseCity("kazan", "Казань");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        StubBackend.await(() -> "Попробуйте еще раз".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, top(guide).findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void categoriesOpenSubcategoriesThenOrganisations() {
        GuideActivity guide = openGuide();
        RecyclerView roots = list(guide, R.id.fr_guide_categories_list);
        assertEquals(List.of("Кафе и рестораны", "Магазины"), texts(roots, R.id.item_catalogue_title));

        // a category with subcategories: its list over the root one (a tap threw while the
        // adapter cast its GuideActivity to MainActivity)
        row(roots, 1).performClick();
        // A subcategory list is pushed as one back-stack entry; list() then finds it because it is
        // now the top fragment.
        StubBackend.await(() -> guide.getSupportFragmentManager().getBackStackEntryCount() == 1);
        RecyclerView shops = list(guide, R.id.fr_guide_categories_list);
        assertEquals(List.of("Аптеки", "Спорттовары"), texts(shops, R.id.item_catalogue_title));
        assertEquals("Магазины", guide.getSupportActionBar().getTitle());

        // Subcategory row 0 is a leaf, so tapping it opens organisations, and the title follows
        // the chosen category.
        RecyclerView pharmacies = openLeaf(guide, shops, 0);
        assertEquals(List.of("Аптека «Здоровье»"), texts(pharmacies, R.id.item_organization_title));
        assertEquals("Аптеки", guide.getSupportActionBar().getTitle());
    }

    @Test
    public void organisationsSortedByFilterRefreshedAndCalled() throws Exception {
        GuideActivity guide = openGuide();
        // Root row 0 opens organisations at once, so that category has no subcategories.
        RecyclerView cafes = openLeaf(guide, list(guide, R.id.fr_guide_categories_list), 0);
        View first = row(cafes, 0);
        assertEquals("Кофейня «Зерно»", text(first, R.id.item_organization_title));
        assertEquals("ул. Садовая, 5", text(first, R.id.item_organization_address));
        assertEquals("Пн-Пт 9:00-21:00", text(first, R.id.item_organization_schedule));
        assertEquals("1", text(first, R.id.item_organization_comments));
        assertEquals("0.7 km", text(first, R.id.item_organization_distance));

        // "Фильтр" opens the two orders; each reloads the category sorted
        MenuItem filter = guide.getToolbar().getMenu().findItem(0);
        assertEquals("Фильтр", filter.getTitle());
        filter.getActionView().performClick();
        assertTrue(((ExpandableLayout) top(guide).findViewById(R.id.fr_organization_exp)).isExpanded());
        RecyclerView orders = list(guide, R.id.fr_organization_filter);
        assertEquals(List.of("По расстоянию", "По количеству отзывов"), texts(orders, R.id.filter_name));
        // Order 0, by distance, reloads the list; the wait is needed because the rows change only
        // after the server answers.
        row(orders, 0).performClick();
        StubBackend.await(() -> texts(list(guide, R.id.fr_organization_list), R.id.item_organization_title)
                .equals(List.of("Пиццерия «Печь»", "Кофейня «Зерно»")));
        guide.getToolbar().getMenu().findItem(0).getActionView().performClick();
        // The filter has to be opened again before each order; by comment count the cafe with one
        // comment comes first.
        row(list(guide, R.id.fr_organization_filter), 1).performClick();
        StubBackend.await(() -> texts(list(guide, R.id.fr_organization_list), R.id.item_organization_title)
                .equals(List.of("Кофейня «Зерно»", "Пиццерия «Печь»")));

        // a review written elsewhere shows after a pull to refresh
        StubBackend.signIn("oleg@example.ru", "parol");
        Reply<OrganisationDetailsItem> review = new Reply<>();
        // Passing a text posts a review as this user, and get() waits for the answer so the
        // refresh sees it.
        CitiesManager.getInstance().getOrganisationItemById("1402", "Отличная пицца", null, review);
        review.get();
        SwipeRefreshLayout swipe = top(guide).findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout gives no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The pizzeria stays at row 1 in the comment order, and its count reaching 1 shows the
        // refreshed data.
        StubBackend.await(() -> text(row(list(guide, R.id.fr_organization_list), 1), R.id.item_organization_comments).equals("1"));

        // the call button asks for the phone permission first, then dials
        View call = row(list(guide, R.id.fr_organization_list), 0).findViewById(R.id.call_layout);
        call.performClick();
        // The first tap, made without the permission, only requests CALL_PHONE and dials nothing.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(guide).getLastRequestedPermission().requestedPermissions[0]);
        // Clearing the started activities makes the next intent read back the one from the second
        // tap.
        shadowOf(guide).clearNextStartedActivities();
        grantPhone();
        call.performClick();
        Intent dial = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("+7 900 111-11-01", dial.getData().getSchemeSpecificPart());

        // by distance, an organisation without an address stays, after those with one
        GuideActivity shops = openGuide();
        row(list(shops, R.id.fr_guide_categories_list), 1).performClick();
        StubBackend.await(() -> shops.getSupportFragmentManager().getBackStackEntryCount() == 1);
        openLeaf(shops, list(shops, R.id.fr_guide_categories_list), 1);
        shops.getToolbar().getMenu().findItem(0).getActionView().performClick();
        row(list(shops, R.id.fr_organization_filter), 0).performClick();
        // The count reaches 3 from the subcategory list (1), the leaf (2) and the sorted reload
        // (3), so the wait ends once the sorted list is shown.
        StubBackend.await(() -> shops.getSupportFragmentManager().getBackStackEntryCount() == 3);
        // By distance, the organisation with no address is kept and placed after the one that has
        // an address.
        assertEquals(List.of("Спортмастерская", "Велопрокат «Спица»"),
                texts(list(shops, R.id.fr_organization_list), R.id.item_organization_title));
    }

    @Test
    public void advertisingPictureOpensWhatItAdvertises() {
        GuideActivity guide = openGuide();
        openLeaf(guide, list(guide, R.id.fr_guide_categories_list), 0);
        View advertising = top(guide).findViewById(R.id.fr_organization_adv);
        assertEquals(View.VISIBLE, advertising.getVisibility());
        // The advertising view is shown for this category, and a tap opens the offer card for the
        // advertised item, 1301.
        advertising.performClick();
        Intent offer = shadowOf(guide).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("1301", offer.getStringExtra("itemID"));
    }

    @Test
    public void recycledRowWithoutAddressShowsNoOtherAddress() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> items = new ArrayList<>();
        for (String addresses : new String[]{"[{\"address\": \"ул. Садовая, 1\", \"working_days\": \"Пн-Пт\", \"latitude\": \"\", \"longitude\": \"\", \"distance\": \"\"}]", "[]"}) {
            items.add(new Gson().fromJson("{\"name\": \"Кафе\", \"user_telephone\": \"\", \"comments_count\": 0, \"addresses\": "
                    + addresses + "}", OrganisationCategoriesItem.ResponseBean.ItemListBean.class));
        }
        // The adapter is built directly, with null as its third argument, and one ViewHolder is
        // bound twice to imitate recycling.
        OrganizationsListAdapter adapter = new OrganizationsListAdapter(items, context, null);
        OrganizationsListAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("ул. Садовая, 1", text(row.itemView, R.id.item_organization_address));
        adapter.onBindViewHolder(row, 1);
        // The second item has an empty address array, so binding it must clear the address and
        // schedule left by the first item.
        assertEquals("", text(row.itemView, R.id.item_organization_address));
        assertEquals("", text(row.itemView, R.id.item_organization_schedule));
    }
}
