/*
 * Turns a layout resource id and its inflated root view into the generated binding class. The
 * resource id is first mapped to a small internal number, then the root's tag is compared with the
 * expected string, and only then is the binding built. The static tables are filled once when the
 * class loads and are only read afterwards. Ids of other layouts give null or 0 rather than an
 * error.
 */
package com.valnelor.cities;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnelor.cities.databinding.EmptyViewBindingImpl;
import com.valnelor.cities.databinding.FrAnnouncementsBindingImpl;

import java.util.HashMap;

/**
 * Maps the app's two data-binding layouts to their bindings. A layout's root view carries the tag
 * "layout/<name>_0", which is checked before the binding is made.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Internal numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
     * marks a layout this mapper does not know.
     */
    private static final int LAYOUT_EMPTYVIEW = 1;
    private static final int LAYOUT_FRANNOUNCEMENTS = 2;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);
    private static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<>();
    private static final SparseArray<String> BR_NAMES = new SparseArray<>();

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.empty_view, LAYOUT_EMPTYVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fr_announcements, LAYOUT_FRANNOUNCEMENTS);
        LAYOUT_IDS.put("layout/empty_view_0", R.layout.empty_view);
        LAYOUT_IDS.put("layout/fr_announcements_0", R.layout.fr_announcements);
        BR_NAMES.put(BR._all, "_all");
        BR_NAMES.put(BR.emptyText, "emptyText");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A known layout whose root has no tag cannot be checked, so it fails at once instead
            // of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_EMPTYVIEW:
                    if ("layout/empty_view_0".equals(tag)) {
                        return new EmptyViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for empty_view is invalid. Received: " + tag);
                case LAYOUT_FRANNOUNCEMENTS:
                    if ("layout/fr_announcements_0".equals(tag)) {
                        return new FrAnnouncementsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fr_announcements is invalid. Received: " + tag);
            }
        }
        // Null tells the caller the layout is not one of these two.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Neither layout has a <merge> root, so none is bound from several views.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer layoutId = LAYOUT_IDS.get(tag);
        // Unknown tags give 0, the same as a null tag.
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id not in the table.
        return BR_NAMES.get(localId);
    }
}
