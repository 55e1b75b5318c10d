package com.valnelor.cities.board;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.Reply;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.forum.ForumActivity;
import com.valnelor.cities.forum.PostDetailsActivity;
import com.valnelor.cities.login.LoginActivity;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.ForumDetailsItem;
import com.valnelor.cities.network.ForumItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static com.valnelor.cities.board.Board.list;
import static com.valnelor.cities.board.Board.row;
import static com.valnelor.cities.board.Board.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The forum: its pages, one's own posts, a post's details and comments. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StubBackend.start();
    }

    /** ForumActivity after the home screen has loaded the banners: 8 posts, 6 to a page. */
    static ForumActivity forum() {
        Board.openApp();
        return Robolectric.buildActivity(ForumActivity.class).setup().get();
    }

    static ForumDetailsItem.ResponseBean post(String id) {
        Reply<ForumDetailsItem> reply = new Reply<>();
        CitiesManager.getInstance().getForumItemById(id, "", null, reply);
        return reply.get().getResponse();
    }

    @Test
    public void postsComeInPagesWithBannersAuthorsAndRefresh() throws ReflectiveOperationException {
        ForumActivity forum = forum();
        RecyclerView posts = list(forum, R.id.fr_forum_list, 8);
        View first = row(posts, 0);
        assertEquals("Олег Смирнов", text(first, R.id.item_post_username));
        assertEquals("Кто знает хорошего сантехника?", text(first, R.id.item_post_text));
        StubBackend.await(() -> ((ImageView) first.findViewById(R.id.item_post_userpic)).getDrawable() != null);
        assertEquals("Кофейня «Зерно»", text(row(posts, 5), R.id.item_news_title));

        Board.refresh(forum);
        assertEquals("Рок-фестиваль", text(row(posts, 5), R.id.item_news_title));

        row(posts, 7).findViewById(R.id.more_btn).performClick();
        StubBackend.await(() -> posts.getAdapter().getItemCount() == 9);
        assertEquals("Иван Петров", text(row(posts, 8), R.id.item_post_username));
        assertEquals("Где в Томске лучше гулять с детьми?", text(row(posts, 8), R.id.item_post_text));

        View hint = forum.findViewById(R.id.message_bottom_bar_text_view);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownPostWrittenWithPhotoThenEditedAndDeleted() throws IOException {
        StubBackend.signIn("maria@example.ru", "secret");
        ForumActivity forum = forum();
        RecyclerView posts = list(forum, R.id.fr_forum_list, 8);
        ((EditText) forum.findViewById(R.id.message_bottom_bar_edt)).setText("Где купить саженцы?");
        shadowOf(forum).receiveResult(Board.tapPhoto(forum), Activity.RESULT_OK, Board.picked());
        forum.findViewById(R.id.message_bottom_bar_send).performClick();
        StubBackend.await(() -> text(row(posts, 0), R.id.item_post_text).equals("Где купить саженцы?"));
        assertEquals("Мария Соколова", text(row(posts, 0), R.id.item_post_username));
        Reply<ForumItem> page = new Reply<>();
        CitiesManager.getInstance().getForumList(1, page);
        ForumItem.ResponseBean.ListBean sent = page.get().getResponse().getList().get(0);
        assertNotNull(sent.getImage());

        View mine = row(posts, 0);
        mine.findViewById(R.id.item_post_edit).performClick();
        ((EditText) mine.findViewById(R.id.item_post_text)).setText("Где купить саженцы яблонь?");
        mine.findViewById(R.id.item_post_edit).performClick();
        StubBackend.await(() -> post(sent.getId()).getItem().getText().equals("Где купить саженцы яблонь?"));

        row(posts, 0).findViewById(R.id.item_post_delete).performClick();
        StubBackend.await(() -> text(row(posts, 0), R.id.item_post_text).equals("Кто знает хорошего сантехника?"));
    }

    @Test
    public void detailsFromListLinkAndTagWithCommentsWrittenEditedDeleted() throws IOException {
        ForumActivity forum = forum();
        row(list(forum, R.id.fr_forum_list, 8), 0).performClick();
        Intent opened = shadowOf(forum).getNextStartedActivity();
        Activity fromList = Robolectric.buildActivity(PostDetailsActivity.class, opened).setup().get();
        StubBackend.await(() -> text(fromList.getWindow().getDecorView(), R.id.fr_post_details_text).equals("Кто знает хорошего сантехника?"));

        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[]{new NdefMessage(NdefRecord.createUri("https://cities.test/forum/1603"))});
        Activity fromTag = Robolectric.buildActivity(PostDetailsActivity.class, tag).setup().get();
        StubBackend.await(() -> text(fromTag.getWindow().getDecorView(), R.id.fr_post_details_text).equals("Кто едет на рок-фестиваль?"));

        StubBackend.signIn("maria@example.ru", "secret");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cities.test/forum/1601"));
        PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, link).setup().get();
        RecyclerView comments = list(details, R.id.fr_post_details_comments, 1);
        assertEquals("Иван Петров", text(details.getWindow().getDecorView(), R.id.fr_post_details_username));
        assertEquals("В новом сквере на улице Садовая.", text(row(comments, 0), R.id.item_comment_text));
        assertEquals("Мария Соколова", text(row(comments, 0), R.id.item_comment_username));

        ((EditText) details.findViewById(R.id.message_bottom_bar_edt)).setText("И в городском саду.");
        shadowOf(details).receiveResult(Board.tapPhoto(details), Activity.RESULT_OK, Board.picked());
        details.findViewById(R.id.message_bottom_bar_send).performClick();
        RecyclerView two = list(details, R.id.fr_post_details_comments, 2);
        assertEquals("И в городском саду.", text(row(two, 1), R.id.item_comment_text));
        assertNotNull(post("1601").getComments().get(1).getImage());

        View first = row(two, 0);
        first.findViewById(R.id.item_comment_edit).performClick();
        ((EditText) first.findViewById(R.id.item_comment_text)).setText("В сквере на Садовой.");
        first.findViewById(R.id.item_comment_edit).performClick();
        StubBackend.await(() -> post("1601").getComments().get(0).getComment().equals("В сквере на Садовой."));

        row(two, 1).findViewById(R.id.item_comment_delete).performClick();
        StubBackend.await(() -> ((RecyclerView) details.findViewById(R.id.fr_post_details_comments)).getAdapter().getItemCount() == 1);
        assertEquals(1, post("1601").getComments().size());
    }
}
