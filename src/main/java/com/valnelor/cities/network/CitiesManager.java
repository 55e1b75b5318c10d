/*
 * Sends each app request for cities, news, posters, offers, forum, organisations, classifieds,
 * favourites, help and search through one CitiesResource built by ResourceFactory, and reports
 * results through the caller's CallbackAdapter. Most methods build a second CallbackAdapter around
 * the caller's. They then pass it, with the arguments and some fixed values, to the matching
 * CitiesResource method. On success the body is forwarded and the Response dropped. A failure
 * becomes a bare Throwable, and a 401 response produces no callback at all. The single shared
 * instance must be created by initialize or reloadCity before getInstance returns anything but
 * null.
 */
package com.valnelor.cities.network;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class CitiesManager {

    /**
     * Built once per CitiesManager, in the constructor. Because it is final, the only way to get a
     * fresh resource is to build a new manager, which reloadCity does.
     */
    private final CitiesResource mCitiesResource;

    /**
     * The process-wide instance read by getInstance. It stays null until initialize or reloadCity
     * runs, and reloadCity overwrites it.
     */
    private static CitiesManager mCitiesManager;

    /**
     * Creates the shared instance only on the first call. Later calls keep the existing manager
     * and its resource, so rebuilding the resource needs reloadCity instead.
     */
    public static void initialize() {
        if (mCitiesManager == null) {
            mCitiesManager = new CitiesManager();
        }
    }

    /**
     * Private, so instances come only from initialize and reloadCity. Each construction asks
     * ResourceFactory for a new CitiesResource, so every manager has its own resource.
     */
    private CitiesManager() {
            mCitiesResource = ResourceFactory.createResource(CitiesResource.class);
    }
    /**
     * Always replaces the shared instance, even when one exists, so the next getInstance returns a
     * manager with a freshly built resource. Any reference obtained earlier from getInstance still
     * points at the old manager and its old resource.
     */
    public static void reloadCity(){
        mCitiesManager = new CitiesManager();
    }

    /**
     * Returns the cities list with no location filter. It uses the getCities overload that takes
     * one string, sending the fixed value "true".
     */
    public void getCitiesList(final CallbackAdapter<CitiesItem> asyncCallback) {
        // Same wrapper shape as every request below. Retrofit's two-argument success hands over
        // the parsed body and the raw Response; only the body reaches the caller, so headers and
        // status are not visible to callers.
        CallbackAdapter<CitiesItem> callback = new CallbackAdapter<CitiesItem>() {
            @Override
            public void success(CitiesItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                // Decides whether the caller hears about a failure. With no response (getResponse
                // is null, as for a network error), the caller gets failure. With status 500 or
                // 404, the caller also gets failure. With status 401, neither success nor failure
                // is called, so a caller waiting for a result gets nothing. The RetrofitError is
                // not passed on: the new Throwable has no message or cause.
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        // Java picks the getCities overload by argument count. This is the one-string form, as
        // opposed to the three-string form used by getCitiesCoordsList.
        mCitiesResource.getCities("true", callback);
    }

    /**
     * Coordinates and radius arrive as strings and are forwarded without parsing or range checks.
     * Any formatting the server needs must be done by the caller.
     */
    public void getCitiesCoordsList(String latitude, String longitude, String radius, final CallbackAdapter<CitiesCoordsItem> asyncCallback) {
        CallbackAdapter<CitiesCoordsItem> callback = new CallbackAdapter<CitiesCoordsItem>() {
            @Override
            public void success(CitiesCoordsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        // The same resource method name as in getCitiesList. Passing three strings plus the
        // callback selects the overload in the order latitude, longitude, radius.
        mCitiesResource.getCities(latitude, longitude, radius, callback);
    }

    /**
     * Fetches the list returned by the resource's getCelatList, with no arguments besides the
     * callback.
     */
    public void getCelatList(final CallbackAdapter<CelatItem> asyncCallback) {
        CallbackAdapter<CelatItem> callback = new CallbackAdapter<CelatItem>() {
            @Override
            public void success(CelatItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.getCelatList(callback);
    }

    /**
     * Fetches the home page data. It is the only request whose success handler also writes the
     * body to standard output.
     */
    public void getMainPage(final CallbackAdapter<HomeItem> asyncCallback) {
        CallbackAdapter<HomeItem> callback = new CallbackAdapter<HomeItem>() {
            @Override
            public void success(HomeItem post, Response response) {
                asyncCallback.success(post);
                // Runs after the caller's success returns and prints the result of post's
                // toString. If the caller's success throws, this line is never reached.
                System.out.println(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.getMainPage(callback);
    }

    /**
     * Fetches the news categories; the result type NewsItemCat differs from the NewsItem pages
     * that getNewsListByCategoryId returns.
     */
    public void getNewsCat(final CallbackAdapter<NewsItemCat> asyncCallback) {
        CallbackAdapter<NewsItemCat> callback = new CallbackAdapter<NewsItemCat>() {
            @Override
            public void success(NewsItemCat post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.getNewsCat(callback);
    }

    /**
     * The page number is passed through as an int with no lower bound check. A value of 0 or a
     * negative number goes to the server unchanged.
     */
    public void getNewsListByCategoryId(String CatId, int page, final CallbackAdapter<NewsItem> asyncCallback) {
        CallbackAdapter<NewsItem> callback = new CallbackAdapter<NewsItem>() {
            @Override
            public void success(NewsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        // The arguments go out in the same order they came in: category id first, then page.
        mCitiesResource.getNewsByCategoryId(CatId, page, callback);
    }

    /**
     * Loads one news item and also sends a comment and an optional photo in the same request,
     * along with the fixed value "1". The result is a NewsDetailsItem.
     */
    public void getNewsItemById(String newsId, String comment, File filePhoto, final CallbackAdapter<NewsDetailsItem> asyncCallback) {
        CallbackAdapter<NewsDetailsItem> callback = new CallbackAdapter<NewsDetailsItem>() {
            @Override
            public void success(NewsDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        if(filePhoto != null) {
            // Create a file to upload
            TypedFile typedFile = new TypedFile("image/*", filePhoto);
            mCitiesResource.getNewsItemById(newsId, "1", comment, typedFile, callback);
        }else{
            mCitiesResource.getNewsItemById(newsId, "1", comment, null, callback);
        }
    }

    /**
     * Deletes one comment on a news item. The reply is parsed as a NewsDetailsItem, the same type
     * getNewsItemById returns.
     */
    public void deleteNewsComment(String newsId, String commentId, final CallbackAdapter<NewsDetailsItem> asyncCallback) {
        CallbackAdapter<NewsDetailsItem> callback = new CallbackAdapter<NewsDetailsItem>() {
            @Override
            public void success(NewsDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        // The fixed string "1" goes between newsId and commentId, and the int 1 comes after
        // commentId. The news, forum, organisation and classified deletions all use this same
        // argument shape.
        mCitiesResource.deleteNewsComment(newsId, "1", commentId, 1, callback);
    }

    /**
     * Unlike editPostsComment and editOrgPost, this edit sends no fixed "1". The three caller
     * values go straight through as newsId, commentId, text.
     */
    public void editNewsComment(String newsId, String commentId, String text, final CallbackAdapter<NewsDetailsItem> asyncCallback) {
        CallbackAdapter<NewsDetailsItem> callback = new CallbackAdapter<NewsDetailsItem>() {
            @Override
            public void success(NewsDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.editNewsComment(newsId, commentId, text, callback);
    }

    /**
     * Fetches one page of posters; the page is forwarded unchanged.
     */
    public void getPostersList(int page, final CallbackAdapter<PosterItem> asyncCallback) {
        CallbackAdapter<PosterItem> callback = new CallbackAdapter<PosterItem>() {
            @Override
            public void success(PosterItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };
        mCitiesResource.getPosters(page, callback);
    }

    /**
     * The parameters are page then CatId, but the resource call takes CatId then page. The swap
     * happens only on this line pair, so changing either signature must keep the order straight.
     */
    public void getPostersListByCategoryId(int page, String CatId, final CallbackAdapter<PosterItem> asyncCallback) {
        CallbackAdapter<PosterItem> callback = new CallbackAdapter<PosterItem>() {
            @Override
            public void success(PosterItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.getPostersByCategoryId(CatId, page, callback);
    }

    /**
     * Loads one poster by id; the id string is forwarded unchanged.
     */
    public void getPosterItemById(String PosterId, final CallbackAdapter<PosterDetailsItem> asyncCallback) {
        CallbackAdapter<PosterDetailsItem> callback = new CallbackAdapter<PosterDetailsItem>() {
            @Override
            public void success(PosterDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.getPosterItemById(PosterId, callback);
    }

    /**
     * Offers share the PosterItem model with posters, so list screens for both can parse the same
     * shape.
     */
    public void getOffersList(int page, final CallbackAdapter<PosterItem> asyncCallback) {
        CallbackAdapter<PosterItem> callback = new CallbackAdapter<PosterItem>() {
            @Override
            public void success(PosterItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };
        mCitiesResource.getOffers(page, callback);
    }

    /**
     * Unlike getPostersListByCategoryId, this takes CatId before page, matching the resource
     * call's order.
     */
    public void getOffersListByCategoryId(String CatId, int page, final CallbackAdapter<PosterItem> asyncCallback) {
        CallbackAdapter<PosterItem> callback = new CallbackAdapter<PosterItem>() {
            @Override
            public void success(PosterItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.getOffersByCategoryId(CatId, page, callback);
    }

    /**
     * Offer details also come back as PosterDetailsItem, the poster detail type.
     */
    public void getOfferItemById(String offerId, final CallbackAdapter<PosterDetailsItem> asyncCallback) {
        // Writes a marker line to standard output on every call, before the request is built.
        System.out.print("getOfferItemById\n");
        CallbackAdapter<PosterDetailsItem> callback = new CallbackAdapter<PosterDetailsItem>() {
            @Override
            public void success(PosterDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.getOfferItemById(offerId, callback);
    }

    /**
     * Fetches one page of forum posts.
     */
    public void getForumList(int page, final CallbackAdapter<ForumItem> asyncCallback) {
        CallbackAdapter<ForumItem> callback = new CallbackAdapter<ForumItem>() {
            @Override
            public void success(ForumItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        // The first argument is the literal "=1", not the "1" used by most other calls here. It is
        // sent exactly as written.
        mCitiesResource.getForum("=1", page, callback);
    }

    /**
     * Same pattern as getNewsItemById, applied to forum items. It returns a ForumDetailsItem and
     * may carry a comment and an optional photo.
     */
    public void getForumItemById(String itemId, String comment, File filePhoto, final CallbackAdapter<ForumDetailsItem> asyncCallback) {
        CallbackAdapter<ForumDetailsItem> callback = new CallbackAdapter<ForumDetailsItem>() {
            @Override
            public void success(ForumDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        if(filePhoto != null) {
            // Create a file to upload
            TypedFile typedFile = new TypedFile("image/*", filePhoto);
            mCitiesResource.getForumItemByID(itemId, "1", comment, typedFile, callback);
        }else{
            mCitiesResource.getForumItemByID(itemId, "1", comment, null, callback);
        }
    }

    /**
     * Creates a forum post. There is no item id; the message comes first, then the fixed "1", then
     * the optional photo.
     */
    public void setPost(String message, File filePhoto, final CallbackAdapter<CommentResponseItem> asyncCallback) {
        CallbackAdapter<CommentResponseItem> callback = new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        if(filePhoto != null) {
            // Create a file to upload
            TypedFile typedFile = new TypedFile("image/*", filePhoto);
            mCitiesResource.setPost(message, "1", typedFile, callback);
        }else{
            mCitiesResource.setPost(message, "1", null, callback);
        }
    }

    /**
     * Deletes a forum post by id, sending the fixed "1" after the id.
     */
    public void deletePost(String itemId, final CallbackAdapter<CommentResponseItem> asyncCallback) {
        CallbackAdapter<CommentResponseItem> callback = new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };
        mCitiesResource.deletePost(itemId, "1", callback);
    }

    /**
     * Edits a forum post. The argument order is itemId, the fixed "1", then the new body text.
     */
    public void editPost(String itemId, String body, final CallbackAdapter<CommentResponseItem> asyncCallback) {
        CallbackAdapter<CommentResponseItem> callback = new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };
        mCitiesResource.editPost(itemId, "1", body, callback);
    }

    /**
     * Deletes a comment under a forum post. The reply is the refreshed forum item type,
     * ForumDetailsItem.
     */
    public void deletePostsComment(String itemId, String commentId, final CallbackAdapter<ForumDetailsItem> asyncCallback) {
        CallbackAdapter<ForumDetailsItem> callback = new CallbackAdapter<ForumDetailsItem>() {
            @Override
            public void success(ForumDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        // Same shape as the news comment deletion: "1" between the ids and the int 1 at the end.
        mCitiesResource.deletePostsComment(itemId, "1", commentId, 1, callback);
    }

    /**
     * The fixed "1" sits between itemId and commentId, which editNewsComment and editAddsComment
     * do not send.
     */
    public void editPostsComment(String itemId, String commentId, String text, final CallbackAdapter<ForumDetailsItem> asyncCallback) {
        CallbackAdapter<ForumDetailsItem> callback = new CallbackAdapter<ForumDetailsItem>() {
            @Override
            public void success(ForumDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.editPostsComment(itemId, "1", commentId, text, callback);
    }

    /**
     * Lists organisations for a category. Besides the category id it always sends the string "1"
     * and the boolean true.
     */
    public void getOrganisationByCategoryId(String CatId, final CallbackAdapter<OrganisationCategoriesItem> asyncCallback) {
        CallbackAdapter<OrganisationCategoriesItem> callback = new CallbackAdapter<OrganisationCategoriesItem>() {
            @Override
            public void success(OrganisationCategoriesItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };
        mCitiesResource.getOrganisationsByCategoryId(CatId, "1",true, callback);
    }

    /**
     * Loads one organisation and may post a comment with an optional photo. The branching is the
     * same as getForumItemById, but the reply type is OrganisationDetailsItem.
     */
    public void getOrganisationItemById(String itemId, String comment, File filePhoto, final CallbackAdapter<OrganisationDetailsItem> asyncCallback) {
        CallbackAdapter<OrganisationDetailsItem> callback = new CallbackAdapter<OrganisationDetailsItem>() {
            @Override
            public void success(OrganisationDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        if (filePhoto != null) {
            // Create a file to upload
            TypedFile typedFile = new TypedFile("image/*", filePhoto);
            mCitiesResource.getOrganisationsItemByID(itemId, "1", comment, typedFile, callback);
        } else {
            mCitiesResource.getOrganisationsItemByID(itemId, "1", comment, null, callback);
        }
    }

    /**
     * Takes both an item id and a comment id and sends the same argument shape as the other
     * comment deletions. The reply is the organisation detail type.
     */
    public void deleteOrgPost(String itemId, String commentId, final CallbackAdapter<OrganisationDetailsItem> asyncCallback) {
        CallbackAdapter<OrganisationDetailsItem> callback = new CallbackAdapter<OrganisationDetailsItem>() {
            @Override
            public void success(OrganisationDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        // The order is itemId, "1", commentId, 1, the same as deletePostsComment and
        // deleteNewsComment.
        mCitiesResource.deleteOrgPost(itemId, "1", commentId, 1, callback);
    }

    /**
     * Sends the same argument shape as editPostsComment: itemId, "1", commentId, text.
     */
    public void editOrgPost(String itemId, String commentId, String text, final CallbackAdapter<OrganisationDetailsItem> asyncCallback) {
        CallbackAdapter<OrganisationDetailsItem> callback = new CallbackAdapter<OrganisationDetailsItem>() {
            @Override
            public void success(OrganisationDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.editOrgPost(itemId, "1", commentId, text, callback);
    }

    /**
     * A convenience overload that always asks for page 1. For example, getAddsByCategoryId("5",
     * cb) behaves like getAddsByCategoryId("5", 1, cb).
     */
    public void getAddsByCategoryId(String CatId, final CallbackAdapter<OrganisationCategoriesItem> asyncCallback) {
        getAddsByCategoryId(CatId, 1, asyncCallback);
    }

    /**
     * Classified lists reuse the OrganisationCategoriesItem model that organisation lists use.
     */
    public void getAddsByCategoryId(String CatId, int page, final CallbackAdapter<OrganisationCategoriesItem> asyncCallback) {
        CallbackAdapter<OrganisationCategoriesItem> callback = new CallbackAdapter<OrganisationCategoriesItem>() {
            @Override
            public void success(OrganisationCategoriesItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };
        // The argument order is category id, page, then the literal "=1", the same literal
        // getForumList sends.
        mCitiesResource.getAddsByCategoryId(CatId, page, "=1", callback);
    }

    /**
     * Loads one classified and may post a comment with an optional photo. The reply is parsed as
     * ForumDetailsItem, the same type forum items use.
     */
    public void getClassfieldItemById(String clId, String comment, File filePhoto, final CallbackAdapter<ForumDetailsItem> asyncCallback) {
        CallbackAdapter<ForumDetailsItem> callback = new CallbackAdapter<ForumDetailsItem>() {
            @Override
            public void success(ForumDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        if(filePhoto != null) {
            // Create a file to upload
            TypedFile typedFile = new TypedFile("image/*", filePhoto);
            mCitiesResource.getClassfieldItemByID(clId, "1", comment, typedFile, callback);
        }else{
            mCitiesResource.getClassfieldItemByID(clId, "1", comment, null, callback);
        }
    }

    /**
     * Creates a classified in the given category. The order is catId, the fixed "1", message, then
     * the optional photo.
     */
    public void setAddsPost(String catId, String message, File filePhoto, final CallbackAdapter<CommentResponseItem> asyncCallback) {
        CallbackAdapter<CommentResponseItem> callback = new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        // The photo part is handled as in setPost: the file is wrapped when present, and null is
        // sent otherwise.
        if(filePhoto != null) {
            // Create a file to upload
            TypedFile typedFile = new TypedFile("image/*", filePhoto);
            mCitiesResource.setAddsPost(catId, "1", message, typedFile, callback);
        }else{
            mCitiesResource.setAddsPost(catId, "1", message, null, callback);
        }
    }

    /**
     * Deletes a classified by id. Unlike deletePost, it sends no fixed "1".
     */
    public void deleteAddsPost(String AddId, final CallbackAdapter<CommentResponseItem> asyncCallback) {
        CallbackAdapter<CommentResponseItem> callback = new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };
        mCitiesResource.deleteAddsPost(AddId, callback);
    }

    /**
     * Unlike deleteAddsPost, the edit does send the fixed "1", placed between the id and the new
     * body.
     */
    public void editAddsPost(String AddId, String body, final CallbackAdapter<CommentResponseItem> asyncCallback) {
        CallbackAdapter<CommentResponseItem> callback = new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };
        mCitiesResource.editAddsPost(AddId, "1", body, callback);
    }

    /**
     * The commentId parameter is the comment to delete. It is sent after the fixed "1" and before
     * the fixed 1.
     */
    public void deleteAddsComment(String clId, String  commentId, final CallbackAdapter<ForumDetailsItem> asyncCallback) {
        // The reply is parsed as ForumDetailsItem, the same type getClassfieldItemById returns.
        CallbackAdapter<ForumDetailsItem> callback = new CallbackAdapter<ForumDetailsItem>() {
            @Override
            public void success(ForumDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.deleteAddsComment(clId, "1", commentId, 1, callback);
    }

    /**
     * Sends no fixed "1", unlike deleteAddsComment; the three caller values go through in order.
     */
    public void editAddsComment(String clId, String commentId, String text, final CallbackAdapter<ForumDetailsItem> asyncCallback) {
        CallbackAdapter<ForumDetailsItem> callback = new CallbackAdapter<ForumDetailsItem>() {
            @Override
            public void success(ForumDetailsItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.editAddsComment(clId, commentId, text, callback);
    }

    /**
     * Fetches the current favourites list; only the callback is sent.
     */
    public void getFavorites(final CallbackAdapter<FavoritesListItem> asyncCallback) {
        CallbackAdapter<FavoritesListItem> callback = new CallbackAdapter<FavoritesListItem>() {
            @Override
            public void success(FavoritesListItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.getFavorites(callback);
    }

    /**
     * The resource method is favoritesAdd; the item id is forwarded unchanged and the reply is a
     * CommentResponseItem.
     */
    public void addFavorites(String itemId, final CallbackAdapter<CommentResponseItem> asyncCallback) {
        CallbackAdapter<CommentResponseItem> callback = new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.favoritesAdd(itemId, callback);
    }

    /**
     * The id given here is passed unchanged to the resource's favoritesDelete.
     */
    public void deleteFavorites(String favoriteId, final CallbackAdapter<CommentResponseItem> asyncCallback) {
        CallbackAdapter<CommentResponseItem> callback = new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.favoritesDelete(favoriteId, callback);
    }

    /**
     * Submits title, description and contacts in that order. The reply is an AddResponse rather
     * than the CommentResponseItem most submissions here use.
     */
    public void sendAdd(String title, String description, String contacts, final CallbackAdapter<AddResponse> asyncCallback) {
        CallbackAdapter<AddResponse> callback = new CallbackAdapter<AddResponse>() {
            @Override
            public void success(AddResponse addResponse, Response response) {
                asyncCallback.success(addResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.sendAdd(title, description, contacts, callback);
    }

    /**
     * Fetches data as an AdvSendItem, the type whose counterpart is submitted through sendAdd.
     */
    public void getAdd(final CallbackAdapter<AdvSendItem> asyncCallback) {
        CallbackAdapter<AdvSendItem> callback = new CallbackAdapter<AdvSendItem>() {
            @Override
            public void success(AdvSendItem myAddResponse, Response response) {
                asyncCallback.success(myAddResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.getAdd(callback);
    }

    /**
     * Sends four strings in the order name, phone, email, details. None of them is checked or
     * trimmed here.
     */
    public void sendHelp(String name, String phone, String email, String details, final CallbackAdapter<CommentResponseItem> asyncCallback) {
        CallbackAdapter<CommentResponseItem> callback = new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem post, Response response) {
                asyncCallback.success(post);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.sendHelp(name, phone, email, details, callback);
    }

    /**
     * Fetches a HelpSendItem with no arguments besides the callback.
     */
    public void getHelp(final CallbackAdapter<HelpSendItem> asyncCallback) {
        CallbackAdapter<HelpSendItem> callback = new CallbackAdapter<HelpSendItem>() {
            @Override
            public void success(HelpSendItem helpResponse, Response response) {
                asyncCallback.success(helpResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mCitiesResource.getHelp(callback);
    }

    /**
     * Runs a search across all content. The query string is forwarded as given, including when it
     * is empty.
     */
    public void searchMain(String query, final CallbackAdapter<SearchItem> asyncCallback) {
        CallbackAdapter<SearchItem> callback = new CallbackAdapter<SearchItem>() {
            @Override
            public void success(SearchItem searchItem, Response response) {
                asyncCallback.success(searchItem);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }

        };
        mCitiesResource.searchMain(query, callback);
    }

    /**
     * The method takes query before model, but the resource call receives model first, then query.
     * Keep this swap if either signature changes.
     */
    public void searchByModel(String query, String model, final CallbackAdapter<SearchItem> asyncCallback) {
        CallbackAdapter<SearchItem> callback = new CallbackAdapter<SearchItem>() {
            @Override
            public void success(SearchItem searchItem, Response response) {
                asyncCallback.success(searchItem);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                    asyncCallback.failure(new Throwable());
                }
            }

        };
        mCitiesResource.searchByModel(model, query,  callback);
    }

    /**
     * Returns the shared instance without creating one. Before initialize or reloadCity has run,
     * this returns null, so any call on the result fails.
     */
    public static CitiesManager getInstance() {
        return mCitiesManager;
    }
}
