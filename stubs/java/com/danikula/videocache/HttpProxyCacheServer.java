// Stand-in for AndroidVideoCache (com.danikula.videocache.HttpProxyCacheServer): getProxyUrl(url)
// gives MediaPlayer a URL it can play: the file:// URI of the copy in the app's cache dir
// (cache/video-cache) once the file has been fetched, else the original URL, while the file is
// fetched in the background for next time. The cache keeps at most 512 MB, dropping the least
// recently used files first. URLs that are not http(s) are handed back unchanged.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Maps a video URL either to its cached file or back to itself. One daemon thread downloads each
 * missing URL and prunes the cache afterwards. The fetching set, guarded by its own lock, stops a
 * URL from being queued twice while its download runs. The library instead serves every URL
 * through a local HTTP proxy that caches as the player reads. This stub runs no server, so an
 * uncached video plays from its origin while a separate download fills the cache.
 */
public class HttpProxyCacheServer {
    private static final long MAX_CACHE_BYTES = 512L * 1024 * 1024;

    private final File dir;
    private final ExecutorService fetcher = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "video-cache");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Set<String> fetching = new HashSet<>();

    public HttpProxyCacheServer(Context context) {
        dir = new File(context.getApplicationContext().getCacheDir(), "video-cache");
    }

    public String getProxyUrl(final String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) return url;
        final File file = cacheFile(url);
        if (file.isFile()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        synchronized (fetching) {
            if (!fetching.add(url)) return url;
        }
        fetcher.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, file);
                    trim();
                } catch (IOException e) {
                    Log.w("HttpProxyCacheServer", "could not cache " + url, e);
                } finally {
                    synchronized (fetching) {
                        fetching.remove(url);
                    }
                }
            }
        });
        return url;
    }

    /** Stand-in accessor: whether url has been fetched into the cache. */
    public boolean isCached(String url) {
        return url != null && cacheFile(url).isFile();
    }

    private File cacheFile(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        String extension = "";
        if (path != null && path.lastIndexOf('.') > 0 && path.length() - path.lastIndexOf('.') <= 5) {
            extension = path.substring(path.lastIndexOf('.'));
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) name.append(String.format("%02x", b));
            return new File(dir, name + extension);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void fetch(String url, File file) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File partial = new File(dir, file.getName() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status + " for " + url);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            if (!partial.renameTo(file)) throw new IOException("cannot move " + partial + " to " + file);
        } finally {
            connection.disconnect();
            partial.delete();
        }
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= MAX_CACHE_BYTES) break;
            if (f.getName().endsWith(".download")) continue;
            total -= f.length();
            f.delete();
        }
    }
}
