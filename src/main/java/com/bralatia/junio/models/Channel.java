/*
 * Carries one channel between the API replies, the favourites table and the screens. It is
 * Serializable, so it can travel in Intent extras.
 */
package com.bralatia.junio.models;

import java.io.Serializable;

/**
 * One channel as the REST API sends it; the field names are the API's JSON names.
 */
public class Channel implements Serializable {

    public String category_name;
    public String channel_id;
    public String channel_name;
    public String channel_image;
    public String channel_url;
    public String channel_description;
    public String channel_type;
    public String video_id;

    /**
     * Sets only the id and leaves the other fields null. That is enough for RemoveFav, which reads
     * nothing but channel_id.
     */
    public Channel(String channel_id) {
        this.channel_id = channel_id;
    }

    /**
     * The parameter order matches the favourites table's COLUMNS, which getFavRow relies on when
     * it passes cursor columns 0 to 7 by position.
     */
    public Channel(String category_name, String channel_id, String channel_name, String channel_image,
                   String channel_url, String channel_description, String channel_type, String video_id) {
        this.category_name = category_name;
        this.channel_id = channel_id;
        this.channel_name = channel_name;
        this.channel_image = channel_image;
        this.channel_url = channel_url;
        this.channel_description = channel_description;
        this.channel_type = channel_type;
        this.video_id = video_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }
}
