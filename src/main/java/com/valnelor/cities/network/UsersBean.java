/*
 * Holds one user's id, name, surname and photo path, with Gson filling each field from the JSON
 * key named in its SerializedName. Being Serializable lets it be passed or stored in serialized
 * form.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsersBean implements Serializable {

    /**
     * An Integer, so a missing JSON key leaves it null; getId converts it to int.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("f_name")
    private String fName;
    @SerializedName("photo_250")
    private String photo250;

    public int getId() {
        return id;
    }

    public String getFName() {
        return fName;
    }

    public String getName() {
        return name;
    }

    public String getPhoto250() {
        return photo250;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto250(String photo250) {
        this.photo250 = photo250;
    }

}
