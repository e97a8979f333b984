/*
 * Supplies the main list's settings to `AudioListFragment`: its key, drawer label, mic icon,
 * empty-list texts and the live Realm query that feeds the adapter.
 */
package com.quabetro.app.jackmic.audio.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.data.MediaTask;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.RealmResults;

/**
 * List option for the main list. It is editable and offline, not shared, and lists the current user's
 * records whose deleted flag is false, ordered by createdAt with Sort.DESCENDING.
 */
public class HomeAudioListOption extends AudioListType {

    @Override
    public String getKey() {
        return "home";
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.nav_drawer_item_main);
    }

    @Override
    public boolean isEditable() {
        // Being editable lets a long press in the fragment start multi-select.
        return true;
    }

    @Override
    public boolean isShared() {
        return false;
    }

    @Override
    public boolean isOffline() {
        // Because this is true, the fragment's first refresh for this list pulls notifications
        // from id 0.
        return true;
    }

    @Override
    public RealmResults<MediaTask> queryRecords(@NonNull Realm realm, @NonNull String userId) {
        // The sorted results stay live, so records created later or flagged deleted appear or
        // disappear in the list without a new query.
        return realm.where(MediaTask.class)
                .equalTo("userId",userId)
                .equalTo("deleted",false)
                .findAll()
                .sort("createdAt", Sort.DESCENDING);
    }

    @Override
    public AudioListAdapter.ItemViewType getItemViewType() {
        // NORMAL rows use the layout with selection circles that multi-select relies on.
        return AudioListAdapter.ItemViewType.NORMAL;
    }

    @Override
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.img_mic);
    }

    @Override
    @StringRes
    public int getEmptyTextRes() {
        return R.string.no_recordings_text_message;
    }

    @Override
    @StringRes
    public int getEmptySubtextRes() {
        return R.string.no_recordings_subtext_message;
    }

}
