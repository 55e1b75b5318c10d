/*
 * Tests that drive the forum screens in Robolectric against the stub server and check each result
 * twice: in the rendered rows, and in the server's copy read straight through the CitiesManager
 * singleton with a Reply callback. The tests cover loading further pages with the footer's more
 * button, refreshing back to the first page, writing, editing and deleting one's own post, opening
 * a post's details from a list row, a tag or a link, handling its comments, and recovering after a
 * failed page. Each test must sign in or choose a city on StubBackend before it builds the
 * activity that should see that state.
 */
package com.valnelor.cities.board;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.Reply;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.forum.ForumActivity;
import com.valnelor.cities.forum.PostDetailsActivity;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.ForumDetailsItem;
import com.valnelor.cities.network.ForumItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The forum: its pages, one's own posts, a post's details and comments. */
public class ForumTest extends Board {

    /** ForumActivity (the Menu's forum row is hidden) after the home screen has loaded the banners. */
    static ForumActivity forum() {
        // The forum activity is built directly rather than reached through the menu, so the home
        // screen has to run first for the list to have its banners.
        openApp();
        return Robolectric.buildActivity(ForumActivity.class).setup().get();
    }

    static ForumDetailsItem.ResponseBean post(String id) {
        // The Reply serves as the callback, and get() hands back its answer, so the test reads the
        // server's current copy of the post without going through any screen.
        Reply<ForumDetailsItem> reply = new Reply<>();
        CitiesManager.getInstance().getForumItemById(id, "", null, reply);
        return reply.get().getResponse();
    }

    @Test
    public void postsComeInPagesWithBannersAuthorsAndRefresh() throws ReflectiveOperationException {
        ForumActivity forum = forum();
        // The first page fills 8 adapter positions: posts, a banner at position 5 and the footer
        // with the more button at position 7.
        RecyclerView posts = list(forum, R.id.fr_forum_list, 8);
        View first = row(posts, 0);
        assertEquals("Олег Смирнов", text(first, R.id.item_post_username));
        assertEquals("Кто знает хорошего сантехника?", text(first, R.id.item_post_text));
        // The userpic arrives after its text, so the test waits for the drawable instead of
        // checking it at once.
        StubBackend.await(() -> ((ImageView) first.findViewById(R.id.item_post_userpic)).getDrawable() != null);
        assertEquals("Кофейня «Зерно»", text(row(posts, 5), R.id.item_news_title));

        // Each tap on more raises the count by one, here from 8 to 9, and position 8 then holds
        // the second page's post.
        row(posts, 7).findViewById(R.id.more_btn).performClick();
        StubBackend.await(() -> posts.getAdapter().getItemCount() == 9);
        assertEquals("Иван Петров", text(row(posts, 8), R.id.item_post_username));
        assertEquals("Где в Томске лучше гулять с детьми?", text(row(posts, 8), R.id.item_post_text));

        // a refresh from the last page starts again from the first, with a banner and the footer
        refresh(forum);
        // The count falls back from 9 to 8, showing that the refresh replaced the second page
        // instead of appending to it.
        assertEquals(8, posts.getAdapter().getItemCount());
        assertEquals("Олег Смирнов", text(row(posts, 0), R.id.item_post_username));
        assertEquals("Рок-фестиваль", text(row(posts, 5), R.id.item_news_title));
        assertNotNull(row(posts, 7).findViewById(R.id.more_btn));

        // Nothing in this test signs in, so the guest's prompt to sign in is checked on the same
        // screen.
        asksGuestToSignIn(forum);
    }

    @Test
    public void ownPostWrittenWithPhotoThenEditedAndDeleted() throws IOException {
        // The sign-in happens before forum() so the screen opens as this user and the post is
        // credited to her name.
        StubBackend.signIn("maria@example.ru", "secret");
        ForumActivity forum = forum();
        RecyclerView posts = list(forum, R.id.fr_forum_list, 8);
        // posted from the second page: the list shows the first one again, the new post on top
        row(posts, 7).findViewById(R.id.more_btn).performClick();
        StubBackend.await(() -> posts.getAdapter().getItemCount() == 9);
        send(forum, "Где купить саженцы?");
        // The new post reaches row 0 only after the server answers, so the test waits for it
        // instead of asserting.
        StubBackend.await(() -> text(row(posts, 0), R.id.item_post_text).equals("Где купить саженцы?"));
        assertEquals("Мария Соколова", text(row(posts, 0), R.id.item_post_username));
        Reply<ForumItem> page = new Reply<>();
        CitiesManager.getInstance().getForumList(1, page);
        // Page 1 read straight from the server puts the new post first; a non-null image shows the
        // photo was uploaded with it.
        ForumItem.ResponseBean.ListBean sent = page.get().getResponse().getList().get(0);
        assertNotNull(sent.getImage());

        edit(row(posts, 0), R.id.item_post_edit, R.id.item_post_text, "Где купить саженцы яблонь?");
        // The edit is confirmed on the server by re-reading the post by the id taken from page 1.
        StubBackend.await(() -> post(sent.getId()).getItem().getText().equals("Где купить саженцы яблонь?"));
        StubBackend.await(() -> ((ImageView) row(posts, 0).findViewById(R.id.item_post_image)).getDrawable() != null);
        row(posts, 0).findViewById(R.id.item_post_delete).performClick();
        // After the delete, row 0 falls back to the first page's previous top post.
        StubBackend.await(() -> text(row(posts, 0), R.id.item_post_text).equals("Кто знает хорошего сантехника?"));
        // the row shows no picture of the post that it showed before
        assertNull(((ImageView) row(posts, 0).findViewById(R.id.item_post_image)).getDrawable());
    }

    @Test
    public void detailsFromListLinkAndTagWithCommentsWrittenEditedDeleted() throws IOException {
        ForumActivity forum = forum();
        row(list(forum, R.id.fr_forum_list, 8), 0).performClick();
        // The intent the row click started is replayed into a real PostDetailsActivity, as Android
        // would start it.
        Activity fromList = Robolectric.buildActivity(PostDetailsActivity.class, shadowOf(forum).getNextStartedActivity()).setup().get();
        StubBackend.await(() -> text(fromList, R.id.fr_post_details_text).equals("Кто знает хорошего сантехника?"));
        // The same screen is also built from a tag route, and the test waits until it shows a
        // different post.
        Activity fromTag = Robolectric.buildActivity(PostDetailsActivity.class, tag("forum/1603")).setup().get();
        StubBackend.await(() -> text(fromTag, R.id.fr_post_details_text).equals("Кто едет на рок-фестиваль?"));

        // Signing in only here leaves the first two openings as a guest, while the linked post is
        // handled with comment rights.
        StubBackend.signIn("maria@example.ru", "secret");
        Activity details = Robolectric.buildActivity(PostDetailsActivity.class, link("forum/1601")).setup().get();
        RecyclerView comments = list(details, R.id.fr_post_details_comments, 1);
        assertEquals("Иван Петров", text(details, R.id.fr_post_details_username));
        assertEquals("В новом сквере на улице Садовая.", text(row(comments, 0), R.id.item_comment_text));
        assertEquals("Мария Соколова", text(row(comments, 0), R.id.item_comment_username));

        // Sending a comment raises the comment list from 1 row to 2; the server's second comment
        // carries an image.
        send(details, "И в городском саду.");
        RecyclerView two = list(details, R.id.fr_post_details_comments, 2);
        assertEquals("И в городском саду.", text(row(two, 1), R.id.item_comment_text));
        assertNotNull(post("1601").getComments().get(1).getImage());

        // The first comment is this user's own, so its edit control is there to use.
        edit(row(two, 0), R.id.item_comment_edit, R.id.item_comment_text, "В сквере на Садовой.");
        StubBackend.await(() -> post("1601").getComments().get(0).getComment().equals("В сквере на Садовой."));
        row(two, 1).findViewById(R.id.item_comment_delete).performClick();
        // The wait ends once the adapter is back to 1 row, and the server's count is then checked
        // to match it.
        StubBackend.await(() -> list(details, R.id.fr_post_details_comments, 0).getAdapter().getItemCount() == 1);
        assertEquals(1, post("1601").getComments().size());
    }

    @Test
    public void failedPageAsksToTryAgainAndMoreCanBeTappedAgain() {
        ForumActivity forum = forum();
        RecyclerView posts = list(forum, R.id.fr_forum_list, 8);
        // With the city switched to kazan, the next page request fails, as the awaited toast
        // shows, and the progress bar must be hidden again.
        StubBackend.chooseCity("kazan", "Казань");
        row(posts, 7).findViewById(R.id.more_btn).performClick();
        StubBackend.await(() -> "Попробуйте еще раз".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen(forum).findViewById(R.id.progress_bar).getVisibility());
        StubBackend.chooseCity("tomsk", "Томск");
        // The same footer button works again once the city is back, so a failure does not leave it
        // disabled.
        row(posts, 7).findViewById(R.id.more_btn).performClick();
        StubBackend.await(() -> posts.getAdapter().getItemCount() == 9);
        assertEquals("Где в Томске лучше гулять с детьми?", text(row(posts, 8), R.id.item_post_text));
    }
}
