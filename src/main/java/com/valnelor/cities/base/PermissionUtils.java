package com.valnelor.cities.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission groups the screens ask for, and the checks around them.
 */
public class PermissionUtils {

    public static final String[] phone_permissions = {
            Manifest.permission.CALL_PHONE
    };

    public static final String[] read_write_storage_permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * True only when every permission of the group is granted.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        // An empty group counts as fully granted.
        return requestPermissions(activity, permissions).length == 0;
    }

    /**
     * Returns the permissions of the group that are not granted yet, the ones to ask for.
     */
    public static String[] requestPermissions(Activity activity, String[] permissions) {
        // This only checks permissions and asks the user nothing. The caller asks for what is
        // returned, in the order of the group.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Shows the text until dismissed, with one action button.
     */
    public static void showSnackbar(Activity activity, int mainTextStringId, int actionStringId,
                                    View.OnClickListener listener) {
        // The bar attaches to android.R.id.content, so the activity's content must already be set.
        Snackbar.make(activity.findViewById(android.R.id.content),
                activity.getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(activity.getString(actionStringId), listener)
                .show();
    }
}
