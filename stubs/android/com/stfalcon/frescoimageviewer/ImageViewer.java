// Stand-in for the FrescoImageViewer library (com.stfalcon.frescoimageviewer), which no registry
// serves. Shows the given pictures full screen in a Dialog, one page each (loaded with Glide),
// opening at the start position, with the caller's overlay view (the close button) on top.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.List;

public class ImageViewer {

    private final Dialog mDialog;

    private ImageViewer(Builder<?> builder) {
        final Context context = builder.mContext;
        final List<?> images = builder.mImages;

        ViewPager pager = new ViewPager(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a plain ImageView fitted to the screen and loaded with Glide, so a
                // picture here cannot be zoomed or swiped away; the library's viewer loads its
                // pictures with Fresco and lets the user pinch to zoom and swipe a picture off to
                // close the viewer.
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(context).load(images.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(builder.mStartPosition);

        FrameLayout root = new FrameLayout(context);
        root.addView(pager);
        if (builder.mOverlayView != null) {
            root.addView(builder.mOverlayView);
        }

        mDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(root);
    }

    public void onDismiss() {
        mDialog.dismiss();
    }

    public static class Builder<T> {
        private final Context mContext;
        private final List<T> mImages;
        private int mStartPosition;
        private View mOverlayView;

        public Builder(Context context, T[] images) {
            this(context, Arrays.asList(images));
        }

        public Builder(Context context, List<T> images) {
            mContext = context;
            mImages = images;
        }

        public Builder<T> setStartPosition(int position) {
            mStartPosition = position;
            return this;
        }

        public Builder<T> setOverlayView(View view) {
            mOverlayView = view;
            return this;
        }

        public ImageViewer show() {
            ImageViewer imageViewer = new ImageViewer(this);
            imageViewer.mDialog.show();
            return imageViewer;
        }
    }
}
