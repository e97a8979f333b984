/*
 * Maps a string key to one of three list categories and declares what each category must supply to
 * the list screen.
 */
package com.quabetro.app.jackmic.audio.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.quabetro.app.jackmic.data.MediaTask;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * A list category chosen by a string key. Each subclass supplies its label, icon, empty text, item
 * view type and records query.
 */
public abstract class AudioListType {
    public static final String HOME = "home";
    public static final String SHARED = "shared";
    public static final String OFFLINE = "offline";

    @NonNull
    public static AudioListType createHome() {
        // The literal equals HOME, so this always yields a HomeAudioListOption and never null.
        return AudioListType.fromKey("home");
    }

    @Nullable
    public static AudioListType fromKey(@Nullable String key) {
        // A null key or one matching none of the three constants returns null rather than
        // throwing.
        AudioListType category = null;
        if (key != null) {
            switch (key) {
                case HOME:
                    category = new HomeAudioListOption();
                    break;
                case SHARED:
                    category = new SharedListCategory();
                    break;
                case OFFLINE:
                    category = new OfflineListCategory();
                    break;
            }
        }
        return category;
    }


    abstract public String getKey();

    abstract public String getLabel(Context context);

    @StringRes
    abstract public int getEmptySubtextRes();

    abstract public Drawable getIcon(Context context);

    @StringRes
    abstract public int getEmptyTextRes();

    abstract public boolean isEditable();

    abstract public boolean isShared();

    abstract public boolean isOffline();

    abstract public AudioListAdapter.ItemViewType getItemViewType();

    /**
     * Each category decides which of the user's records appear; the Realm passed in must stay open
     * while the results are used.
     */
    abstract public RealmResults<MediaTask> queryRecords(@NonNull Realm realm, @NonNull String userId);
}
