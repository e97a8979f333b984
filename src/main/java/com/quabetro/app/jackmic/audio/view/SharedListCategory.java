/*
 * Describes the list category for recordings the user has shared. It supplies the key, the drawer
 * label, the icon and the empty-state texts. It also builds the Realm query for the list, marks
 * the list as not editable and as shared, and asks for the SHARED row view type.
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

public class SharedListCategory extends AudioListType {

    @Override
    public String getKey() {
        return "shared";
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.nav_drawer_shared);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isShared() {
        return true;
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    public RealmResults<MediaTask> queryRecords(@NonNull Realm realm, @NonNull String userId) {
        // Both userId and author.userId must equal the given id, so the list holds only recordings
        // the user owns and also authored. They must also be non-deleted and have sharable set.
        // The newest appear first by createdAt.
        return realm.where(MediaTask.class)
                .equalTo("userId", userId)
                .equalTo("author.userId", userId)
                .equalTo("deleted", false)
                .equalTo("sharable", true)
                .findAll()
                .sort("createdAt", Sort.DESCENDING);
    }

    @Override
    public AudioListAdapter.ItemViewType getItemViewType() {
        // SHARED tells AudioListAdapter to render these rows with its shared-item layout instead
        // of the normal one.
        return AudioListAdapter.ItemViewType.SHARED;
    }

    @Override
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.img_shared);
    }

    @Override
    @StringRes
    public int getEmptyTextRes() {
        return R.string.no_shared_audio_text_message;
    }

    @Override
    @StringRes
    public int getEmptySubtextRes() {
        return R.string.no_shared_audio_subtext_message;
    }
}
