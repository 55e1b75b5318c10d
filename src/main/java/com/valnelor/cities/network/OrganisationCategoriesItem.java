/*
 * Gson target for an organisation category reply: a status string wraps a ResponseBean describing
 * the current category, an advertising block, paging counters, the category_list and item_list
 * entries, and users. ResponseBean and every bean nested in it implement Serializable, unlike
 * NewsDetailsItem, so the decoded tree can go through Java serialization once Gson has filled it.
 * Gson sets the fields by reflection under the @SerializedName keys, and the getters and setters
 * only read or overwrite those fields. Two category shapes coexist, ThisCategoryBean for
 * this_category and CategoryListBean for category_list entries, and they use different Java types
 * for several shared keys.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The outer wrapper itself is not Serializable; only the object returned by getResponse can be
 * written with Java serialization.
 */
public class OrganisationCategoriesItem {

    /**
     * Raw status text; nothing in this class checks it before response is read.
     */
    @SerializedName("status")
    private String status;
    /**
     * Null when the reply has no response key, so check it before calling any of its getters.
     */
    @SerializedName("response")
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Serializable, together with its nested beans, so the response can be passed whole in an
     * Android Bundle or Intent.
     */
    public static class ResponseBean implements Serializable {

        /**
         * The category being viewed; its bean types rek as String and parentId as Integer, unlike
         * CategoryListBean.
         */
        @SerializedName("this_category")
        private ThisCategoryBean thisCategory;
        /**
         * Null when the reply omits an advertising object.
         */
        @SerializedName("advertising")
        private AdvertisingBean advertising;
        /**
         * Paging counters; nothing here ties them to either list or checks them against the list
         * sizes.
         */
        @SerializedName("link")
        private LinkBean link;
        /**
         * Null, not empty, when the key is absent; when it is present Gson builds an ArrayList in
         * JSON order, and ArrayList is Serializable.
         */
        @SerializedName("category_list")
        private List<CategoryListBean> categoryList;
        /**
         * Same null and ordering rule as categoryList; elements are ItemListBean, so they also
         * carry the fields inherited from ForumItem.ResponseBean.ListBean.
         */
        @SerializedName("item_list")
        private List<ItemListBean> itemList;
        /**
         * Java serialization of this bean writes this list as well, so each UsersBean element must
         * be Serializable at run time, or writeObject throws NotSerializableException.
         */
        @SerializedName("users")
        private List<UsersBean> users;

        public AdvertisingBean getAdvertising() {
            return advertising;
        }

        public List<CategoryListBean> getCategoryList() {
            return categoryList;
        }

        public List<ItemListBean> getItemList() {
            return itemList;
        }

        public LinkBean getLink() {
            return link;
        }

        public ThisCategoryBean getThisCategory() {
            return thisCategory;
        }

        public List<UsersBean> getUsers() {
            return users;
        }

        public void setAdvertising(AdvertisingBean advertising) {
            this.advertising = advertising;
        }

        public void setCategoryList(List<CategoryListBean> categoryList) {
            this.categoryList = categoryList;
        }

        /**
         * Stores the given list reference as is, so later changes made through that reference show
         * up in getItemList.
         */
        public void setItemList(List<ItemListBean> itemList) {
            this.itemList = itemList;
        }

        public void setLink(LinkBean link) {
            this.link = link;
        }

        public void setThisCategory(ThisCategoryBean thisCategory) {
            this.thisCategory = thisCategory;
        }

        public void setUsers(List<UsersBean> users) {
            this.users = users;
        }

        /**
         * Shape of this_category. A JSON object or array arriving for one of its String or Integer
         * fields makes Gson throw JsonSyntaxException and the whole reply fails to parse, while
         * the Object fields accept any JSON type.
         */
        public static class ThisCategoryBean implements Serializable {

            @SerializedName("id")
            private Integer id;
            @SerializedName("name")
            private String name;
            /**
             * Declared Object: Gson stores a JSON string as String, a number as Double, an object
             * as a map and null as null, so callers must test the runtime type; for Java
             * serialization the stored value must be Serializable too.
             */
            @SerializedName("description")
            private Object description;
            /**
             * Object, with the same runtime-type rule as description; in CategoryListBean the same
             * key is a String.
             */
            @SerializedName("icon")
            private Object icon;
            /**
             * Boxed: null when absent, and using it directly as a condition unboxes it and throws
             * NullPointerException.
             */
            @SerializedName("active")
            private Boolean active;
            @SerializedName("telephone")
            private String telephone;
            @SerializedName("url")
            private String url;
            /**
             * String here but Object in CategoryListBean; Gson takes a JSON number as its text, so
             * 5 becomes "5", but rejects an object or array.
             */
            @SerializedName("rek")
            private String rek;
            @SerializedName("rek_type")
            private Object rekType;
            @SerializedName("organizations_id")
            private Integer organizationsId;
            @SerializedName("sort")
            private Integer sort;
            @SerializedName("rubricator")
            private Object rubricator;
            /**
             * Integer here but Object in CategoryListBean; Gson also parses a quoted number such
             * as "12" into 12, while other text fails the parse.
             */
            @SerializedName("parent_id")
            private Integer parentId;
            /**
             * Wildcard list: Gson fills it with generic values (strings, Doubles, maps), so each
             * element needs a type check before use.
             */
            @SerializedName("keywords")
            private List<?> keywords;

            public Boolean getActive() {
                return active;
            }

            public Object getDescription() {
                return description;
            }

            public Object getIcon() {
                return icon;
            }

            public Integer getId() {
                return id;
            }

            public List<?> getKeywords() {
                return keywords;
            }

            public String getName() {
                return name;
            }

            public Integer getOrganizationsId() {
                return organizationsId;
            }

            public Integer getParentId() {
                return parentId;
            }

            public String getRek() {
                return rek;
            }

            public Object getRekType() {
                return rekType;
            }

            public Object getRubricator() {
                return rubricator;
            }

            public Integer getSort() {
                return sort;
            }

            public String getTelephone() {
                return telephone;
            }

            public String getUrl() {
                return url;
            }

            public void setActive(Boolean active) {
                this.active = active;
            }

            public void setDescription(Object description) {
                this.description = description;
            }

            public void setIcon(Object icon) {
                this.icon = icon;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public void setKeywords(List<?> keywords) {
                this.keywords = keywords;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setOrganizationsId(Integer organizationsId) {
                this.organizationsId = organizationsId;
            }

            /**
             * Plain assignment with no validation; passing null clears the parent id.
             */
            public void setParentId(Integer parentId) {
                this.parentId = parentId;
            }

            public void setRek(String rek) {
                this.rek = rek;
            }

            public void setRekType(Object rekType) {
                this.rekType = rekType;
            }

            public void setRubricator(Object rubricator) {
                this.rubricator = rubricator;
            }

            public void setSort(Integer sort) {
                this.sort = sort;
            }

            public void setTelephone(String telephone) {
                this.telephone = telephone;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * All fields are Strings, ids included, and two keys, organizationsCategoryId and
         * organizationId, are camelCase unlike the snake_case keys elsewhere in this reply. A JSON
         * number sent for an id arrives as its text, so comparing it with Integer ids needs
         * Integer.parseInt, which throws NumberFormatException on non-numeric text.
         */
        public static class AdvertisingBean implements Serializable {

            @SerializedName("image")
            private String image;
            @SerializedName("url")
            private String url;
            /**
             * Free text; nothing here limits it to a fixed set of values.
             */
            @SerializedName("type")
            private String type;
            @SerializedName("organizationsCategoryId")
            private String organizationsCategoryId;
            @SerializedName("model")
            private String model;
            @SerializedName("telephone")
            private String telephone;
            @SerializedName("organizationId")
            private String organizationId;

            public String getImage() {
                return image;
            }

            public String getModel() {
                return model;
            }

            public String getOrganizationId() {
                return organizationId;
            }

            public String getOrganizationsCategoryId() {
                return organizationsCategoryId;
            }

            public String getTelephone() {
                return telephone;
            }

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setOrganizationId(String organizationId) {
                this.organizationId = organizationId;
            }

            public void setOrganizationsCategoryId(String organizationsCategoryId) {
                this.organizationsCategoryId = organizationsCategoryId;
            }

            public void setTelephone(String telephone) {
                this.telephone = telephone;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * Paging counters copied straight from the reply. Nothing derives one from another:
         * totalPages is not computed from total and perPage (45 and 20 would give 3 by ceiling
         * division), it holds only what the server sent.
         */
        public static class LinkBean implements Serializable {

            @SerializedName("total")
            private Integer total;
            @SerializedName("per_page")
            private Integer perPage;
            @SerializedName("count")
            private Integer count;
            @SerializedName("total_pages")
            private Integer totalPages;
            /**
             * Boxed; null if the key is missing, so page arithmetic on it must check for null
             * first.
             */
            @SerializedName("current_page")
            private Integer currentPage;

            public Integer getCount() {
                return count;
            }

            public Integer getCurrentPage() {
                return currentPage;
            }

            public Integer getPerPage() {
                return perPage;
            }

            public Integer getTotal() {
                return total;
            }

            public Integer getTotalPages() {
                return totalPages;
            }

            public void setCount(Integer count) {
                this.count = count;
            }

            public void setCurrentPage(Integer currentPage) {
                this.currentPage = currentPage;
            }

            public void setPerPage(Integer perPage) {
                this.perPage = perPage;
            }

            public void setTotal(Integer total) {
                this.total = total;
            }

            public void setTotalPages(Integer totalPages) {
                this.totalPages = totalPages;
            }
        }

        /**
         * Adds organisation details to ForumItem.ResponseBean.ListBean, and Gson also fills the
         * inherited fields since it walks the class hierarchy. Java serialization writes only
         * fields declared in Serializable classes: if that parent is not Serializable, its fields
         * are skipped and it needs an accessible no-arg constructor, otherwise reading back throws
         * InvalidClassException.
         */
        public static class ItemListBean extends ForumItem.ResponseBean.ListBean implements Serializable {

            @SerializedName("name")
            private String name;
            @SerializedName("description")
            private String description;
            /**
             * A single telephone string kept beside the telephones list; nothing here merges or
             * compares the two.
             */
            @SerializedName("user_telephone")
            private String userTelephone;
            /**
             * Null when absent; otherwise one AddressesBean per JSON array entry, in reply order.
             */
            @SerializedName("addresses")
            private List<AddressesBean> addresses;
            @SerializedName("telephones")
            private List<TelephonesBean> telephones;

            public List<AddressesBean> getAddresses() {
                return addresses;
            }

            public String getDescription() {
                return description;
            }

            public String getName() {
                return name;
            }

            public List<TelephonesBean> getTelephones() {
                return telephones;
            }

            public String getUserTelephone() {
                return userTelephone;
            }

            public void setAddresses(List<AddressesBean> addresses) {
                this.addresses = addresses;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setTelephones(List<TelephonesBean> telephones) {
                this.telephones = telephones;
            }

            public void setUserTelephone(String userTelephone) {
                this.userTelephone = userTelephone;
            }

            /**
             * One labelled phone number; both parts are unchecked strings.
             */
            public static class TelephonesBean implements Serializable {

                @SerializedName("number")
                private String number;
                @SerializedName("name")
                private String name;

                public String getNumber() {
                    return number;
                }

                public String getName() {
                    return name;
                }

                public void setNumber(String number) {
                    this.number = number;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }

            /**
             * latitude and longitude are strings, so any numeric use must parse them, for example
             * with Double.parseDouble, which throws NumberFormatException on empty or malformed
             * text. distance is text while distance_integer is a separate Integer, and nothing
             * here keeps the two consistent.
             */
            public static class AddressesBean implements Serializable {

                @SerializedName("address")
                private String address;
                @SerializedName("latitude")
                private String latitude;
                @SerializedName("longitude")
                private String longitude;
                @SerializedName("distance")
                private String distance;
                /**
                 * Boxed: null if absent; Integer.compareTo throws NullPointerException on a null
                 * argument, so sorting by it must handle nulls.
                 */
                @SerializedName("distance_integer")
                private Integer distanceInteger;
                /**
                 * Kept as one unparsed string.
                 */
                @SerializedName("working_days")
                private String workingDays;

                public String getAddress() {
                    return address;
                }

                public String getDistance() {
                    return distance;
                }

                public Integer getDistanceInteger() {
                    return distanceInteger;
                }

                public String getLatitude() {
                    return latitude;
                }

                public String getLongitude() {
                    return longitude;
                }

                public String getWorkingDays() {
                    return workingDays;
                }

                public void setAddress(String address) {
                    this.address = address;
                }

                public void setDistance(String distance) {
                    this.distance = distance;
                }

                public void setDistanceInteger(Integer distanceInteger) {
                    this.distanceInteger = distanceInteger;
                }

                public void setLatitude(String latitude) {
                    this.latitude = latitude;
                }

                public void setLongitude(String longitude) {
                    this.longitude = longitude;
                }

                public void setWorkingDays(String workingDays) {
                    this.workingDays = workingDays;
                }
            }
        }

        /**
         * One entry of category_list. It shares keys with ThisCategoryBean but not their types:
         * icon is a String here, rek and parentId are Objects, and type, organizations_count and
         * category_children_count appear only here.
         */
        public static class CategoryListBean implements Serializable {

            @SerializedName("id")
            private Integer id;
            @SerializedName("name")
            private String name;
            /**
             * Object, under the same runtime-type rule as ThisCategoryBean.description.
             */
            @SerializedName("description")
            private Object description;
            @SerializedName("icon")
            private String icon;
            @SerializedName("active")
            private Boolean active;
            @SerializedName("telephone")
            private String telephone;
            @SerializedName("organizations_id")
            private Integer organizationsId;
            @SerializedName("rubricator")
            private Object rubricator;
            /**
             * Object here but String in ThisCategoryBean, so code reading both cannot share one
             * typed accessor.
             */
            @SerializedName("rek")
            private Object rek;
            @SerializedName("rek_type")
            private Object rekType;
            @SerializedName("url")
            private String url;
            @SerializedName("type")
            private String type;
            @SerializedName("sort")
            private Integer sort;
            /**
             * Boxed; null when the key is missing.
             */
            @SerializedName("organizations_count")
            private Integer organizationsCount;
            /**
             * Object here: Gson turns a numeric parent id into a Double such as 7.0, not an
             * Integer, so casting it to Integer throws ClassCastException; read it through
             * Number.intValue() instead.
             */
            @SerializedName("parent_id")
            private Object parentId;
            /**
             * Boxed; a comparison such as > 0 unboxes it and throws NullPointerException when the
             * key was missing.
             */
            @SerializedName("category_children_count")
            private Integer categoryChildrenCount;
            /**
             * Same wildcard rule as ThisCategoryBean.keywords.
             */
            @SerializedName("keywords")
            private List<?> keywords;

            public Boolean getActive() {
                return active;
            }

            public Integer getCategoryChildrenCount() {
                return categoryChildrenCount;
            }

            public Object getDescription() {
                return description;
            }

            public String getIcon() {
                return icon;
            }

            public Integer getId() {
                return id;
            }

            public List<?> getKeywords() {
                return keywords;
            }

            public String getName() {
                return name;
            }

            public Integer getOrganizationsCount() {
                return organizationsCount;
            }

            public Integer getOrganizationsId() {
                return organizationsId;
            }

            public Object getParentId() {
                return parentId;
            }

            public Object getRek() {
                return rek;
            }

            public Object getRekType() {
                return rekType;
            }

            public Object getRubricator() {
                return rubricator;
            }

            public Integer getSort() {
                return sort;
            }

            public String getTelephone() {
                return telephone;
            }

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public void setActive(Boolean active) {
                this.active = active;
            }

            public void setCategoryChildrenCount(Integer categoryChildrenCount) {
                this.categoryChildrenCount = categoryChildrenCount;
            }

            public void setDescription(Object description) {
                this.description = description;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public void setKeywords(List<?> keywords) {
                this.keywords = keywords;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setOrganizationsCount(Integer organizationsCount) {
                this.organizationsCount = organizationsCount;
            }

            public void setOrganizationsId(Integer organizationsId) {
                this.organizationsId = organizationsId;
            }

            /**
             * Accepts any object; whatever is stored must be Serializable for the enclosing
             * response to be written with Java serialization.
             */
            public void setParentId(Object parentId) {
                this.parentId = parentId;
            }

            public void setRek(Object rek) {
                this.rek = rek;
            }

            public void setRekType(Object rekType) {
                this.rekType = rekType;
            }

            public void setRubricator(Object rubricator) {
                this.rubricator = rubricator;
            }

            public void setSort(Integer sort) {
                this.sort = sort;
            }

            public void setTelephone(String telephone) {
                this.telephone = telephone;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }


    }
}
