/*
 * Feeds a ViewPager of banner images and routes a tap on a banner to the matching screen or web
 * page. The adapter wraps the given list without copying it. Each page inflated in instantiateItem
 * loads the banner's horizontal image with Glide and gets its own click listener. isViewFromObject
 * compares by identity because instantiateItem returns the page view itself as its key.
 */
package com.valnelor.cities.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.valnelor.cities.R;
import com.valnelor.cities.announcements.AnncDetailsActivity;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.network.CelatItem;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.offers.OfferDetailsActivity;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;

public class AdvImagePagerAdapter  extends PagerAdapter {
    private ArrayList<CelatItem.ResponseBean> mAdvBeans;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public AdvImagePagerAdapter(ArrayList<CelatItem.ResponseBean> imagesArray, Context context){
        mAdvBeans = imagesArray;
        mContext = context;
        // The inflater is fetched once from the context and reused for every page.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return mAdvBeans.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same object that instantiateItem added and returned.
        container.removeView((ImageView) object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.item_offer_vp, container, false);


        ImageView imageView = (ImageView) itemView.findViewById(R.id.item_offer_vp_image);

        Glide.with(mContext)
                .load(mAdvBeans.get(position).getHorizontal())
                .into(imageView);
        itemView.setOnClickListener(new View.OnClickListener() {
            // The banner is captured when the page is created, so later changes to the list do not
            // affect pages already built.
            CelatItem.ResponseBean item = getItem(position);
            @Override
            public void onClick(View view) {
                // Every tap reports the same click event to Yandex Metrica, keyed by the stored
                // city index preference.
                YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"click\": {\"Главная\":\"Баннер\"}}");
                // Targets are tried in order: organisation, poster, offer, then URL. An id counts
                // only when it is non-null and non-zero, and the first match wins; when none
                // matches, the tap only reports analytics.
                if(item.getOrgId() != null &&item.getOrgId() != 0){
                    Intent intent = new Intent(mContext, OrganizationDetailsActivity.class);
                    intent.putExtra("itemID", String.valueOf(item.getOrgId()));
                    mContext.startActivity(intent);
                } else if (item.getPosterId() != null && item.getPosterId() != 0) {
                    Intent intent = new Intent(mContext, AnncDetailsActivity.class);
                    intent.putExtra("itemID", String.valueOf(item.getPosterId()));
                    mContext.startActivity(intent);
                } else if (item.getSharesId() != null && item.getSharesId() != 0){
                    Intent intent = new Intent(mContext, OfferDetailsActivity.class);
                    intent.putExtra("itemID", String.valueOf(item.getSharesId()));
                    mContext.startActivity(intent);
                } else if (item.getUrl() != null){
                    Uri intentUrl = null;
                    if(item.getUrl().trim().startsWith("http://") || item.getUrl().trim().startsWith("https://")){
                        intentUrl = Uri.parse(item.getUrl().trim());
                    } else {
                        intentUrl = Uri.parse("http://"+item.getUrl());
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, intentUrl);
                    mContext.startActivity(browserIntent);
                }
            }
        });
        // The page is added to the container before it is returned, since the pager looks it up by
        // the returned object.
        container.addView(itemView);
        return itemView;
    }

    public CelatItem.ResponseBean getItem(int adapterPosition){
        return mAdvBeans.get(adapterPosition);
    }

}
