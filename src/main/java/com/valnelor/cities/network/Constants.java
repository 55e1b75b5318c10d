package com.valnelor.cities.network;

import java.util.ArrayList;
import java.util.List;

/**
 * The list below is one shared mutable instance, so every reader sees the same banners.
 */
public class Constants {

    /**
     * The banners of the current city; empty until the home page loads them.
     */
    public static List<CelatItem.ResponseBean> advList = new ArrayList<>();
}
