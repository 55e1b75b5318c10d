package ru.n3trvmqq.cities.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnelor.cities.network.FavoritesListItem;
import com.valnelor.cities.network.OrganisationDetailsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A guest's favourite organisations: their ids, kept on the device in shared preferences, so
 * every instance sees the same list.
 */
public class FavoritesStorage {

    private static final String FAVORITES = "favorites";

    private final SharedPreferences mPreferences;

    private FavoritesStorage(Context context) {
        mPreferences = context.getSharedPreferences(FAVORITES, Context.MODE_PRIVATE);
    }

    /**
     * A new instance per call. All instances share one preferences file, so there is no state to
     * cache.
     */
    public static FavoritesStorage getInstance(Context context) {
        return new FavoritesStorage(context);
    }

    /**
     * The stored ids in the order they were added; a new list each call.
     */
    public List<String> getFavorites() {
        // A missing key reads as "[]", which gives an empty list on first use.
        return new Gson().fromJson(mPreferences.getString(FAVORITES, "[]"),
                new TypeToken<List<String>>() {}.getType());
    }

    /**
     * An id already stored is not added twice.
     */
    public void addFavorites(String id) {
        List<String> favorites = getFavorites();
        if (!favorites.contains(id)) {
            favorites.add(id);
            save(favorites);
        }
    }

    public void removeFavorites(String id) {
        List<String> favorites = getFavorites();
        // Removes the first equal id only. An id that is not stored leaves the list as it was, and
        // the list is still written back.
        favorites.remove(id);
        save(favorites);
    }

    /**
     * Wraps one organisation's card as a favourites list of one entry, shaped as the signed-in
     * user's list comes from the server; its reviews are counted as its comments.
     */
    public FavoritesListItem injectItem(OrganisationDetailsItem organisation) {
        // Expects a successful details reply; a null response or item throws here.
        OrganisationDetailsItem.ResponseBean.ItemBean details = organisation.getResponse().getItem();

        List<FavoritesListItem.ResponseBean.ItemBean.AddressesBean> addresses = new ArrayList<>();
        // Only the address and working days are copied; other address fields stay unset.
        for (OrganisationDetailsItem.ResponseBean.ItemBean.AddressesBean address : details.getAddresses()) {
            FavoritesListItem.ResponseBean.ItemBean.AddressesBean favoriteAddress =
                    new FavoritesListItem.ResponseBean.ItemBean.AddressesBean();
            favoriteAddress.setAddress(address.getAddress());
            favoriteAddress.setWorkingDays(address.getWorkingDays());
            addresses.add(favoriteAddress);
        }

        FavoritesListItem.ResponseBean.ItemBean item = new FavoritesListItem.ResponseBean.ItemBean();
        item.setId(details.getId());
        item.setName(details.getName());
        item.setImage(details.getImage());
        // getComments() must not be null. For example, three comments give a commentsCount of 3.
        item.setCommentsCount(organisation.getResponse().getComments().size());
        item.setUserTelephone(details.getUserTelephone());
        item.setAddresses(addresses);

        FavoritesListItem.ResponseBean favorite = new FavoritesListItem.ResponseBean();
        // The entry's item id and its item's id are the same organisation id.
        favorite.setItemId(details.getId());
        favorite.setItem(item);

        List<FavoritesListItem.ResponseBean> response = new ArrayList<>();
        response.add(favorite);
        FavoritesListItem favorites = new FavoritesListItem();
        favorites.setResponse(response);
        return favorites;
    }

    private void save(List<String> favorites) {
        // apply writes to disk in the background. A getFavorites call right after still sees the
        // change, because the in-memory preferences update at once.
        mPreferences.edit().putString(FAVORITES, new Gson().toJson(favorites)).apply();
    }
}
