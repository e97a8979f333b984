/*
 * Binds one MediaTask row of a RecyclerView list: title, record date, duration, a status line, and
 * an equalizer animation while the row is playing. The left circle shows state icons on a
 * background, the owner's image, or a circular progress view, chosen by a switch on the record's
 * state string. Every bind path sets the visibility of these views, the offline pin and the dimmed
 * overlay, so a recycled row does not carry them over from its previous record. In selection mode
 * the row switches between the user circle and a check circle, with or without inflated in/out
 * animators.
 */
package com.quabetro.app.jackmic.audio.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.utils.ImageLoader;
import com.quabetro.app.jackmic.utils.format.DateFormatter;
import com.quabetro.app.jackmic.utils.format.DurationFormatter;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class AudioViewHolder extends RecyclerView.ViewHolder {
    private FrameLayout holder;
    private FrameLayout userCircle;
    private ImageView userImage;
    private ImageView stateCircleImage;
    private ImageView stateIconImage;
    private CircularProgressView progressView;
    private FrameLayout checkView;

    private TextView title;
    private TextView createTimeText;
    private TextView statusText;
    private TextView durationText;
    private ImageView offlinePin;
    private ImageView equalizerImage;
    private View dimmedView;

    public AudioViewHolder(View itemView) {
        super(itemView);
        holder = itemView.findViewById(R.id.list_item_holder);
        userCircle = itemView.findViewById(R.id.list_item_user_circle);
        userImage = itemView.findViewById(R.id.list_item_user_image);
        stateCircleImage = itemView.findViewById(R.id.list_item_state_circle_image);
        stateIconImage = itemView.findViewById(R.id.list_item_state_icon_image);
        progressView = itemView.findViewById(R.id.list_item_progress);
        checkView = itemView.findViewById(R.id.list_item_check);

        title = itemView.findViewById(R.id.list_item_title);
        createTimeText = itemView.findViewById(R.id.list_item_create_time);
        offlinePin = itemView.findViewById(R.id.list_item_offline_pin);
        statusText = itemView.findViewById(R.id.list_item_status);
        durationText = itemView.findViewById(R.id.duration_text);
        equalizerImage = itemView.findViewById(R.id.list_item_equalizer_image_view);
        dimmedView = itemView.findViewById(R.id.list_item_dimmed_view);
    }

    /**
     * Restores full alpha and zero Y rotation on both circles; their visibility is left as it is.
     */
    public void resetCircles() {
        userCircle.setAlpha(1.0f);
        userCircle.setRotationY(0);

        checkView.setAlpha(1.0f);
        checkView.setRotationY(0);
    }

    public void bind(Context context, DateFormatter dateFormatter, MediaTask audio, boolean playing) {
        bindTitle(audio);

        createTimeText.setText(dateFormatter.format(audio.getRecordedAt()));
        bindDuration(audio.getDurationSeconds());

        // Any state not listed, including the three named failure states, falls through to the
        // error display.
        switch (audio.getState()) {
            case "STATE_READY_TO_FETCH_CONTENT_URL":
                // Waiting states get a mic on a dimmed circle plus the dimmed overlay (last
                // argument true).
                bindStaticState(context, R.drawable.ic_mic_white, R.drawable.state_circle_dimmed,
                        R.string.audio_state_ready_to_fetch_content_url, R.color.primary, true);
                break;
            case "READY_TO_IMPORT":
                bindStaticState(context, R.drawable.ic_mic_white, R.drawable.state_circle_dimmed,
                        R.string.audio_state_ready_to_import, R.color.primary, true);
                break;
            case "READY_TO_TRANSCODE":
                bindStaticState(context, R.drawable.ic_mic_white, R.drawable.state_circle_dimmed,
                        R.string.audio_state_ready_to_transcode, R.color.primary, true);
                break;
            case "STATE_FETCH_CONTENT_URL":
            case "CHECK_YOUTUBE_AUDIO":
                // A progress of -1 makes setProgressValue show an indeterminate spinner.
                bindProgressState(context, -1, R.drawable.ic_mic_white, R.drawable.state_circle,
                        R.string.audio_state_fetching_content_url);
                break;
            case "IMPORTING":
                bindProgressState(context, -1, R.drawable.ic_mic_white, R.drawable.state_circle,
                        R.string.audio_state_importing);
                break;
            case "TRANSCODING":
                // Only transcoding passes the stored progress. A negative stored value still shows
                // a spinner, and for example 42 shows a ring at 42.
                bindProgressState(context, audio.getProgress(), R.drawable.ic_mic_white,
                        R.drawable.state_circle, R.string.audio_state_transcoding);
                break;
            case "RECORDING_FINISHED":
            // A finished recording shows the same ready-to-upload look.
            case "READY_TO_UPLOAD":
                bindStaticState(context, R.drawable.ic_cloud_upload, R.drawable.state_circle,
                        R.string.audio_state_ready_to_upload, R.color.primary, false);
                break;
            case "UPLOADING":
                bindProgressState(context, -1, R.drawable.ic_cloud_upload, R.drawable.state_circle,
                        R.string.audio_state_uploading);
                break;
            case "UPLOADING_FINISHED":
                bindStaticState(context, R.drawable.ic_cloud_done, R.drawable.state_circle_primary,
                        R.string.audio_state_upload_finished, R.color.primary, false);
                break;
            case "SYNCHRONIZED":
            // Both states show the owner's image and a "by owner" line instead of state icons.
            case "REVOKING_TO_SHARE":
                bindSharedState(context, audio);
                break;
            case "CREATING_LINK_TO_SHARE":
                bindProcessingState(context, audio, R.string.audio_state_creating_link_to_share);
                break;
            case "IMPORTING_FAILED":
            case "TRANSCODING_FAILED":
            case "MOOV_REWRITE_FAILED":
            default:
                bindErrorState(context);
                break;
        }

        // Assumes the equalizer's drawable is an AnimationDrawable. It is started or stopped on
        // every bind so a recycled row never keeps animating.
        AnimationDrawable animation = (AnimationDrawable) equalizerImage.getDrawable();
        if (playing) {
            equalizerImage.setVisibility(View.VISIBLE);
            animation.start();
        } else {
            equalizerImage.setVisibility(View.GONE);
            animation.stop();
        }
    }

    private void bindStaticState(Context context, @DrawableRes int icon, @DrawableRes int background,
                                 @StringRes int message, @ColorRes int messageColor,
                                 boolean isDimmedViewVisible) {
        showStateIcons(icon, background);
        hideProgress();
        bindStatus(context, messageColor, message);
        dimmedView.setVisibility(isDimmedViewVisible ? View.VISIBLE : View.GONE);
    }

    private void bindProgressState(Context context, float progress,
                                   @DrawableRes int stateIcon, @DrawableRes int stateBackground,
                                   @StringRes int message) {
        showStateIcons(stateIcon, stateBackground);
        setProgressValue(progress);
        bindStatus(context, R.color.primary, message);
        dimmedView.setVisibility(View.GONE);
    }

    private void bindSharedState(Context context, MediaTask audio) {
        loadUserImage(context, audio.getOwnerImageUrl());
        hideProgress();
        // The pin is half transparent while an offline record is not yet DOWNLOADED, fully opaque
        // once it is, and hidden when the record is not offline.
        boolean syncStatusInProgress = audio.isOffline() && audio.getDownloadState() != MediaTask.DownloadState.DOWNLOADED.getCode();
        bindStatusText(context, R.color.secondary_text, "by " + audio.getOwnerName(),
                audio.isOffline(), syncStatusInProgress);
        dimmedView.setVisibility(View.GONE);
    }

    private void bindProcessingState(Context context, MediaTask audio, @StringRes int message) {
        loadUserImage(context, audio.getOwnerImageUrl());
        // Shows the owner image with an indeterminate spinner; loadUserImage hides the progress
        // view first and this call shows it again.
        setProgressValue(-1);
        bindStatus(context, R.color.primary, message);
        dimmedView.setVisibility(View.GONE);
    }

    private void bindErrorState(Context context) {
        showStateIcons(R.drawable.ic_priority_high, R.drawable.state_circle);
        bindStatus(context, R.color.accent1, R.string.error);
        hideProgress();

        dimmedView.setVisibility(View.GONE);
    }

    private void bindTitle(MediaTask audio) {
        String audioTitle = audio.getTitle();
        // An empty title shows the placeholder string.
        if (audioTitle.length() > 0) {
            title.setText(audioTitle);
        } else {
            title.setText(R.string.unknown_media_title);
        }
    }

    private void bindDuration(long durationSeconds) {
        // INVISIBLE rather than GONE keeps the text's space in the layout when the duration is
        // unknown (negative).
        if (durationSeconds < 0) {
            durationText.setVisibility(View.INVISIBLE);
        } else {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(DurationFormatter.format(durationSeconds));
        }
    }

    private void bindStatus(Context context, @ColorRes int messageColor, @StringRes int message) {
        // Plain status lines never show the offline pin; only bindStatusText does.
        offlinePin.setVisibility(View.GONE);
        statusText.setTextColor(ContextCompat.getColor(context, messageColor));
        statusText.setText(message);
    }

    private void bindStatusText(Context context, @ColorRes int messageColor, String message,
                                boolean ready, boolean downloading) {
        if (downloading) {
            offlinePin.setAlpha(0.5f);
        } else {
            offlinePin.setAlpha(1.0f);
        }
        offlinePin.setVisibility(ready ? View.VISIBLE : View.GONE);
        statusText.setTextColor(ContextCompat.getColor(context, messageColor));
        statusText.setText(message);
    }

    /**
     * The string is handed to ImageLoader with a grey account icon as placeholder. The state
     * circle, state icon and any running progress are hidden so only the image shows.
     */
    private void loadUserImage(Context context, String email) {
        ImageLoader
                .loadImage(context, email, R.drawable.ic_account_circle_grey)
                .into(userImage);
        userImage.setVisibility(View.VISIBLE);

        stateCircleImage.setVisibility(View.GONE);
        stateIconImage.setVisibility(View.GONE);
        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.stopAnimation();
            progressView.setVisibility(View.GONE);
        }
    }

    private void showStateIcons(@DrawableRes int stateIcon, @DrawableRes int stateBackground) {
        userImage.setVisibility(View.GONE);
        stateCircleImage.setImageResource(stateBackground);
        stateCircleImage.setVisibility(View.VISIBLE);
        stateIconImage.setImageResource(stateIcon);
        stateIconImage.setVisibility(View.VISIBLE);
    }

    private void setProgressValue(float progress) {
        if (progressView.getVisibility() != View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
        }

        boolean indeterminate = progress < 0;
        // The mode and animation are reset only when the mode changes, so rebinding a row in the
        // same mode does not restart its spinner.
        if (progressView.isIndeterminate() != indeterminate) {
            progressView.setIndeterminate(indeterminate);
            progressView.resetAnimation();
        }

        if (!indeterminate) {
            progressView.setProgress(progress);
        }
    }

    private void hideProgress() {
        // Stops the animation only when the view was visible, so hidden rows skip the call.
        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.stopAnimation();
            progressView.setVisibility(View.GONE);
        }
    }

    public void setSelectedState(boolean isSelect) {
        holder.setSelected(isSelect);
    }

    public void showUserCircle(Context context, boolean animate) {
        // Hides the check circle and shows the user circle.
        switchView(context, checkView, userCircle, animate);

    }

    public void showCheckCircle(Context context, boolean animate) {
        // Hides the user circle and shows the check circle.
        switchView(context, userCircle, checkView, animate);
    }

    private void switchView(Context context, View viewToHide, View viewToShow, boolean animate) {
        if (animate) {
            animateCrossfade(context, viewToHide, viewToShow);
        } else {
            viewToHide.setVisibility(View.GONE);
            viewToShow.setVisibility(View.VISIBLE);
        }
    }

    private void animateCrossfade(Context context, final View disappearedView, final View appearedView) {
        AnimatorSet disappearAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.out_animation);
        AnimatorSet appearAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.in_animation);

        // Both views are made visible so both animations can be seen. What remains visible at the
        // end is decided by the animator resources, not by visibility.
        disappearedView.setVisibility(View.VISIBLE);
        appearedView.setVisibility(View.VISIBLE);

        disappearAnimation.setTarget(disappearedView);
        appearAnimation.setTarget(appearedView);

        disappearAnimation.start();
        appearAnimation.start();
    }

}
