// Stand-in for ExoPlayer's RTMP extension (no served package plays rtmp://): its data sources
// note the URL they are opened with and then fail with "RTMP is not available in this build".
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/**
 * Makes data sources for rtmp:// URLs that cannot play them.
 */
public final class RtmpDataSourceFactory implements DataSource.Factory {
    /** The URL the last data source was opened with (on the player's loading thread), or null. */
    public static volatile Uri lastOpenedUri;

    @Override
    public DataSource createDataSource() {
        return new RtmpDataSource();
    }

    private static final class RtmpDataSource implements DataSource {
        private Uri uri;

        @Override
        public void addTransferListener(TransferListener transferListener) {
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            lastOpenedUri = dataSpec.uri;
            throw new IOException("RTMP is not available in this build");
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            throw new IOException("RTMP is not available in this build");
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() {
            uri = null;
        }
    }
}
