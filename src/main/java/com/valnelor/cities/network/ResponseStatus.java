package com.valnelor.cities.network;

/**
 * The status values the server sends in the "status" field of a reply.
 */
public enum ResponseStatus {

    /**
     * Compare a reply's status with getValue(), the wire string, not with the constant's name.
     */
    SUCCESS("success");

    private final String value;

    ResponseStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
