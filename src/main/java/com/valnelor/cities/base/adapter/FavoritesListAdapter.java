/*
 * Shows favourite organizations as cards with the name, the first address and its working days,
 * the comment count and a picture. Each card handles two kinds of tap. A tap on the call area
 * either requests phone permission or dials the organization and logs an analytics event. A tap
 * elsewhere opens the organization's details screen. The item list is shared with the caller and
 * replaced in place by refresh.
 */
package com.valnelor.cities.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valnelor.cities.R;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.network.FavoritesListItem;
import com.valnelor.cities.network.Preferences;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;

public class FavoritesListAdapter extends RecyclerView.Adapter<FavoritesListAdapter.ViewHolder> {

    private ArrayList<FavoritesListItem.ResponseBean> mfavItems;
    /**
     * The caller's own list; refresh empties and refills it.
     */
    private ArrayList<FavoritesListItem.ResponseBean.ItemBean> mOrganizationsItems;
    /**
     * Must be an Activity, because the call handling casts it for the permission check and
     * request.
     */
    private Context mContext;

    public FavoritesListAdapter(ArrayList<FavoritesListItem.ResponseBean.ItemBean> response, Context context) {
        mOrganizationsItems = response;
        mContext = context;
    }

    @Override
    public FavoritesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_organization, parent, false));
    }

    public void refresh(ArrayList<FavoritesListItem.ResponseBean.ItemBean> items) {
        mOrganizationsItems.clear();
        mOrganizationsItems.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FavoritesListAdapter.ViewHolder holder, int position) {
        FavoritesListItem.ResponseBean.ItemBean item = getItem(position);
        // An item without addresses shows an empty address and schedule.
        FavoritesListItem.ResponseBean.ItemBean.AddressesBean firstAddress = item.getAddresses().isEmpty()
                ? new FavoritesListItem.ResponseBean.ItemBean.AddressesBean() : item.getAddresses().get(0);



        holder.mTitle.setText(item.getName());

        // Working days and address both come from the first address only; any further addresses
        // are not shown.
        String schedule = firstAddress.getWorkingDays();
        holder.mSchedule.setText(schedule);

        String address = firstAddress.getAddress();
        holder.mAddress.setText(address);

        // getCommentsCount() must be non-null, since it is converted with toString().
        holder.mCommentsCount.setText(item.getCommentsCount().toString());

        // getImage() must be non-null; an empty string clears the recycled image instead of loading.
        if (!item.getImage().equals("")) {
            // Shown again before each load, as a failed load hid it on this recycled holder.
            holder.mImage.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(item.getImage()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // INVISIBLE keeps the image's layout space, and returning false still lets
                    // Glide apply its own failure handling to the target.
                    holder.mImage.setVisibility(View.INVISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide set the loaded drawable on the view as usual.
                    return false;
                }
            }).into(holder.mImage);
        } else {
            Glide.with(mContext).clear(holder.mImage);
        }
    }


    @Override
    public int getItemCount() {
        return mOrganizationsItems.size();
    }

    private FavoritesListItem.ResponseBean.ItemBean getItem(int position) {
        return mOrganizationsItems.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTitle, mSchedule, mAddress, mCommentsCount, mDistance;
        ImageView mImage;
        LinearLayout mCall;

        private ViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.item_organization_title);
            mSchedule = itemView.findViewById(R.id.item_organization_schedule);
            mCall = itemView.findViewById(R.id.call_layout);
            mAddress = itemView.findViewById(R.id.item_organization_address);
            mImage = itemView.findViewById(R.id.fr_organization_list_imageinfo);
            mCommentsCount = itemView.findViewById(R.id.item_organization_comments);
            mDistance = itemView.findViewById(R.id.item_organization_distance);

            mCall.setOnClickListener(this);
            // Taps on the call area arrive with its own id, and any other tap on the row arrives
            // with the row's id and takes the default branch.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();
            int position = getAdapterPosition();
            // Drops taps while the row has no adapter position, such as during a pending layout.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            switch (id) {

                case R.id.call_layout:

                    // Without phone permission the tap only requests it, with code 1244, and does
                    // not dial; the user must tap again after granting it.
                    if (!PermissionUtils.checkPermissions((Activity) mContext, PermissionUtils.phone_permissions)) {
                        ActivityCompat.requestPermissions((Activity) mContext,
                                PermissionUtils.requestPermissions((Activity) mContext, PermissionUtils.phone_permissions),
                                1244);
                    } else {
                        // ACTION_CALL dials at once instead of opening the dialer, which is why
                        // the permission is checked first; the number is wrapped as a tel: URI.
                        mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", getItem(position).getUserTelephone(), null)));
                        // The event name is the stored city index (empty if unset), and the
                        // payload is a JSON-like string naming the organization.
                        YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + getItem(position).getName() + "\"}");
                    }
                    break;
                default:
                    Intent intent = new Intent(mContext, OrganizationDetailsActivity.class);
                    // The id travels as a string, and the row image's current pixel height goes
                    // along as itemHeight; that height is zero if the image is not yet laid out.
                    intent.putExtra("itemID", getItem(position).getId().toString());
                    intent.putExtra("itemHeight", mImage.getHeight());
                    mContext.startActivity(intent);
                    break;

            }

        }
    }
}
