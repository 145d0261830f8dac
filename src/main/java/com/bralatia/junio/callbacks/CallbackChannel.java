/*
 * Reply of the page and search calls: a status, a total count (-1 until set) and the channels.
 */
package com.bralatia.junio.callbacks;

import com.bralatia.junio.models.Channel;

import java.util.ArrayList;
import java.util.List;

public class CallbackChannel {

    public String status = "";
    public int count_total = -1;
    public List<Channel> posts = new ArrayList<>();
}
