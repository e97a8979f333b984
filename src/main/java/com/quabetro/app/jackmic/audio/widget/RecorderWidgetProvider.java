package com.quabetro.app.jackmic.audio.widget;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;

import timber.log.Timber;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.activities.RecordInformationActivity;
import com.quabetro.app.jackmic.audio.service.JackPlayerService;
import com.quabetro.app.jackmic.audio.service.JackRecorderService;
import com.quabetro.app.jackmic.auth.activities.SplashScreenActivity;
import com.quabetro.app.jackmic.data.UserProfileStore;

/**
 * Home-screen recorder widget. The button toggles recording, and broadcasts about recording state
 * refresh the label and icon of every instance.
 */
public class RecorderWidgetProvider extends AppWidgetProvider {
	private static final String actionEvent = "com.quabetro.app.jackmic.widget.recorder.ACTION_EVENT";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Timber.d("onUpdate");
		updateRemoteViews(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// A switch on a null String throws NullPointerException, so a missing action must return
		// before the switch.
		if (intent == null || intent.getAction() == null) return;

		String action = intent.getAction();
		Timber.d("OnReceive: action = " + action);

		int actionCode;
		// Each action is mapped to a code. Unknown actions get -1, which the second switch
		// ignores.
		switch (action) {
			case actionEvent:
				actionCode = 1;
				break;
			case "com.quabetro.app.jackmic.recording.state.started":
				actionCode = 2;
				break;
			case "com.quabetro.app.jackmic.recording.state.stopped":
				actionCode = 3;
				break;
			case "com.quabetro.app.jackmic.recording.state.failed":
				actionCode = 4;
				break;
			// super.onReceive already routes this action to onUpdate, so both the partial update
			// and initRemoteViews run for it.
			case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
				// see onUpdate Method
				actionCode = 0;
				break;
			default:
				actionCode = -1;
		}

		switch (actionCode) {
			case 1:
				handleButtonClick(context);
				break;

			case 2:
			case 3:
			case 4:
				// recording started/stopped/failed -> update widget view
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// getClass() limits the ids to instances of this provider.
				ComponentName widgetComponent = new ComponentName(context, getClass());
				updateRemoteViews(context, appWidgetManager, appWidgetManager.getAppWidgetIds(widgetComponent));
				break;

			case 0:
				// APPWIDGET_UPDATE => initialize new widget
				initRemoteViews(context);
				break;
		}
	}

	/**
	 * Does a full update, which replaces each widget's whole view. The click PendingIntent is set
	 * only here, so widgets are clickable only after this has run once.
	 */
	private void initRemoteViews(Context context) {
		Timber.d("initRemoteViews");

		// Create RemoteView
		PendingIntent buttonIntent = PendingIntent
				.getBroadcast(context, 0, new Intent(actionEvent), 0);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.recorder_widget);

		// Attach an on-click listener to the icon
		remoteViews.setOnClickPendingIntent(R.id.recorder_widget_button, buttonIntent);

		// request for text (record/done)
		remoteViews.setTextViewText(R.id.recorder_widget_text, getStatusText(context));
		remoteViews.setImageViewResource(R.id.recorder_widget_button, getButtonIcon());

		// Get the App Widget Manager
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		// Get the component of this class
		ComponentName widgetComponent = new ComponentName(context, getClass());

		// Get all ids of this widget type
		int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

		// Update the widget
		for (int widgetId : widgetIds) {
			// One RemoteViews object is shared by every instance, so all of them show the same
			// state.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}

	private void updateRemoteViews(Context context, AppWidgetManager appWidgetManager, int[] widgetIds) {
		Timber.d("updateRemoteViews");

		// Get the layout for the App Widget
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.recorder_widget);

		// Update the widget with new text
		remoteViews.setTextViewText(R.id.recorder_widget_text, getStatusText(context));
		// Text and icon both come from isRecordingOrPaused, so they always agree.
		remoteViews.setImageViewResource(R.id.recorder_widget_button, getButtonIcon());

		// Update the widget
		if (null != widgetIds && widgetIds.length > 0) {
			// A partial update merges into the existing views, which keeps the click intent set by
			// initRemoteViews. With null or no ids, nothing is sent.
			appWidgetManager.partiallyUpdateAppWidget(widgetIds, remoteViews);
		}
	}

	private String getStatusText(Context context) {
		// update states
		String statusText;
		// Paused counts as recording, so a paused session shows "done", and a tap stops it.
		if (JackRecorderService.isRecordingOrPaused()) {
			// currently recording => widget shows "DONE"
			statusText = context.getString(R.string.recorder_widget_done);
		} else {
			// not recording => widget shows "RECORD"
			statusText = context.getString(R.string.record);
		}
		return statusText;
	}

	private int getButtonIcon() {
		// update state
		int resId;
		if (JackRecorderService.isRecordingOrPaused()) {
			// currently recording => widget shows "DONE"
			resId = R.drawable.widget_done;
		} else {
			// not recording => widget shows "RECORDING". Text should always be same as state
			resId = R.drawable.widget_recording;
		}
		return resId;
	}

	private void handleButtonClick(Context context) {
		UserProfileStore prefs = new UserProfileStore(context);

		// user not signed in
		if (!prefs.isSignedIn()) {
			// The receiver context is not an activity, so NEW_TASK is required. CLEAR_TASK drops
			// any existing task, so sign-in starts from a fresh stack.
			Intent intent = new Intent(context, SplashScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
			return;
		}

		// toggle recording
		if (JackRecorderService.isRecordingOrPaused()) {
			// currently recording => stop recording
			JackRecorderService.actionStopFromWidget(context);
		} else {
			// not recording => start recording

			// verify RECORD AUDIO permission granted
			if (!hasRecordPermission(context)) {
				Intent intent = new Intent(context, RecordInformationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				return;
			}

			// Playback is stopped before recording starts.
			JackPlayerService.actionStop(context);
			JackRecorderService.actionStart(context);
		}
	}

	private boolean hasRecordPermission(Context context) {
		// RECORD AUDIO runtime permission granted
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
				context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
						PackageManager.PERMISSION_GRANTED;
	}
}
