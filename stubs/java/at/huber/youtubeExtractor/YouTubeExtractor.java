/*
 * Unlike the library's YouTubeExtractor, this stub ignores the Context and the DASH-manifest and
 * WebM flags of extract, and it hands over a VideoMeta that holds no video details.
 */
package at.huber.youtubeExtractor;

// Stand-in for the YouTube extractor library, which no registry serves: it reads the stream list
// that the host named by the "youtube.host" setting gives for a watch URL's video id.

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Fetches {@code <youtube.host>/watch?v=<id>}, whose body lists one stream a line as
 * {@code itag url}, and hands the streams by itag to onExtractionComplete on the main thread
 * (null when the page can't be read).
 */
public abstract class YouTubeExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {
    private VideoMeta videoMeta;

    public YouTubeExtractor(Context context) {
    }

    public abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        execute(youtubeLink);
    }

    @Override
    protected SparseArray<YtFile> doInBackground(String... params) {
        String videoId = Uri.parse(params[0]).getQueryParameter("v");
        String host = System.getProperty("youtube.host", "https://www.youtube.com");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL(host + "/watch?v=" + videoId).openStream()))) {
            SparseArray<YtFile> files = new SparseArray<>();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+", 2);
                if (parts.length == 2 && parts[0].matches("\\d+")) {
                    files.put(Integer.parseInt(parts[0]), new YtFile(parts[1]));
                }
            }
            videoMeta = new VideoMeta();
            return files;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        onExtractionComplete(ytFiles, videoMeta);
    }
}
