/*
 * Walks the classifieds as a user does: from the Menu tab, and from links and NFC tags. It covers
 * the category tree, a category's paged ads with banners, an ad's details and comments, and the
 * signed-in user's own ads. furniture() reaches the Мебель ads, and tests elsewhere in the package
 * use it too. ad() reads the stub's copy of an ad through CitiesManager, so tests can confirm that
 * edits, comments and deletes reached the server. Switching to a city the stub does not know makes
 * requests fail, which is how the retry path is tested.
 */
package com.valnelor.cities.board;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.Reply;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.classifieds.ClassfieldsDetailsActivity;
import com.valnelor.cities.classifieds.ClassifiedsActivity;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.ForumDetailsItem;
import com.valnelor.cities.network.OrganisationCategoriesItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The classifieds: categories, a category's ads, one's own ads, an ad's details and comments. */
public class ClassifiedsTest extends Board {

    /**
     * Menu, Объявления, then the ads of Мебель (7 ads, 6 to a page), once both loads of the screen
     * have come: the second one puts the next banner in.
     */
    static RecyclerView furniture(MainActivity main) {
        menuRow(main, R.id.classifieds);
        // Row 2 of the root categories opens Мебель.
        row(list(main, R.id.fr_guide_categories_list, 3), 2).performClick();
        // Eight rows: six ads, a banner and the More footer.
        RecyclerView ads = list(main, R.id.fr_forum_list, 8);
        // The banner title at row 4 appears only after the screen's second load, so this wait
        // covers both loads.
        StubBackend.await(() -> text(row(ads, 4), R.id.item_news_title).equals("Рок-фестиваль"));
        return ads;
    }

    static ForumDetailsItem.ResponseBean ad(String id) {
        Reply<ForumDetailsItem> reply = new Reply<>();
        // The Reply is blocked on with get(), so the result reflects the stub's state at the time
        // of the call.
        CitiesManager.getInstance().getClassfieldItemById(id, "", null, reply);
        return reply.get().getResponse();
    }

    @Test
    public void menuRowOpensCategoriesThenSubcategoriesThenAds() {
        MainActivity main = openApp();
        menuRow(main, R.id.classifieds);
        RecyclerView roots = list(main, R.id.fr_guide_categories_list, 3);
        // Exactly three root categories come back.
        assertEquals(3, roots.getAdapter().getItemCount());
        View rootsScreen = screen(main);
        row(roots, 1).performClick();
        // Without waiting for a new fragment on top, list() could return the root list that is
        // still showing.
        StubBackend.await(() -> screen(main) != rootsScreen);
        RecyclerView transport = list(main, R.id.fr_guide_categories_list, 2);
        assertEquals("Велосипеды", text(row(transport, 1), R.id.item_catalogue_title));
        row(transport, 1).performClick();
        RecyclerView bikes = list(main, R.id.fr_forum_list, 1);
        // Row 0 is waited for until it is bound as an ad row with a text field.
        StubBackend.await(() -> row(bikes, 0).findViewById(R.id.item_post_text) != null);
        assertEquals("Горный велосипед, почти новый.", text(row(bikes, 0), R.id.item_post_text));
        // The action bar title is set to the subcategory that was opened.
        assertEquals("Велосипеды", main.getSupportActionBar().getTitle());

        // Opened on its own, ClassifiedsActivity loads the same three root categories.
        Activity own = Robolectric.buildActivity(ClassifiedsActivity.class).setup().get();
        assertEquals(3, list(own, R.id.fr_guide_categories_list, 3).getAdapter().getItemCount());
    }

    @Test
    public void adsComeInPagesWithBannersAuthorsAndRefresh() throws ReflectiveOperationException {
        MainActivity main = openApp();
        RecyclerView ads = furniture(main);
        View first = row(ads, 0);
        assertEquals("Олег Смирнов", text(first, R.id.item_post_username));
        assertEquals("Продам книжную полку.", text(first, R.id.item_post_text));
        // The avatar loads asynchronously, so the test waits for its drawable instead of asserting
        // at once.
        StubBackend.await(() -> ((ImageView) first.findViewById(R.id.item_post_userpic)).getDrawable() != null);

        row(ads, 7).findViewById(R.id.more_btn).performClick();
        // The second page holds the seventh ad alone: it replaces the footer at position 7 and the
        // count stays 8.
        StubBackend.await(() -> ads.getAdapter().getItemCount() == 8 && ads.getAdapter().getItemViewType(7) == 0);
        assertEquals("Иван Петров", text(row(ads, 7), R.id.item_post_username));
        assertEquals("Отдам диван даром, самовывоз.", text(row(ads, 7), R.id.item_post_text));
        // the ads of the first page keep their authors
        assertEquals("Олег Смирнов", text(row(ads, 0), R.id.item_post_username));
        assertEquals("Мария Соколова", text(row(ads, 1), R.id.item_post_username));

        refresh(main);
        // A refresh goes back to the first page, so position 7 is the footer (type 1) again.
        assertEquals(1, ads.getAdapter().getItemViewType(7));

        // No one is signed in here, so the message bar shows the sign-in hint.
        asksGuestToSignIn(main);
    }

    @Test
    public void ownAdPostedWithPhotoThenEditedAndDeletedInTheList() throws IOException {
        StubBackend.signIn("maria@example.ru", "secret");
        MainActivity main = openApp();
        RecyclerView ads = furniture(main);
        // posted from the second page: the list shows the first one again, the new ad on top
        row(ads, 7).findViewById(R.id.more_btn).performClick();
        StubBackend.await(() -> ads.getAdapter().getItemCount() == 8 && ads.getAdapter().getItemViewType(7) == 0);
        // Sends the text with a picked photo as a new ad in the furniture category.
        send(main, "Продам торшер");
        StubBackend.await(() -> text(row(ads, 0), R.id.item_post_text).equals("Продам торшер"));
        assertEquals("Мария Соколова", text(row(ads, 0), R.id.item_post_username));
        Reply<OrganisationCategoriesItem> page = new Reply<>();
        CitiesManager.getInstance().getAddsByCategoryId("1045", 1, page);
        // Page 1 of category 1045 is read from the stub; its first item is the new ad, and its id
        // is kept for later reads.
        String id = page.get().getResponse().getItemList().get(0).getId();
        // The stored ad has an image, so the photo went out with Send.
        assertNotNull(ad(id).getItem().getImage());

        edit(row(ads, 0), R.id.item_post_edit, R.id.item_post_text, "Продам торшер, 500 ₽");
        // The stub's copy is polled until it has the edited text.
        StubBackend.await(() -> ad(id).getItem().getText().equals("Продам торшер, 500 ₽"));
        // After the edit the row rebinds and shows the ad's picture.
        StubBackend.await(() -> ((ImageView) row(ads, 0).findViewById(R.id.item_post_image)).getDrawable() != null);
        row(ads, 0).findViewById(R.id.item_post_delete).performClick();
        // Once the ad is deleted, row 0 goes back to the first ad that was already in the list.
        StubBackend.await(() -> text(row(ads, 0), R.id.item_post_text).equals("Продам книжную полку."));
        // the row shows no picture or spinner of the ad that it showed before
        assertNull(((ImageView) row(ads, 0).findViewById(R.id.item_post_image)).getDrawable());
        assertEquals(View.GONE, row(ads, 0).findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void ownAdEditedAndDeletedFromItsDetails() {
        StubBackend.signIn("maria@example.ru", "secret");
        MainActivity main = openApp();
        // The comments link on row 1 opens the details of an ad by the signed-in user.
        row(furniture(main), 1).findViewById(R.id.item_post_comments_link).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("1509", opened.getStringExtra("itemID"));
        // The details are built from the recorded intent, because under Robolectric a started
        // activity is only recorded, not launched.
        Activity details = Robolectric.buildActivity(ClassfieldsDetailsActivity.class, opened).setup().get();
        StubBackend.await(() -> text(details, R.id.fr_post_details_username).equals("Мария Соколова"));
        assertEquals("Продам комод, светлое дерево.", text(details, R.id.fr_post_details_text));
        edit(details.getWindow().getDecorView(), R.id.fr_post_details_edit, R.id.fr_post_details_text, "Продам комод, 2000 ₽");
        StubBackend.await(() -> ad("1509").getItem().getText().equals("Продам комод, 2000 ₽"));

        details.findViewById(R.id.fr_post_details_delete).performClick();
        // Delete closes the details screen.
        StubBackend.await(details::isFinishing);
        Reply<ForumDetailsItem> gone = new Reply<>();
        CitiesManager.getInstance().getClassfieldItemById("1509", "", null, gone);
        // Asking the stub for 1509 again has to end in an error now that the ad is gone.
        gone.error();
    }

    @Test
    public void detailsFromLinkAndTagWithCommentsWrittenEditedDeleted() throws IOException {
        StubBackend.chooseCity("tomsk", "Томск");
        // Opened from an NFC tag, the screen finds the ad through the tag's URI and loads its
        // text.
        Activity fromTag = Robolectric.buildActivity(ClassfieldsDetailsActivity.class, tag("classifieds/1503")).setup().get();
        StubBackend.await(() -> text(fromTag, R.id.fr_post_details_text).equals("Горный велосипед, почти новый."));

        // After sign-in, ad 1502 opens from a link with one comment.
        StubBackend.signIn("ivan@example.ru", "qwerty");
        Activity details = Robolectric.buildActivity(ClassfieldsDetailsActivity.class, link("classifieds/1502")).setup().get();
        RecyclerView comments = list(details, R.id.fr_post_details_comments, 1);
        assertEquals("Продам седан 2015 года, один владелец.", text(details, R.id.fr_post_details_text));
        assertEquals("Какой пробег?", text(row(comments, 0), R.id.item_comment_text));
        assertEquals("Иван Петров", text(row(comments, 0), R.id.item_comment_username));

        send(details, "Цена?");
        RecyclerView two = list(details, R.id.fr_post_details_comments, 2);
        assertEquals("Цена?", text(row(two, 1), R.id.item_comment_text));
        // The comment sent with a photo is stored with an image.
        assertNotNull(ad("1502").getComments().get(1).getImage());

        edit(row(two, 0), R.id.item_comment_edit, R.id.item_comment_text, "Какой пробег у седана?");
        StubBackend.await(() -> ad("1502").getComments().get(0).getComment().equals("Какой пробег у седана?"));
        row(two, 1).findViewById(R.id.item_comment_delete).performClick();
        // list() with 0 rows waits only for the replies and an adapter; the condition then waits
        // for the count to reach 1.
        StubBackend.await(() -> list(details, R.id.fr_post_details_comments, 0).getAdapter().getItemCount() == 1);
        assertEquals(1, ad("1502").getComments().size());
        // the last one too: the list empties
        row(two, 0).findViewById(R.id.item_comment_delete).performClick();
        // two is the same RecyclerView, so its adapter goes down to 0 once the last comment is
        // deleted.
        StubBackend.await(() -> two.getAdapter().getItemCount() == 0);
    }

    @Test
    public void failedListsAskToTryAgainAndMoreCanBeTappedAgain() {
        MainActivity main = openApp();
        RecyclerView ads = furniture(main);
        // The unknown city makes the next More fail.
        StubBackend.chooseCity("kazan", "Казань");
        row(ads, 7).findViewById(R.id.more_btn).performClick();
        StubBackend.await(() -> "Попробуйте еще раз".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the spinner is hidden, not left running.
        assertEquals(View.GONE, screen(main).findViewById(R.id.progress_bar).getVisibility());
        StubBackend.chooseCity("tomsk", "Томск");
        // Back in the known city, the same More button works and the second page arrives.
        row(ads, 7).findViewById(R.id.more_btn).performClick();
        StubBackend.await(() -> ads.getAdapter().getItemCount() == 8 && ads.getAdapter().getItemViewType(7) == 0);
        assertEquals("Отдам диван даром, самовывоз.", text(row(ads, 7), R.id.item_post_text));

        StubBackend.chooseCity("kazan", "Казань");
        // The toast from More is cleared, so the next wait needs a new one.
        ShadowToast.reset();
        // The categories screen fails on its very first load and asks to try again as well.
        Activity categories = Robolectric.buildActivity(ClassifiedsActivity.class).setup().get();
        StubBackend.await(() -> "Попробуйте еще раз".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen(categories).findViewById(R.id.progress_bar).getVisibility());
    }
}
