package com.valnelor.cities.network;

import com.google.gson.Gson;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit resources. The server address is the system property "cities.api.url"
 * (default http://127.0.0.1:8080), followed by "/" and the chosen city's index once a city is
 * chosen; it is read when a resource is built, so CitiesManager.reloadCity and
 * UserManager.reloadUser pick up a new city. The stored access token goes with every request as
 * the "accessToken" header.
 */
public class ResourceFactory {

    public static <T> T createResource(Class<T> resourceClass) {
        // The default is used only when the property is unset; tests set it to their own server
        // before any resource is built.
        String url = System.getProperty("cities.api.url", "http://127.0.0.1:8080");
        String city = Preferences.CITY_INDEX_FOR_URL.get("");
        if (!city.isEmpty()) {
            url += "/" + city;
        }

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(url)
                .setConverter(new GsonConverter(new Gson()))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The token is read per request, not when the resource is built, so a
                        // token stored later is still sent. An empty token sends no header.
                        String token = Preferences.ACCESS_TOKEN.get("");
                        if (!token.isEmpty()) {
                            request.addHeader("accessToken", token);
                        }
                    }
                })
                .build();

        return restAdapter.create(resourceClass);
    }
}
