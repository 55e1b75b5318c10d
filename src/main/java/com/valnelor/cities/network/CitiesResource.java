/*
 * Declares the server's API as a Retrofit 1 interface. Each method names one server path, Retrofit
 * builds the request from its annotated arguments, and the Callback later receives the parsed
 * model or a RetrofitError, so every method returns void. List and page reads are GETs with query
 * parameters, requests that send data are form-encoded POSTs, and calls with an image part are
 * multipart POSTs. Several paths serve two methods, one with an extra filter and one without, and
 * some models are shared across sections, such as PosterItem for posters and offers.
 */
package com.valnelor.cities.network;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface CitiesResource {

    /**
     * Sends the all flag as given; this overload and the nearby one share a name and are told
     * apart by their argument lists.
     */
    @GET("/City.getList")
    void getCities(@Query("all") String all,
                   Callback<CitiesItem> callback);

    /**
     * Coordinates and radius are strings, so the caller formats them; ChooseCityActivity passes
     * String.valueOf of its doubles and "100".
     */
    @GET("/City.getNearby")
    void getCities(@Query("latitude") String latitude,
                   @Query("longitude") String longitude,
                   @Query("radius") String radius,
                   Callback<CitiesCoordsItem> callback);

    /**
     * Banner list for the city, parsed into CelatItem.
     */
    @GET("/Banner.getList")
    void getCelatList(Callback<CelatItem> callback);

    /**
     * Home page content in one HomeItem.
     */
    @GET("/Home.getPage")
    void getMainPage(Callback<HomeItem> callback);

    /**
     * News categories, whose ids feed getNewsByCategoryId.
     */
    @GET("/NewsCategory.getList")
    void getNewsCat(Callback<NewsItemCat> callback);

    /**
     * The int page is sent as its decimal text, for example page=2.
     */
    @GET("/News.getList")
    void getNewsByCategoryId(@Query("category_id") String catId,
                             @Query("page") int page,
                             Callback<NewsItem> callback);

    /**
     * Multipart; a non-empty comment or a photo is posted as a new comment before the item is
     * returned. A null photo is left out of the request.
     */
    @Multipart
    @POST("/News.getItem")
    void getNewsItemById(@Part("id") String newsId,
                         @Part("mobile") String mobile,
                         @Part("comment") String comment,
                         @Part("image") TypedFile image,
                         Callback<NewsDetailsItem> callback);

    /**
     * The int delete field goes beside comment_id; the reply is parsed as the same NewsDetailsItem
     * that getNewsItemById returns.
     */
    @FormUrlEncoded
    @POST("/News.deleteComment")
    void deleteNewsComment(@Field("id") String newsId,
                           @Field("mobile") String mobile,
                           @Field("comment_id") String commentId,
                           @Field("delete") int delete,
                           Callback<NewsDetailsItem> callback);

    /**
     * Picks the comment by news id and comment_id; no mobile field is sent.
     */
    @FormUrlEncoded
    @POST("/News.editComment")
    void editNewsComment(@Field("id") String newsId,
                         @Field("comment_id") String commentId,
                         @Field("text") String text,
                         Callback<NewsDetailsItem> callback);

    /**
     * Same path as getPostersByCategoryId but without a category_id parameter; the server receives
     * only the page.
     */
    @GET("/Poster.getList")
    void getPosters(@Query("page") int page,
                    Callback<PosterItem> callback);

    @GET("/Poster.getList")
    void getPostersByCategoryId(@Query("category_id") String catId,
                                @Query("page") int page,
                                Callback<PosterItem> callback);

    @GET("/Poster.getItem")
    void getPosterItemById(@Query("id") String posterId,
                           Callback<PosterDetailsItem> callback);

    /**
     * Offers use the Shares path but parse into PosterItem, so offers and posters share one list
     * model.
     */
    @GET("/Shares.getList")
    void getOffers(@Query("page") int page,
                   Callback<PosterItem> callback);

    @GET("/Shares.getList")
    void getOffersByCategoryId(@Query("category_id") String catId,
                               @Query("page") int page,
                               Callback<PosterItem> callback);

    /**
     * Offer details parse into PosterDetailsItem, the model of a poster.
     */
    @GET("/Shares.getItem")
    void getOfferItemById(@Query("id") String offerId,
                          Callback<PosterDetailsItem> callback);

    /**
     * Forum pages are narrowed by a filter string.
     */
    @GET("/Forum.getList")
    void getForum(@Query("filter") String filter,
                  @Query("page") int page,
                  Callback<ForumItem> callback);

    /**
     * Same four parts as getNewsItemById, so the optional comment and photo go along with the
     * read.
     */
    @Multipart
    @POST("/Forum.getItem")
    void getForumItemByID(@Part("id") String itemId,
                          @Part("mobile") String mobile,
                          @Part("comment") String comment,
                          @Part("image") TypedFile image,
                          Callback<ForumDetailsItem> callback);

    /**
     * Creates a forum post from text, mobile and an optional photo; the reply is a
     * CommentResponseItem.
     */
    @Multipart
    @POST("/Forum.setPost")
    void setPost(@Part("text") String message,
                 @Part("mobile") String mobile,
                 @Part("image") TypedFile image,
                 Callback<CommentResponseItem> callback);

    @FormUrlEncoded
    @POST("/Forum.deletePost")
    void deletePost(@Field("id") String itemId,
                    @Field("mobile") String mobile,
                    Callback<CommentResponseItem> callback);

    @FormUrlEncoded
    @POST("/Forum.editPost")
    void editPost(@Field("id") String itemId,
                  @Field("mobile") String mobile,
                  @Field("text") String body,
                  Callback<CommentResponseItem> callback);

    /**
     * Forum comment deletion and editing answer with a ForumDetailsItem rather than a
     * CommentResponseItem.
     */
    @FormUrlEncoded
    @POST("/Forum.deleteComment")
    void deletePostsComment(@Field("id") String itemId,
                            @Field("mobile") String mobile,
                            @Field("comment_id") String commentId,
                            @Field("delete") int delete,
                            Callback<ForumDetailsItem> callback);

    @FormUrlEncoded
    @POST("/Forum.editComment")
    void editPostsComment(@Field("id") String itemId,
                          @Field("mobile") String mobile,
                          @Field("comment_id") String commentId,
                          @Field("text") String text,
                          Callback<ForumDetailsItem> callback);

    /**
     * An empty category id asks for the root categories.
     */
    @GET("/Organizations.getList")
    void getOrganisationsByCategoryId(@Query("category_id") String catId,
                                      @Query("mobile") String mobile,
                                      @Query("all") boolean all,
                                      Callback<OrganisationCategoriesItem> callback);

    /**
     * Same part layout as the forum and news item reads, answered with OrganisationDetailsItem.
     */
    @Multipart
    @POST("/Organizations.getItem")
    void getOrganisationsItemByID(@Part("id") String itemId,
                                  @Part("mobile") String mobile,
                                  @Part("comment") String comment,
                                  @Part("image") TypedFile image,
                                  Callback<OrganisationDetailsItem> callback);

    /**
     * Acts on one organisation comment picked by comment_id, with the int delete field as in the
     * other delete calls.
     */
    @FormUrlEncoded
    @POST("/Organizations.deleteComment")
    void deleteOrgPost(@Field("id") String itemId,
                       @Field("mobile") String mobile,
                       @Field("comment_id") String commentId,
                       @Field("delete") int delete,
                       Callback<OrganisationDetailsItem> callback);

    @FormUrlEncoded
    @POST("/Organizations.editComment")
    void editOrgPost(@Field("id") String itemId,
                     @Field("mobile") String mobile,
                     @Field("comment_id") String commentId,
                     @Field("text") String text,
                     Callback<OrganisationDetailsItem> callback);

    /**
     * An empty category id asks for the root categories.
     */
    @GET("/Classifieds.getList")
    void getAddsByCategoryId(@Query("category_id") String catId,
                             @Query("page") int page,
                             @Query("filter") String filter,
                             Callback<OrganisationCategoriesItem> callback);

    /**
     * A classified item is parsed with ForumDetailsItem, the model of a forum item.
     */
    @Multipart
    @POST("/Classifieds.getItem")
    void getClassfieldItemByID(@Part("id") String itemId,
                               @Part("mobile") String mobile,
                               @Part("comment") String comment,
                               @Part("image") TypedFile image,
                               Callback<ForumDetailsItem> callback);

    /**
     * Posts a classified ad into the given category, with mobile, text and an optional photo.
     */
    @Multipart
    @POST("/Classifieds.setPost")
    void setAddsPost(@Part("category_id") String catId,
                     @Part("mobile") String mobile,
                     @Part("text") String message,
                     @Part("image") TypedFile image,
                     Callback<CommentResponseItem> callback);

    /**
     * Only the ad id is sent, with no mobile field.
     */
    @FormUrlEncoded
    @POST("/Classifieds.deletePost")
    void deleteAddsPost(@Field("id") String itemId,
                        Callback<CommentResponseItem> callback);

    @FormUrlEncoded
    @POST("/Classifieds.editPost")
    void editAddsPost(@Field("id") String itemId,
                      @Field("mobile") String mobile,
                      @Field("text") String body,
                      Callback<CommentResponseItem> callback);

    @FormUrlEncoded
    @POST("/Classifieds.deleteComment")
    void deleteAddsComment(@Field("id") String itemId,
                           @Field("mobile") String mobile,
                           @Field("comment_id") String commentId,
                           @Field("delete") int delete,
                           Callback<ForumDetailsItem> callback);

    /**
     * Like editNewsComment, sends no mobile field.
     */
    @FormUrlEncoded
    @POST("/Classifieds.editComment")
    void editAddsComment(@Field("id") String itemId,
                         @Field("comment_id") String commentId,
                         @Field("text") String text,
                         Callback<ForumDetailsItem> callback);

    /**
     * Favourites take no parameters here.
     */
    @GET("/Favorites.getList")
    void getFavorites(Callback<FavoritesListItem> callback);

    /**
     * Add and delete both take just the item id and answer with CommentResponseItem.
     */
    @FormUrlEncoded
    @POST("/Favorites.add")
    void favoritesAdd(@Field("id") String itemId,
                      Callback<CommentResponseItem> callback);

    @FormUrlEncoded
    @POST("/Favorites.delete")
    void favoritesDelete(@Field("id") String itemId,
                         Callback<CommentResponseItem> callback);

    /**
     * Sends an advertising request; AddResponse carries the server's reply list.
     */
    @FormUrlEncoded
    @POST("/Commercial.send")
    void sendAdd(@Field("title") String title,
                 @Field("description") String description,
                 @Field("contacts") String contacts,
                 Callback<AddResponse> callback);

    @GET("/Commercial.getInfo")
    void getAdd(Callback<AdvSendItem> callback);

    /**
     * Sends a help request from name, phone, email and details.
     */
    @FormUrlEncoded
    @POST("/Help.send")
    void sendHelp(@Field("name") String name,
                  @Field("phone") String phone,
                  @Field("email") String email,
                  @Field("details") String details,
                  Callback<CommentResponseItem> callback);

    /**
     * Help page text, parsed into HelpSendItem.
     */
    @GET("/Help.getInfo")
    void getHelp(Callback<HelpSendItem> callback);

    @GET("/Search.getList")
    void searchMain(@Query("query") String query,
                    Callback<SearchItem> callback);

    /**
     * Same path as searchMain plus a model query parameter; both parse into SearchItem.
     */
    @GET("/Search.getList")
    void searchByModel(@Query("model") String model,
                       @Query("query") String query,
                       Callback<SearchItem> callback);
}
