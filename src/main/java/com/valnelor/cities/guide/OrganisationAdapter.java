/*
 * Feeds a RecyclerView with share entries from organisation details. Each row is an
 * act_shares_entity view wrapped in an OrganisationViewHolder and filled by its bind method. The
 * item count and the bound entries come straight from the list given to the constructor.
 */
package com.valnelor.cities.guide;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.network.OrganisationDetailsItem;

import java.util.List;

public class OrganisationAdapter extends RecyclerView.Adapter<OrganisationViewHolder> {
    /**
     * The list is kept by reference, so the caller's changes show after a notify call.
     */
    private final List<OrganisationDetailsItem.ResponseBean.ItemBean.SharesBean> entities;

    public OrganisationAdapter(List<OrganisationDetailsItem.ResponseBean.ItemBean.SharesBean> entities) {
        this.entities = entities;
    }

    @Override
    public OrganisationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // applied.
        return new OrganisationViewHolder(inflater.inflate(R.layout.act_shares_entity, null));
    }

    @Override
    public void onBindViewHolder(OrganisationViewHolder holder, int position) {
        holder.bind(entities.get(position));
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }
}
