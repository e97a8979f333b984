/*
 * Tests the screens reached from the audio list's drawer: storage upgrade, profile edit, settings
 * and about. tapInDrawer opens the drawer in a fresh list, taps an item and returns the intent it
 * started; each test builds the target screen from that intent. In-app billing comes from a static
 * InAppBillingService instance, which one test replaces with SellingStore and which restoreStore
 * resets after every test. click finds preference rows by key, and the photo helpers drive the
 * gallery picker and wait for Picasso's scaled result.
 */
package com.quabetro.app.jackmic.setting.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.TestSupport;
import com.quabetro.app.jackmic.about.activities.AboutActivity;
import com.quabetro.app.jackmic.audio.activities.AudioListActivity;
import com.quabetro.app.jackmic.audio.importer.ImportJobsTest;
import com.quabetro.app.jackmic.auth.activities.EditProfileActivity;
import com.quabetro.app.jackmic.auth.activities.SplashScreenActivity;
import com.quabetro.app.jackmic.data.MediaTask;
import com.quabetro.app.jackmic.data.SettingsPreferences;
import com.quabetro.app.jackmic.data.UserProfile;
import com.quabetro.app.jackmic.data.UserProfileStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's screens: storage upgrade, profile edit, settings and about.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Bytes in a gigabyte: 1073741824, the unit the quota texts are shown in, e.g. a limit of GB
     * shows as "1.0 GB".
     */
    private static final long GB = 1024L * 1024 * 1024;
    private final Context context = RuntimeEnvironment.getApplication();
    private UserProfileStore session;

    /** A store that sells, put in place by the test alone: the test answers its purchase screen. */
    static class SellingStore extends InAppBillingService {
        String consumedToken;

        @Override
        public Intent getBuyIntent(String packageName, String sku, String type, String developerPayload) {
            return new Intent("store.BUY").putExtra("sku", sku).putExtra("payload", developerPayload);
        }

        @Override
        public int consumePurchase(String packageName, String purchaseToken) {
            consumedToken = purchaseToken;
            return RESULT_OK;
        }
    }

    @Before
    public void signIn() throws Exception {
        session = TestSupport.signIn("ann@example.com");
    }

    @After
    public void restoreStore() {
        // The billing instance is static, so it is reset here, keeping SellingStore out of other
        // tests.
        InAppBillingService.setInstance(new InAppBillingService());
    }

    /** Opens the list's drawer, taps the item and returns the intent the list starts. */
    private Intent tapInDrawer(int itemId, Class<?> expected) {
        Activity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        ((DrawerLayout) list.findViewById(R.id.main_activity_DrawerLayout)).openDrawer(Gravity.START);
        // Idling a second of clock time lets the drawer's animation and then the item's click
        // handler run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the preference's row in the screen's list. */
    private static Preference click(PreferenceActivity screen, int keyRes) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        // Walks the adapter for the Preference whose key matches the resource; rows that are not
        // preferences, such as headers, are skipped, and an AssertionError is thrown if none
        // matches.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && screen.getString(keyRes).equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // Idles so anything the click posts, such as starting a screen, has happened
                // before the caller checks.
                shadowOf(Looper.getMainLooper()).idle();
                return (Preference) item;
            }
        }
        throw new AssertionError("no preference " + screen.getString(keyRes));
    }

    /** Taps the gallery button and hands the picked picture back to the screen. */
    private static void pickFromGallery(Activity screen, Uri picture) {
        screen.findViewById(R.id.edit_profile_gallery_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Answers the ACTION_GET_CONTENT picker with the picture's uri as a gallery app would.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Waits until the screen shows the picture scaled to 300 px. */
    private static void waitForScaledPhoto(final Activity screen) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Picasso's batches wait on the clock; it holds its targets weakly, so a
                // collection during the import must not lose the picture.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                System.gc();
                Drawable shown = ((ImageView) screen.findViewById(R.id.edit_profile_image)).getDrawable();
                // A 640 px source is expected to be scaled to 300 px wide, which shows the picture
                // went through the import and resize.
                return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 300;
            }
        });
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitForText(final Activity screen, final int id, final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(screen, id));
            }
        });
    }

    /** Opens the upgrade screen, waits for the backend's quota and taps the purchase button. */
    private UpgradeStorageActivity openUpgradeAndBuy() throws Exception {
        Intent intent = tapInDrawer(R.id.navigation_drawer_items_list_linearLayout_upgrade_storage,
                UpgradeStorageActivity.class);
        UpgradeStorageActivity screen = Robolectric.buildActivity(UpgradeStorageActivity.class, intent).setup().get();
        // "1.0 GB" remaining appears only once the backend's quota has loaded, with nothing used
        // yet.
        waitForText(screen, R.id.upgrade_storage_remaining_data_usage_text, "1.0 GB");
        assertEquals("0.0 GB", text(screen, R.id.upgrade_storage_usage_data_text));
        assertEquals("0%", text(screen, R.id.upgrade_storage_usage_data_percent_text));
        screen.findViewById(R.id.upgrade_storage_in_app_button).performClick();
        // The purchase click shows a progress dialog; the purchase step is done once it closes.
        final Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        return screen;
    }

    @Test
    public void upgradeShowsQuotaAndPurchaseEndsUnpaidWithTheStore() throws Exception {
        UpgradeStorageActivity screen = openUpgradeAndBuy();

        // The default billing service starts no purchase screen, so the limit stays 1 GB.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(GB, session.getQuotaLimit());
        assertEquals("1.0 GB", text(screen, R.id.upgrade_storage_remaining_data_usage_text));
    }

    @Test
    public void paidPurchaseIsRegisteredConsumedAndRaisesTheQuota() throws Exception {
        SellingStore store = new SellingStore();
        InAppBillingService.setInstance(store);
        UpgradeStorageActivity screen = openUpgradeAndBuy();

        ShadowActivity.IntentForResult flow = shadowOf(screen).getNextStartedActivityForResult();
        // Builds purchase data from the buy intent's extras so the payload matches what the screen
        // asked for.
        JSONObject purchase = new JSONObject().put("productId", flow.intent.getStringExtra("sku"))
                .put("developerPayload", flow.intent.getStringExtra("payload"))
                .put("purchaseToken", "token-1");
        shadowOf(screen).receiveResult(flow.intent, Activity.RESULT_OK,
                new Intent().putExtra(InAppBillingService.INAPP_PURCHASE_DATA, purchase.toString()));

        // 2.0 GB remaining shows the purchase was registered and the limit raised by one GB.
        waitForText(screen, R.id.upgrade_storage_remaining_data_usage_text, "2.0 GB");
        assertEquals("token-1", store.consumedToken);
        assertEquals(2 * GB, new UserProfileStore(context).getQuotaLimit());
        assertEquals(context.getString(R.string.upgrade_storage_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editProfileSavesNameAndGalleryPictureAndTheDrawerShowsThem() throws Exception {
        // Grants the permissions the profile screen asks for, so it can proceed to pick a picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = tapInDrawer(R.id.user_profile_edit_layout, EditProfileActivity.class);
        final EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        EditText name = screen.findViewById(R.id.edit_profile_name);

        // An empty name is refused with an error on the field and nothing saved.
        name.setText("");
        screen.findViewById(R.id.edit_profile_save_button).performClick();
        assertEquals(screen.getString(R.string.edit_profile_name_empty), name.getError().toString());

        File picture = File.createTempFile("gallery", ".jpg");
        // A 640 x 480 JPEG, wider than the 300 px the screen scales to.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        pickFromGallery(screen, Uri.fromFile(picture));
        waitForScaledPhoto(screen);

        name.setText("Ann Lee");
        screen.findViewById(R.id.edit_profile_save_button).performClick();
        // Saving uploads the picture and the name, then finishes the screen.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });

        assertEquals("Ann Lee", session.getUserName());
        assertTrue(session.getUserImageUrl().contains("/media/"));
        // The profile screen reopens the list; a list built from that intent shows the new name in
        // its drawer.
        Intent reopened = shadowOf(screen).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(AudioListActivity.class, reopened).setup().get();
        assertEquals("Ann Lee", text(list, R.id.navigation_drawer_user_account_information_display_name));
    }

    @Test
    public void pictureSharedByAnotherAppIsShownAndAFileThatIsNoPictureIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Another app's provider: a row with a name and a date, and no orientation column.
        Robolectric.setupContentProvider(ImportJobsTest.FilesProvider.class, "other.app.pictures");
        Activity screen = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        File picture = File.createTempFile("shared", ".jpg");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // A content uri from the other app's provider, with the picture's bytes registered for it
        // in the resolver.
        Uri photo = Uri.parse("content://other.app.pictures/photo.jpg");
        shadowOf(context.getContentResolver()).registerInputStream(photo, new FileInputStream(picture));

        pickFromGallery(screen, photo);
        waitForScaledPhoto(screen);

        // As on a device, nothing decodes from a file that is no picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri notes = Uri.parse("content://other.app.pictures/notes.txt");
        shadowOf(context.getContentResolver()).registerInputStream(notes,
                new ByteArrayInputStream("not a picture".getBytes(StandardCharsets.UTF_8)));
        // A text file picked as a picture must end in the failure toast; the looper is idled while
        // waiting so the import can report back.
        pickFromGallery(screen, notes);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return context.getString(R.string.edit_profile_photo_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void settingSwitchesChangeWhatSettingsPreferencesReports() {
        Intent intent = tapInDrawer(R.id.navigation_drawer_items_list_linearLayout_setting, SettingActivity.class);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        SettingActivity settings = controller.get();

        // Turning data usage on is what isDataUsageAllowed reports.
        SwitchPreference dataUsage = (SwitchPreference) click(settings, R.string.preference_key_data_usage);
        assertTrue(dataUsage.isChecked());
        assertTrue(SettingsPreferences.isDataUsageAllowed(context));

        // Do not disturb opens the system's access screen; the switch follows the grant on return.
        SwitchPreference recording = (SwitchPreference) click(settings, R.string.preference_key_recording);
        // Without notification policy access the switch opens the system access screen and stays
        // off.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());
        // Pausing and resuming makes the screen read the grant again, so the switch and the saved
        // setting follow it.
        controller.pause().resume();
        assertFalse(recording.isChecked());
        assertFalse(new SettingsPreferences(context).isRecording());
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        controller.pause().resume();
        assertTrue(recording.isChecked());
        assertTrue(new SettingsPreferences(context).isRecording());
    }

    @Test
    public void logoutClearsSessionAndSyncedRecordingsThenShowsSplash() throws Exception {
        File synced = File.createTempFile("synced", ".m4a");
        File local = File.createTempFile("local", ".m4a");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // One recording marked synchronized and one left in its created state, each with its own
        // file, in a single transaction.
        UserProfile owner = UserProfile.findOrCreateFromAccount(realm, session);
        MediaTask uploaded = MediaTask.createFromRecording(session, owner, synced, "up", new Date(), 1000, null);
        uploaded.setState(MediaTask.STATE_SYNCHRONIZED);
        realm.copyToRealm(uploaded);
        realm.copyToRealm(MediaTask.createFromRecording(session, owner, local, "local", new Date(), 1000, null));
        realm.commitTransaction();
        // Opened straight away: the list would sync with the backend, which has no copy of these.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        click(settings, R.string.preference_key_logout);

        Intent splash = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // CLEAR_TASK removes the settings and list screens, so back does not return to them after
        // logout.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(new UserProfileStore(context).isSignedIn());
        // Only the recording with a server copy goes; the local-only one stays.
        assertFalse(synced.exists());
        assertTrue(local.exists());
        // Only the local recording is left in the store.
        assertEquals("local", Realm.getDefaultInstance().where(MediaTask.class).findFirst().getTitle());
        assertEquals(1, Realm.getDefaultInstance().where(MediaTask.class).findAll().size());
    }

    @Test
    public void aboutShowsVersionAndOpensPrivacyAndTermsLinks() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.string.preference_key_about);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        // The build version preference shows the app's version string as its summary.
        assertEquals("1.3.1-562", about.findPreference(about.getString(R.string.preference_key_build_version))
                .getSummary().toString());
        // Privacy policy and terms of service each open their link from resources with
        // ACTION_VIEW.
        click(about, R.string.preference_key_privacy_policy);
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(about.getString(R.string.privacy_policy_link)), privacy.getData());
        click(about, R.string.preference_key_terms_of_service);
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse(about.getString(R.string.terms_of_service_link)), terms.getData());
    }
}
