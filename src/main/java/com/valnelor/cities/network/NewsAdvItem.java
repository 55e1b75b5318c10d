/*
 * Turns a CelatItem.ResponseBean into a news list entry. The constructor copies the id, horizontal
 * image and name into the inherited list fields through their setters, and keeps the poster,
 * organisation, shares and url values in fields of its own. Because it subclasses
 * NewsItem.ResponseBean.ListBean, it can sit in the same list as ordinary news entries.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

public class NewsAdvItem extends NewsItem.ResponseBean.ListBean {

    @SerializedName("poster_id")
    private Integer posterId;
    @SerializedName("org_id")
    private Integer orgId;
    @SerializedName("shares_id")
    private Integer sharesId;
    @SerializedName("url")
    private String url;

    public NewsAdvItem(CelatItem.ResponseBean responseBean){
        // Throws NullPointerException if the source id is null, since toString is called on it
        // directly.
        setId(responseBean.getId().toString());
        setImage(responseBean.getHorizontal());
        setTitle(responseBean.getName());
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

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public void setPosterId(Integer posterId) {
        this.posterId = posterId;
    }

    public void setSharesId(Integer sharesId) {
        this.sharesId = sharesId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
