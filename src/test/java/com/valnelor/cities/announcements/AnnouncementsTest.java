/*
 * Drives the real screens under Robolectric. Helpers shared with OffersTest open the home screen,
 * find the list, read and tap its rows, pull to refresh and catch started activities, while
 * StubBackend.await runs the main looper until a reply lands. StubBackend.chooseCity switches the
 * city and rebuilds the resources. Switching to Казань makes the next request fail, as the failure
 * test expects.
 */
package com.valnelor.cities.announcements;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.valnelor.cities.R;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.valnelor.cities.offers.OffersTest.byIdIgnoresTapsUntilLoadedTellsAFailureAndDropsAReplyAfterLeaving;
import static com.valnelor.cities.offers.OffersTest.filter;
import static com.valnelor.cities.offers.OffersTest.home;
import static com.valnelor.cities.offers.OffersTest.list;
import static com.valnelor.cities.offers.OffersTest.pullToRefresh;
import static com.valnelor.cities.offers.OffersTest.row;
import static com.valnelor.cities.offers.OffersTest.started;
import static com.valnelor.cities.offers.OffersTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Announcements as the app opens them: the list from the Menu row (banners, "more", refresh), the
 * category filter and an announcement's details, against the stub server (Томск: 7 posters).
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    /**
     * Runs before Robolectric creates the Application, whose resources take the server's address
     * from the system property set here. In a later class the same server only has its data reset.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        StubBackend.start();
    }

    /** Home, then the Menu tab, then its "Афиша" row. */
    private static RecyclerView fromMenuRow(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        tabs.getTabAt(3).select();
        // The Menu page's rows exist only once the selected tab's page is shown, so the looper
        // runs until the Афиша row can be found.
        StubBackend.await(() -> main.findViewById(R.id.announcements) != null);
        main.findViewById(R.id.announcements).performClick();
        return list(main);
    }

    @Test
    public void browseFromMenuRowWithBannerMoreAndRefresh() throws Exception {
        MainActivity main = home();
        RecyclerView list = fromMenuRow(main);
        assertEquals("Вечер романсов", text(list, 0));
        assertEquals("Кофейня «Зерно»", text(list, 4));
        assertEquals("Джазовый вечер", text(list, 6));
        // Rows 0 to 6 hold the first page with a banner at 4, and the "Загрузить ещё" footer
        // follows at 7.
        assertEquals("Загрузить ещё", text(list, 7));

        row(list, 7).performClick();
        // The footer is removed as soon as it is tapped, so the count drops from eight to seven
        // until the next page's poster lands at index 7.
        assertEquals(7, list.getAdapter().getItemCount());
        StubBackend.await(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("Струнный квартет", text(list, 7));

        pullToRefresh(main);
        // After a refresh, the banner at row 4 shows another poster, and the list is loaded anew
        // with the footer back at 7.
        StubBackend.await(() -> "Рок-фестиваль".equals(text(list, 4)));
        assertEquals("Загрузить ещё", text(list, 7));
    }

    @Test
    public void filterByCategory() {
        StubBackend.chooseCity("tomsk", "Томск");
        AnnouncementsActivity announcements = Robolectric.buildActivity(AnnouncementsActivity.class).setup().get();
        list(announcements);
        // Picks the filter's second category and returns the list it shows; the stub data has two
        // posters there.
        RecyclerView theatre = filter(announcements, 1);
        StubBackend.await(() -> theatre.getAdapter().getItemCount() == 2);
        assertEquals("Щелкунчик", text(theatre, 0));
        assertEquals("Вишнёвый сад", text(theatre, 1));
    }

    @Test
    public void openFromTheList() {
        MainActivity main = home();
        row(fromMenuRow(main), 6).performClick();
        AnncDetailsActivity details = started(main, AnncDetailsActivity.class);
        StubBackend.await(() -> details.getItem() != null);
        assertEquals("Джазовый вечер", text(details, R.id.fr_offer_details_title));
        assertEquals("Действует 2024-06-01 19:00:00", text(details, R.id.fr_offer_details_date));
        assertEquals("Концерт городского джаз-оркестра.", text(details, R.id.fr_offer_details_text));
        assertEquals(View.VISIBLE, details.findViewById(R.id.youtube_frame).getVisibility());
        ShadowActivity shadow = shadowOf(details);

        details.findViewById(R.id.fr_offer_details_phone).performClick();
        // Without CALL_PHONE, the first tap only asks for the permission; once it is granted, the
        // same tap dials the poster's number.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.fr_offer_details_phone).performClick();
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+7 900 000-01-01", call.getData().getSchemeSpecificPart());

        View card = details.findViewById(R.id.organisation_view);
        assertEquals("Кофейня «Зерно»", ((TextView) card.findViewById(R.id.name)).getText().toString());
        card.findViewById(R.id.button).performClick();
        assertEquals(OrganizationDetailsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerOpensItsPosterFromTheList() throws Exception {
        MainActivity main = home();
        RecyclerView list = fromMenuRow(main);
        pullToRefresh(main);
        StubBackend.await(() -> "Рок-фестиваль".equals(text(list, 4)));
        // Tapping the banner opens the poster it now shows.
        row(list, 4).performClick();
        AnncDetailsActivity details = started(main, AnncDetailsActivity.class);
        StubBackend.await(() -> details.getItem() != null);
        assertEquals("Рок-фестиваль", text(details, R.id.fr_offer_details_title));
    }

    @Test
    public void failedMoreAndCategoryHideTheProgressTellTheUserAndRefreshReplacesTheList() throws Exception {
        home();
        AnnouncementsActivity announcements = Robolectric.buildActivity(AnnouncementsActivity.class).setup().get();
        RecyclerView list = list(announcements);
        StubBackend.chooseCity("kazan", "Казань");
        // Казань is chosen before the tap, so loading the next page fails. The count returning to
        // eight shows the footer is put back, and a toast tells the user.
        row(list, 7).performClick();
        StubBackend.await(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("Попробуйте еще раз", ShadowToast.getTextOfLatestToast());
        StubBackend.chooseCity("tomsk", "Томск");
        pullToRefresh(announcements);
        // awaitReplies is needed because the screen loads in both onCreate and onStart. Eight rows
        // starting with the first poster show that the refresh replaced the list rather than
        // adding to it.
        StubBackend.awaitReplies();
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Вечер романсов", text(list, 0));

        StubBackend.chooseCity("kazan", "Казань");
        // Resetting the toasts lets the count below see only the failure of the category request.
        ShadowToast.reset();
        // The toolbar's first menu item opens the category filter, and its second row starts the
        // failing request.
        announcements.getToolbar().getMenu().findItem(0).getActionView().performClick();
        row(announcements.findViewById(R.id.fr_announcements_filter), 1).performClick();
        StubBackend.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(View.GONE, announcements.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void announcementByIdIgnoresTapsUntilLoadedTellsAFailureAndDropsAReplyAfterLeaving() {
        // Runs OffersTest's shared check on the announcement details screen with poster 1202, the
        // one titled Рок-фестиваль.
        byIdIgnoresTapsUntilLoadedTellsAFailureAndDropsAReplyAfterLeaving(AnncDetailsActivity.class, "1202");
    }

    @Test
    public void detailsFragmentByIdShowsItsItem() {
        StubBackend.chooseCity("tomsk", "Томск");
        AnnouncementsActivity announcements = Robolectric.buildActivity(AnnouncementsActivity.class).setup().get();
        list(announcements);
        AnncDetailsFragment details = new AnncDetailsFragment();
        Bundle args = new Bundle();
        args.putString("itemID", "1202");
        details.setArguments(args);
        // The fragment reads the id from its "itemID" argument and loads the poster once it is
        // added to the screen.
        announcements.addFragment(details, true);
        StubBackend.await(() -> details.getItem() != null);
        assertEquals("Рок-фестиваль", ((TextView) details.getView().findViewById(R.id.fr_offer_details_title)).getText().toString());
    }
}
