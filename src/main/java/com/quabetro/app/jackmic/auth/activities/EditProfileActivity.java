/*
 * onCreate fills the name and photo from PhotoImporter. Gallery and camera buttons first ask for
 * storage permission and then start a picker under request code FIRST_OPTION or SECOND_OPTION.
 * onActivityResult hands each result to PhotoImporter and shows the resulting Uri, or a toast when
 * the import fails. The permission request that is pending is kept in a field so
 * onRequestPermissionsResult can forward its answer.
 */
package com.quabetro.app.jackmic.auth.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.audio.activities.AudioListActivity;
import com.quabetro.app.jackmic.auth.photo.PhotoImporter;
import com.quabetro.app.jackmic.data.RequestCodes;
import com.quabetro.app.jackmic.utils.ImageLoader;
import com.quabetro.app.jackmic.utils.PermissionRequester;
import com.quabetro.app.jackmic.utils.StringUtils;

import java.io.File;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * Edits the signed-in user's name and photo, opened from the drawer's profile header. A picture
 * from the gallery or the camera is scaled by PhotoImporter and shown; save uploads it with the
 * name, and the stored profile is updated once the server has answered.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private PhotoImporter photoImporter;
    /**
     * Non-null only while a permission request is pending; the always callback clears it on both
     * grant and refusal.
     */
    private PermissionRequester permissionRequest = null;
    private ImageView photoView;
    private EditText nameEdit;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.edit_profile_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        photoImporter = new PhotoImporter(this);
        photoView = findViewById(R.id.edit_profile_image);
        // A missing photo Uri goes to the loader as a null string, with the account icon as the
        // placeholder.
        showPhoto(photoImporter.getPhotoUri());
        nameEdit = findViewById(R.id.edit_profile_name);
        nameEdit.setText(photoImporter.getSavedUserName());
        saveButton = findViewById(R.id.edit_profile_save_button);
        saveButton.setOnClickListener(this);
        findViewById(R.id.edit_profile_gallery_button).setOnClickListener(this);
        findViewById(R.id.edit_profile_camera_button).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Temp files of a picture that was never saved are removed with the screen.
        photoImporter.reset();
        // reset runs first, while the importer is still attached to this activity.
        photoImporter.detachActivity();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_profile_gallery_button:
                // Any image type may be picked; the result comes back under FIRST_OPTION.
                openWithPermission(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                        RequestCodes.FIRST_OPTION);
                break;
            case R.id.edit_profile_camera_button:
                // The camera writes to the path processCapturedPhoto reads.
                openWithPermission(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(PhotoImporter.photoPath))), RequestCodes.SECOND_OPTION);
                break;
            case R.id.edit_profile_save_button:
                save();
                break;
        }
    }

    /**
     * The temp pictures live on external storage, so the picker opens only once that may be
     * written.
     */
    private void openWithPermission(final Intent intent, final int requestCode) {
        // 104 is the code that onRequestPermissionsResult compares against through getRequestCode.
        permissionRequest = new PermissionRequester(this, 104);
        permissionRequest.request().done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                // Only a granted request opens the picker; a refusal just clears the field and
                // nothing opens.
                startActivityForResult(intent, requestCode);
            }
        }).always(new AlwaysCallback<Void, Void>() {
            @Override
            public void onAlways(Promise.State state, Void resolved, Void rejected) {
                permissionRequest = null;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards only to the pending request that owns this code; other results are left to the
        // superclass.
        if (permissionRequest != null && permissionRequest.getRequestCode() == requestCode) {
            permissionRequest.handleResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns here and leaves the shown photo unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A gallery result needs a content Uri in data. A camera result doesn't read data, because
        // the picture was written to PhotoImporter.photoPath.
        if (requestCode == RequestCodes.FIRST_OPTION && data != null && data.getData() != null) {
            showImported(photoImporter.importPictureFromGallery(data.getData()));
        } else if (requestCode == RequestCodes.SECOND_OPTION) {
            showImported(photoImporter.processCapturedPhoto());
        }
    }

    /**
     * Both import paths resolve to the Uri of the processed picture, which replaces the shown one;
     * a failure leaves it and shows a toast.
     */
    private void showImported(Promise<Uri, Void, Void> imported) {
        imported.done(new DoneCallback<Uri>() {
            @Override
            public void onDone(Uri photo) {
                showPhoto(photo);
            }
        }).fail(new FailCallback<Void>() {
            @Override
            public void onFail(Void error) {
                Toast.makeText(EditProfileActivity.this, R.string.edit_profile_photo_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showPhoto(@Nullable Uri photo) {
        ImageLoader.loadImage(this, photo != null ? photo.toString() : null, R.drawable.ic_account_circle)
                .into(photoView);
    }

    private void save() {
        String name = nameEdit.getText().toString();
        // An empty name stops the save with an error on the field, and nothing is uploaded.
        if (StringUtils.isEmpty(name)) {
            nameEdit.setError(getString(R.string.edit_profile_name_empty));
            return;
        }
        // Disabled so a second tap can't start another upload. Only the failure path enables it
        // again, since success finishes the screen.
        saveButton.setEnabled(false);
        // The name is stored before the upload starts and is not reverted when the upload fails.
        photoImporter.setSavedUserName(name);
        photoImporter.upload().done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                // The list reads the name and photo into its drawer when it is created, so it is
                // started anew.
                Intent intent = new Intent(EditProfileActivity.this, AudioListActivity.class);
                // NEW_TASK with CLEAR_TASK removes the current back stack, so the new list is the
                // only activity left and back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }).fail(new FailCallback<Void>() {
            @Override
            public void onFail(Void error) {
                saveButton.setEnabled(true);
                Toast.makeText(EditProfileActivity.this, R.string.edit_profile_save_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
