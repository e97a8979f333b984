/*
 * Holds the views of one row in the shared-recordings list. bind fills the row from a MediaTask
 * and connects the overflow button to a popup menu. The menu either shares the recording or, after
 * a confirmation dialog, revokes sharing. menuOpen is true from the button click until the popup
 * is dismissed, and callers read it through isMenuOpen. The equalizer animation is visible and
 * running only on the row bound as playing.
 */
package com.quabetro.app.jackmic.audio.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.importer.AudioShareHelper;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.utils.ImageLoader;
import com.quabetro.app.jackmic.utils.format.DateFormatter;
import com.quabetro.app.jackmic.utils.format.DurationFormatter;

import java.util.Locale;

public class SharedItemViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private TextView createTimeView;
    private TextView durationView;
    private ImageButton menuButton;
    private ImageView userImage;
    private ImageView equalizerView;
    /**
     * Set when the overflow button is clicked and cleared when the popup is dismissed. It is not
     * reset by bind.
     */
    private boolean menuOpen;

    public SharedItemViewHolder(View shareItemView) {
        super(shareItemView);

        userImage = shareItemView.findViewById(R.id.list_shared_item_user_image);
        title = shareItemView.findViewById(R.id.list_shared_item_title);
        createTimeView = shareItemView.findViewById(R.id.list_shared_item_create_time);
        durationView = shareItemView.findViewById(R.id.list_shared_item_duration_text);
        menuButton = shareItemView.findViewById(R.id.list_shared_item_btn_menu);
        equalizerView = shareItemView.findViewById(R.id.list_shared_item_equalizer_image_view);
    }

    /**
     * Called again for each item a recycled holder shows. Every view and listener is overwritten,
     * so no previous item's data stays on the row.
     */
    public void bind(final Context context, DateFormatter dateFormatter, final MediaTask audio, boolean playing) {
        title.setText(audio.getTitle());
        createTimeView.setText(dateFormatter.format(audio.getRecordedAt()));
        durationView.setText(DurationFormatter.format(audio.getDurationSeconds()));
        // The grey account icon is used as the placeholder for the owner's picture.
        ImageLoader.loadImage(context, audio.getOwnerImageUrl(), R.drawable.ic_account_circle_grey)
                .into(userImage);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is raised before the popup opens, so isMenuOpen is already true while
                // it shows.
                menuOpen = true;
                showItemMenu(context, view, audio);
            }
        });

        // The equalizer animation marks the item that is currently playing
        AnimationDrawable animationDrawable = (AnimationDrawable) equalizerView.getDrawable();
        if (playing) {
            equalizerView.setVisibility(View.VISIBLE);
            animationDrawable.start();
        } else {
            equalizerView.setVisibility(View.GONE);
            // Stopping the animation keeps a recycled, non-playing row from animating while hidden.
            animationDrawable.stop();
        }
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    private void showItemMenu(final Context context, View anchor, final MediaTask audio) {
        final PopupMenu popupMenu = new PopupMenu(context, anchor);
        final MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.shared_item_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.shared_item_menu_share:
                        AudioShareHelper.share(context, audio);
                        break;
                    case R.id.shared_item_menu_revoke_sharing:
                        confirmRevoke(context, audio);
                        break;
                    default:
                        break;
                }
                // Returning true marks every menu click as handled, including ids this switch does
                // not know.
                return true;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Dismissal happens after any item choice as well as on cancel, so the flag is
                // always cleared here.
                menuOpen = false;
            }
        });
        popupMenu.show();
    }

    /**
     * Only the positive button unshares the recording. Cancel just closes the dialog. The cancel
     * label is upper-cased and the revoke label lower-cased, both using the default locale.
     */
    public void confirmRevoke(final Context context, final MediaTask audio) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        final Resources res = context.getResources();
        builder.setMessage(res.getString(R.string.revoke_dialog_message));
        builder.setNegativeButton(res.getString(android.R.string.cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(res.getString(R.string.revoke).toLowerCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AudioShareHelper.unshare(context, audio);
            }
        });
        builder.show();
    }
}
