// Stands in for YtFile of the android-youtubeExtractor library (not served): one stream's URL.
package at.huber.youtubeExtractor;

public class YtFile {
    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
