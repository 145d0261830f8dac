/*
 * Declares the three Retrofit GET calls of the channel API relative to its base URL: a page of
 * posts by page and count, one post by id, and a text search. Each reply is parsed into one of the
 * callback classes.
 */
package com.bralatia.junio.rests;

import com.bralatia.junio.callbacks.CallbackChannel;
import com.bralatia.junio.callbacks.CallbackChannelDetail;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("api/get_posts")
    Call<CallbackChannel> getPostByPage(@Query("page") int page, @Query("count") int count);

    @GET("api/get_post_detail")
    Call<CallbackChannelDetail> getPostDetail(@Query("id") String id);

    @GET("api/get_search_results")
    Call<CallbackChannel> getSearchPosts(@Query("search") String search, @Query("count") int count);
}
