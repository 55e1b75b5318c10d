/*
 * Turns a CelatItem.ResponseBean into an entry of the poster list type. The constructor copies the
 * source's id, horizontal image and name into the inherited fields and keeps poster, shares and
 * organisation ids and a url in fields of its own. Gson maps those four fields from the keys named
 * in their annotations.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

public class PosterAdvItem extends PosterItem.ResponseBean.DataBean {

    @SerializedName("poster_id")
    private Integer posterId;
    @SerializedName("shares_id")
    private Integer sharesId;
    @SerializedName("org_id")
    private Integer orgId;
    @SerializedName("url")
    private String  url;

    /**
     * Needs a non-null argument whose getId() is non-null; otherwise the toString call throws
     * NullPointerException before any field is set. The id is passed on as text, so an id of 42 is
     * stored through setId as "42".
     */
    public PosterAdvItem(final CelatItem.ResponseBean responseBean) {

        this.setId(responseBean.getId().toString());
        this.setImage(responseBean.getHorizontal());
        this.setName(responseBean.getName());

        this.posterId = responseBean.getPosterId();
        this.orgId = responseBean.getOrgId();
        this.sharesId = responseBean.getSharesId();
        this.url = responseBean.getUrl();
    }

    public Integer getPosterId() {
        return posterId;
    }

    public void setPosterId(final Integer posterId) {
        this.posterId = posterId;
    }

    public Integer getSharesId() { return sharesId; }

    public void setSharesId(final Integer sharesId) { this.sharesId = sharesId; }

    public Integer getOrgId() { return orgId; }

    public void setOrgId(final Integer orgId) { this.orgId = orgId; }

    /**
     * Overrides the parent accessor, so code holding a PosterItem.ResponseBean.DataBean reference
     * reads this class's url field, which the constructor fills from the source bean.
     */
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(final String url) {
        this.url = url;
    }
}
