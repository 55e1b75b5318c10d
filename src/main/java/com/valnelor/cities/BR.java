package com.valnelor.cities;

/**
 * Ids of the bindable variables of the app's data-binding layouts.
 */
public class BR {
    /**
     * Id 0 stands for every variable at once. DataBinderMapperImpl maps each id back to its name.
     */
    public static final int _all = 0;

    public static final int emptyText = 1;
}
