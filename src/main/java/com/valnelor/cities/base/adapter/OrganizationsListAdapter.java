/*
 * Binds organization rows: name, first address with its working days, comment count, an optional
 * info image and a distance. Each row and its call area share one click handler. On the call area
 * it requests phone permission or places a call. Anywhere else in the row it shows the fragment's
 * mClickableView and opens OrganizationDetailsActivity. Both paths report a YandexMetrica event
 * keyed by the city value from Preferences. The adapter holds the caller's list, which refresh
 * refills in place, and the casts in onClick need the context to be an Activity.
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
import com.valnelor.cities.guide.OrganizationCategoryFragment;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.network.OrganisationCategoriesItem;
import com.valnelor.cities.network.Preferences;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;

public class OrganizationsListAdapter extends RecyclerView.Adapter<OrganizationsListAdapter.ViewHolder> {
    /**
     * The caller's list object; refresh clears and refills this same list.
     */
    private ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> mOrganizationsItems;
    private Context mContext;
    private OrganizationCategoryFragment mOrganizationCategoryFragment;

    public OrganizationsListAdapter(ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> promoItems,
                                    Context context, OrganizationCategoryFragment mOrganizationCategoryFragment) {
        mOrganizationsItems = promoItems;
        mContext = context;
        this.mOrganizationCategoryFragment = mOrganizationCategoryFragment;
    }

    @Override
    public OrganizationsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_organization, parent, false);
        return new ViewHolder(v);
    }

    public void refresh(ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> filteredPromoItems) {
        mOrganizationsItems.clear();
        mOrganizationsItems.addAll(filteredPromoItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        OrganisationCategoriesItem.ResponseBean.ItemListBean item = getItem(position);

        // Clickability is set on every bind because holders are recycled; an empty phone string
        // leaves the call area inert.
        if (item.getUserTelephone().isEmpty()) holder.mCall.setClickable(false);
        else holder.mCall.setClickable(true);
        holder.mTitle.setText(item.getName());

        // With no addresses the address and schedule views are cleared, so a recycled row keeps
        // no other item's text.
        if (item.getAddresses().size() != 0) {
            // Only the first address is shown, even when the organization has several.
            String time = item.getAddresses().get(0).getWorkingDays();
            String add = item.getAddresses().get(0).getAddress();

            holder.mAddress.setText(add);
            holder.mSchedule.setText(time);
        } else {
            holder.mAddress.setText("");
            holder.mSchedule.setText("");
        }
        holder.mCommentsCount.setText(String.valueOf(item.getCommentsCount()));

        // A null image hides the view with GONE, which frees its space, while a failed load uses
        // INVISIBLE, which keeps it. Visibility is reset to VISIBLE first because a recycled row
        // may carry either state.
        if (item.getImage() != null) {
            holder.mInfoImage.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(item.getImage()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.mInfoImage.setVisibility(View.INVISIBLE);
                    // Returning false lets Glide go on with its normal failure handling on the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(holder.mInfoImage);
        } else {
            holder.mInfoImage.setVisibility(View.GONE);
        }

        // Hide the distance when there is no address or no usable coordinates
        if (item.getAddresses().size() == 0 || item.getAddresses().get(0).getLatitude().equals("0.00000000") && item.getAddresses().get(0).getLongitude().equals("0.00000000")
                || item.getAddresses().get(0).getDistance().equals("0 km")
                || item.getAddresses().get(0).getLatitude().equals("")
                || item.getAddresses().get(0).getLongitude().equals(""))

            holder.mDistance.setVisibility(View.INVISIBLE);
        else
            holder.mDistance.setVisibility(View.VISIBLE);
        // Because && binds tighter than ||, the test above hides the distance when there is no
        // address, when both coordinates are "0.00000000", when the distance reads "0 km", or when
        // either coordinate is empty. For example, latitude "0.00000000" with longitude "30.1"
        // keeps it visible. The text is set only when an address exists; otherwise the old text
        // stays but is invisible.
        if (item.getAddresses().size() != 0) {
            holder.mDistance.setText(item.getAddresses().get(0).getDistance());

        }

    }

    @Override
    public int getItemCount() {
        return mOrganizationsItems.size();
    }

    private OrganisationCategoriesItem.ResponseBean.ItemListBean getItem(int position) {
        return mOrganizationsItems.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTitle;
        TextView mSchedule;
        TextView mAddress;
        LinearLayout mCall;
        TextView mCommentsCount;
        ImageView mInfoImage;
        TextView mDistance;
        ImageView mImageDefault;

        private ViewHolder(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.item_organization_title);
            mSchedule = (TextView) view.findViewById(R.id.item_organization_schedule);
            mAddress = (TextView) view.findViewById(R.id.item_organization_address);
            mCall = view.findViewById(R.id.call_layout);
            mCommentsCount = view.findViewById(R.id.item_organization_comments);
            mInfoImage = view.findViewById(R.id.fr_organization_list_imageinfo);
            mDistance = (TextView) view.findViewById(R.id.item_organization_distance);
            // The call area and the whole row share this listener, and onClick tells them apart by
            // view id.
            mCall.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (id == R.id.call_layout) {
                // Without the phone permissions this tap only requests them, with request code
                // 1244, and places no call.
                if (!PermissionUtils.checkPermissions((Activity) mContext, PermissionUtils.phone_permissions)) {
                    ActivityCompat.requestPermissions((Activity) mContext, PermissionUtils.requestPermissions((Activity) mContext, PermissionUtils.phone_permissions), 1244);
                } else {
                    // ACTION_CALL dials the number directly instead of opening the dialer, which
                    // is why the permission check comes first.
                    mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", getItem(position).getUserTelephone(), null)));
                    // The event payload is a one-field JSON object built by string concatenation
                    // from the organization name.
                    YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": " + "\"" + getItem(position).getName() + "\"}");
                }
            } else {
                // mClickableView on the owning fragment is made visible before the details screen
                // starts.
                mOrganizationCategoryFragment.mClickableView.setVisibility(View.VISIBLE);
                Intent intent = new Intent(mContext, OrganizationDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(getItem(position).getId()));
                // Passes the current height in pixels of this row's info image along with the id.
                intent.putExtra("itemHeight", mInfoImage.getHeight());
                mContext.startActivity(intent);
                YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"organization\": " + "\"" + getItem(position).getName() + "\"}");
            }
        }
    }
}
