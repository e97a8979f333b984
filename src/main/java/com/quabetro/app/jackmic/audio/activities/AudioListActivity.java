/*
 * Hosts the main screen: a navigation drawer, a toolbar title, a floating record/upload menu, a
 * player bar and a content frame holding one AudioListFragment at a time, chosen by an
 * AudioListType. Drawer entries do not act when tapped; they store a Runnable in the drawer toggle
 * and close the drawer, and the toggle runs it once the drawer reports the idle state. Launch
 * intents, new intents, activity results and the failed-recording broadcast all go through
 * handleIntent, which imports shared links or files and queues snack bar messages. Snack bars are
 * shown one at a time from a first-in, first-out queue.
 */
package com.quabetro.app.jackmic.audio.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.importer.AudioImporter;
import com.quabetro.app.jackmic.audio.service.AudioSyncService;
import com.quabetro.app.jackmic.audio.service.AudioTaskManager;
import com.quabetro.app.jackmic.audio.service.task.OfflineDownloadTask;
import com.quabetro.app.jackmic.audio.view.AudioListFragment;
import com.quabetro.app.jackmic.audio.view.AudioListType;
import com.quabetro.app.jackmic.audio.view.FloatingActionsMenuController;
import com.quabetro.app.jackmic.audio.view.PlayerBarController;
import com.quabetro.app.jackmic.auth.activities.EditProfileActivity;
import com.quabetro.app.jackmic.data.RequestCodes;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.setting.activities.SettingActivity;
import com.quabetro.app.jackmic.setting.activities.UpgradeStorageActivity;
import com.quabetro.app.jackmic.utils.AppPreferences;
import com.quabetro.app.jackmic.utils.FileSizeFormat;
import com.quabetro.app.jackmic.utils.ImageLoader;
import com.quabetro.app.jackmic.utils.LinkPatterns;
import com.quabetro.app.jackmic.utils.NetworkUtils;
import com.quabetro.app.jackmic.utils.PermissionRequester;
import com.quabetro.app.jackmic.utils.StringUtils;
import com.quabetro.app.jackmic.utils.ThemeUtils;

import java.util.LinkedList;
import java.util.Queue;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import timber.log.Timber;

/**
 * Acts as the click listener for the three tagged drawer entries (home, shared, offline); every
 * other drawer entry gets its own anonymous listener.
 */
public class AudioListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Broadcast actions handled by actionReceiver: while action mode is active the floating menu
     * is hidden and the drawer is locked closed, and the stop action reverses both.
     */
    public static final String startActionModeAction = "start_action_mode";
    public static final String stopActionModeAction = "stop_action_mode";
    /**
     * Intent extra key whose string value handleIntent shows in a long snack bar and then removes
     * from the intent, so handling the same intent again shows nothing.
     */
    public static final String snackBarMessageKey = "snack_bar_message";

    private UserProfileStore userAccount;
    private DrawerLayout drawerLayout;
    private NavigationDrawerToggle drawerToggle;
    private LinearLayout drawerEntriesRoot;
    private Toolbar toolbar;
    private TextView toolbarText;

    /**
     * Non-null only while a permission request is outstanding; onRequestPermissionsResult forwards
     * results to it, and the always callback in requestPermissionThenRun clears it.
     */
    private PermissionRequester permissionRequest = null;
    /**
     * The fragment currently in the content frame; showContentType removes it before adding its
     * replacement.
     */
    private AudioListFragment currentFragment;
    /**
     * Pending snack bars in arrival order; the head is the one showing or about to show, and it is
     * polled only when it is dismissed.
     */
    private Queue<Snackbar> snackBarQueue;
    private FloatingActionsMenuController floatingMenuController = null;
    private PlayerBarController playerBarController = null;

    /**
     * Registered only between onStart and onStop, so broadcasts sent while the activity is stopped
     * are not seen.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case android.net.ConnectivityManager.CONNECTIVITY_ACTION: {
                    NetworkInfo info = NetworkUtils.getActiveNetworkInfo(AudioListActivity.this);
                    Timber.d("network info = " + info);
                    // Only an available active network triggers work; a null network info, as
                    // after a disconnect, does nothing.
                    if (info != null && info.isAvailable()) {
                        // Sync audios and resume offline downloads once connected
                        AudioSyncService.sendAction(AudioListActivity.this, "com.quabetro.app.jackmic.action.sync.audios");
                        AudioTaskManager.startTask(AudioListActivity.this, OfflineDownloadTask.class);
                    }
                    break;
                }
                // A failed-recording broadcast is handled like an incoming intent, so a snack bar
                // message extra on it gets shown.
                case "com.quabetro.app.jackmic.recording.state.failed":
                    handleIntent(intent);
                    break;
                case stopActionModeAction:
                    floatingMenuController.setMenuVisible(true);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    break;
                case startActionModeAction:
                    floatingMenuController.setMenuVisible(false);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    break;
            }
        }
    };

    /**
     * Looks up a view the layout is expected to contain; the assert checks for non-null only when
     * Java assertions are enabled.
     */
    @NonNull
    private View findViewOrThrow(@IdRes int id) {
        View v = findViewById(id);
        assert v != null;
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        snackBarQueue = new LinkedList<>();
        userAccount = new UserProfileStore(this);

        setContentView(R.layout.activity_main);
        initToolbar();
        initNavigationDrawer();

        floatingMenuController = new FloatingActionsMenuController(this);
        floatingMenuController.initViews();
        floatingMenuController.setActionListener(new FloatingActionsMenuController.ActionListener() {
            @Override
            public void onRecordClick() {
                Intent intent = new Intent(AudioListActivity.this, RecordInformationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onUploadClick() {
                // The import picker opens only if the permission promise resolves; on rejection
                // the done callback is never called.
                requestPermissionThenRun().done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void value) {
                        AudioImporter.startImportPicker(AudioListActivity.this);
                    }
                });
            }
        });

        playerBarController = new PlayerBarController(this);
        playerBarController.bind();
        // Starts on the home list; initNavigationDrawer marks the home entry selected to match.
        showContentType(AudioListType.createHome());
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUpgradeStorageText();
        String url = readClipboardUrl();
        if (url != null && !url.equals(AppPreferences.getString(this, "copied_url")) && LinkPatterns.Supported.matches(url)) {
            AppPreferences.putString(this, "copied_url", url);
            showSnackBar(makeCopiedUrlSnackBar(url));
        }
    }

    private void initToolbar() {
        // Setting the needed views to the specific screen
        toolbar = findViewById(R.id.toolbar);
        // Use the toolbar as the action bar
        setSupportActionBar(toolbar);
        toolbarText = findViewById(R.id.toolbar_text);
    }

    private void initNavigationDrawer() {
        drawerLayout = findViewById(R.id.main_activity_DrawerLayout);
        // The field is typed as NavigationDrawerToggle but holds a DrawerSlideToggle, which passes
        // a slide offset of 0 to the superclass so the toolbar icon does not animate while the
        // drawer moves.
        drawerToggle = new DrawerSlideToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_opened, R.string.navigation_drawer_closed);
        drawerLayout.addDrawerListener(drawerToggle);
        // Makes the toolbar icon match whether the drawer is currently open.
        drawerToggle.syncState();

        int screenWidth = NetworkUtils.getScreenWidth(this);
        int actionBarSize = ThemeUtils.getThemeDimensionPixelSize(this, android.R.attr.actionBarSize);
        int maxDrawerWidth = getResources().getDimensionPixelSize(R.dimen.navigation_drawer_max_width);
        //此处是为了抽屉的宽度适配。
        findViewOrThrow(R.id.main_activity_navigation_drawer_rootLayout).getLayoutParams().width = Math.min(screenWidth - actionBarSize, maxDrawerWidth);

        //加载头像
        ImageView imageView = findViewById(R.id.user_profile_information_image);
        ImageLoader.loadImage(this, userAccount.getUserImageUrl(), R.drawable.ic_account_circle).into(imageView);
        //设置用户的名字
        ((TextView) findViewOrThrow(R.id.navigation_drawer_user_account_information_display_name)).setText(userAccount.getUserName());
        //设置用户的email
        ((TextView) findViewOrThrow(R.id.navigation_drawer_user_account_information_email)).setText(userAccount.getUserEmail());

        findViewOrThrow(R.id.user_profile_edit_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The edit screen opens only after the close animation ends and the drawer
                        // goes idle, through NavigationDrawerToggle.onDrawerStateChanged.
                        drawerToggle.setPendingAction(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(AudioListActivity.this, EditProfileActivity.class);
                                startActivity(intent);
                            }
                        });
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }
        );


        drawerEntriesRoot = findViewById(R.id.navigation_drawer_linearLayout_entries_root_view);
        //设置list中元素的初始化状态，
        FrameLayout main = (FrameLayout) findViewOrThrow(R.id.navigation_drawer_items_list_linearLayout_main);
        // Home, shared and offline share this activity's onClick, and their tags are the keys
        // later passed to AudioListType.fromKey.
        main.setOnClickListener(this);
        // Selected to match the home list shown at startup; onClick ignores taps on the selected
        // entry.
        main.setSelected(true);
        //将tag用于分类
        main.setTag("home");

        FrameLayout shared = (FrameLayout) findViewOrThrow(R.id.navigation_drawer_items_list_linearLayout_shared);
        shared.setOnClickListener(this);
        shared.setTag("shared");


        FrameLayout offline = (FrameLayout) findViewOrThrow(R.id.navigation_drawer_items_list_linearLayout_offline);
        offline.setOnClickListener(this);
        offline.setTag("offline");

        //意见与反馈设置监听
        findViewOrThrow(R.id.navigation_drawer_items_list_linearLayout_feedback).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawerToggle.setPendingAction(new Runnable() {
                            @Override
                            public void run() {
                                sendFeedbackEmail();
                            }
                        });
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }
        );

        findViewOrThrow(R.id.navigation_drawer_items_list_linearLayout_upgrade_storage).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawerToggle.setPendingAction(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(AudioListActivity.this, UpgradeStorageActivity.class);
                                startActivity(intent);
                            }
                        });
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }
        );

        // Fills the quota line once the profile store is ready; onResume refreshes it again.
        updateUpgradeStorageText();

        findViewOrThrow(R.id.navigation_drawer_items_list_linearLayout_setting).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawerToggle.setPendingAction(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(AudioListActivity.this, SettingActivity.class);
                                startActivity(intent);
                            }
                        });
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }
        );

    }

    private void updateUpgradeStorageText() {
        ((TextView) findViewOrThrow(R.id.navigation_drawer_items_textView_list_upgrade_storage_text)).setText(buildUpgradeStorageText());
    }

    /**
     * Replaces the current fragment in a single transaction, then updates the toolbar title and
     * the floating menu for the new type. The commit runs asynchronously, but queued transactions
     * run in order, so a later call's remove still comes after this add.
     */
    private void showContentType(AudioListType type) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.remove(currentFragment);
        }
        AudioListFragment newFragment = AudioListFragment.newInstance(type);
        transaction.add(R.id.main_activity_content_frame, newFragment);
        transaction.commit();
        currentFragment = newFragment;
        toolbarText.setText(type.getLabel(this));
        // The floating menu is hidden only on the shared list.
        floatingMenuController.setMenuVisible(!type.isShared());
    }

    /**
     * Fills the string resource's two placeholders with the used quota and then the quota limit,
     * each passed through FileSizeFormat.formatGigabytes.
     */
    private String buildUpgradeStorageText() {
        return String.format(getString(R.string.upgrade_storage_used_sub_text),
                FileSizeFormat.formatGigabytes(userAccount.getQuotaUsage(), 1),
                FileSizeFormat.formatGigabytes(userAccount.getQuotaLimit(), 1));

    }

    /**
     * Called from onStart and paired with unregisterActionReceiver in onStop. CONNECTIVITY_ACTION
     * is a sticky broadcast, so registering usually delivers the current network state at once,
     * and a start while online triggers a sync.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quabetro.app.jackmic.recording.state.failed");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(startActionModeAction);
        intentFilter.addAction(stopActionModeAction);
        registerReceiver(actionReceiver, intentFilter);
    }

    private void unregisterActionReceiver() {
        // Must run only after registerActionReceiver; the onStart/onStop pairing keeps that order.
        unregisterReceiver(actionReceiver);
    }

    @Override
    public void onClick(final View view) {
        drawerToggle.setPendingAction(new Runnable() {
            @Override
            public void run() {
                if (view.isSelected()) {
                    return;
                }
                String tag = (String) view.getTag();
                if (tag != null) {
                    selectNavigationItem((FrameLayout) view);
                    AudioListType type = AudioListType.fromKey(tag);
                    if (type == null) {
                        type = AudioListType.createHome();
                    }
                    showContentType(type);
                }
            }
        });
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Walks every direct child of the entries root and selects only the tapped one, so at most one
     * entry looks selected; children that are not entries are simply deselected.
     */
    private void selectNavigationItem(@NonNull FrameLayout layout) {
        //此方法用于设置点到的theme
        for (int i = 0; i < drawerEntriesRoot.getChildCount(); ++i) {
            View v = drawerEntriesRoot.getChildAt(i);
            v.setSelected(v == layout);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterActionReceiver();
    }

    @Override
    protected void onDestroy() {
        // Detaches the toggle and releases the menu and player bar controllers before the
        // superclass teardown.
        drawerLayout.removeDrawerListener(drawerToggle);
        floatingMenuController.onMenuReset();
        playerBarController.unbind();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Timber.d("onStart");
        super.onStart();
        playerBarController.refresh();

        // handle any intents if exist
        Intent intent = getIntent();
        if (intent != null) {
            handleIntent(intent);
            setIntent(null);
        }

        // register action receiver
        registerActionReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            handleIntent(intent);
            Timber.d("onNewIntent: " + intent.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        switch (requestCode) {
            case RequestCodes.SECOND_OPTION:
            case RequestCodes.FIRST_OPTION:
                handleIntent(data);
                break;
            case RequestCodes.THIRD_OPTION:
                if (resultCode == RESULT_OK) {
                    AudioImporter.importFromUri(this, userAccount, data.getData());
                }
                break;
        }
    }

    /**
     * An ACTION_SEND intent is imported first, and then any snack bar message extra is queued and
     * removed. If both apply, both parts run for the same intent.
     */
    private void handleIntent(@NonNull Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_SEND)) {
                handleSharedContent(intent);
            }
        }
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(snackBarMessageKey)) {
            showSnackBar(makeSnackBar(extras.getString(snackBarMessageKey)));
            intent.removeExtra(snackBarMessageKey);
        }
    }

    /**
     * A stream extra takes precedence over text; a URL is pulled from EXTRA_TEXT only when there
     * is no stream. No URL gives a toast. A URL matching LinkPatterns.Supported is added as a
     * YouTube audio with no permission request. Anything else, such as a shared file URI, is
     * imported only after the permission promise resolves.
     */
    private void handleSharedContent(Intent intent) {
        // Content shared from another app
        Object sharedStream = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            sharedStream = extras.get(Intent.EXTRA_STREAM);
        }

        String url = null;
        if (sharedStream != null) {
            url = sharedStream.toString();
        } else {
            url = StringUtils.extractUrl(intent.getStringExtra(Intent.EXTRA_TEXT));
        }

        if (url == null) {
            Toast.makeText(this, R.string.import_fail_unsupported_link, Toast.LENGTH_LONG)
                    .show();
        } else if (LinkPatterns.Supported.matches(url)) {
            AudioImporter.addYoutubeAudio(this, userAccount, url);
        } else {
            final String fUrl = url;
            requestPermissionThenRun().done(new DoneCallback<Void>() {
                @Override
                public void onDone(Void value) {
                    AudioImporter.importFromUri(AudioListActivity.this, userAccount, Uri.parse(fUrl));
                }
            });
        }
    }

    /**
     * Opens a mail app with ACTION_SENDTO to the URI in the feedback_email resource, with the
     * drawer entry's label as subject; if no activity handles that, it opens a web page instead.
     */
    private void sendFeedbackEmail() {
        Uri uri = Uri.parse(getString(R.string.feedback_email));
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, uri);
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.nav_drawer_feedback));
        try {
            startActivity(feedbackIntent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.vendor.example/"));
            startActivity(intent);
        }
    }

    /**
     * Each call creates a new PermissionRequester with request code 100, replacing any pending
     * one, and returns its promise. The always callback clears the field on resolve or reject, so
     * onRequestPermissionsResult drops any later results with that code.
     */
    private Promise<Void, Void, Void> requestPermissionThenRun() {
        permissionRequest = new PermissionRequester(this, 100);
        return permissionRequest.request().always(
                new AlwaysCallback<Void, Void>() {
                    @Override
                    public void onAlways(Promise.State state, Void value, Void failureValue) {
                        permissionRequest = null;
                    }
                }
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequest != null && permissionRequest.getRequestCode() == requestCode) {
            permissionRequest.handleResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads only the first clip item and returns whatever URL StringUtils.extractUrl finds in its
     * text. An empty clipboard, or an item with no text, gives null.
     */
    private String readClipboardUrl() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        ClipData.Item item = null;
        if (clip != null && clip.getItemCount() > 0) {
            item = clip.getItemAt(0);
        }

        if (item != null && item.getText() != null) {
            return StringUtils.extractUrl(item.getText().toString());
        }
        return null;
    }

    /**
     * Queues the bar and shows the queue head if it is not already on screen; passing null only
     * advances the queue. Each shown bar's dismiss callback polls it and calls this method again
     * with null, so the next bar appears. For example, with A showing, offering B queues it behind
     * A, and B shows when A is dismissed.
     */
    private void showSnackBar(Snackbar snackbar) {
        if (snackbar != null) {
            try {
                snackBarQueue.offer(snackbar);
            } catch (RuntimeException e) {
                Timber.e(e, e.getMessage());
                return;
            }
        }

        final Snackbar topBar = snackBarQueue.peek();
        if (topBar != null) {
            // A head that is already showing is left alone, so a new offer neither restarts nor
            // duplicates it.
            if (!topBar.isShown()) {
                topBar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        snackBarQueue.poll();
                        showSnackBar(null);
                    }
                });
                topBar.show();
            }
        }
    }

    private Snackbar makeSnackBar(String message) {
        return Snackbar.make(findViewById(R.id.coordinator_layout), message, Snackbar.LENGTH_LONG);
    }

    private Snackbar makeCopiedUrlSnackBar(String url) {
        String text = String.format(getString(R.string.snack_bar_add_copied_url), url);
        // Uses a custom duration of 10000 ms, longer than LENGTH_LONG, to leave time for tapping
        // the add action.
        Snackbar bar = Snackbar.make(findViewById(R.id.coordinator_layout), text, 10000);
        bar.setAction(getString(R.string.snack_bar_action_add), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds the URL as a YouTube audio, the same path handleSharedContent uses for
                // supported links; onResume builds this bar only for URLs matching
                // LinkPatterns.Supported.
                AudioImporter.addYoutubeAudio(AudioListActivity.this, userAccount, url);
            }
        });
        bar.setActionTextColor(ContextCompat.getColor(this, R.color.primary_dimmed));
        return bar;
    }

    /**
     * Drawer toggle that holds at most one deferred action; the last setPendingAction call
     * replaces any earlier one.
     */
    class NavigationDrawerToggle extends ActionBarDrawerToggle {
        public NavigationDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                               int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        private Runnable pendingAction;

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Rebuilds the options menu whenever the drawer opens or closes.
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // Runs the action when the drawer settles idle, which is after the close animation
            // finishes, and clears it so it runs only once. It runs before the superclass is told
            // of the new state.
            if (pendingAction != null && newState == DrawerLayout.STATE_IDLE) {
                pendingAction.run();
                pendingAction = null;
            }
            super.onDrawerStateChanged(newState);
        }

        public void setPendingAction(Runnable pendingAction) {
            this.pendingAction = pendingAction;
        }
    }
}
