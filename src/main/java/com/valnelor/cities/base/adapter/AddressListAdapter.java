/*
 * Lists an organisation's addresses and opens a map app at the tapped one. The constructor copies
 * the given addresses into the adapter's own list, and refresh replaces that list's contents and
 * redraws every row. Each row's click handler reads the item at its current adapter position,
 * builds a geo Uri from the coordinates and address, and starts it only if some installed app can
 * handle it.
 */
package com.valnelor.cities.base.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.network.OrganisationDetailsItem;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {

    private ArrayList<OrganisationDetailsItem.ResponseBean.ItemBean.AddressesBean> mAddressItems = new ArrayList<>();
    private OrganizationDetailsActivity mContext;
    /**
     * Holds the time of the last accepted click and is shared by all rows, so a tap on any row
     * blocks taps on every row for one second.
     */
    private long mLastClickTime=0;

    public AddressListAdapter(List<OrganisationDetailsItem.ResponseBean.ItemBean.AddressesBean> addressItems, OrganizationDetailsActivity context) {
        mAddressItems.addAll(addressItems);
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_org_address, parent, false);
        return new ViewHolder(view);
    }
    public void refresh(ArrayList<OrganisationDetailsItem.ResponseBean.ItemBean.AddressesBean> list){
        mAddressItems.clear();
        mAddressItems.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrganisationDetailsItem.ResponseBean.ItemBean.AddressesBean item = getItem(position);
        holder.mAddress.setText(item.getAddress());
        // The working-hours text is set only when the item has one.
        if(item.getWorkingDays() != null){
            String time = item.getWorkingDays();
                holder.mTime.setText(time);
        }
    }
    @Override
    public int getItemCount() {
        return mAddressItems.size();
    }
    private OrganisationDetailsItem.ResponseBean.ItemBean.AddressesBean getItem(int adapterPosition){
        return mAddressItems.get(adapterPosition);
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mAddress, mTime;
        RelativeLayout layoutAddress;

        private ViewHolder(View itemView) {
            super(itemView);
            mAddress = itemView.findViewById(R.id.address);
            mTime = itemView.findViewById(R.id.time);
            layoutAddress = itemView.findViewById(R.id.layout_address);
            layoutAddress.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Avoiding twice click
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            int adapterPosition = getAdapterPosition();
            OrganisationDetailsItem.ResponseBean.ItemBean.AddressesBean item = getItem(adapterPosition);
            // Produces a Uri such as geo:12.5,34.5?q= followed by the address text.
            Uri gmmIntentUri = Uri.parse("geo:" + item.getLatitude() + "," + item.getLongitude() +
                    "?q=" + item.getAddress());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Checking for a handler first avoids ActivityNotFoundException when no app can show
            // the location.
            if(!mContext.getPackageManager().queryIntentActivities(mapIntent, 0).isEmpty()) {
                mContext.startActivity(mapIntent);
            }
        }
    }
}
