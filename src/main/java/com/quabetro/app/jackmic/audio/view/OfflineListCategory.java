/*
 * Describes the list category for recordings kept on the device. It supplies the key, the drawer
 * label, a grey-tinted icon and the empty-state texts, and it marks the list as editable. It also
 * builds the Realm query that picks this user's recordings for the list, which are shown as normal
 * rows.
 */
package com.quabetro.app.jackmic.audio.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.data.MediaTask;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.RealmResults;

public class OfflineListCategory extends AudioListType {
    @Override
    public String getKey() {
        return "offline";
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.nav_drawer_offline);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isShared() {
        return false;
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    public RealmResults<MediaTask> queryRecords(@NonNull Realm realm, @NonNull String userId) {
        // Keeps only the user's non-deleted recordings whose offline flag is true and whose
        // audioPath is set, so each row has a local file path. The results are sorted by createdAt
        // in descending order, so the newest comes first.
        return realm
                .where(MediaTask.class)
                .equalTo("userId", userId)
                .equalTo("deleted", false)
                .equalTo("offline", true)
                .isNotNull("audioPath").findAll()
                .sort("createdAt", Sort.DESCENDING);
    }

    @Override
    public AudioListAdapter.ItemViewType getItemViewType() {
        return AudioListAdapter.ItemViewType.NORMAL;
    }

    @Override
    public Drawable getIcon(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_offline);
        // getDrawable may return null, hence the check. Drawable.setTint exists only from API 21
        // (Lollipop), so on older devices the icon keeps its own colours.
        if (drawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setTint(ContextCompat.getColor(context, R.color.icon_grey));
        }
        return drawable;
    }

    @Override
    @StringRes
    public int getEmptyTextRes() {
        return R.string.no_offline_audio_text_message;
    }

    @Override
    @StringRes
    public int getEmptySubtextRes() {
        return R.string.no_offline_audio_subtext_message;
    }
}
