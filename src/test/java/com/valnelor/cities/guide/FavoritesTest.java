/*
 * Tests of the organisation card's favourite star and the favourites list. A guest's star is kept
 * as a string id in FavoritesStorage on the device, while a signed-in user's star goes to the
 * server, read back as integer ids through getFavorites. The tests check the list reached from the
 * home screen's tab and from FavoritesActivity, a screen destroyed before its replies arrive, and
 * FavoritesListAdapter rebinding one row to different items. They rely on the GuideScreens helpers
 * and on StubBackend being set to Tomsk before each test.
 */
package com.valnelor.cities.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.valnelor.cities.R;
import com.valnelor.cities.Reply;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.base.adapter.FavoritesListAdapter;
import com.valnelor.cities.favorites.FavoritesActivity;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.FavoritesListItem;
import com.valnelor.cities.offers.OffersTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.n3trvmqq.cities.utils.FavoritesStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourites: the star of the organisation card, on the device for a guest and on the server for
 * a user, and the favourites list.
 */
public class FavoritesTest extends GuideScreens {

    /** The signed-in user's favourites as the server keeps them (organisation ids). */
    private static List<Integer> onServer() {
        // The Reply gathers the getFavorites answer, and only each entry's item id is kept, so
        // equality with List.of(1402) compares integers.
        Reply<FavoritesListItem> reply = new Reply<>();
        CitiesManager.getInstance().getFavorites(reply);
        List<Integer> ids = new ArrayList<>();
        for (FavoritesListItem.ResponseBean favorite : reply.get().getResponse()) {
            ids.add(favorite.getItemId());
        }
        return ids;
    }

    /** Whether the card's star shows the favourite, once getFavorites has answered. */
    private static boolean starred(OrganizationDetailsActivity card) {
        // The star's state is read from the drawable resource the menu icon was created from; a
        // missing icon counts as not starred.
        Drawable star = ((Toolbar) card.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_star).getIcon();
        return star != null && shadowOf(star).getCreatedFromResId() == R.drawable.ic_star;
    }

    private static RecyclerView favoritesActivity() {
        // list waits until the adapter has at least one row, so this helper suits only tests that
        // have already added a favourite.
        return list(Robolectric.buildActivity(FavoritesActivity.class).setup().get(), R.id.fr_favorites_list);
    }

    @Test
    public void guestStarKeptOnDeviceThenListedFromMenu() {
        OrganizationDetailsActivity card = open("1401", "Кофейня «Зерно»");
        shadowOf(card).clickMenuItem(R.id.action_star);
        assertEquals("Организация добавлена в избранное", ShadowToast.getTextOfLatestToast());
        // A guest's star makes no server call: the id is stored on the device as the string
        // "1401".
        assertEquals(List.of("1401"), FavoritesStorage.getInstance(card).getFavorites());

        MainActivity main = launch();
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(3).select();
        // The favourites entry is not present as soon as the fourth tab is selected, so the test
        // waits for the view before clicking it.
        StubBackend.await(() -> main.findViewById(R.id.favorites) != null);
        main.findViewById(R.id.favorites).performClick();
        View favorite = row(list(main, R.id.fr_favorites_list), 0);
        assertEquals("Кофейня «Зерно»", text(favorite, R.id.item_organization_title));
        assertEquals("ул. Садовая, 5", text(favorite, R.id.item_organization_address));
        assertEquals("1", text(favorite, R.id.item_organization_comments));

        favorite.performClick();
        // Tapping a favourite starts the card with the organisation id in the itemID extra, just
        // as the guide's lists do.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(OrganizationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1401", details.getStringExtra("itemID"));
        // The permission is granted before the tap, so the call button starts the dialling intent
        // instead of asking; the number is read from the intent's data.
        grantPhone();
        favorite.findViewById(R.id.call_layout).performClick();
        assertEquals("+7 900 111-11-01", shadowOf(main).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    @Test
    public void userStarKeptOnServerListedThenRemovedOnNextVisit() {
        StubBackend.signIn("ivan@example.ru", "qwerty");
        shadowOf(open("1402", "Пиццерия «Печь»")).clickMenuItem(R.id.action_star);
        // The server adds the favourite asynchronously, so the test waits until getFavorites
        // returns exactly this id.
        StubBackend.await(() -> onServer().equals(List.of(1402)));
        assertEquals("Пиццерия «Печь»", text(row(favoritesActivity(), 0), R.id.item_organization_title));

        OrganizationDetailsActivity again = open("1402", "Пиццерия «Печь»");
        // A new card learns its star state only from getFavorites, so the test waits for the
        // filled star before tapping it off.
        StubBackend.await(() -> starred(again));
        shadowOf(again).clickMenuItem(R.id.action_star);
        assertEquals("Организация удалена из избранного", ShadowToast.getTextOfLatestToast());
        StubBackend.await(() -> onServer().isEmpty());
    }

    @Test
    public void userStarTakenBackInTheSameVisitLeavesNoFavourite() {
        StubBackend.signIn("maria@example.ru", "secret");
        OrganizationDetailsActivity card = open("1401", "Кофейня «Зерно»");
        shadowOf(card).clickMenuItem(R.id.action_star);
        StubBackend.await(() -> onServer().equals(List.of(1401)));
        // Every reply to the first tap is let in before the second tap, so the removal follows a
        // completed add within the same card.
        StubBackend.awaitReplies();
        shadowOf(card).clickMenuItem(R.id.action_star);
        StubBackend.await(() -> onServer().isEmpty());
    }

    /** Pulled to refresh, then left at once: the replies come to a fragment without its activity. */
    private static void leftBeforeTheReplies() throws ReflectiveOperationException {
        // setup() takes the activity to resumed, and the first wait drains its initial load before
        // the refresh begins.
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class).setup();
        StubBackend.awaitReplies();
        OffersTest.pullToRefresh(favorites.get());
        // The activity is destroyed while the refresh replies are still pending; the final wait
        // delivers them to the detached fragment, and the test passes if nothing throws.
        favorites.pause().stop().destroy();
        StubBackend.awaitReplies();
    }

    @Test
    public void favouritesLeftBeforeTheirRepliesTakeNoReply() throws ReflectiveOperationException {
        // One stored id gives the guest's list something to request, so the guest path issues
        // requests before the screen is left.
        FavoritesStorage.getInstance(RuntimeEnvironment.getApplication()).addFavorites("1401");
        leftBeforeTheReplies();
        StubBackend.signIn("ivan@example.ru", "qwerty");
        // The same sequence runs again signed in, this time through the server path.
        leftBeforeTheReplies();
    }

    @Test
    public void organisationWithoutAddressListed() {
        // This organisation has no address, so the list must still show the row, with an empty
        // address text.
        shadowOf(open("1405", "Велопрокат «Спица»")).clickMenuItem(R.id.action_star);
        View favorite = row(favoritesActivity(), 0);
        assertEquals("Велопрокат «Спица»", text(favorite, R.id.item_organization_title));
        assertEquals("", text(favorite, R.id.item_organization_address));
    }

    @Test
    public void recycledRowShowsOnlyItsOwnPicture() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The pictures are served by the stub server, whose base URL comes from the cities.api.url
        // system property.
        String pictures = System.getProperty("cities.api.url") + "/pictures/";
        ArrayList<FavoritesListItem.ResponseBean.ItemBean> items = new ArrayList<>();
        for (String image : new String[]{pictures + "none.png", pictures + "concert.png", ""}) {
            items.add(new Gson().fromJson("{\"name\": \"Кафе\", \"comments_count\": 0, \"addresses\": [], \"image\": \""
                    + image + "\"}", FavoritesListItem.ResponseBean.ItemBean.class));
        }
        // The adapter is driven directly with one ViewHolder bound three times, imitating a row
        // that is recycled between items.
        FavoritesListAdapter adapter = new FavoritesListAdapter(items, context);
        FavoritesListAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        ImageView image = row.itemView.findViewById(R.id.fr_organization_list_imageinfo);
        adapter.onBindViewHolder(row, 0);
        // After the first item, the image view ends up invisible, so a picture that fails to load
        // is hidden.
        StubBackend.await(() -> image.getVisibility() == View.INVISIBLE);
        adapter.onBindViewHolder(row, 1);
        StubBackend.await(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        adapter.onBindViewHolder(row, 2);
        // The third item's image is empty, so binding it must clear the drawable left by the
        // second item.
        assertNull(image.getDrawable());
    }
}
