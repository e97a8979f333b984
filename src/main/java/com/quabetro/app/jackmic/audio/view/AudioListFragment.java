/*
 * Shows one list of media records chosen by an `AudioListType` option, backed by a Realm that is
 * opened in `onCreateView` and closed in `onDestroyView`. Realm change listeners on the result set
 * and on the shared `PlayerInfo` keep the empty placeholder, the rows and the bottom view current,
 * and a broadcast receiver reacts to player, recording, share and quota actions. Taps pass through
 * a gesture detector: a single tap plays a record or, during multi-select, toggles it, and a long
 * press on an editable list starts the contextual action mode. That mode runs edit, share, offline
 * and delete on the adapter's selection, and refreshes pull server notifications newer than the
 * highest one stored locally.
 */
package com.quabetro.app.jackmic.audio.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.activities.AudioEditActivity;
import com.quabetro.app.jackmic.audio.activities.RecordInformationActivity;
import com.quabetro.app.jackmic.audio.importer.AudioDeleter;
import com.quabetro.app.jackmic.audio.importer.AudioShareHelper;
import com.quabetro.app.jackmic.audio.importer.AudioUtils;
import com.quabetro.app.jackmic.audio.service.AudioSyncService;
import com.quabetro.app.jackmic.audio.service.JackPlayerService;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.data.PlayerInfo;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.api.AudioSync;
import logging.core.Logger;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jdeferred.Promise;

public class AudioListFragment extends Fragment {

    private UserProfileStore session;
    private Realm realm;

    private AudioListAdapter adapter;
    /**
     * Null when the fragment was not built through `newInstance`, in which case `onCreateView`
     * falls back to the home option.
     */
    private AudioListType listOption;

    private RealmResults<MediaTask> audios;
    private PlayerInfo playerState;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;

    private ProgressDialog progressDialog;
    private View bottomView;                      // Visible while the player holds a valid audio
    /**
     * Non-null only while the contextual action mode is open; taps use it to choose between
     * selecting and playing.
     */
    private ActionModeController actionModeController = null;

    /**
     * The option is kept in a field, not in the arguments bundle, so a fragment that the system
     * recreates with the no-argument constructor falls back to the home option.
     */
    public static AudioListFragment newInstance(AudioListType listOption) {

        AudioListFragment fragment = new AudioListFragment();
        fragment.setListOption(listOption);

        return fragment;
    }

    private void setListOption(AudioListType listOption) {
        this.listOption = listOption;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        bindViews(view);

        session = new UserProfileStore(AudioListFragment.this.getContext());
        // This Realm is closed in onDestroyView; every listener added below must be removed before
        // that close.
        realm = Realm.getDefaultInstance();

        playerState = PlayerInfo.getOrCreate(realm);
        // Registered before the first visibility call so later player changes keep the bottom view
        // in step; removed in onDestroyView.
        playerState.addChangeListener(playerStateListener);
        // The bottom view tracks whether the player info is invalid; `playerStateListener` repeats
        // this check on every later change.
        setBottomViewVisible(!playerState.isInvalid());
        Logger.log("player info: " + playerState);

        if (listOption == null) {
            listOption = AudioListType.createHome();
            Logger.log("AudioListOption is null. Used default option: " + listOption.getKey());
        }
        // The results are live, so later writes to Realm reach `audiosListener` and the adapter
        // without another query.
        audios = listOption.queryRecords(realm, session.getUserId());
        adapter = new AudioListAdapter(
                AudioListFragment.this.getContext(),
                playerState,
                audios,
                listOption.getItemViewType());

        emptyLayout = view.findViewById(R.id.empty_audio_list_layout);
        ((ImageView) view.findViewById(R.id.empty_audio_list_image))
                .setImageDrawable(listOption.getIcon(AudioListFragment.this.getContext()));
        ((TextView) view.findViewById(R.id.empty_audio_list_text))
                .setText(listOption.getEmptyTextRes());
        ((TextView) view.findViewById(R.id.empty_audio_list_subtext))
                .setText(listOption.getEmptySubtextRes());

        recyclerView.setAdapter(adapter);
        // Added after the adapter is attached, so the first change notification has an adapter to
        // refresh.
        audios.addChangeListener(audiosListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh asks the sync service to upload first, then pulls only
                // notifications newer than the highest stored id (forceSync false).
                AudioSyncService.sendAction(AudioListFragment.this.getContext(),
                        "com.quabetro.app.jackmic.action.upload.audio");
                refreshTimeline(false);
            }
        });

        // The receiver is registered on the Context, not the fragment, so it must be unregistered
        // in onDestroyView or it outlives this view.
        registerActionReceiver();
        // For an offline option such as home, forceSync is true, so the first pull starts from
        // notification id 0.
        refreshTimeline(listOption.isOffline());

        return view;
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before `realm.close()`, because objects from a closed Realm must
        // not be touched again.
        unregisterActionReceiver();
        audios.removeChangeListener(audiosListener);
        playerState.removeChangeListener(playerStateListener);
        realm.close();

        super.onDestroyView();
    }

    private final RealmChangeListener<PlayerInfo> playerStateListener = new RealmChangeListener<PlayerInfo>() {
        @Override
        public void onChange(PlayerInfo object) {
            // Reads the `playerState` field, which is the same managed object passed in as
            // `object`.
            setBottomViewVisible(!playerState.isInvalid());
        }
    };

    private final RealmChangeListener<RealmResults<MediaTask>> audiosListener = new RealmChangeListener<RealmResults<MediaTask>>() {
        @Override
        public void onChange(RealmResults<MediaTask> results) {
            Logger.log(listOption.getKey() + ": list changed!");
            // Keeps the empty placeholder in step with the live results and rebinds every row,
            // because rows can move, appear or disappear.
            if (audios.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    };

    private void bindViews(View view) {

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(
                ContextCompat.getColor(AudioListFragment.this.getContext(), R.color.primary));

        recyclerView = view.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            GestureDetectorCompat gestureDetector =
                    new GestureDetectorCompat(AudioListFragment.this.getActivity(), new ItemTapListener());

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The detector sees every event, but returning false never intercepts, so row
                // children such as menus still receive their touches.
                gestureDetector.onTouchEvent(e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        bottomView = view.findViewById(R.id.list_bottom_view);
    }

    private void setBottomViewVisible(boolean visible) {
        boolean isShown = bottomView.getVisibility() == View.VISIBLE;
        // Acts only on a real change: showing is posted 350 ms later, while hiding happens at
        // once.
        if (isShown != visible) {
            if (visible) {
                bottomView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                }, 350);
            } else {
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    private void showProgressDialog() {
        // Reuses a dialog that is already showing, so overlapping refreshes don't stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(AudioListFragment.this.getContext(),
                    R.style.CustomProgressDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // `setContentView` comes after `show()` so the custom layout replaces the one the
            // ProgressDialog builds when it is first shown.
            progressDialog.setContentView(R.layout.custom_progress);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field makes the next `showProgressDialog` build a new dialog.
            progressDialog = null;
        }
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quabeTro.jackMic.music.player.state.started");
        intentFilter.addAction("com.quabeTro.jackMic.music.player.state.stopped");
        intentFilter.addAction("com.quabeTro.jackMic.music.player.playback.info.updated");
        intentFilter.addAction("com.quabetro.app.jackmic.recording.start.activity");
        intentFilter.addAction("com.quabetro.app.jackmic.share");
        intentFilter.addAction("com.quabetro.app.jackmic.needs.quota");

        // Registered on the hosting Context, so it receives these actions from any sender until
        // `unregisterActionReceiver` runs.
        AudioListFragment.this.getContext().registerReceiver(actionReceiver, intentFilter);
    }

    private void unregisterActionReceiver() {
        AudioListFragment.this.getContext().unregisterReceiver(actionReceiver);
    }

    /**
     * Broadcast receiver for player state, recording, share and storage quota actions
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Intents without an action are ignored, since the switch below cannot match null.
            if (action == null) {
                return;
            }

            switch (action) {
                // Player start and stop rebind every row so the playing flag computed in
                // `onBindViewHolder` is updated; playback-info updates do nothing here.
                case "com.quabeTro.jackMic.music.player.state.started":
                    adapter.notifyDataSetChanged();
                    break;
                case "com.quabeTro.jackMic.music.player.playback.info.updated":
                    break;
                case "com.quabeTro.jackMic.music.player.state.stopped":
                    adapter.notifyDataSetChanged();
                    break;
                case "com.quabetro.app.jackmic.recording.start.activity":
                    openRecordInfo();
                    break;
                case "com.quabetro.app.jackmic.share":
                    AudioShareHelper.showChosenAppName(context, intent);
                    break;
                case "com.quabetro.app.jackmic.needs.quota":
                    Toast.makeText(
                            AudioListFragment.this.getContext(),
                            getString(R.string.more_storage_is_needed),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * `onSingleTapConfirmed` fires only once the double-tap timeout has passed without a second
     * tap, so a quick double tap does not count as two single taps.
     */
    private class ItemTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            int position = recyclerView.getChildLayoutPosition(childView);

            Logger.log("onSingleTapConfirmed: position = " + position);

            // Taps that resolve to NO_POSITION, such as those outside any row, are ignored.
            if (position != RecyclerView.NO_POSITION) {

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
                boolean shouldPlay = true;

                if (holder instanceof SharedItemViewHolder) {
                    SharedItemViewHolder sharedItemViewHolder = (SharedItemViewHolder) holder;
                    // While a shared row's menu is open, a tap on that row is taken to be for the
                    // menu and starts no playback or selection.
                    if (sharedItemViewHolder.isMenuOpen()) {
                        shouldPlay = false;
                    }
                }
                if (shouldPlay) {
                    if (actionModeController == null) {
                        playAudio(position);
                    } else {
                        toggleSelection(position);
                    }
                }
            }

            // The superclass returns false, so the tap is not marked as consumed.
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            int position = recyclerView.getChildLayoutPosition(childView);

            Logger.log("onLongPress: position = " + position);

            // A long press outside any row neither starts selection nor reaches the superclass.
            if (position != RecyclerView.NO_POSITION) {
                onItemLongPress(position);
                super.onLongPress(e);
            }
        }

    }

    private void playAudio(int position) {

        // Records without a media URL are still being converted, so a toast is shown and the
        // player is not started.
        MediaTask audio = audios.get(position);

        if (!audio.hasMediaUrl()) {
            Toast.makeText(
                    AudioListFragment.this.getContext(),
                    getString(R.string.error_msg_cant_play_media_during_conversion),
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            // Playback goes ahead only when `warnIfMetered` returns false for this record's
            // offline availability.
            if (!AudioUtils.warnIfMetered(
                    AudioListFragment.this.getContext(),
                    audio.isAvailableOffline())) {
                // The player info is rewritten only for a different record, so tapping the record
                // already loaded keeps its state and just sends play again.
                if (!audio.equals(playerState.getAudio())) {
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(PlayerInfo.createInitialized(audio, listOption.getKey()));
                    realm.commitTransaction();
                }
                JackPlayerService.actionPlay(AudioListFragment.this.getContext());
            }
        }
    }

    private void onItemLongPress(int position) {
        // Non-editable lists ignore long presses; on editable ones the first press creates the
        // controller, which opens the action mode, and later presses just toggle.
        if (listOption.isEditable()) {
            if (actionModeController == null) {
                actionModeController = new ActionModeController();
            }
            toggleSelection(position);
        }
    }

    /**
     * Requires `actionModeController` to be non-null; both callers check or create it first.
     */
    private void toggleSelection(int position) {
        actionModeController.updateSelection(position);
    }

    private class ActionModeController implements ActionMode.Callback {

        /**
         * Initialising this field starts the action mode, so building the controller is enough to
         * open the contextual bar.
         */
        private ActionMode actionMode = AudioListFragment.this.getActivity().startActionMode(this);
        private MenuItem shareItem, editItem, offlineItem;
        private Menu menu;

        /**
         * Records whose offline flag should flip when the mode ends; `toggleOffline` edits the set
         * and `onDestroyActionMode` applies it in one call.
         */
        private Set<MediaTask> offlineChanges = new HashSet<>();

        public void finishActionMode() {
            actionMode.finish();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            AudioListFragment.this.getActivity().getMenuInflater().inflate(R.menu.contextual_menu, menu);
            this.menu = menu;
            shareItem = this.menu.findItem(R.id.item_share);
            editItem = this.menu.findItem(R.id.item_edit);
            offlineItem = this.menu.findItem(R.id.item_offline);
            // The offline item starts visible and checked so that `updateSelection` can narrow
            // both by ANDing with each record it adds.
            offlineItem.setVisible(true);
            offlineItem.setChecked(true);
            sendStartBroadcast();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False reports that the menu was not changed here; item states are set in
            // `updateSelection` instead.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            boolean result = false;
            // Edit and share read only the first record; `updateSelection` enables them only when
            // exactly one record is selected.
            List<MediaTask> audios = adapter.getSelectedAudios();

            switch (item.getItemId()) {
                case R.id.item_edit:
                    openEditor(audios.get(0).getAudioId());
                    mode.finish();
                    result = true;
                    break;
                case R.id.item_share:
                    AudioShareHelper.share(AudioListFragment.this.getContext(), audios.get(0));
                    mode.finish();
                    result = true;
                    break;
                case R.id.item_offline:
                    // Offline toggling keeps the mode open, so several toggles collect in
                    // `offlineChanges` before anything is written.
                    toggleOffline();
                    result = true;
                    break;
                case R.id.item_delete:
                    confirmDelete(audios.size());
                    result = true;
                    break;
            }

            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            sendStopBroadcast();
            adapter.clearSelection();
            actionModeController = null;
            if (offlineChanges.size() > 0) {
                AudioDeleter.toggleOfflineAll(
                        AudioListFragment.this.getActivity(),
                        realm,
                        offlineChanges);
            }
        }

        /**
         * An empty selection closes the mode. Otherwise the title shows the count, and edit is
         * enabled only for one record owned by the current user, share only for one synced record.
         */
        private void updateSelection(int position) {

            boolean isSelected = adapter.toggleSelection(position);
            List<MediaTask> audios = adapter.getSelectedAudios();

            if (audios.size() == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(String.valueOf(audios.size()));

                if (audios.size() == 1) {
                    MediaTask audio = audios.get(0);
                    editItem.setEnabled(
                            session.getUserId().equals(audio.getOwnerId()));
                    shareItem.setEnabled(audio.isSynced());
                } else {
                    editItem.setEnabled(false);
                    shareItem.setEnabled(false);
                }

                // A newly added record narrows the offline state incrementally, where a record's
                // effective offline value is its stored flag XOR a pending change, e.g. offline
                // true with a pending change counts as false and unchecks the item; after a
                // removal the state is recomputed over every remaining record.
                if (isSelected) {
                    MediaTask audio = AudioListFragment.this.audios.get(position);
                    offlineItem.setChecked(
                            offlineItem.isChecked() & (audio.isOffline() ^ offlineChanges.contains(audio)));
                    offlineItem.setVisible(offlineItem.isVisible() & audio.isSynced());
                } else {
                    boolean isOffline = true, isSynced = true;
                    for (MediaTask audio : audios) {
                        isOffline &= audio.isOffline() ^ offlineChanges.contains(audio);
                        isSynced &= audio.isSynced();
                    }
                    offlineItem.setChecked(isOffline);
                    offlineItem.setVisible(isSynced);
                }
            }
        }

        private void toggleOffline() {

            // The target is the opposite of the current check mark.
            boolean offline = !offlineItem.isChecked();

            for (MediaTask audio : adapter.getSelectedAudios()) {
                // A record is pending only while its stored flag differs from the target, e.g.
                // with target true an online record is added and an offline one is removed, so
                // toggling twice empties the set.
                if (audio.isOffline() != offline) {
                    offlineChanges.add(audio);
                } else {
                    offlineChanges.remove(audio);
                }
            }

            Logger.log("updateChangedAudios: # of audios = " + offlineChanges.size());
            Logger.log("updateChangedAudios: " + Arrays.toString(offlineChanges.toArray()));

            offlineItem.setChecked(offline);
        }

        private void sendStartBroadcast() {
            Intent intent = new Intent();
            // These bare action strings are sent as context-wide broadcasts for other components
            // to react to the mode opening and closing.
            intent.setAction("start_action_mode");
            AudioListFragment.this.getContext().sendBroadcast(intent);
        }

        private void sendStopBroadcast() {
            Intent intent = new Intent();
            intent.setAction("stop_action_mode");
            AudioListFragment.this.getContext().sendBroadcast(intent);
        }
    }

    /**
     * The value stored under "audio_id" is whatever the caller passes, here the record's audio id.
     */
    private void openEditor(String uri) {
        Intent intent = new Intent(AudioListFragment.this.getContext(), AudioEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("audio_id", uri);
        startActivity(intent);
    }

    private void openRecordInfo() {
        Intent intent = new Intent(AudioListFragment.this.getContext(), RecordInformationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void confirmDelete(final int numItems) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                AudioListFragment.this.getContext(),
                R.style.AppCompatAlertDialogStyle);
        // `numItems` both picks the plural form and fills the count into the title.
        String title = AudioListFragment.this.getContext().getResources().
                getQuantityString(
                        R.plurals.dialog_delete_title,
                        numItems, numItems);

        builder.setMessage(title);
        builder.setPositiveButton(
                getString(R.string.delete).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteSelected();
                    }
                });
        builder.setNegativeButton(
                getString(android.R.string.cancel).toUpperCase(Locale.getDefault()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.show();
    }

    private void deleteSelected() {
        // The selection is resolved to records before the commit, because marking records deleted
        // can shift positions in the live results.
        List<MediaTask> audios = adapter.getSelectedAudios();

        realm.beginTransaction();

        for (MediaTask audio : audios) {
            // Deleting the record the player holds stops playback and, inside the same
            // transaction, replaces the player info with an invalid one; `playerStateListener`
            // then hides the bottom view.
            if (audio.equals(playerState.getAudio())) {
                JackPlayerService.actionStop(AudioListFragment.this.getContext());
                realm.copyToRealmOrUpdate(PlayerInfo.createInvalid());
            }

            // Records are only flagged deleted, not removed from Realm; queries that filter on
            // `deleted` drop them from the list.
            audio.setDeleted(true);
        }

        realm.commitTransaction();

        int numberOfRemoved = audios.size();
        String message = getResources().getQuantityString(
                R.plurals.snack_bar_delete_message,
                numberOfRemoved, audios.size());

        // Restarts the hosting activity with SINGLE_TOP so it can show the snack bar message, then
        // asks the sync service to push the deletions.
        Intent intent = new Intent(
                AudioListFragment.this.getContext(),
                getActivity().getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("snack_bar_message", message);
        getContext().startActivity(intent);

        AudioSyncService.sendAction(
                AudioListFragment.this.getContext(),
                "com.quabetro.app.jackmic.action.delete.audio");

        // Ending the mode clears the selection through `onDestroyActionMode`.
        actionModeController.finishActionMode();
    }

    private void refreshTimeline(boolean forceSync) {

        // The highest notificationId among the user's non-deleted records marks how far the local
        // data reaches.
        Number number = realm.where(MediaTask.class)
                .equalTo("userId", session.getUserId())
                .equalTo("deleted", false)
                .max("notificationId");

        // With forceSync set, or with no such records, the pull starts from 0; otherwise, e.g.
        // with a highest id of 57, it starts from 57.
        long minNotificationId = forceSync || number == null ? 0L : number.longValue();

        // The blocking dialog appears only for an empty list that is not already showing the
        // pull-to-refresh spinner.
        if (!refreshLayout.isRefreshing() && audios.size() == 0) {
            showProgressDialog();
        }

        Logger.log("(before refreshTimelineAsync) # of mAudioItems = " + audios.size());

        AudioSync audioSync = new AudioSync(session);
        audioSync.pullNotifications(minNotificationId, null).always(new org.jdeferred.AlwaysCallback<Void, Void>() {
            @Override
            public void onAlways(Promise.State state, Void resolved, Void rejected) {

                int visibility = audios.size() == 0 ? View.VISIBLE : View.GONE;
                emptyLayout.setVisibility(visibility);

                hideProgressDialog();
                refreshLayout.setRefreshing(false);

                Logger.log("(after refreshTimelineAsync) # of mAudioItems = " + audios.size());
            }
        });
    }

}
