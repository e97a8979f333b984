/*
 * Upgrades an older on-device Realm database through a dynamic, string-keyed view of its classes,
 * so the steps do not depend on the current model classes. migrate compares the running oldVersion
 * with each block in turn, and every block that matches alters one class and bumps the counter; a
 * database at version 12 runs the blocks for 12, 13, 14 and 15. Several steps derive the new field
 * with transform before removing the source field, so the removal must stay after the transform.
 * Some transforms also read values written by an earlier step in the same run.
 */
package com.quabetro.app.jackmic.data;

import com.quabetro.app.jackmic.utils.FileUtils;

import logging.core.Logger;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

// Each step upgrades the schema by exactly one version until the current one is reached.
public class AppRealmMigration implements RealmMigration {

    /**
     * Raise this together with adding a new block below; the final log line fires only when
     * oldVersion has reached this value.
     */
    public static final int CURRENT_SCHEMA_VERSION = 16;

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // Version 0 to 1: the Audio filename field is dropped along with its data.
        if (oldVersion == 0) {
            schema.get("Audio").removeField("filename");
            oldVersion++;
        }

        // Version 1 to 2: the key moves from mId to a new id field. The old key is removed first
        // so transform can copy mId into id before mId is deleted and id becomes the key; the
        // renames only drop the leading m.
        if (oldVersion == 1) {
            schema.get("PlayerInfo").removePrimaryKey()
                .addField("id", Integer.class)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.set("id", obj.get("mId"));
                    }
                })
                .removeField("mId")
                .addPrimaryKey("id")
                .renameField("mState", "state")
                .renameField("mAudio", "audio")
                .renameField("mSharedAudioId", "sharedAudioId");
            oldVersion++;
        }

        // Version 2 to 3: createdAt is required, so every existing Audio row is seeded from its
        // recordedAt value.
        if (oldVersion == 2) {
            schema.get("Audio")
                .addField("createdAt", Date.class, FieldAttribute.REQUIRED)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.set("createdAt", obj.get("recordedAt"));
                    }
                });
            oldVersion++;
        }

        // Version 3 to 4: the sync flag becomes a progress value and a state string. A synced row
        // gets 100 and SYNCHRONIZED, any other row 0 and READY_TO_UPLOAD; the uploading flag is
        // dropped without being read.
        if (oldVersion == 3) {
            schema.get("Audio")
                .addField("uploadingProgress", Integer.class, FieldAttribute.REQUIRED)
                .addField("state", String.class, FieldAttribute.REQUIRED)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        if ((Boolean)obj.get("sync")) {
                            obj.set("uploadingProgress", Integer.valueOf(100));
                            obj.set("state", "SYNCHRONIZED");
                        }
                        else {
                            obj.set("uploadingProgress", Integer.valueOf(0));
                            obj.set("state", "READY_TO_UPLOAD");
                        }
                    }
                })
                .removeField("sync")
                .removeField("uploading");
            oldVersion++;
        }

        // Version 4 to 5: every existing Audio row starts out not sharable.
        if (oldVersion == 4) {
            schema.get("Audio")
                .addField("sharable", Boolean.class, FieldAttribute.REQUIRED)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject dynamicObject) {
                        dynamicObject.set("sharable", Boolean.valueOf(false));
                    }
                });
            oldVersion++;
        }

        if (oldVersion == 5) {
            schema.get("Audio")
                .addField("authorId", String.class);
            oldVersion++;
        }

        // Version 6 to 7: author data moves into a new Author class keyed by userId and linked
        // from Audio. The old authorId and authorImageUrl strings are removed without being
        // copied, so existing rows are left with no author link.
        if (oldVersion == 6) {
            schema.create("Author")
                .addField("userId", String.class, FieldAttribute.PRIMARY_KEY)
                .addField("name", String.class, FieldAttribute.REQUIRED)
                .addField("profileImage", String.class, FieldAttribute.REQUIRED);
            schema.get("Audio")
                .addRealmObjectField("author", schema.get("Author"))
                .removeField("authorId")
                .removeField("authorImageUrl");
            oldVersion++;
        }

        if (oldVersion == 7) {
            schema.get("Audio")
                .addField("contentUri", String.class);
            oldVersion++;
        }

        if (oldVersion == 8) {
            // Version 8 to 9: rename only; the value is converted in the next step.
            schema.get("Audio")
                .renameField("uploadingProgress", "progress");
            oldVersion++;
        }

        // Version 9 to 10: the integer progress becomes a float percentage, so a stored 40 becomes
        // 40.0. A value that does not come back as a Long is stored as -1.
        if (oldVersion == 9) {
            schema.get("Audio")
                .addField("progressPercentage", Float.class, FieldAttribute.REQUIRED)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        Object progress = obj.get("progress");
                        if (progress instanceof Long) {
                            obj.set("progressPercentage", Float.valueOf(((Long)progress).floatValue()));
                        } else {
                            obj.set("progressPercentage", Float.valueOf(-1f));
                        }
                    }
                })
                .removeField("progress");
            oldVersion++;
        }

        // Version 10 to 11: every PlayerInfo row starts with a playback time of zero.
        if (oldVersion == 10) {
            schema.get("PlayerInfo")
                .addField("playbackTime", Long.class, FieldAttribute.REQUIRED)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.set("playbackTime", Integer.valueOf(0));
                    }
                });
            oldVersion++;
        }

        // Version 11 to 12: the duration changes units, so 90 seconds is stored as 90000
        // milliseconds.
        if (oldVersion == 11) {
            schema.get("Audio")
                .addField("durationInMillis", Long.class, FieldAttribute.REQUIRED)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        long durationInSeconds = obj.getLong("durationInSeconds");
                        obj.set("durationInMillis", Long.valueOf(durationInSeconds * 1000));
                    }
                })
                .removeField("durationInSeconds");
            oldVersion++;
        }

        // Version 12 to 13: a row is offline only if the file at audioPath still exists on the
        // device. Otherwise its path is cleared as well, and the next step reads that path.
        if (oldVersion == 12) {
            schema.get("Audio")
                .addField("offline", Boolean.class, FieldAttribute.REQUIRED)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        if (FileUtils.fileExists(obj.getString("audioPath"))) {
                            obj.set("offline", Boolean.valueOf(true));
                        } else {
                            obj.set("offline", Boolean.valueOf(false));
                            obj.set("audioPath", null);
                        }
                    }
                });
            oldVersion++;
        }

        // Version 13 to 14: the download state is derived from the offline flag and the path. A
        // row that is not offline gets NONE, an offline row without a path gets READY, and an
        // offline row with a path gets DOWNLOADED.
        if (oldVersion == 13) {
            schema.get("Audio")
                .addField("downloadState", Integer.class, FieldAttribute.REQUIRED)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        if (!obj.getBoolean("offline")) {
                            obj.set("downloadState", Integer.valueOf(MediaTask.DownloadState.NONE.getCode()));
                        } else if (obj.isNull("audioPath")) {
                            obj.set("downloadState", Integer.valueOf(MediaTask.DownloadState.READY.getCode()));
                        } else {
                            obj.set("downloadState", Integer.valueOf(MediaTask.DownloadState.DOWNLOADED.getCode()));
                        }
                    }
                });
            oldVersion++;
        }

        // Version 14 to 15: adds playlistName and resets each PlayerInfo to the same empty,
        // invalid values that PlayerInfo.createInvalid builds, so no playback state survives the
        // upgrade.
        if (oldVersion == 14) {
            schema.get("PlayerInfo")
                .addField("playlistName", String.class)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.set("state", PlayerInfo.STATE_INVALID);
                        obj.set("audio", null);
                        obj.set("sharedAudioId", null);
                        obj.set("playbackTime", 0l);
                        obj.set("playlistName", null);
                    }
                });
            oldVersion++;
        }

        if (oldVersion == 15) {
            schema.get("Audio")
                .addField("youtubeUrl", String.class);
            oldVersion++;
        }

        // Logs only when the blocks above have carried the version all the way to the current
        // value.
        if (oldVersion == CURRENT_SCHEMA_VERSION) {
            Logger.log("Realm Migration finished: CURRENT_SCHEMA_VERSION = " + oldVersion);
        }
    }
}
