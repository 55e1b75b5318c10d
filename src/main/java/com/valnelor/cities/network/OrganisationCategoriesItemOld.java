/*
 * A mutable holder for a reply made of a status string and a ResponseBean, which carries lists of
 * item rows, category rows and users plus one HomeItem.ResponseDataBean.ButtonBean. Every method
 * only reads or writes one field, so nothing here fills defaults or checks input, and any list or
 * object never set stays null for readers to handle. ItemListBean extends
 * ForumItem.ResponseBean.ListBean and overrides its image accessors. CategoryListBean can be
 * filled either through chainable with-methods or through plain setters, and both styles write the
 * same fields.
 */
package com.valnelor.cities.network;

import java.io.Serializable;
import java.util.List;

public class OrganisationCategoriesItemOld {

    /**
     * Stored as given; no value is checked or compared here.
     */
    private String status;
    /**
     * Null until setResponse is called, so getResponse can return null and a chained call such as
     * getResponse().getItem_list() then throws NullPointerException.
     */
    private ResponseBean response;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    /**
     * A plain container that, unlike its nested ItemListBean and CategoryListBean, is not
     * Serializable; each setter stores the caller's reference directly, so changes made through a
     * returned list are seen by every holder of that list.
     */
    public static class ResponseBean {

        /**
         * Item rows and category rows are kept in separate lists; nothing here links an item's
         * category_id to a row in category_list.
         */
        private List<ItemListBean> item_list;

        private List<CategoryListBean> category_list;

        /**
         * Typed with a nested class of HomeItem, so changes to that class change what this field
         * can hold.
         */
        private HomeItem.ResponseDataBean.ButtonBean reklama;

        private List<UsersBean> users;

        public List<ItemListBean> getItem_list() {
            return item_list;
        }

        /**
         * Keeps the passed list itself rather than a copy, so later edits to that list show
         * through getItem_list.
         */
        public void setItem_list(List<ItemListBean> item_list) {
            this.item_list = item_list;
        }

        public List<CategoryListBean> getCategory_list() {
            return category_list;
        }

        public void setCategory_list(List<CategoryListBean> category_list) {
            this.category_list = category_list;
        }

        public HomeItem.ResponseDataBean.ButtonBean getReklama() {
            return reklama;
        }

        public void setReklama(HomeItem.ResponseDataBean.ButtonBean reklama) {
            this.reklama = reklama;
        }

        public List<UsersBean> getUsers() {
            return users;
        }

        public void setUsers(List<UsersBean> users) {
            this.users = users;
        }

        /**
         * Extends ForumItem.ResponseBean.ListBean, so an item row can be passed wherever that type
         * is expected. Java deserialization of a row also needs that parent to be serializable or
         * to have an accessible no-arg constructor.
         */
        public static class ItemListBean extends ForumItem.ResponseBean.ListBean implements Serializable {
            private String      category_id;
            /**
             * A primitive int, so it reads 0 when never set, while the text field distance reads
             * null in that case; the two are stored separately and nothing here keeps them in
             * step.
             */
            private int         distance_integer;
            private String      distance;
            /**
             * order, published and comment_count are text, not numbers, so sorting by order as
             * text puts "10" before "9".
             */
            private String      order;
            private String      organization_id;
            private String      name;
            private String      url;
            private String      user_telephone;
            private String      user_name;
            private String      description;
            private String      user_email;
            private String      published;
            private String      comment_count;
            private String      address;
            private String      working_hours;
            private String      lunch_time;
            private String      working_days;
            private String      weekend;
            /**
             * Coordinates are kept as text; turning them into numbers with Double.parseDouble
             * throws NullPointerException on null and NumberFormatException on empty or
             * non-numeric text.
             */
            private String      latitude;
            private String      longitude;
            private String      url_vk;
            private String      url_facebook;
            private String      url_instagram;
            private String      url_twitter;
            private String      url_ok;
            private String      image;

            public String getCategory_id() { return category_id; }

            public int getDistance_integer() { return distance_integer; }

            public String getDistance() { return distance; }

            public String getOrder() { return order; }

            public String getOrganization_id() { return organization_id; }

            public String getName() { return name; }

            public String getUrl() { return url; }

            public String getUser_telephone() { return user_telephone; }

            public String getUser_name() { return user_name; }

            public String getDescription() { return description; }

            public String getUser_email() { return user_email; }

            public String getPublished() { return published; }

            public String getComment_count() { return comment_count; }

            public String getAddress() { return address; }

            public String getWorking_hours() { return working_hours; }

            public String getLunch_time() { return lunch_time; }

            public String getWorking_days() { return working_days; }

            public String getWeekend() { return weekend; }

            public String getLatitude() { return latitude; }

            public String getLongitude() { return longitude; }

            public String getUrl_vk() { return url_vk; }

            public String getUrl_facebook() { return url_facebook; }

            public String getUrl_instagram() { return url_instagram; }

            public String getUrl_twitter() { return url_twitter; }

            public String getUrl_ok() { return url_ok; }

            /**
             * Overrides the parent accessor, so a call made through a
             * ForumItem.ResponseBean.ListBean reference reads this class's own image field.
             */
            @Override
            public String getImage() { return image; }

            public void setCategory_id(String category_id) { this.category_id = category_id; }

            public void setDistance_integer(int distance_integer) { this.distance_integer = distance_integer; }

            public void setDistance(String distance) { this.distance = distance; }

            public void setOrder(String order) { this.order = order; }

            public void setOrganization_id(String organization_id) { this.organization_id = organization_id; }

            public void setName(String name) { this.name = name; }

            public void setUrl(String url) { this.url = url; }

            public void setUser_telephone(String user_telephone) { this.user_telephone = user_telephone; }

            public void setUser_name(String user_name) { this.user_name = user_name; }

            public void setDescription(String description) { this.description = description; }

            public void setUser_email(String user_email) { this.user_email = user_email; }

            public void setPublished(String published) { this.published = published; }

            public void setComment_count(String comment_count) { this.comment_count = comment_count; }

            public void setAddress(String address) { this.address = address; }

            public void setWorking_hours(String working_hours) { this.working_hours = working_hours; }

            public void setLunch_time(String lunch_time) { this.lunch_time = lunch_time; }

            public void setWorking_days(String working_days) { this.working_days = working_days; }

            public void setWeekend(String weekend) { this.weekend = weekend; }

            public void setLatitude(String latitude) { this.latitude = latitude; }

            public void setLongitude(String longitude) { this.longitude = longitude; }

            public void setUrl_vk(String url_vk) { this.url_vk = url_vk; }

            public void setUrl_facebook(String url_facebook) { this.url_facebook = url_facebook; }

            public void setUrl_instagram(String url_instagram) { this.url_instagram = url_instagram; }

            public void setUrl_twitter(String url_twitter) { this.url_twitter = url_twitter; }

            public void setUrl_ok(String url_ok) { this.url_ok = url_ok; }

            /**
             * Overridden together with getImage, so a value set through the parent type is read
             * back through it unchanged from this class's field.
             */
            @Override
            public void setImage(String image) { this.image = image; }
        }

        /**
         * A category row whose numbers are boxed Integers, so each one is null rather than 0 when
         * never set; unboxing it, as in int n = getSort(), then throws NullPointerException.
         */
        public static class CategoryListBean implements Serializable {
            private Integer id;
            private String  name;
            private String  icon;
            private String  url;
            private String  telephone;
            private Integer organizationsId;
            private Integer organizationsCount;
            private Integer categoryChildrenCount;
            private Integer sort;
            private Integer active;
            private String  type;
            private String  rek;
            /**
             * Declared as Object, so any value can be stored and callers must cast on read. Java
             * serialization of the row throws NotSerializableException if the stored object is not
             * serializable.
             */
            private Object rekType;
            /**
             * Filled by withParentId or setParentId like the other fields; nothing here checks
             * that it matches the id of another row.
             */
            private Integer parentId;

            public Integer getId() {
                return id;
            }

            /**
             * Returns this so calls can be chained: new
             * CategoryListBean().withId(5).withName("Food") yields one row with id 5 and name
             * Food. The matching setId writes the same field without returning anything.
             */
            public CategoryListBean withId(final Integer id) {
                this.id = id;
                return this;
            }

            public String getName() {
                return name;
            }

            public CategoryListBean withName(final String name) {
                this.name = name;
                return this;
            }

            public String getIcon() {
                return icon;
            }

            public CategoryListBean withIcon(final String icon) {
                this.icon = icon;
                return this;
            }

            public Integer getParentId() {
                return parentId;
            }

            public CategoryListBean withParentId(final Integer parentId) {
                this.parentId = parentId;
                return this;
            }

            public String getUrl() {
                return url;
            }

            public CategoryListBean withUrl(final String url) {
                this.url = url;
                return this;
            }

            public String getTelephone() {
                return telephone;
            }

            public CategoryListBean withTelephone(final String telephone) {
                this.telephone = telephone;
                return this;
            }

            public Integer getOrganizationsId() {
                return organizationsId;
            }

            public CategoryListBean withOrganizationsId(final Integer organizationsId) {
                this.organizationsId = organizationsId;
                return this;
            }

            public Integer getOrganizationsCount() {
                return organizationsCount;
            }

            public CategoryListBean withOrganizationsCount(final Integer organizationsCount) {
                this.organizationsCount = organizationsCount;
                return this;
            }

            public Integer getCategoryChildrenCount() {
                return categoryChildrenCount;
            }

            public CategoryListBean withCategoryChildrenCount(final Integer categoryChildrenCount) {
                this.categoryChildrenCount = categoryChildrenCount;
                return this;
            }

            public Integer getSort() {
                return sort;
            }

            public CategoryListBean withSort(final Integer sort) {
                this.sort = sort;
                return this;
            }

            public Integer getActive() {
                return active;
            }

            /**
             * Held as an Integer, not a boolean; nothing here limits it to particular values.
             */
            public CategoryListBean withActive(final Integer active) {
                this.active = active;
                return this;
            }

            public String getType() {
                return type;
            }

            public CategoryListBean withType(final String type) {
                this.type = type;
                return this;
            }

            public String getRek() {
                return rek;
            }

            public CategoryListBean withRek(final String rek) {
                this.rek = rek;
                return this;
            }

            /**
             * Returns whatever object was last passed to withRekType or setRekType, or null if
             * neither was called.
             */
            public Object getRekType() {
                return rekType;
            }

            public CategoryListBean withRekType(final Object rekType) {
                this.rekType = rekType;
                return this;
            }

            /**
             * The plain setters from here down mirror the with-methods above field for field, so
             * either style leaves the row in the same state.
             */
            public void setId(final Integer id) {
                this.id = id;
            }

            public void setName(final String name) {
                this.name = name;
            }

            public void setIcon(final String icon) {
                this.icon = icon;
            }

            public void setParentId(final Integer parentId) {
                this.parentId = parentId;
            }

            public void setUrl(final String url) {
                this.url = url;
            }

            public void setTelephone(final String telephone) {
                this.telephone = telephone;
            }

            public void setOrganizationsId(final Integer organizationsId) {
                this.organizationsId = organizationsId;
            }

            public void setOrganizationsCount(final Integer organizationsCount) {
                this.organizationsCount = organizationsCount;
            }

            public void setCategoryChildrenCount(final Integer categoryChildrenCount) {
                this.categoryChildrenCount = categoryChildrenCount;
            }

            public void setSort(final Integer sort) {
                this.sort = sort;
            }

            public void setActive(final Integer active) {
                this.active = active;
            }

            public void setType(final String type) {
                this.type = type;
            }

            public void setRek(final String rek) {
                this.rek = rek;
            }

            public void setRekType(final Object rekType) {
                this.rekType = rekType;
            }
        }
    }
}
