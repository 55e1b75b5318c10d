/*
 * Shows a news item's images as swipeable pages and opens a full-screen viewer when one is tapped.
 * The adapter keeps its own copy of the image list. instantiateItem inflates each page, loads its
 * picture with Glide and wires a tap that launches ImageViewer over every image's URL, starting at
 * that page, with an overlay that holds a close button.
 */
package com.valnelor.cities.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.valnelor.cities.R;
import com.valnelor.cities.network.NewsDetailsItem;
import com.valnelor.cities.network.NewsDetailsItem.ResponseBean.ItemBean.ImagesBean;
import com.valnelor.cities.news.NewsDetailsActivity;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ArrayList<ImagesBean> mImageBeans;

    public ImagePagerAdapter(ArrayList<ImagesBean> imageBeans, Context context) {
        // Copies the caller's list, so later changes to that list do not alter the page count or
        // content.
        mImageBeans = new ArrayList<>();
        mImageBeans.addAll(imageBeans);
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        return mImageBeans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated row itself as the key object, so identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View rowView = mLayoutInflater.inflate(R.layout.item_offer_vp, container, false);

        ImageView imageView = (ImageView) rowView
                .findViewById(R.id.item_offer_vp_image);

        Glide.with(mContext).load(mImageBeans.get(position).getImage()).into(imageView);

        container.addView(rowView);

        // URLs are collected in list order so the viewer's start position matches this page's
        // index; e.g. tapping page 2 of 4 opens the viewer on the third URL.
        final ArrayList<String> imageUrlsList = new ArrayList<>();
        for (ImagesBean currentBeanInList : mImageBeans) {
            imageUrlsList.add(currentBeanInList.getImage());
        }

        // The context must be a NewsDetailsActivity or this cast fails; the overlay is made once
        // per page and reused on every tap.
        final View mCustomView = ((NewsDetailsActivity)mContext).getLayoutInflater().inflate(R.layout.custom_view, null);


        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A view can have only one parent, so the overlay is detached from the previous
                // viewer's container before it is handed to a new viewer.
                if(mCustomView.getParent() != null) {
                    ((ViewGroup) mCustomView.getParent()).removeAllViews();
                }

                ImageViewer imageViewer = new ImageViewer.Builder<>(mContext, imageUrlsList)
                        .setStartPosition(position)
                        .setOverlayView(mCustomView)
                        .show();

                ImageView mCustomImageView = mCustomView.findViewById(R.id.image_close);
                mCustomImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the viewer and detaches the overlay again so the next tap can
                        // reuse it.
                        imageViewer.onDismiss();
                        ((ViewGroup)mCustomView.getParent()).removeAllViews();
                    }
                });
            }
        });

        return rowView;
    }

    public NewsDetailsItem.ResponseBean.ItemBean.ImagesBean getItem (int position) {
        return mImageBeans.get(position);
    }
}
