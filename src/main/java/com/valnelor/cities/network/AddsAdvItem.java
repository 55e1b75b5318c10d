package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

/**
 * A classifieds-list entry built from a banner, so a banner can sit in the same list as the ads.
 */
public class AddsAdvItem extends OrganisationCategoriesItem.ResponseBean.ItemListBean {

    @SerializedName("poster_id")
    private Integer posterId;
    /**
     * These ids are kept so that a tap can open the banner's organisation, poster or offer, as
     * CelatItem describes.
     */
    @SerializedName("org_id")
    private Integer orgId;
    @SerializedName("shares_id")
    private Integer sharesId;
    @SerializedName("url")
    private String url;

    /**
     * Throws NullPointerException if the banner id is null; the banner's name becomes the text.
     */
    public AddsAdvItem(CelatItem.ResponseBean responseBean){
        // The banner id is an Integer and the entry id a String, so 12 becomes "12".
        setId(responseBean.getId().toString());
        setImage(responseBean.getHorizontal());
        setText(responseBean.getName());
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

    public String getUrl() {
        return url;
    }
}
