/*
 * Drives CitiesManager and UserManager through the stub backend the way the app's screens do, with
 * one flow per test: choosing a city, reading lists and details, and posting, editing and deleting
 * user content. chooseCity writes the city index and rebuilds both managers, so every test starts
 * with it and then works on the instance it returns. Each manager call fills a Reply, which the
 * test reads with get() for an expected success or error() for an expected failure. The tests rely
 * on a sign-in made by login() carrying over to the later calls on the same manager within that
 * test.
 */
package com.valnelor.cities.network;

import com.valnelor.cities.Reply;
import com.valnelor.cities.StubBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The sections through CitiesManager as the screens call it, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class CitiesManagerTest {

    /**
     * The stub server is started once for the whole class, before any test builds a manager that
     * sends requests to it.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        StubBackend.start();
    }

    /** What ChooseCityActivity does when a city is tapped. */
    private static CitiesManager chooseCity(String index) {
        // The index is written before the reloads so the rebuilt managers pick up the chosen city;
        // the user manager is reloaded as well, in the same order the city screen uses.
        Preferences.CITY_INDEX_FOR_URL.set(index);
        CitiesManager.reloadCity();
        UserManager.reloadUser();
        return CitiesManager.getInstance();
    }

    /**
     * Signs in through the shared UserManager and stops the test at once unless the status is
     * success, so the calls after it run as that user.
     */
    private static void login(String email, String password) {
        Reply<UserLoginItem> reply = new Reply<>();
        UserManager.getInstance().login(email, password, reply);
        assertEquals("success", reply.get().getStatus());
    }

    private static File photo() throws IOException {
        // Only the start of a PNG is written, the 0x89 'PNG' signature plus three more bytes,
        // which is enough for a later download to be checked by byte 1 being 'P'.
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        return file;
    }

    private static byte[] download(String url) throws IOException {
        // Reads the whole body behind a URL from a response, to show that an uploaded or banner
        // picture is really served.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void citiesThenEachCityHasItsOwnContent() {
        Reply<CitiesItem> cities = new Reply<>();
        // Both stub cities must be in the list; only contains is checked, so their order does not
        // matter.
        chooseCity("").getCitiesList(cities);
        List<String> names = new ArrayList<>();
        for (CitiesItem.CityBean city : cities.get().getResponse()) {
            names.add(city.getName());
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("Томск") && names.contains("Омск"));

        Reply<CitiesCoordsItem> near = new Reply<>();
        // Coordinates and radius are passed as strings; with radius 100 around 56.5, 85.0 only
        // tomsk is expected in range.
        CitiesManager.getInstance().getCitiesCoordsList("56.5", "85.0", "100", near);
        assertEquals(1, near.get().getResponse().size());
        assertEquals("tomsk", near.get().getResponse().get(0).getIndex());

        Reply<NewsItemCat> tomsk = new Reply<>();
        // Switching cities must change the content: the first news category is 1001 for tomsk and
        // 2001 for omsk, so the asserts fail if a reload keeps the old index.
        chooseCity("tomsk").getNewsCat(tomsk);
        Reply<NewsItemCat> omsk = new Reply<>();
        chooseCity("omsk").getNewsCat(omsk);
        assertEquals(Integer.valueOf(1001), tomsk.get().getResponse().getList().get(0).getId());
        assertEquals(Integer.valueOf(2001), omsk.get().getResponse().getList().get(0).getId());
    }

    @Test
    public void homePageButtonsAndBannersWithPictures() throws IOException {
        Reply<HomeItem> home = new Reply<>();
        chooseCity("tomsk").getMainPage(home);
        List<String> types = new ArrayList<>();
        for (HomeItem.ResponseDataBean.ButtonBean button : home.get().getResponse().getResponseData().getButton()) {
            types.add(button.getType());
        }
        // The button types are compared as an exact list, so the home page must keep the server's
        // order.
        assertEquals(List.of("News", "Poster", "Shares", "Organizations", "Url", "Tel"), types);

        Reply<CelatItem> banners = new Reply<>();
        CitiesManager.getInstance().getCelatList(banners);
        CelatItem.ResponseBean banner = banners.get().getResponse().get(0);
        assertEquals(Integer.valueOf(1401), banner.getOrgId());
        // The banner's horizontal picture is downloaded to show that the URL in the response is
        // live.
        byte[] png = download(banner.getHorizontal());
        assertEquals('P', png[1]);
    }

    @Test
    public void newsPagesThenCommentPostedEditedDeleted() throws IOException {
        CitiesManager manager = chooseCity("tomsk");
        Reply<NewsItem> page1 = new Reply<>();
        // A null category means all news: page 1 reports 2 total pages, holds 3 items and carries
        // the top list, while page 2 holds the remaining 2 items with an empty top list.
        manager.getNewsListByCategoryId(null, 1, page1);
        assertEquals(Integer.valueOf(2), page1.get().getResponse().getLink().getTotalPages());
        assertEquals(3, page1.get().getResponse().getList().size());
        assertEquals("1101", page1.get().getResponse().getTop().get(0).getId());
        Reply<NewsItem> page2 = new Reply<>();
        manager.getNewsListByCategoryId(null, 2, page2);
        assertEquals(2, page2.get().getResponse().getList().size());
        assertTrue(page2.get().getResponse().getTop().isEmpty());
        Reply<NewsItem> sport = new Reply<>();
        // Category ids are passed as strings while the page is an int.
        manager.getNewsListByCategoryId("1002", 1, sport);
        assertEquals(2, sport.get().getResponse().getList().size());

        login("ivan@example.ru", "qwerty");
        Reply<NewsDetailsItem> posted = new Reply<>();
        // Given text and a photo, getNewsItemById posts a comment and returns the refreshed
        // details; the comment belongs to user 1, the one just signed in, and its image serves the
        // uploaded bytes.
        manager.getNewsItemById("1103", "Приду обязательно", photo(), posted);
        CommentsBean comment = posted.get().getResponse().getComments().get(0);
        assertEquals("Приду обязательно", comment.getComment());
        assertEquals(Integer.valueOf(1), comment.getUserId());
        assertEquals("Иван", posted.get().getResponse().getUsers().get(0).getName());
        assertEquals('P', download(comment.getImage())[1]);

        Reply<NewsDetailsItem> read = new Reply<>();
        // With empty text and no photo the same call only reads the item, so the comment count
        // stays at 1.
        manager.getNewsItemById("1103", "", null, read);
        assertEquals(1, read.get().getResponse().getComments().size());
        assertEquals("В Томске пройдёт ночь музеев", read.get().getResponse().getItem().getTitle());

        Reply<NewsDetailsItem> edited = new Reply<>();
        // Comment ids are Integers in the response but are passed back as strings.
        manager.editNewsComment("1103", comment.getId().toString(), "Приду с друзьями", edited);
        assertEquals("Приду с друзьями", edited.get().getResponse().getComments().get(0).getComment());
        Reply<NewsDetailsItem> deleted = new Reply<>();
        manager.deleteNewsComment("1103", comment.getId().toString(), deleted);
        // Deleting also returns the item's details, whose comment list is now empty.
        assertTrue(deleted.get().getResponse().getComments().isEmpty());
    }

    @Test
    public void postersAndOffersByCategoryAndById() {
        CitiesManager manager = chooseCity("omsk");
        Reply<PosterItem> posters = new Reply<>();
        // Posters take the page first and the category second, the reverse of
        // getOffersListByCategoryId below.
        manager.getPostersList(1, posters);
        assertEquals(Integer.valueOf(2), posters.get().getResponse().getTotal_pages());
        assertEquals(2, posters.get().getResponse().getCategory().size());
        Reply<PosterItem> theatre = new Reply<>();
        manager.getPostersListByCategoryId(1, "2012", theatre);
        assertEquals(2, theatre.get().getResponse().getData().size());
        Reply<PosterDetailsItem> poster = new Reply<>();
        manager.getPosterItemById("2201", poster);
        assertEquals("Джазовый вечер", poster.get().getResponse().getItem().getName());
        // The organisation is read through public fields, not getters.
        assertEquals("Кофейня «Зерно»", poster.get().getResponse().getItem().organisation.name);

        Reply<PosterItem> food = new Reply<>();
        manager.getOffersListByCategoryId("2022", 1, food);
        assertEquals(2, food.get().getResponse().getData().size());
        Reply<PosterDetailsItem> offer = new Reply<>();
        manager.getOfferItemById("2304", offer);
        assertEquals("Стрижка со скидкой", offer.get().getResponse().getItem().getName());
    }

    @Test
    public void forumPostWithPhotoThenCommentsThenEditAndDelete() throws IOException {
        CitiesManager manager = chooseCity("omsk");
        Reply<CommentResponseItem> guest = new Reply<>();
        // A post sent before login() is refused in the response text rather than as an error, so
        // get() is used to read it.
        manager.setPost("Без входа", null, guest);
        assertEquals("Необходима авторизация", guest.get().getResponse());
        login("maria@example.ru", "secret");
        Reply<CommentResponseItem> sent = new Reply<>();
        // Refusal and success both arrive as plain strings from getResponse.
        manager.setPost("Где купить саженцы?", photo(), sent);
        assertEquals("OK", sent.get().getResponse());

        Reply<ForumItem> forum = new Reply<>();
        manager.getForumList(1, forum);
        // The post just sent is expected at index 0, so the list puts the newest post first; its
        // author id is "2", the user signed in above.
        ForumItem.ResponseBean.ListBean post = forum.get().getResponse().getList().get(0);
        assertEquals("Где купить саженцы?", post.getText());
        assertEquals("2", post.getUserId());
        assertNotNull(post.getImage());
        // The users list is expected to hold more than the one author.
        assertTrue(forum.get().getResponse().getUsers().size() > 1);

        Reply<ForumDetailsItem> commented = new Reply<>();
        // Forum ids come back as strings and go straight into the detail call, which posts a
        // comment because text is given.
        manager.getForumItemById(post.getId(), "На рынке у вокзала", null, commented);
        CommentsBean comment = commented.get().getResponse().getComments().get(0);
        assertEquals("На рынке у вокзала", comment.getComment());
        Reply<ForumDetailsItem> edited = new Reply<>();
        manager.editPostsComment(post.getId(), comment.getId().toString(), "На центральном рынке", edited);
        assertEquals("На центральном рынке", edited.get().getResponse().getComments().get(0).getComment());
        Reply<ForumDetailsItem> deleted = new Reply<>();
        manager.deletePostsComment(post.getId(), comment.getId().toString(), deleted);
        assertTrue(deleted.get().getResponse().getComments().isEmpty());

        Reply<CommentResponseItem> editedPost = new Reply<>();
        manager.editPost(post.getId(), "Где купить саженцы яблонь?", editedPost);
        assertEquals("OK", editedPost.get().getResponse());
        Reply<CommentResponseItem> deletedPost = new Reply<>();
        manager.deletePost(post.getId(), deletedPost);
        assertEquals("OK", deletedPost.get().getResponse());
        Reply<ForumItem> after = new Reply<>();
        manager.getForumList(1, after);
        // After the deletion, post 2604 heads the list again, which shows the post is gone and not
        // just emptied.
        assertEquals("2604", after.get().getResponse().getList().get(0).getId());
    }

    @Test
    public void classifiedsCategoriesThenAdPostedCommentedEditedDeleted() {
        CitiesManager manager = chooseCity("tomsk");
        Reply<OrganisationCategoriesItem> roots = new Reply<>();
        // With one argument the call lists categories: three at this level, the second with 2
        // children. The overload with a page, used below, lists the ads in a category.
        manager.getAddsByCategoryId("", roots);
        assertEquals(3, roots.get().getResponse().getCategoryList().size());
        assertEquals(Integer.valueOf(2), roots.get().getResponse().getCategoryList().get(1).getCategoryChildrenCount());
        Reply<OrganisationCategoriesItem> transport = new Reply<>();
        manager.getAddsByCategoryId("1042", transport);
        assertEquals("Велосипеды", transport.get().getResponse().getCategoryList().get(1).getName());

        login("oleg@example.ru", "parol");
        Reply<CommentResponseItem> sent = new Reply<>();
        // The ad is posted without a photo, so null is passed for it.
        manager.setAddsPost("1044", "Продам самокат", null, sent);
        assertEquals("OK", sent.get().getResponse());
        Reply<OrganisationCategoriesItem> bikes = new Reply<>();
        manager.getAddsByCategoryId("1044", 1, bikes);
        OrganisationCategoriesItem.ResponseBean.ItemListBean ad = bikes.get().getResponse().getItemList().get(0);
        assertEquals("Продам самокат", ad.getText());
        assertEquals("Олег", bikes.get().getResponse().getUsers().get(0).getName());

        Reply<ForumDetailsItem> commented = new Reply<>();
        // getClassfieldItemById behaves like the forum detail call: text posts a comment, while
        // empty text with no photo only reads.
        manager.getClassfieldItemById(ad.getId(), "Ещё продаётся?", null, commented);
        CommentsBean comment = commented.get().getResponse().getComments().get(0);
        Reply<ForumDetailsItem> edited = new Reply<>();
        manager.editAddsComment(ad.getId(), comment.getId().toString(), "Какая цена?", edited);
        assertEquals("Какая цена?", edited.get().getResponse().getComments().get(0).getComment());
        Reply<ForumDetailsItem> deleted = new Reply<>();
        manager.deleteAddsComment(ad.getId(), comment.getId().toString(), deleted);
        assertTrue(deleted.get().getResponse().getComments().isEmpty());

        Reply<CommentResponseItem> editedAd = new Reply<>();
        manager.editAddsPost(ad.getId(), "Продам самокат, 3000 ₽", editedAd);
        assertEquals("OK", editedAd.get().getResponse());
        Reply<ForumDetailsItem> read = new Reply<>();
        manager.getClassfieldItemById(ad.getId(), "", null, read);
        // The read-only call shows the edited text stored on the ad itself.
        assertEquals("Продам самокат, 3000 ₽", read.get().getResponse().getItem().getText());
        Reply<CommentResponseItem> deletedAd = new Reply<>();
        manager.deleteAddsPost(ad.getId(), deletedAd);
        assertEquals("OK", deletedAd.get().getResponse());
        Reply<OrganisationCategoriesItem> after = new Reply<>();
        manager.getAddsByCategoryId("1044", 1, after);
        // After the deletion, ad 1503 heads the category list again.
        assertEquals("1503", after.get().getResponse().getItemList().get(0).getId());
    }

    @Test
    public void guideCategoriesOrganisationsAndReviews() {
        CitiesManager manager = chooseCity("tomsk");
        Reply<OrganisationCategoriesItem> cafes = new Reply<>();
        // Organisations in category 1031 come with their addresses; the first one is checked by
        // name and first address.
        manager.getOrganisationByCategoryId("1031", cafes);
        OrganisationCategoriesItem.ResponseBean.ItemListBean cafe = cafes.get().getResponse().getItemList().get(0);
        assertEquals("Кофейня «Зерно»", cafe.getName());
        assertEquals("ул. Садовая, 5", cafe.getAddresses().get(0).getAddress());

        login("maria@example.ru", "secret");
        Reply<OrganisationDetailsItem> reviewed = new Reply<>();
        // The new review is appended after the existing one, so it sits at index 1 of 2 and the
        // users list holds both authors.
        manager.getOrganisationItemById("1401", "Уютно и вкусно", null, reviewed);
        OrganisationDetailsItem.ResponseBean response = reviewed.get().getResponse();
        assertEquals(2, response.getItem().shares.size());
        assertEquals("zerno.example.ru", response.getItem().getSites().get(0).getUrl());
        assertEquals(2, response.getComments().size());
        CommentsBean review = response.getComments().get(1);
        assertEquals("Уютно и вкусно", review.getComment());
        assertEquals(2, response.getUsers().size());

        Reply<OrganisationDetailsItem> edited = new Reply<>();
        manager.editOrgPost("1401", review.getId().toString(), "Уютно, вкусно, недорого", edited);
        assertEquals("Уютно, вкусно, недорого", edited.get().getResponse().getComments().get(1).getComment());
        Reply<OrganisationDetailsItem> othersReview = new Reply<>();
        // Deleting review 1901 is expected to fail and is read with error(), unlike deleting the
        // review just posted, which leaves 1 comment.
        manager.deleteOrgPost("1401", "1901", othersReview);
        assertNotNull(othersReview.error());
        Reply<OrganisationDetailsItem> deleted = new Reply<>();
        manager.deleteOrgPost("1401", review.getId().toString(), deleted);
        assertEquals(1, deleted.get().getResponse().getComments().size());
    }

    @Test
    public void favouriteAddedListedRemoved() {
        CitiesManager manager = chooseCity("omsk");
        login("ivan@example.ru", "qwerty");
        Reply<CommentResponseItem> added = new Reply<>();
        // Favourites are added by item id 2403 but removed by the favourite entry's own id.
        manager.addFavorites("2403", added);
        assertEquals("OK", added.get().getResponse());
        Reply<FavoritesListItem> list = new Reply<>();
        manager.getFavorites(list);
        FavoritesListItem.ResponseBean favorite = list.get().getResponse().get(0);
        assertEquals(Integer.valueOf(2403), favorite.getItemId());
        assertEquals("Аптека «Здоровье»", favorite.getItem().getName());

        Reply<CommentResponseItem> removed = new Reply<>();
        manager.deleteFavorites(favorite.getId().toString(), removed);
        assertEquals("OK", removed.get().getResponse());
        Reply<FavoritesListItem> empty = new Reply<>();
        manager.getFavorites(empty);
        assertTrue(empty.get().getResponse().isEmpty());
    }

    @Test
    public void searchByTextInEveryModelOrInOne() {
        CitiesManager manager = chooseCity("tomsk");
        Reply<SearchItem> all = new Reply<>();
        // The model name chooses what is searched: "All" returns hits from several models, here
        // Shares then Organizations in that order, while "News" limits hits to news.
        manager.searchByModel("кофе", "All", all);
        List<String> types = new ArrayList<>();
        for (SearchItem.ResponseBean found : all.get().getResponse()) {
            types.add(found.getType());
        }
        assertEquals(List.of("Shares", "Organizations"), types);
        Reply<SearchItem> news = new Reply<>();
        manager.searchByModel("сквер", "News", news);
        assertEquals(Integer.valueOf(1101), news.get().getResponse().get(0).getId());
        Reply<SearchItem> none = new Reply<>();
        // searchMain with no match returns an empty list rather than an error.
        manager.searchMain("вертолёт", none);
        assertTrue(none.get().getResponse().isEmpty());
    }
}
