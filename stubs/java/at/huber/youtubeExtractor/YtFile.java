/*
 * Unlike the library's YtFile, which also carries a Format through getFormat, this stub holds only
 * the stream's URL.
 */
package at.huber.youtubeExtractor;

// Stand-in for the YouTube extractor library's stream entry (see YouTubeExtractor).

/** One stream of a video: its URL. */
public class YtFile {
    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
