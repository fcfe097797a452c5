package at.huber.youtubeExtractor;

// Stand-in for the YouTube extractor library's video details (see YouTubeExtractor); the app reads
// none of them.

public class VideoMeta {
}
