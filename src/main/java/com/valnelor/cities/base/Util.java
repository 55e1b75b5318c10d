/*
 * Static helpers shared across screens: density conversion, screen width, resolving a content Uri
 * to a file path, hiding the soft keyboard, switching to the main screen, and downloading a
 * bitmap. The class holds no state of its own; getScreenWidth reads the splash activity's static
 * instance, and startMainActivity goes through the CitiesManager singleton and FavoritesStorage.
 */
package com.valnelor.cities.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.CommentResponseItem;
import com.valnelor.cities.network.FavoritesListItem;
import com.valnelor.cities.splash.SplashActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import ru.n3trvmqq.cities.utils.FavoritesStorage;

public class Util {

    /**
     * Scales by the display density, with no rounding; for example, 16 dp at density 2.0 gives 32
     * px.
     */
    public static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return dp * displayMetrics.density;
    }

    /**
     * Requires SplashActivity.Instance to be set; the width is in pixels and is returned as a
     * double.
     */
    public static double getScreenWidth(){
        DisplayMetrics displayMetrics = SplashActivity.Instance.getBaseContext().getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * Queries the MediaStore DATA column for the Uri and returns the first row's value, or an
     * empty string when the query gives no cursor or no rows; a cursor without that column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri){
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null,
                    null, null);
            int column_index = 0;
            String result = "";
            boolean isValidPath = false;
            if (cursor != null) {
                isValidPath = true;
                column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // An empty cursor leaves the path empty.
                if (cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                }

            }
            if(isValidPath)
                return result;
            else return "";
        } finally {
            // The cursor is closed on every path, including when the column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        //Clear focus and hide keyboard if it was opened
        if(activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Both hide calls need the focused view's window token, so nothing happens when no
            // view has focus.
            if (activity.getCurrentFocus() != null && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Unlike the one-argument version, this uses the given view's token, and neither argument may
     * be null; HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Starts MainActivity and finishes the caller straight away, so the favorites request runs in
     * the background and its callback arrives after the switch; a null activity does nothing.
     */
    public static void startMainActivity(Activity activity) {
        if(activity != null) {
            CitiesManager.getInstance().getFavorites(new CallbackAdapter<FavoritesListItem>() {
                @Override
                public void success(FavoritesListItem item) {
                    List<FavoritesListItem.ResponseBean> list = item.getResponse();
                    // Upload locally stored favorites that the server doesn't know yet
                    for (String s : FavoritesStorage.getInstance(activity).getFavorites()) {
                        // Server item ids are compared with local ids as strings; each local
                        // favorite missing from the response is sent through a callback with no
                        // overridden methods, so its outcome is not handled here.
                        if (!list.stream().anyMatch(listItem -> String.valueOf(listItem.getItemId()).equals(s))) {
                            CitiesManager.getInstance().addFavorites(s, new CallbackAdapter<CommentResponseItem>() {
                            });
                        }
                    }
                    // Hands the item on to CallbackAdapter's own success handling after the sync
                    // loop.
                    super.success(item);
                }
            });
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * This is a blocking download, so it must run off the main thread, where Android rejects
     * network calls; it returns null on IOException, and BitmapFactory also returns null for data
     * it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (IOException e) {
            return null;
        }
    }

}
