/*
 * Adapts a live Realm list of media records to a RecyclerView, using one row layout for the whole
 * list that is fixed by the view type passed to the constructor. The fragment toggles positions in
 * a sorted selection set during multi-select, and `getSelectedAudios` resolves those positions to
 * records. Each toggle remembers its position, so only that row animates its circle change on the
 * next bind. A row is bound as playing when the shared `PlayerInfo` is active and holds that row's
 * record.
 */
package com.quabetro.app.jackmic.audio.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.PlayerInfo;
import com.quabetro.app.jackmic.utils.format.DateFormatter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final RealmResults<MediaTask> audios;
    protected final Context context;
    protected final LayoutInflater inflater;
    protected final DateFormatter dateFormatter;

    /**
     * A TreeSet keeps positions ascending, so selected records come back in list order; the
     * entries are plain indexes into `audios`, not record references.
     */
    private final Set<Integer> selectedPositions = new TreeSet<>();
    /**
     * -1 means no row is waiting to animate; `onBindViewHolder` resets it to -1 after the first
     * bind of that position, so the animation plays once.
     */
    private int lastToggledPosition = -1;

    enum ItemViewType {NORMAL, SHARED}

    private PlayerInfo playerState;
    private ItemViewType viewType;

    public AudioListAdapter(Context context,
                            PlayerInfo playerState,
                            RealmResults<MediaTask> audios,
                            ItemViewType viewType) {

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.audios = audios;
        this.dateFormatter = new DateFormatter(context);
        this.playerState = playerState;
        this.viewType = viewType;

        // `getItemId` returns the position itself as the id.
        setHasStableIds(true);
    }

    /**
     * Returns true when the position is now selected, e.g. toggling 3 on an empty set adds it and
     * returns true, and toggling 3 again removes it and returns false; every row is rebound so the
     * toggled one can animate.
     */
    public boolean toggleSelection(int position) {

        boolean isSelected = !selectedPositions.contains(position);

        if (isSelected) {
            selectedPositions.add(position);
        } else {
            selectedPositions.remove(position);
        }

        lastToggledPosition = position;
        notifyDataSetChanged();

        return isSelected;
    }

    /**
     * With selection {1, 4} this returns [audios.get(1), audios.get(4)]; with nothing selected it
     * returns an empty list.
     */
    public List<MediaTask> getSelectedAudios() {
        List<MediaTask> audios = new ArrayList<>();
        for (Integer position : selectedPositions) {
            audios.add(this.audios.get(position));
        }
        return audios;
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // `viewType` here is the ordinal that `getItemViewType` returns, so the same enum order
        // must be used on both sides.
        if (viewType == ItemViewType.SHARED.ordinal()) {
            View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_shared_item_view, parent, false);
            return new SharedItemViewHolder(listItemView);
        }

        View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_itemview, parent, false);
        return new AudioViewHolder(listItemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MediaTask audio = audios.get(position);

        // A record deleted from Realm is no longer valid, and its holder is left unbound rather
        // than read from.
        if (!audio.isValid()) return;

        // Whether this row's record is the one the player holds (not the multi-select state).
        boolean isPlaying = playerState.isActive() && audio.equals(playerState.getAudio());

        if (holder instanceof AudioViewHolder) {

            AudioViewHolder audioViewHolder = (AudioViewHolder) holder;

            audioViewHolder.resetCircles();
            audioViewHolder.bind(
                    context,
                    dateFormatter,
                    audio,
                    isPlaying);

            final Boolean shouldAnimate;
            // Only the row that was just toggled animates; resetting to -1 stops later rebinds of
            // the same row from animating again.
            if (position == lastToggledPosition) {
                shouldAnimate = true;
                lastToggledPosition = -1;
            } else {
                shouldAnimate = false;
            }

            // Selection decides both the selected state and which circle is shown, so recycled
            // holders always get both set.
            if (selectedPositions.contains(position)) {
                audioViewHolder.setSelectedState(true);
                audioViewHolder.showCheckCircle(context, shouldAnimate);
            } else {
                audioViewHolder.setSelectedState(false);
                audioViewHolder.showUserCircle(context, shouldAnimate);
            }
        } else if (holder instanceof SharedItemViewHolder) {
            ((SharedItemViewHolder) holder).bind(context, dateFormatter, audio, isPlaying);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return audios.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so a list never mixes normal and shared rows.
        return this.viewType.ordinal();
    }
}
