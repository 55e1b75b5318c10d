/*
 * A mutable holder for a single-record reply, made of a status string and a ResponseBean that
 * wraps one ItemBean. The ItemBean groups an InfoBean of descriptive fields and links, a
 * ContactsBean with address and telephone lists, a list of image strings, and lists of users and
 * comments. Every method only reads or writes one field, so missing parts stay null, and a reader
 * such as getResponse().getItem().getContacts().getAddress() must check each step. The inner beans
 * are Serializable, so a whole ItemBean can be written with Java serialization as long as every
 * list element is serializable too.
 */
package com.valnelor.cities.network;

import java.io.Serializable;
import java.util.List;

public class OrganisationDetailsItemOld {

    /**
     * Stored as given with no checks.
     */
    private String status;
    /**
     * Null until setResponse runs; ResponseBean itself is not Serializable, unlike the ItemBean it
     * holds.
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

    public static class ResponseBean {

        /**
         * Holds a single item rather than a list; null until setItem runs.
         */
        private ItemBean item;

        public ItemBean getItem() {
            return item;
        }

        public void setItem(ItemBean item) {
            this.item = item;
        }

        /**
         * Writing this with Java serialization also writes info, contacts and the contents of
         * images, users and comments. Every element placed in those lists must be serializable at
         * runtime, or writeObject throws NotSerializableException.
         */
        public static class ItemBean implements Serializable{

            private InfoBean info;

            private ContactsBean contacts;
            /**
             * The field name is plural, but it is reached through getImage and setImage, so search
             * for those names when tracing where the image list is read or filled.
             */
            private List<String> images;
            private List<UsersBean> users;
            private List<CommentsBean> comments;

            public InfoBean getInfo() {
                return info;
            }

            public void setInfo(InfoBean info) {
                this.info = info;
            }

            public ContactsBean getContacts() {
                return contacts;
            }

            public void setContacts(ContactsBean contacts) {
                this.contacts = contacts;
            }

            /**
             * Returns the stored list itself, so edits to it change this item's images for every
             * holder of the reference.
             */
            public List<String> getImage() {
                return images;
            }

            public void setImage(List<String> images) {
                this.images = images;
            }

            public List<UsersBean> getUsers() {
                return users;
            }

            public void setUsers(List<UsersBean> users) {
                this.users = users;
            }

            public List<CommentsBean> getComments() {
                return comments;
            }

            public void setComments(List<CommentsBean> comments) {
                this.comments = comments;
            }

            /**
             * Every value, including id and category_id, is text. Comparing these with numeric ids
             * needs parsing, which throws NumberFormatException on empty or non-numeric strings.
             */
            public static class InfoBean implements Serializable{
                private String id;
                private String category_id;
                private String order;
                private String published;
                private String name;
                private String url;
                private String description;
                private String image;
                private String user_name;
                private String user_telephone;
                private String user_email;
                /**
                 * created_at and updated_at are kept as raw text; no format is enforced and no
                 * date parsing happens here.
                 */
                private String created_at;
                private String updated_at;
                private String url_vk;
                private String url_facebook;
                private String url_instagram;
                private String url_twitter;
                private String url_ok;
                private String url_wa;
                private String url_youtube;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getCategory_id() {
                    return category_id;
                }

                public void setCategory_id(String category_id) {
                    this.category_id = category_id;
                }

                public String getOrder() {
                    return order;
                }

                public void setOrder(String order) {
                    this.order = order;
                }

                public String getPublished() {
                    return published;
                }

                public void setPublished(String published) {
                    this.published = published;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getDescription() {
                    return description;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public String getImage() {
                    return image;
                }

                public void setImage(String image) {
                    this.image = image;
                }

                public String getUser_name() {
                    return user_name;
                }

                public void setUser_name(String user_name) {
                    this.user_name = user_name;
                }

                public String getUser_telephone() {
                    return user_telephone;
                }

                public void setUser_telephone(String user_telephone) {
                    this.user_telephone = user_telephone;
                }

                public String getUser_email() {
                    return user_email;
                }

                public void setUser_email(String user_email) {
                    this.user_email = user_email;
                }

                public String getCreated_at() {
                    return created_at;
                }

                public void setCreated_at(String created_at) {
                    this.created_at = created_at;
                }

                public String getUpdated_at() {
                    return updated_at;
                }

                public void setUpdated_at(String updated_at) {
                    this.updated_at = updated_at;
                }

                public String getUrl_vk() {
                    return url_vk;
                }

                public void setUrl_vk(String url_vk) {
                    this.url_vk = url_vk;
                }

                public String getUrl_facebook() {
                    return url_facebook;
                }

                public void setUrl_facebook(String url_facebook) {
                    this.url_facebook = url_facebook;
                }

                public String getUrl_instagram() {
                    return url_instagram;
                }

                public void setUrl_instagram(String url_instagram) {
                    this.url_instagram = url_instagram;
                }

                public String getUrl_twitter() {
                    return url_twitter;
                }

                public void setUrl_twitter(String url_twitter) {
                    this.url_twitter = url_twitter;
                }

                public String getUrl_ok() {
                    return url_ok;
                }

                public void setUrl_ok(String url_ok) {
                    this.url_ok = url_ok;
                }

                public String getUrl_wa() {
                    return url_wa;
                }

                public void setUrl_wa(String url_wa) {
                    this.url_wa = url_wa;
                }

                public String getUrl_youtube() {
                    return url_youtube;
                }

                public void setUrl_youtube(String url_youtube) {
                    this.url_youtube = url_youtube;
                }
            }

            /**
             * Holds addresses, plain telephone strings and named telephone entries side by side.
             * telephones and telephones_info are set independently, so nothing here keeps their
             * lengths or order matched.
             */
            public static class ContactsBean implements Serializable {
                private List<AddressBean> address;
                private List<String> telephones;

                private List<TelephoneInfoBean> telephones_info;

                public List<AddressBean> getAddress() {
                    return address;
                }

                public void setAddress(List<AddressBean> address) {
                    this.address = address;
                }

                public List<String> getTelephones() {
                    return telephones;
                }

                public void setTelephones(List<String> telephones) {
                    this.telephones = telephones;
                }

                public List<TelephoneInfoBean> getTelephones_info() {
                    return telephones_info;
                }

                public void setTelephones_info(List<TelephoneInfoBean> telephones_info) {
                    this.telephones_info = telephones_info;
                }

                /**
                 * A name and number pair, both free text with no format checks.
                 */
                public static class TelephoneInfoBean implements Serializable {
                    private String name;
                    private String number;

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public String getNumber() {
                        return number;
                    }

                    public void setNumber(String number) {
                        this.number = number;
                    }
                }

                /**
                 * Each address carries its own organization_id, coordinates and hours, so an
                 * organisation with two entries in the address list can show different hours for
                 * each address.
                 */
                public static class AddressBean implements Serializable {

                    /**
                     * Coordinates are text; Double.parseDouble on them throws NullPointerException
                     * for null and NumberFormatException for empty or non-numeric values.
                     */
                    private String latitude;
                    private String longitude;
                    private String organization_id;
                    private String address;
                    /**
                     * Working days, weekend, working hours and lunch time are separate strings
                     * with no format enforced, so any schedule logic must parse them itself.
                     */
                    private String working_days;
                    private String weekend;
                    private String working_hours;
                    private String lunch_time;

                    public String getLatitude() {
                        return latitude;
                    }

                    public void setLatitude(String latitude) {
                        this.latitude = latitude;
                    }

                    public String getLongitude() {
                        return longitude;
                    }

                    public void setLongitude(String longitude) {
                        this.longitude = longitude;
                    }

                    public String getOrganization_id() {
                        return organization_id;
                    }

                    public void setOrganization_id(String organization_id) {
                        this.organization_id = organization_id;
                    }

                    public String getAddress() {
                        return address;
                    }

                    public void setAddress(String address) {
                        this.address = address;
                    }

                    public String getWorking_days() {
                        return working_days;
                    }

                    public void setWorking_days(String working_days) {
                        this.working_days = working_days;
                    }

                    public String getWeekend() {
                        return weekend;
                    }

                    public void setWeekend(String weekend) {
                        this.weekend = weekend;
                    }

                    public String getWorking_hours() {
                        return working_hours;
                    }

                    public void setWorking_hours(String working_hours) {
                        this.working_hours = working_hours;
                    }

                    public String getLunch_time() {
                        return lunch_time;
                    }

                    public void setLunch_time(String lunch_time) {
                        this.lunch_time = lunch_time;
                    }
                }
            }
        }
    }
}
