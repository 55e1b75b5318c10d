/*
 * Adapts a CelatItem.ResponseBean into a poster data entry. The constructor copies the id,
 * horizontal image and name through inherited setters, and holds the poster, organisation, shares
 * and url values in its own fields.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

public class OffersAdvItem extends PosterItem.ResponseBean.DataBean {

    @SerializedName("poster_id")
    private Integer posterId;
    @SerializedName("org_id")
    private Integer orgId;
    @SerializedName("shares_id")
    private Integer sharesId;
    @SerializedName("url")
    private String url;

    public OffersAdvItem(CelatItem.ResponseBean responseBean){
        // Throws NullPointerException when the source id is null, since toString is called on it
        // directly.
        setId(responseBean.getId().toString());
        setImage(responseBean.getHorizontal());
        setName(responseBean.getName());
        posterId = responseBean.getPosterId();
        orgId = responseBean.getOrgId();
        sharesId = responseBean.getSharesId();
        url = responseBean.getUrl();
    }

    public Integer getOrgId() {
        return orgId;
    }

    public Integer getPosterId() {
        return posterId;
    }

    public Integer getSharesId() {
        return sharesId;
    }

    /**
     * Overrides the parent accessor, so code holding this as a PosterItem.ResponseBean.DataBean
     * reads and writes this class's own url field rather than the parent's.
     */
    @Override
    public String getUrl() {
        return url;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public void setPosterId(Integer posterId) {
        this.posterId = posterId;
    }

    public void setSharesId(Integer sharesId) {
        this.sharesId = sharesId;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }
}
