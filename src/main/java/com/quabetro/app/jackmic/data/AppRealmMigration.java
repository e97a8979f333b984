package com.quabetro.app.jackmic.data;

import com.quabetro.app.jackmic.utils.FileUtils;

import logging.core.Logger;

import io.realm.g;
import io.realm.h;
import io.realm.i;
import io.realm.s;
import io.realm.u;
import io.realm.x;

import java.util.Date;

// Each step upgrades the schema by exactly one version until the current one is reached.
public class AppRealmMigration implements s {

    /**
     * Must equal the version the last migration block below produces; raise both together when a
     * block is added.
     */
    public static final int CURRENT_SCHEMA_VERSION = 16;

    /**
     * Steps run as a chain: each block runs only when oldVersion matches and then increments it,
     * so a database at version 0 passes through every later block in order, and one already at 16
     * runs none.
     */
    @Override
    public void a(g realm, long oldVersion, long newVersion) {
        x schema = realm.u();

        if (oldVersion == 0) {
            schema.a("Audio").b("filename");
            oldVersion++;
        }

        if (oldVersion == 1) {
            // After this step the record key is id, carrying over the value that was in mId; the
            // other m-prefixed fields take their plain names.
            schema.a("PlayerInfo").b()
                .a("id", Integer.class)
                .a(new u.c() {
                    @Override
                    public void a(h obj) {
                        obj.a("id", (Object) obj.a("mId"));
                    }
                })
                .b("mId")
                .g("id")
                .a("mState", "state")
                .a("mAudio", "audio")
                .a("mSharedAudioId", "sharedAudioId");
            oldVersion++;
        }

        if (oldVersion == 2) {
            schema.a("Audio")
                .a("createdAt", Date.class, i.REQUIRED)
                .a(new u.c() {
                    @Override
                    public void a(h obj) {
                        // createdAt starts as a copy of recordedAt for existing audio.
                        obj.a("createdAt", (Object) obj.a("recordedAt"));
                    }
                });
            oldVersion++;
        }

        if (oldVersion == 3) {
            schema.a("Audio")
                .a("uploadingProgress", Integer.class, i.REQUIRED)
                .a("state", String.class, i.REQUIRED)
                .a(new u.c() {
                    @Override
                    public void a(h obj) {
                        // Audio with sync set becomes SYNCHRONIZED at progress 100; all other
                        // audio becomes READY_TO_UPLOAD at progress 0.
                        if ((Boolean)obj.a("sync")) {
                            obj.a("uploadingProgress", Integer.valueOf(100));
                            obj.a("state", (Object) "SYNCHRONIZED");
                        }
                        else {
                            obj.a("uploadingProgress", Integer.valueOf(0));
                            obj.a("state", (Object) "READY_TO_UPLOAD");
                        }
                    }
                })
                .b("sync")
                .b("uploading");
            oldVersion++;
        }

        if (oldVersion == 4) {
            schema.a("Audio")
                .a("sharable", Boolean.class, i.REQUIRED)
                .a(new u.c() {
                    @Override
                    public void a(h dynamicObject) {
                        dynamicObject.a("sharable", Boolean.valueOf(false));
                    }
                });
            oldVersion++;
        }

        if (oldVersion == 5) {
            schema.a("Audio")
                .a("authorId", String.class);
            oldVersion++;
        }

        if (oldVersion == 6) {
            // Author is set up before the Audio step in the same block uses it as the type of the
            // author field, so this order must stay.
            schema.b("Author")
                .a("userId", String.class, i.PRIMARY_KEY)
                .a("name", String.class, i.REQUIRED)
                .a("profileImage", String.class, i.REQUIRED);
            schema.a("Audio")
                .a("author", schema.a("Author"))
                .b("authorId")
                .b("authorImageUrl");
            oldVersion++;
        }

        if (oldVersion == 7) {
            schema.a("Audio")
                .a("contentUri", String.class);
            oldVersion++;
        }

        if (oldVersion == 8) {
            // Step 9 reads the field named progress, so this step must run before it.
            schema.a("Audio")
                .a("uploadingProgress", "progress");
            oldVersion++;
        }

        if (oldVersion == 9) {
            schema.a("Audio")
                .a("progressPercentage", Float.class, i.REQUIRED)
                .a(new u.c() {
                    @Override
                    public void a(h obj) {
                        Object progress = obj.a("progress");
                        // Only a Long is carried over; any other value, including null, becomes
                        // -1.
                        if (progress instanceof Long) {
                            obj.a("progressPercentage", Float.valueOf(((Long)progress).floatValue()));
                        } else {
                            obj.a("progressPercentage", Float.valueOf(-1f));
                        }
                    }
                })
                .b("progress");
            oldVersion++;
        }

        if (oldVersion == 10) {
            schema.a("PlayerInfo")
                .a("playbackTime", Long.class, i.REQUIRED)
                .a(new u.c() {
                    @Override
                    public void a(h obj) {
                        obj.a("playbackTime", Integer.valueOf(0));
                    }
                });
            oldVersion++;
        }

        if (oldVersion == 11) {
            schema.a("Audio")
                .a("durationInMillis", Long.class, i.REQUIRED)
                .a(new u.c() {
                    @Override
                    public void a(h obj) {
                        long durationInSeconds = obj.e("durationInSeconds");
                        // For example, 95 seconds becomes 95000 milliseconds.
                        obj.a("durationInMillis", Long.valueOf(durationInSeconds * 1000));
                    }
                })
                .b("durationInSeconds");
            oldVersion++;
        }

        if (oldVersion == 12) {
            schema.a("Audio")
                .a("offline", Boolean.class, i.REQUIRED)
                .a(new u.c() {
                    @Override
                    public void a(h obj) {
                        // Audio whose file is no longer at audioPath is marked not offline, and
                        // its audioPath is nulled.
                        if (FileUtils.fileExists(obj.j("audioPath"))) {
                            obj.a("offline", Boolean.valueOf(true));
                        } else {
                            obj.a("offline", Boolean.valueOf(false));
                            obj.a("audioPath", (Object) null);
                        }
                    }
                });
            oldVersion++;
        }

        if (oldVersion == 13) {
            schema.a("Audio")
                .a("downloadState", Integer.class, i.REQUIRED)
                .a(new u.c() {
                    @Override
                    public void a(h obj) {
                        // This step depends on the offline field added in step 12, so it must stay
                        // after it. Audio that is not offline gets NONE; offline audio gets READY
                        // or DOWNLOADED depending on audioPath.
                        if (!obj.b("offline")) {
                            obj.a("downloadState", Integer.valueOf(MediaTask.DownloadState.NONE.getCode()));
                        } else if (obj.n("audioPath")) {
                            obj.a("downloadState", Integer.valueOf(MediaTask.DownloadState.READY.getCode()));
                        } else {
                            obj.a("downloadState", Integer.valueOf(MediaTask.DownloadState.DOWNLOADED.getCode()));
                        }
                    }
                });
            oldVersion++;
        }

        if (oldVersion == 14) {
            schema.a("PlayerInfo")
                .a("playlistName", String.class)
                .a(new u.c() {
                    @Override
                    public void a(h obj) {
                        // Every stored PlayerInfo is reset to the invalid state, so playback
                        // position, current audio and shared audio id are dropped in this step.
                        obj.a("state", (Object) PlayerInfo.STATE_INVALID);
                        obj.a("audio", (Object) null);
                        obj.a("sharedAudioId", (Object) null);
                        obj.a("playbackTime", 0l);
                        obj.a("playlistName", (Object) null);
                    }
                });
            oldVersion++;
        }

        if (oldVersion == 15) {
            schema.a("Audio")
                .a("youtubeUrl", String.class);
            oldVersion++;
        }

        // Only reached when the chain ended at the current schema version.
        if (oldVersion == 16) {
            Logger.log("Realm Migration finished: CURRENT_SCHEMA_VERSION = " + oldVersion);
        }
    }
}
