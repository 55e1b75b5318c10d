/*
 * Wraps the user endpoints of UserResource behind one shared instance, turning each Retrofit
 * callback into a call on a caller-supplied CallbackAdapter. Each request method builds an
 * anonymous adapter, hands it to the matching UserResource call, and the login and update paths
 * copy session and profile values (token, id, name, surname, photo) into Preferences before
 * notifying the caller. Failures are reduced to one of three Throwables: the raw RetrofitError,
 * one whose message comes from the error body, or an empty one. initialize must run before
 * getInstance returns anything, and updateUserData with an image chains an upload request before
 * the profile update.
 */
package com.valnelor.cities.network;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UserManager {

    /**
     * The single shared instance; it stays null until initialize or reloadUser runs.
     */
    private static UserManager mUserManager;

    /**
     * Retrofit proxy built once per instance by ResourceFactory; every request in this class goes
     * through it.
     */
    private UserResource mUserResource;

    /**
     * Creates the instance only on the first call; later calls keep the existing one and its
     * resource.
     */
    public static void initialize() {
        if (mUserManager == null) {
            mUserManager = new UserManager();
        }
    }

    /**
     * Private so that instances come only from initialize and reloadUser.
     */
    private UserManager() {
        mUserResource = ResourceFactory.createResource(UserResource.class);
    }

    /**
     * Unlike initialize, always replaces the instance, so a fresh UserResource is built; code
     * still holding the old instance from getInstance keeps using the old resource.
     */
    public static void reloadUser() {
        mUserManager = new UserManager();
    }

    /**
     * Sends a multipart registration; on success the caller gets the parsed body with no status
     * check and nothing stored in Preferences.
     */
    public void register(String email, String password, String name, String lastName,
                         File image, final CallbackAdapter<UserRegisterItem> asyncCallback) {
        CallbackAdapter<UserRegisterItem> callbackAdapter = new CallbackAdapter<UserRegisterItem>() {
            @Override
            public void success(UserRegisterItem responseItem, Response response) {
                asyncCallback.success(responseItem);
            }

            @Override
            public void failure(RetrofitError error) {
                // A null response means no HTTP reply arrived, for example after a network
                // failure, so the caller gets a Throwable with no message.
                if (error.getResponse() != null) {
                    // Statuses 500 and 462 pass the RetrofitError through unchanged; any other
                    // status is expected to carry a UserRegisterItem body whose message becomes
                    // the Throwable's message.
                    if (error.getResponse().getStatus() != 500 && error.getResponse().getStatus() != 462) {
                        try {
                            asyncCallback.failure(new Throwable(((UserRegisterItem) error.getBodyAs(UserRegisterItem.class)).getResponse().getMessage()));
                        } catch (Exception e) {
                            asyncCallback.failure(new Throwable());
                        }
                    } else {
                        asyncCallback.failure(error);
                    }
                } else {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        if (image != null) {
            TypedFile typedFile = new TypedFile("image/*", image);
            mUserResource.register(email, password, name, lastName, typedFile, callbackAdapter);
        } else {
            mUserResource.register(email, password, name, lastName, null, callbackAdapter);
        }
    }

    /**
     * Unlike register, only status 500 is passed through raw; every other HTTP status is parsed
     * for a message.
     */
    public void reset(String email, final CallbackAdapter<UserRegisterItem> asyncCallback) {

        CallbackAdapter<UserRegisterItem> callbackAdapter = new CallbackAdapter<UserRegisterItem>() {
            @Override
            public void success(UserRegisterItem responseItem, Response response) {
                asyncCallback.success(responseItem);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() != null) {
                    if (error.getResponse().getStatus() == 500) {
                        asyncCallback.failure(error);
                    } else {
                        try {
                            asyncCallback.failure(new Throwable(((UserRegisterItem) error.getBodyAs(UserRegisterItem.class)).getResponse().getMessage()));
                        } catch (Exception e) {
                            asyncCallback.failure(new Throwable());
                        }
                    }
                } else {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mUserResource.reset(email, callbackAdapter);
    }

    /**
     * Both adapters report to the same asyncCallback, so the caller gets one outcome whether the
     * upload or the profile update ends the chain.
     */
    public void updateUserData(final String name, final String lastName,
                               File image,
                               final CallbackAdapter<UserLoginUpdateItem> asyncCallback) {

        final CallbackAdapter<UserLoginUpdateItem> callbackAdapter = new CallbackAdapter<UserLoginUpdateItem>() {
            @Override
            public void success(UserLoginUpdateItem responseItem, Response response) {
                // Name and surname are stored only when the status matches SUCCESS
                // case-insensitively (a null status counts as a mismatch), yet the caller's
                // success runs either way, so the caller must check the status itself.
                if (ResponseStatus.SUCCESS.getValue().equalsIgnoreCase(responseItem.getStatus())) {
                    Preferences.USER_NAME.set(responseItem.getResponse().getName());
                    Preferences.USER_SURNAME.set(responseItem.getResponse().getFName());
                    // Reads the photo already stored, which after an upload is the absolute path
                    // set by the upload adapter, and writes it back when non-empty.
                    String photo = Preferences.USER_PHOTO.get("");
                    if (photo != null && !photo.isEmpty()) {
                        Preferences.USER_PHOTO.set(photo);
                    }
                }
                asyncCallback.success(responseItem);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() != null) {
                    if (error.getResponse().getStatus() == 500) {
                        asyncCallback.failure(error);
                    } else {
                        try {
                            // Error bodies here are parsed as UserLoginItem, not the success type,
                            // to get the message.
                            asyncCallback.failure(new Throwable(((UserLoginItem) error.getBodyAs(UserLoginItem.class)).getResponse().getMessage()));
                        } catch (Exception e) {
                            asyncCallback.failure(new Throwable());
                        }
                    }
                } else {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        final CallbackAdapter<UserUploadPhotoItem> callbackUploadPhotoAdapter =
                new CallbackAdapter<UserUploadPhotoItem>() {
            @Override
            public void success(UserUploadPhotoItem responseItem, Response response) {
                if (ResponseStatus.SUCCESS.getValue().equalsIgnoreCase(responseItem.getStatus())) {
                    // Only the first entry is used: its path goes to the update request and its
                    // absolutePath is kept locally as the user's photo.
                    List<UserUploadPhotoItem.Response> pathItems = responseItem.getResponse();
                    if (pathItems != null && !pathItems.isEmpty()) {
                        String path = pathItems.get(0).getPath();
                        String absolutePath = pathItems.get(0).getAbsolutePath();
                        // A null or empty absolutePath leaves the stored photo unchanged, but the
                        // update still goes ahead with path.
                        if (absolutePath != null && !absolutePath.isEmpty()) {
                            Preferences.USER_PHOTO.set(absolutePath);
                        }
                        // The second request runs only after the upload reports success with at
                        // least one path; an empty list or a non-success status is a failure.
                        mUserResource.updateUserData(name, lastName, path, callbackAdapter);
                    } else {
                        asyncCallback.failure(new Throwable());
                    }
                } else {
                    asyncCallback.failure(new Throwable());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() != null) {
                    if (error.getResponse().getStatus() == 500) {
                        asyncCallback.failure(error);
                    } else {
                        try {
                            asyncCallback.failure(new Throwable(((UserLoginItem) error.getBodyAs(UserLoginItem.class)).getResponse().getMessage()));
                        } catch (Exception e) {
                            asyncCallback.failure(new Throwable());
                        }
                    }
                } else {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        if (image != null) {
            String mimeType =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(image).toLowerCase());
            TypedFile typedFile = new TypedFile(mimeType != null ? mimeType : "image/*", image);
            // The upload goes to the "user_avatar" folder; the profile update is sent from the
            // upload adapter once this succeeds.
            mUserResource.uploadPicture("user_avatar", typedFile, callbackUploadPhotoAdapter);
        } else {
            // With no image the update is sent directly with a null photo path.
            mUserResource.updateUserData(name, lastName, null, callbackAdapter);
        }
    }

    /**
     * Email login; the literal "email" is sent as the method field.
     */
    public void login(String email, String password, final CallbackAdapter<UserLoginItem> asyncCallback) {

        CallbackAdapter<UserLoginItem> callbackAdapter = new CallbackAdapter<UserLoginItem>() {
            @Override
            public void success(UserLoginItem responseItem, Response response) {
                // On a SUCCESS status the token is stored and TOKEN_VALIDATION set true, which
                // stays until a tokenIsValid failure clears it; the caller's success still runs
                // for any status.
                if (ResponseStatus.SUCCESS.getValue().equalsIgnoreCase(responseItem.getStatus())) {
                    Preferences.ACCESS_TOKEN.set(responseItem.getResponse().getItem().getToken());
                    Preferences.TOKEN_VALIDATION.set(true);
                    Preferences.USER_ID.set(String.valueOf(responseItem.getResponse().getItem().getId()));
                    Preferences.USER_NAME.set(responseItem.getResponse().getItem().getName());
                    Preferences.USER_SURNAME.set(responseItem.getResponse().getItem().getFName());
                    Preferences.USER_PHOTO.set(responseItem.getResponse().getItem().getPhoto250());
                }
                asyncCallback.success(responseItem);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() != null) {
                    if (error.getResponse().getStatus() == 500) {
                        asyncCallback.failure(error);
                    } else {
                        try {
                            asyncCallback.failure(new Throwable(((UserLoginItem) error.getBodyAs(UserLoginItem.class)).getResponse().getMessage()));
                        } catch (Exception e) {
                            asyncCallback.failure(new Throwable());
                        }
                    }
                } else {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mUserResource.login("email", email, password, callbackAdapter);
    }

    /**
     * Unlike login, the success handler checks no status: any parsed body overwrites the stored
     * token, id, name, surname and photo.
     */
    public void loginWithFB(String token, final CallbackAdapter<UserLoginFBItem> asyncCallback) {

        CallbackAdapter<UserLoginFBItem> callbackAdapter = new CallbackAdapter<UserLoginFBItem>() {
            @Override
            public void success(UserLoginFBItem responseItem, Response response) {
                Preferences.ACCESS_TOKEN.set(responseItem.getToken());
                Preferences.TOKEN_VALIDATION.set(true);
                Preferences.USER_ID.set(String.valueOf(responseItem.getId()));
                Preferences.USER_NAME.set(responseItem.getName());
                Preferences.USER_SURNAME.set(responseItem.getFName());
                Preferences.USER_PHOTO.set(responseItem.getPhoto250());
                asyncCallback.success(responseItem);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() != null) {
                    if (error.getResponse().getStatus() == 500) {
                        asyncCallback.failure(error);
                    } else {
                        try {
                            // Error bodies are parsed as UserLoginItem even though the success
                            // type is UserLoginFBItem.
                            asyncCallback.failure(new Throwable(((UserLoginItem) error.getBodyAs(UserLoginItem.class)).getResponse().getMessage()));
                        } catch (Exception e) {
                            asyncCallback.failure(new Throwable());
                        }
                    }
                } else {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mUserResource.loginWithFB(token, callbackAdapter);
    }

    /**
     * Same handling as loginWithFB; serverCode is sent as the session_secret_key field next to the
     * access token.
     */
    public void loginWithOK(String serverCode, String token, final CallbackAdapter<UserLoginFBItem> asyncCallback) {

        CallbackAdapter<UserLoginFBItem> callbackAdapter = new CallbackAdapter<UserLoginFBItem>() {
            @Override
            public void success(UserLoginFBItem responseItem, Response response) {
                Preferences.ACCESS_TOKEN.set(responseItem.getToken());
                Preferences.TOKEN_VALIDATION.set(true);
                Preferences.USER_ID.set(String.valueOf(responseItem.getId()));
                Preferences.USER_NAME.set(responseItem.getName());
                Preferences.USER_SURNAME.set(responseItem.getFName());
                Preferences.USER_PHOTO.set(responseItem.getPhoto250());
                asyncCallback.success(responseItem);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() != null) {
                    if (error.getResponse().getStatus() == 500) {
                        asyncCallback.failure(error);
                    } else {
                        try {
                            asyncCallback.failure(new Throwable(((UserLoginItem) error.getBodyAs(UserLoginItem.class)).getResponse().getMessage()));
                        } catch (Exception e) {
                            asyncCallback.failure(new Throwable());
                        }
                    }
                } else {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mUserResource.loginWithOK(serverCode, token, callbackAdapter);
    }

    /**
     * Same handling as loginWithFB, sent through UserResource.loginWithVK.
     */
    public void loginWithVK(String token, final CallbackAdapter<UserLoginFBItem> asyncCallback) {

        CallbackAdapter<UserLoginFBItem> callbackAdapter = new CallbackAdapter<UserLoginFBItem>() {
            @Override
            public void success(UserLoginFBItem responseItem, Response response) {
                Preferences.ACCESS_TOKEN.set(responseItem.getToken());
                Preferences.TOKEN_VALIDATION.set(true);
                Preferences.USER_ID.set(String.valueOf(responseItem.getId()));
                Preferences.USER_NAME.set(responseItem.getName());
                Preferences.USER_SURNAME.set(responseItem.getFName());
                Preferences.USER_PHOTO.set(responseItem.getPhoto250());
                asyncCallback.success(responseItem);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() != null) {
                    if (error.getResponse().getStatus() == 500) {
                        asyncCallback.failure(error);
                    } else {
                        try {
                            asyncCallback.failure(new Throwable(((UserLoginItem) error.getBodyAs(UserLoginItem.class)).getResponse().getMessage()));
                        } catch (Exception e) {
                            asyncCallback.failure(new Throwable());
                        }
                    }
                } else {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mUserResource.loginWithVK(token, callbackAdapter);
    }

    /**
     * Same storing rules as login, but the method and email come from the caller and the token is
     * sent as accessToken.
     */
    public void loginWithSocialNetwork(String method, String email, String token, final CallbackAdapter<UserLoginItem> asyncCallback) {

        CallbackAdapter<UserLoginItem> callbackAdapter = new CallbackAdapter<UserLoginItem>() {
            @Override
            public void success(UserLoginItem responseItem, Response response) {
                if (ResponseStatus.SUCCESS.getValue().equalsIgnoreCase(responseItem.getStatus())) {
                    Preferences.ACCESS_TOKEN.set(responseItem.getResponse().getItem().getToken());
                    Preferences.TOKEN_VALIDATION.set(true);
                    Preferences.USER_ID.set(String.valueOf(responseItem.getResponse().getItem().getId()));
                    Preferences.USER_NAME.set(responseItem.getResponse().getItem().getName());
                    Preferences.USER_SURNAME.set(responseItem.getResponse().getItem().getFName());
                    Preferences.USER_PHOTO.set(responseItem.getResponse().getItem().getPhoto250());
                }
                asyncCallback.success(responseItem);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() != null) {
                    if (error.getResponse().getStatus() == 500) {
                        asyncCallback.failure(error);
                    } else {
                        try {
                            asyncCallback.failure(new Throwable(((UserLoginItem) error.getBodyAs(UserLoginItem.class)).getResponse().getMessage()));
                        } catch (Exception e) {
                            asyncCallback.failure(new Throwable());
                        }
                    }
                } else {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mUserResource.loginWithSocialNetwork(method, email, token, callbackAdapter);
    }

    /**
     * Asks the server whether the current token is still accepted; a non-null body counts as
     * valid, while a null body is reported as failure without changing TOKEN_VALIDATION.
     */
    public void tokenIsValid(final CallbackAdapter<TokenItem> asyncCallback) {

        CallbackAdapter<TokenItem> callbackAdapter = new CallbackAdapter<TokenItem>() {
            @Override
            public void success(TokenItem responseItem, Response response) {
                if (responseItem != null) {
                    asyncCallback.success(responseItem);
                } else {
                    asyncCallback.failure(new Throwable());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Any failure, including one with no HTTP response, clears TOKEN_VALIDATION before
                // the caller is told.
                Preferences.TOKEN_VALIDATION.set(false);
                if (error.getResponse() != null) {
                    if (error.getResponse().getStatus() == 500) {
                        asyncCallback.failure(error);
                    } else {
                        try {
                            asyncCallback.failure(new Throwable(((UserLoginItem) error.getBodyAs(UserLoginItem.class)).getResponse().getMessage()));
                        } catch (Exception e) {
                            asyncCallback.failure(new Throwable());
                        }
                    }
                } else {
                    asyncCallback.failure(new Throwable());
                }
            }
        };

        mUserResource.tokenIsValid(callbackAdapter);
    }

    /**
     * Returns the text after the last dot, or "" when there is none: "a.b.png" gives "png",
     * "README" gives "" because lastIndexOf is -1, and "photo." gives "" because the dot is the
     * last character. Case is kept; updateUserData lower-cases it.
     */
    public static String getFileExtension(final File file) {
        String name = file.getName();
        if(name.isEmpty()) { return ""; }
        int dotPosition = name.lastIndexOf(".");
        if (dotPosition != -1 && dotPosition != name.length() - 1) {
            return name.substring(dotPosition + 1);
        }
        else { return ""; }
    }

    /**
     * Returns null until initialize or reloadUser has run, and the newest instance after
     * reloadUser.
     */
    public static UserManager getInstance() {
        return mUserManager;
    }
}
