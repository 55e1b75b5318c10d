/*
 * Pages through a set of image URLs, with each page inflating a layout whose image Glide loads
 * from that page's URL. Tapping a page opens a full-screen ImageViewer over all the URLs, starting
 * at the tapped index, with an overlay view that holds a close button. The adapter's context must
 * be an OrganizationDetailsActivity, since each page casts it to get that activity's inflater.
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
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;

public class ImageOrgPagerAdapter extends PagerAdapter {
    private ArrayList<String> mImageBeansOrg;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public ImageOrgPagerAdapter(ArrayList<String> imageBeanList, Context context) {
        // Copies the given list, so later changes to the caller's list do not change the page
        // count.
        mImageBeansOrg = new ArrayList<>();
        mImageBeansOrg.addAll(imageBeanList);
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mImageBeansOrg.size();
    }

    public String getItem(int position) {
        return mImageBeansOrg.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_org_vp, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.item_offer_vp_image);
        Glide.with(mContext)
                .load(mImageBeansOrg.get(position))
                .into(imageView);
        container.addView(itemView);
        // Builds a fresh copy of the URL list for each page to give the viewer.
        ArrayList<String> imageUrlsList = new ArrayList<>();
        for (String url : mImageBeansOrg) {
            imageUrlsList.add(url);
        }
        // Inflated once per page with no parent and reused on every tap of that page.
        final View mCustomView = ((OrganizationDetailsActivity) mContext).getLayoutInflater().inflate(R.layout.custom_view, null);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A View can have only one parent, so the overlay is detached from any earlier
                // viewer before it is handed to a new one.
                if (mCustomView.getParent() != null)
                    ((ViewGroup) mCustomView.getParent()).removeAllViews();
                final ImageViewer imageViewer = new ImageViewer.Builder<String>(mContext, imageUrlsList)
                        .setStartPosition(position)
                        .setOverlayView(mCustomView)
                        .show();
                ImageView mClose = mCustomView.findViewById(R.id.image_close);
                mClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing dismisses the viewer and detaches the overlay, so the next tap
                        // can attach it again.
                        imageViewer.onDismiss();
                        ((ViewGroup) mCustomView.getParent()).removeAllViews();
                    }
                });
            }
        });
        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }
}
