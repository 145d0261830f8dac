/*
 * Gathers the settings of one castable stream through a fluent Builder and turns them into the
 * Cast SDK's MediaInfo when a player loads it on a receiver. The Builder writes straight into a
 * single MediaData, so build() returns that same object, and later setter calls on the Builder
 * still change it. Fields that are never set keep Java defaults: 0 for stream and media type, null
 * for the texts.
 */
package com.bralatia.junio.cast;

import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A stream to cast and what the receiver shows about it, made with {@link Builder}.
 */
public final class MediaData {
    /**
     * Values for the Builder's setStreamType and setMediaType, which createMediaInfo passes
     * unchanged to MediaInfo and MediaMetadata.
     */
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int MEDIA_TYPE_MOVIE = 1;

    private final String url;
    private int streamType;
    private String contentType;
    private int mediaType;
    private String title;
    private String subtitle;
    /**
     * Keeps the order of the addPhotoUrl calls and may hold nulls.
     */
    private final List<String> photoUrls = new ArrayList<>();

    private MediaData(String url) {
        this.url = url;
    }

    /**
     * The Cast form: the URL is the content id; title, subtitle and photos go in the metadata
     * (null fields and null photo URLs are left out).
     */
    MediaInfo createMediaInfo() {
        // mediaType decides which kind of metadata the receiver is given.
        MediaMetadata metadata = new MediaMetadata(mediaType);
        if (title != null) {
            metadata.putString(MediaMetadata.KEY_TITLE, title);
        }
        if (subtitle != null) {
            metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
        }
        for (String photoUrl : photoUrls) {
            if (photoUrl != null) {
                metadata.addImage(new WebImage(Uri.parse(photoUrl)));
            }
        }
        // The stream type and the content type go through unchecked, because the Builder never
        // validates them.
        return new MediaInfo.Builder(url)
                .setStreamType(streamType)
                .setContentType(contentType)
                .setMetadata(metadata)
                .build();
    }

    public static class Builder {
        private final MediaData mediaData;

        public Builder(String url) {
            mediaData = new MediaData(url);
        }

        public Builder setStreamType(int streamType) {
            mediaData.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mediaData.contentType = contentType;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            mediaData.mediaType = mediaType;
            return this;
        }

        public Builder setTitle(String title) {
            mediaData.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            mediaData.subtitle = subtitle;
            return this;
        }

        public Builder addPhotoUrl(String photoUrl) {
            mediaData.photoUrls.add(photoUrl);
            return this;
        }

        /**
         * Returns the instance being built, not a copy, so two calls give the same object.
         */
        public MediaData build() {
            return mediaData;
        }
    }
}
