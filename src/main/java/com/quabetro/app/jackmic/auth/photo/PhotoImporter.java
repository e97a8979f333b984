/*
 * Turns a camera capture or gallery pick into a 300x300 profile photo and uploads it with the user
 * name. Gallery content is first copied, on a background thread, into the same fixed file the
 * camera path reads, together with its orientation. postProcessImage then has Picasso decode that
 * file, rotate, resize and center-crop it, and write a JPEG to a second fixed file, which becomes
 * photoFile and photoUri. upload sends the saved user name with photoFile, so a processing step
 * must succeed first, or the file sent is null. Results come back as jdeferred promises, resolved
 * or rejected on the main thread.
 */
package com.quabetro.app.jackmic.auth.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import timber.log.Timber;

import com.music.api.model.UserProfile;
import com.quabetro.app.jackmic.api.UserApi;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class PhotoImporter {

	private static final   int targetWidth         = 300;
	private static final   int targetHeight        = 300;
	/**
	 * A 64 KiB buffer for streaming the gallery content into the temp file.
	 */
	private static final   int bufferSize          = 65536;

	/**
	 * Both temp files sit at fixed names in the external storage root, so each import overwrites
	 * the last; whatever captures a camera photo must write to photoPath, since
	 * processCapturedPhoto reads only there.
	 */
	private static final String storageDir         = Environment.getExternalStorageDirectory().getAbsolutePath();
	public  static final String photoPath          = storageDir + File.separator + "jack.jpg";
	private static final String resizedPhotoPath   = storageDir + File.separator + "resize_jack.jpg";

	private UserApi uploader;
	private UserProfileStore   profileStore;
	private String    savedUserName;
	private String    savedImageUrl;
	private Uri       photoUri;
	private File      photoFile;
	private Activity  activity;
	/**
	 * Keeping the Target in a field keeps it reachable until Picasso calls back; as a local it
	 * could be collected first, and then neither callback would settle the promise. Each
	 * postProcessImage call replaces it.
	 */
	private Target    target; // Picasso holds its targets weakly

	public PhotoImporter(Activity activity) {
		this.activity = activity;
		profileStore = new UserProfileStore(this.activity);
		uploader = new UserApi(profileStore);
		this.savedUserName = profileStore.getUserName();
		this.savedImageUrl = profileStore.getUserImageUrl();
		// A user without a photo has no image URL (Uri.parse(null) would throw).
		this.photoUri = profileStore.getUserImageUrl() != null ? Uri.parse(profileStore.getUserImageUrl()) : null;
		this.photoFile = null;
	}

	/**
	 * Resolves only after the server returns the edited profile and it is stored locally; temp
	 * files are deleted only on success, so after a failure they stay until reset is called.
	 */
	public Promise<Void, Void, Void> upload() {
		DeferredObject<Void, Void, Void> task = new DeferredObject<>();

		uploader.editProfile(savedUserName, photoFile).then(new DoneCallback<UserProfile>() {
			@Override
			public void onDone(UserProfile profile) {
				// save update locally
				profileStore.saveSignedInUser(profile);
				deleteTempFiles();
				task.resolve(null);
			}
		}) .fail(new FailCallback<Void>() {
			@Override
			public void onFail(Void error) {
				task.reject(null);
			}
		});

		return task.promise();
	}

	public void reset() {
		deleteTempFiles();
	}

	/**
	 * Compares against the user name and image URL captured at construction. setSavedUserName can
	 * replace the name later.
	 */
	public boolean hasAccountChanged() {
		// signed in with a new account
		return !profileStore.getUserName().equals(savedUserName) ||
			!TextUtils.equals(profileStore.getUserImageUrl(), savedImageUrl);
	}

	/**
	 * The captured file is processed with orientation 0, so no rotation is applied to camera
	 * photos.
	 */
	public Promise<Uri, Void, Void> processCapturedPhoto() {
		File captured = new File(photoPath);
		return postProcessImage(Uri.fromFile(captured), 0);
	}

	/**
	 * Rejects when the activity was detached, the content stream is null, the copy fails or
	 * post-processing fails; otherwise it resolves with the resized file's Uri.
	 */
	public Promise<Uri, Void, Void> importPictureFromGallery(Uri data) {
		DeferredObject<Uri, Void, Void> result = new DeferredObject<>();

		new AsyncTask<Void, Void, Pair<Uri, Integer>>() {
			@Override
			protected Pair<Uri, Integer> doInBackground(Void... params) {
				if (activity != null) {

					ContentResolver cr = activity.getContentResolver();
					int orientation = 0;

					// try to get the rotation of the image
					String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
					try (Cursor cur = cr.query(data, orientationColumn, null, null, null)) {
						// The orientation stays 0 when the provider has no row for this URI or no
						// orientation column.
						if (cur != null && cur.moveToFirst() && cur.getColumnIndex(orientationColumn[0]) >= 0) {
							// Stays 0 when the provider has no row or no orientation column for this URI.
							orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
						}
					}

					// Prepare temp file for importing gallery picture
					File picture = new File(photoPath);
					// The old temp file is removed so the copy starts from an empty file.
					if (picture.exists()) {
						picture.delete();
					}

					// Copy InputStream into temp file for later manipulation
					try (InputStream in = cr.openInputStream(data);
						 FileOutputStream out = new FileOutputStream(picture)) {
						if (in == null) {
							return null;
						}
						byte[] buffer = new byte[bufferSize];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
					} catch (IOException e) {
						Timber.e("importPictureFromGallery: cannot read original file");
						Timber.e(e.getMessage());
						return null;
					}

					// The pair carries the copied file and its rotation in degrees to
					// onPostExecute, which runs on the main thread.
					return new Pair<>(Uri.fromFile(picture), orientation);
				}
				return null;
			}

			@Override
			protected void onPostExecute(@Nullable Pair<Uri, Integer> copied) {
				if (copied == null) {
					result.reject(null);
				} else {
					postProcessImage(copied.first, copied.second).then(new DoneCallback<Uri>() {
						@Override
						public void onDone(Uri processed) {
							result.resolve(processed);
						}
					}).fail(new FailCallback<Void>() {
						@Override
						public void onFail(Void error) {
							result.reject(null);
						}
					});
				}
			}

		}.execute();

		return result.promise();
	}

	/**
	 * Picasso decodes the file asynchronously and calls the target; JPEG compression then runs on
	 * another AsyncTask, and its onPostExecute settles the promise and updates photoUri and
	 * photoFile on the main thread.
	 */
	private Promise<Uri, Void, Void> postProcessImage(Uri uri, int orientation) {
		final DeferredObject<Uri, Void, Void> task = new DeferredObject<>();

		final File picture = new File(uri.getPath());
		// A missing or unreadable source file rejects at once, before Picasso is asked to load
		// anything.
		if (!picture.canRead()) {
			Timber.e("postProcessImage: cannot read original file");
			task.reject(null);
			return task.promise();
		}

		target = new Target() {
			@Override
			public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

				new AsyncTask<Void, Void, File>() {
					@Override
					protected File doInBackground(Void... voids) {
						File resizedImageFile = new File(resizedPhotoPath);

						// The resized file is deleted and recreated so the compressed output never
						// appends to an earlier photo.
						if (resizedImageFile.exists()) {
							resizedImageFile.delete();
						}

						try {
							resizedImageFile.createNewFile();
						} catch (IOException e) {
							Timber.e("error createNewFile!");
							return null;
						}

						try (FileOutputStream oStream = new FileOutputStream(resizedImageFile)) {
							// The JPEG is written at quality 100; if compress returns false, null
							// is returned and the promise is rejected.
							return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream) ? resizedImageFile : null;
						} catch (FileNotFoundException e) {
							Timber.e("file not found");
						} catch (IOException e) {
							Timber.e(e.getMessage());
						}
						return null;
					}

					@Override
					protected void onPostExecute(File resizedImageFile) {
						if (resizedImageFile == null) {
							task.reject(null);
						} else {
							photoUri = Uri.fromFile(resizedImageFile);
							photoFile = resizedImageFile;
							// The resized path is the same for every photo, so Picasso's cached
							// bitmap for this Uri is dropped before callers display it.
							Picasso.with(activity).invalidate(photoUri);
							task.resolve(photoUri);
						}
					}
				}.execute();
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				Timber.e("postProcessImage: bitmap failed");
				task.reject(null);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};

		// invalidate cache. Picture has the same name for all captured pictures
		Picasso.with(activity).invalidate(picture);

		Picasso.with(activity).load(picture)
			.rotate(orientation)
			.resize(targetWidth, targetHeight)
			.centerCrop()
			.into(target);

		return task.promise();
	}

	/**
	 * Removes both temp files; photoFile and photoUri are left set, so getPhotoUri keeps returning
	 * the resized file's Uri.
	 */
	private void deleteTempFiles() {
		File picture = new File(photoPath);
		if (picture.exists()) {
			picture.delete();
		}
		if (photoFile != null && photoFile.exists()) {
			photoFile.delete();
		}
	}

	public void setSavedUserName(String savedUserName) {
		this.savedUserName = savedUserName;
	}

	public String getSavedUserName() {
		return savedUserName;
	}

	/**
	 * After this, importPictureFromGallery's background step returns null and its promise is
	 * rejected.
	 */
	public void detachActivity() {
		activity = null;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}
}
