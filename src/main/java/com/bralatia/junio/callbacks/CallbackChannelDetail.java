/*
 * Reply of the detail call: a status and one channel, null until filled.
 */
package com.bralatia.junio.callbacks;

import com.bralatia.junio.models.Channel;

public class CallbackChannelDetail {

    public String status = "";
    public Channel post = null;
}
