/*
 * Drives the forum and the classifieds through a Robolectric-run app backed by StubBackend, and
 * checks that both sections behave alike where lists, detail screens and recycled rows could drift
 * out of step. Each test first sets the stub's city, and often signs a user in, because the stub's
 * replies depend on that shared state. Failures are provoked by switching to a city the server
 * does not know. Most checks are private helpers that a test runs once on a forum screen and once
 * on its classifieds counterpart. They reach views through the Board helpers and wait on
 * StubBackend conditions instead of sleeping.
 */
package com.valnelor.cities.board;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.Reply;
import com.valnelor.cities.StubBackend;
import com.google.gson.Gson;
import com.valnelor.cities.announcements.AnncDetailsActivity;
import com.valnelor.cities.base.adapter.ClassFieldsCategoryAdapter;
import com.valnelor.cities.base.adapter.CommentsAdapter;
import com.valnelor.cities.base.adapter.ForumAdapter;
import com.valnelor.cities.base.adapter.ReviewsAdapter;
import com.valnelor.cities.classifieds.ClassfieldsDetailsActivity;
import com.valnelor.cities.forum.ForumActivity;
import com.valnelor.cities.forum.PostDetailsActivity;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.CommentResponseItem;
import com.valnelor.cities.network.CommentsBean;
import com.valnelor.cities.network.ForumItem;
import com.valnelor.cities.network.OrganisationCategoriesItem;
import com.valnelor.cities.network.UserManager;
import com.valnelor.cities.network.UserRegisterItem;
import com.valnelor.cities.network.UsersBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The faults that were in the lists and details of the classifieds and the forum, in both. */
public class BoardSlipsTest extends Board {

    @Test
    public void posterBannersOpenTheirDetailsWithTheIdAsText() throws ReflectiveOperationException {
        // The forum list needs 8 rows, so that position 5 exists.
        ForumActivity forum = ForumTest.forum();
        RecyclerView posts = list(forum, R.id.fr_forum_list, 8);
        // The banner is tapped only after a refresh, so it must still sit at position 5 once the
        // list has loaded again.
        refresh(forum);
        row(posts, 5).performClick();
        Intent poster = shadowOf(forum).getNextStartedActivity();
        assertEquals(AnncDetailsActivity.class.getName(), poster.getComponent().getClassName());
        // The id must arrive as a String extra; getStringExtra gives null for an extra of another
        // type, so this assert also checks its type.
        assertEquals("1202", poster.getStringExtra("itemID"));

        MainActivity main = openApp();
        // In the furniture ads the banner is at row 4, the same row furniture() waits on for the
        // banner's title.
        row(ClassifiedsTest.furniture(main), 4).performClick();
        assertEquals("1202", shadowOf(main).getNextStartedActivity().getStringExtra("itemID"));
    }

    /** "More" on a page that is not the last: the footer goes while it loads, the rows follow on. */
    private static void loadsNextPage(RecyclerView list, int rows) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // A one-element array lets the anonymous observer write the insert position; -1 means no
        // insert has come yet.
        int[] inserted = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
            }
        });
        // With rows = 7, positions 0 to 6 hold six items and a banner, and position 7 holds the
        // footer with More.
        row(list, rows).findViewById(R.id.more_btn).performClick();
        // Right after the click the count equals rows (8 items drop to 7): the footer is removed
        // before the page's reply comes.
        assertEquals(rows, adapter.getItemCount());
        StubBackend.await(() -> inserted[0] != -1);
        // The new page must be inserted where the footer was, e.g. at 7, so that earlier rows keep
        // their positions.
        assertEquals(rows, inserted[0]);
        // The last item is a footer (view type 1) again, because with three pages there is still
        // one to load.
        assertEquals(1, adapter.getItemViewType(adapter.getItemCount() - 1));
    }

    @Test
    public void moreKeepsTheListAndItsFooterInStep() {
        // Posting needs a city and a signed-in user, so both come before the loop.
        StubBackend.chooseCity("tomsk", "Томск");
        StubBackend.signIn("oleg@example.ru", "parol");
        for (int i = 0; i < 6; i++) {
            Reply<CommentResponseItem> post = new Reply<>();
            CitiesManager.getInstance().setPost("Сообщение " + i, null, post);
            Reply<CommentResponseItem> ad = new Reply<>();
            CitiesManager.getInstance().setAddsPost("1045", "Объявление " + i, null, ad);
            // Each reply is checked before the next post, so all twelve items exist before either
            // list opens.
            assertEquals("OK", post.get().getResponse());
            assertEquals("OK", ad.get().getResponse());
        }
        // 14 posts and 13 ads: three pages each; 6 rows and a banner on the first
        loadsNextPage(list(ForumTest.forum(), R.id.fr_forum_list, 8), 7);
        // The ads went to category 1045, the furniture category that furniture() opens. They bring
        // its 7 ads to 13, and the page-size arithmetic is the same as for the forum.
        loadsNextPage(ClassifiedsTest.furniture(openApp()), 7);
    }

    /** Edit makes the text of a row typable, after the list has come again and bound it anew. */
    private static void typesAfterEdit(Activity activity, RecyclerView list, int position) throws ReflectiveOperationException {
        // Scrolling the row in first gives it a holder, so the refresh below rebinds a row that is
        // already on screen.
        row(list, position);
        refresh(activity);
        idle();
        // The holder is looked up again after the refresh, because the view at this position may
        // not be the one that was there before.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.findViewById(R.id.item_post_edit).performClick();
        EditText text = row.findViewById(R.id.item_post_text);
        // A real key event, not setText, checks that the field accepts typing: the letter a must
        // end up as its last character.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals('a', text.getText().charAt(text.length() - 1));
    }

    @Test
    public void editLetsTheTextBeTypedInARowBoundAgain() throws ReflectiveOperationException {
        StubBackend.signIn("maria@example.ru", "secret");
        MainActivity main = openApp();
        // Edit is clicked at position 1 of each list, so that row must belong to the signed-in
        // user or the button would be hidden.
        typesAfterEdit(main, ClassifiedsTest.furniture(main), 1);
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        typesAfterEdit(forum, list(forum, R.id.fr_forum_list, 8), 1);
    }

    /**
     * The gallery covers the screen; coming back, onStart reloads before the pick's result comes,
     * and the reload's reply must leave the picked photo for Send; nor does the reload of a later
     * return post it.
     */
    private static void sendsPhotoPickedAcrossReload(ActivityController<? extends Activity> controller,
                                                    Supplier<List<CommentsBean>> comments) throws Exception {
        Activity details = controller.setup().get();
        // Waiting for the first comment makes sure the initial load is finished before the pick
        // starts.
        list(details, R.id.fr_post_details_comments, 1);
        Intent pick = tapPhoto(details);
        // Stop and restart stand in for the gallery covering the screen. restart runs onStart,
        // whose reload starts before the pick's result is delivered below.
        controller.pause().stop().restart();
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, StubBackend.picked());
        controller.resume();
        // the progress bar, shown by the reload, goes with a reply to a load made before the pick
        StubBackend.await(() -> details.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // A second leave and return triggers another reload, which must not post the kept photo by
        // itself.
        controller.pause().stop().restart().resume();
        StubBackend.awaitReplies();
        // After every pending reply the stub still holds a single comment, so neither reload sent
        // anything.
        assertEquals(1, comments.get().size());
        // The added-photo marker is still shown, so the pick survived both reloads and is still
        // waiting for Send.
        assertEquals(View.VISIBLE, details.findViewById(R.id.message_bottom_bar_upload_added).getVisibility());
        details.findViewById(R.id.message_bottom_bar_send).performClick();
        StubBackend.await(() -> comments.get().size() == 2);
        // Send posts a second comment, and the stub stores an image with it.
        assertNotNull(comments.get().get(1).getImage());
    }

    @Test
    public void photoPickedOnDetailsGoesWithSend() throws Exception {
        StubBackend.chooseCity("tomsk", "Томск");
        StubBackend.signIn("ivan@example.ru", "qwerty");
        // Comments are read back from the stub through the manager, not from the screen, so the
        // check sees what was actually posted.
        sendsPhotoPickedAcrossReload(Robolectric.buildActivity(PostDetailsActivity.class, link("forum/1601")),
                () -> ForumTest.post("1601").getComments());
        sendsPhotoPickedAcrossReload(Robolectric.buildActivity(ClassfieldsDetailsActivity.class, link("classifieds/1502")),
                () -> ClassifiedsTest.ad("1502").getComments());
    }

    /** Edit and delete are the author's alone, not also those of a user who shares his first name. */
    @Test
    public void authorsNamesakeGetsNoEditOrDelete() {
        StubBackend.chooseCity("tomsk", "Томск");
        Reply<UserRegisterItem> signUp = new Reply<>();
        // Registers a user with the same first name as the author of the checked items but a
        // different last name, and the sign-in below uses his account.
        UserManager.getInstance().register("ivan.s@example.ru", "pass", "Иван", "Сидоров", null, signUp);
        signUp.get();
        StubBackend.signIn("ivan.s@example.ru", "pass");
        // Forum row 4 is a post by the namesake author; his full name is shown, yet Edit stays
        // hidden.
        View post = row(list(ForumTest.forum(), R.id.fr_forum_list, 8), 4);
        assertEquals("Иван Петров", text(post, R.id.item_post_username));
        assertEquals(View.GONE, post.findViewById(R.id.item_post_edit).getVisibility());
        RecyclerView ads = ClassifiedsTest.furniture(openApp());
        // Before the click the list has 8 items: six ads, the banner and the footer. The one ad on
        // page two then takes position 7 with no footer after it, so the count stays 8 and the
        // type at 7 becomes 0.
        row(ads, 7).findViewById(R.id.more_btn).performClick();
        StubBackend.await(() -> ads.getAdapter().getItemCount() == 8 && ads.getAdapter().getItemViewType(7) == 0);
        View sofa = row(ads, 7);
        assertEquals("Иван Петров", text(sofa, R.id.item_post_username));
        assertEquals(View.GONE, sofa.findViewById(R.id.item_post_edit).getVisibility());
        // The detail screens get the same check: post 1601 and ad 1501 by the namesake author,
        // then a comment by him on ad 1502.
        Activity details = Robolectric.buildActivity(PostDetailsActivity.class, link("forum/1601")).setup().get();
        StubBackend.await(() -> text(details, R.id.fr_post_details_username).equals("Иван Петров"));
        assertEquals(View.GONE, details.findViewById(R.id.fr_post_details_edit).getVisibility());
        Activity flat = Robolectric.buildActivity(ClassfieldsDetailsActivity.class, link("classifieds/1501")).setup().get();
        StubBackend.await(() -> text(flat, R.id.fr_post_details_username).equals("Иван Петров"));
        assertEquals(View.GONE, flat.findViewById(R.id.fr_post_details_edit).getVisibility());
        Activity ad = Robolectric.buildActivity(ClassfieldsDetailsActivity.class, link("classifieds/1502")).setup().get();
        View comment = row(list(ad, R.id.fr_post_details_comments, 1), 0);
        assertEquals("Иван Петров", text(comment, R.id.item_comment_username));
        assertEquals(View.GONE, comment.findViewById(R.id.item_comment_edit).getVisibility());
    }

    /**
     * Once the replies are in (a screen that loads twice gets two), the user is asked to try
     * again, and the spinner has gone.
     */
    private static void asksToTryAgain(Activity details) {
        // Waiting for every reply first means that, on a screen that loads twice, the toast
        // checked is not from the first reply while the second is still pending.
        StubBackend.awaitReplies();
        StubBackend.await(() -> "Попробуйте еще раз".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, details.findViewById(R.id.progress_bar).getVisibility());
        // Resetting the toasts lets the next call wait for a new toast instead of matching this
        // one.
        ShadowToast.reset();
    }

    /** Send, Edit and Delete fail (the city is one the server does not know); nothing is lost. */
    private static void failuresAskToTryAgain(Activity details) throws IOException {
        // The comment list must be loaded before the city switch, so that the screen itself is
        // loaded and only the actions fail.
        list(details, R.id.fr_post_details_comments, 1);
        // From here on requests go to a city the server does not know, so Send, Edit and Delete
        // all fail.
        StubBackend.chooseCity("kazan", "Казань");
        send(details, "Цена?");
        asksToTryAgain(details);
        // After the failed Send the typed text and the attached photo are still in the bar, ready
        // to send again.
        assertEquals("Цена?", text(details, R.id.message_bottom_bar_edt));
        assertEquals(View.VISIBLE, details.findViewById(R.id.message_bottom_bar_upload_added).getVisibility());
        edit(details.getWindow().getDecorView(), R.id.fr_post_details_edit, R.id.fr_post_details_text, "Новый текст");
        asksToTryAgain(details);
        details.findViewById(R.id.fr_post_details_delete).performClick();
        asksToTryAgain(details);
        // The known city is restored so that the second screen the test passes in can load.
        StubBackend.chooseCity("tomsk", "Томск");
    }

    @Test
    public void failedRequestsOnDetailsAskToTryAgainAndKeepTheComment() throws IOException {
        StubBackend.chooseCity("tomsk", "Томск");
        failuresAskToTryAgain(Robolectric.buildActivity(PostDetailsActivity.class, link("forum/1601")).setup().get());
        failuresAskToTryAgain(Robolectric.buildActivity(ClassfieldsDetailsActivity.class, link("classifieds/1502")).setup().get());
    }

    /** A post that could not be loaded: Send, Edit and Delete do nothing. */
    private static void tapsBeforeTheLoad(Activity details) throws IOException {
        // The details themselves failed to load in the unknown city; the taps come after the
        // screen has asked to try again.
        asksToTryAgain(details);
        send(details, "Цена?");
        edit(details.getWindow().getDecorView(), R.id.fr_post_details_edit, R.id.fr_post_details_text, "Новый текст");
        details.findViewById(R.id.fr_post_details_delete).performClick();
        // The text is still in the bar, showing that Send did nothing on a post that never loaded.
        assertEquals("Цена?", text(details, R.id.message_bottom_bar_edt));
    }

    @Test
    public void detailsNotLoadedIgnoreSendEditAndDelete() throws IOException {
        // The unknown city is set before either screen opens, so their first load fails.
        StubBackend.chooseCity("kazan", "Казань");
        tapsBeforeTheLoad(Robolectric.buildActivity(PostDetailsActivity.class, link("forum/1601")).setup().get());
        tapsBeforeTheLoad(Robolectric.buildActivity(ClassfieldsDetailsActivity.class, link("classifieds/1502")).setup().get());
    }

    /** Come back to, then closed at once: the reload of the return answers a closed screen. */
    private static void closedBeforeTheReply(ActivityController<? extends Activity> controller) {
        // setup creates, starts and resumes the screen, which starts the first load; the wait lets
        // that load's reply arrive.
        controller.setup();
        StubBackend.awaitReplies();
        // restart runs onStart and with it a reload; stop and destroy then close the screen before
        // that reload's reply comes.
        controller.pause().stop().restart().stop().destroy();
        // The reply now arrives at a destroyed screen; the test passes if handling it throws
        // nothing.
        StubBackend.awaitReplies();
    }

    @Test
    public void detailsClosedBeforeTheirRepliesTakeNoReply() {
        StubBackend.chooseCity("tomsk", "Томск");
        closedBeforeTheReply(Robolectric.buildActivity(PostDetailsActivity.class, link("forum/1601")));
        closedBeforeTheReply(Robolectric.buildActivity(ClassfieldsDetailsActivity.class, link("classifieds/1502")));
    }

    private static String picture() {
        // The picture is served by the stub, whose base URL is read from the cities.api.url system
        // property.
        return System.getProperty("cities.api.url") + "/pictures/user-ivan.png";
    }

    /** The signed-in user's own post with a picture, then one without by an author the list lacks. */
    private static <T> ArrayList<T> ownThenAStranger(Class<T> type) {
        ArrayList<T> posts = new ArrayList<>();
        // The first item is by user 1 and has an image; the second is by user 9 and has none. Both
        // text and comment are set so that the same JSON can be read as a post or as a comment.
        for (String post : new String[]{"\"user_id\": 1, \"image\": \"" + picture() + "\"", "\"user_id\": 9"}) {
            posts.add(new Gson().fromJson("{" + post + ", \"text\": \"Текст\", \"comment\": \"Текст\","
                    + " \"updated_at\": \"2024-05-10 11:00:00\", \"created_at\": \"2024-05-10 11:00:00\"}", type));
        }
        return posts;
    }

    /** A row bound to the first post, then again to the second, keeps nothing of the first. */
    private static <H extends RecyclerView.ViewHolder> void keepsNothingOfItsLastPost(
            Context context, RecyclerView.Adapter<H> adapter, int avatarId, int nameId, int editId, int pictureId) {
        // A holder is created outside any RecyclerView, with a bare FrameLayout as parent, so the
        // test drives binding by hand.
        H row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        // Measuring at an exact width of 1080 pixels and laying out gives the image views a size
        // before any picture loads into them.
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        row.itemView.layout(0, 0, 1080, row.itemView.getMeasuredHeight());
        ImageView avatar = row.itemView.findViewById(avatarId);
        ImageView picture = row.itemView.findViewById(pictureId);
        adapter.onBindViewHolder(row, 0);
        // Binding to item 0, the signed-in user's own post, loads both avatar and picture, and the
        // wait is for both.
        StubBackend.await(() -> avatar.getDrawable() != null && picture.getDrawable() != null);
        assertEquals(View.VISIBLE, row.itemView.findViewById(editId).getVisibility());
        // The same holder is rebound to item 1, whose author is not in the users list. It must
        // clear the name, hide Edit and drop both drawables left from item 0.
        adapter.onBindViewHolder(row, 1);
        assertEquals("", text(row.itemView, nameId));
        assertEquals(View.GONE, row.itemView.findViewById(editId).getVisibility());
        assertNull(avatar.getDrawable());
        assertNull(picture.getDrawable());
    }

    /** Posts, ads, reviews and comments alike. */
    @Test
    public void recycledRowsKeepNothingOfTheirLastAuthorOrPicture() {
        // Edit shows on the first item only if the signed-in user is user 1, its author.
        StubBackend.signIn("ivan@example.ru", "qwerty");
        // The app theme is applied so that the row layouts inflate with the app's styles.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The users list holds only user 1, with a photo, so the author of the second item has no
        // entry.
        ArrayList<UsersBean> users = new ArrayList<>(List.of(new Gson().fromJson("{\"id\": 1, \"name\": \"Иван\","
                + " \"f_name\": \"Петров\", \"photo_250\": \"" + picture() + "\"}", UsersBean.class)));
        keepsNothingOfItsLastPost(context, new ForumAdapter(ownThenAStranger(ForumItem.ResponseBean.ListBean.class),
                users, context, null, null), R.id.item_post_userpic, R.id.item_post_username, R.id.item_post_edit, R.id.item_post_image);
        keepsNothingOfItsLastPost(context, new ClassFieldsCategoryAdapter(ownThenAStranger(
                OrganisationCategoriesItem.ResponseBean.ItemListBean.class), users, context, null, null, null),
                R.id.item_post_userpic, R.id.item_post_username, R.id.item_post_edit, R.id.item_post_image);
        keepsNothingOfItsLastPost(context, new ReviewsAdapter(ownThenAStranger(CommentsBean.class), users, context, null),
                R.id.item_post_userpic, R.id.item_post_username, R.id.item_post_edit, R.id.item_post_image);
        keepsNothingOfItsLastPost(context, new CommentsAdapter(ownThenAStranger(CommentsBean.class), users, context, (Fragment) null),
                R.id.item_comment_userpic, R.id.item_comment_username, R.id.item_comment_edit, R.id.item_comment_image);
    }
}
