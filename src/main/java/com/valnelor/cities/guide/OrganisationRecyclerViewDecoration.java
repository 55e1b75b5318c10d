/*
 * Adds a fixed gap after each RecyclerView item by setting only the right offset, sized in pixels
 * by the constructor argument.
 */
package com.valnelor.cities.guide;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OrganisationRecyclerViewDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    public OrganisationRecyclerViewDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // RecyclerView zeroes outRect before this call, so a padding of 16 gives each item 16 px
        // of space on its right and none elsewhere.
        outRect.right = padding;
    }


}
