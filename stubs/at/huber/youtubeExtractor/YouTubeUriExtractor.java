// Stands in for YouTubeUriExtractor of the android-youtubeExtractor library (not served). YouTube
// can't be reached here, so it finds no streams and hands null to onUrisAvailable.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

public abstract class YouTubeUriExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {
    private String videoId;

    public YouTubeUriExtractor(Context context) {
    }

    /** params[0] is the video id or link; the found streams are keyed by itag. */
    @Override
    protected SparseArray<YtFile> doInBackground(String... params) {
        videoId = params[0];
        return null;
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        onUrisAvailable(videoId, null, ytFiles);
    }

    protected abstract void onUrisAvailable(String videoId, String videoTitle,
            SparseArray<YtFile> ytFiles);
}
