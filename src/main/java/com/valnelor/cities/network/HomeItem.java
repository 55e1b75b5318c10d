/*
 * Maps the home reply, which nests two levels deep: "response" and then "response_data", which
 * holds the button list and the shares list. Each button carries everything a tap needs, while
 * shares map only their type, which can also be set in code.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the home page: its buttons and its shares.
 */
public class HomeItem {

    @SerializedName("response")
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        /**
         * Null when "response_data" is missing, in which case neither buttons nor shares are
         * available.
         */
        @SerializedName("response_data")
        private ResponseDataBean responseData;

        public ResponseDataBean getResponseData() {
            return responseData;
        }
    }

    /**
     * Declared beside ResponseBean rather than inside it; how the Java classes nest has no effect
     * on the JSON mapping.
     */
    public static class ResponseDataBean {

        @SerializedName("button")
        private List<ButtonBean> button;
        /**
         * Only the type of each share is mapped; Gson ignores any other keys in these JSON
         * objects.
         */
        @SerializedName("shares")
        private List<AdvBean> shares;

        public List<ButtonBean> getButton() {
            return button;
        }

        public List<AdvBean> getShares() {
            return shares;
        }

        /**
         * One home button. Its type (Poster, Shares, Organizations, News, Url, Tel) says what it
         * opens: the item sectionId when set, else the category catId, or its url or telephone.
         * Serializable, as button lists go into a Bundle.
         */
        public static class ButtonBean implements Serializable {

            @SerializedName("title")
            private String title;
            @SerializedName("image")
            private String image;
            @SerializedName("type")
            private String type;
            /**
             * Integer rather than int, so a missing section_id stays null, which is how "not set"
             * is told apart from a real id.
             */
            @SerializedName("section_id")
            private Integer sectionId;
            @SerializedName("cat_id")
            private Integer catId;
            @SerializedName("url")
            private String url;
            @SerializedName("telephone")
            private String telephone;
            /**
             * Null when the JSON has no organizations_category, so code reading its name needs to
             * check it first.
             */
            @SerializedName("organizations_category")
            private OrganizationsCategoryBean organizationsCategory;

            public Integer getCatId() {
                return catId;
            }

            public String getImage() {
                return image;
            }

            public OrganizationsCategoryBean getOrganizationsCategory() {
                return organizationsCategory;
            }

            public Integer getSectionId() {
                return sectionId;
            }

            public String getTelephone() {
                return telephone;
            }

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            /**
             * The category a button opens; its name becomes the list's title.
             */
            public static class OrganizationsCategoryBean implements Serializable {

                @SerializedName("name")
                private String name;

                public String getName() {
                    return name;
                }
            }
        }

        /**
         * Has a setter but no getter, so its type can be written in code but not read back through
         * this class.
         */
        public static class AdvBean {

            @SerializedName("type")
            private String type;

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
