package com.bralatia.junio.activities;

import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * The stream player for rtmp:// URLs, reading them through the RTMP data sources.
 */
public class ActivityRtmpPlayer extends ActivityStreamPlayer {

    @Override
    protected DataSource.Factory createDataSourceFactory() {
        return new RtmpDataSourceFactory();
    }
}
