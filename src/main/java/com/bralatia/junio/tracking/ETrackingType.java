package com.bralatia.junio.tracking;

/**
 * What a tracked screen shows.
 */
public enum ETrackingType {
    TYPE_CHANNEL
}
