/*
 * Realm record mapping a string key, built from a locale and coordinates, to a cached string
 * value. createEntry builds an unmanaged entry under that key, and findByLocation looks one up in
 * a Realm by rebuilding the same key, so both must go through buildCacheKey for a lookup to match.
 */
package com.quabetro.app.jackmic.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Required;

import java.util.Locale;

public class LocationCache extends RealmObject {

    @io.realm.annotations.PrimaryKey private String key;
    @Required private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Formats with the given locale, so the decimal separator follows it; with Locale.US and
     * 37.56658, 126.97801 the key is "en_US:37.5666:126.9780", and points that agree to four
     * decimals share one key.
     */
    public static @NonNull String buildCacheKey(@NonNull Locale locale, @NonNull Coordinates coordinates) {
        return String.format(locale, "%s:%.4f:%.4f", locale.toString(), coordinates.getLatitude(), coordinates.getLongitude());
    }

    public static LocationCache createEntry(
            @NonNull Locale locale,
            @NonNull Coordinates coordinates,
            @NonNull String value) {

        LocationCache cache = new LocationCache();
        cache.setKey(buildCacheKey(locale, coordinates));
        cache.setValue(value);
        return cache;
    }

    public static @Nullable LocationCache findByLocation(@NonNull Realm realm,
                                                         @NonNull Locale locale,
                                                         @NonNull Coordinates location) {

        String key = LocationCache.buildCacheKey(locale, location);
        // Returns null when no row has this key.
        return realm.where(LocationCache.class).equalTo("key", key).findFirst();
    }
}
