package com.valnelor.cities.events;

/**
 * An event that is fired when user is online / offline.
 */
public class NetworkChangeEvent {

    /* LIFECYCLE */
    public NetworkChangeEvent() {
    }
    /* END LIFECYCLE */
}
