/*
 * Lists an organization's phone numbers and places a call when one is tapped. The adapter keeps
 * its own copy of the phones, and refresh swaps that copy's contents. A tap first checks the phone
 * permission and requests it if missing; with the permission granted, it starts a direct call to
 * the number and reports the call to analytics.
 */
package com.valnelor.cities.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.network.OrganisationDetailsItem;
import com.valnelor.cities.network.Preferences;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;

public class TellListAdapter extends RecyclerView.Adapter<TellListAdapter.ViewHolder> {

    private ArrayList<OrganisationDetailsItem.ResponseBean.ItemBean.TelephonesBean> mTellItems;
    private Context mContext;

    public TellListAdapter(List<OrganisationDetailsItem.ResponseBean.ItemBean.TelephonesBean> tellItems, Context context) {
        // Copies the given list, so refresh and later changes to the caller's list never affect
        // each other.
        this.mTellItems = new ArrayList<>();
        this.mTellItems.addAll(tellItems);
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_org_tel, parent, false);
        return new ViewHolder(view);
    }

    public void refresh(ArrayList<OrganisationDetailsItem.ResponseBean.ItemBean.TelephonesBean> points) {
        mTellItems.clear();
        mTellItems.addAll(points);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Name and number are joined by one space; for example, name "Reception" and number "123"
        // show as "Reception 123".
        holder.mTell.setText(getItem(position).getName()+" "+getItem(position).getNumber());
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTell;

        private ViewHolder(View view) {
            super(view);
            mTell = view.findViewById(R.id.tell);
            // Only the text view gets the listener, so taps elsewhere on the row do nothing.
            mTell.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int clickedPos = getAdapterPosition();
            // The context must be an Activity, or the casts throw. Without the permission, the
            // first tap only requests it under a code of its own, 1245, which the activity does
            // not answer with a call, and the user has to tap again to call.
            if(!PermissionUtils.checkPermissions((Activity) mContext,PermissionUtils.phone_permissions)){
                ActivityCompat.requestPermissions((Activity) mContext, PermissionUtils.requestPermissions((Activity)mContext,PermissionUtils.phone_permissions),1245);

            }else {
                // ACTION_CALL dials at once without the dialer screen, which is why the permission
                // check above must pass first.
                Intent callIntent = new Intent(Intent.ACTION_CALL,
                        Uri.fromParts("tel", getItem(clickedPos).getNumber(), null));
                mContext.startActivity(callIntent);
                // The event is named by the city value kept in preferences and carries the tapped
                // phone bean's string form inside a JSON-shaped text.
                YandexMetrica.reportEvent(Preferences.CITY_INDEX_FOR_ANALITICS.get(""), "{\"call\": \"" + getItem(clickedPos) + "\"}");
            }
        }
    }

    @Override
    public int getItemCount() {
        return mTellItems.size();
    }

    private OrganisationDetailsItem.ResponseBean.ItemBean.TelephonesBean getItem(int position) {
        return mTellItems.get(position);
    }
}
