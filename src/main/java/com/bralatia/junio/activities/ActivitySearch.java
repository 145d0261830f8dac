/*
 * Runs a channel search when the keyboard's search action fires, then shows the results, an empty
 * state or a failed state. requestAction reads and trims the field, cancels any earlier call,
 * clears the grid and both states, and enqueues one Retrofit call held in callbackCall. That
 * call's callback inserts the posts or falls to onFailRequest. The retry button and onDestroy both
 * go through callbackCall, the one piece of request state shared across methods. No load-more
 * listener is set on the adapter, so reaching the end of the grid asks for nothing more.
 */
package com.bralatia.junio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralatia.junio.R;
import com.bralatia.junio.adapters.AdapterChannel;
import com.bralatia.junio.callbacks.CallbackChannel;
import com.bralatia.junio.models.Channel;
import com.bralatia.junio.rests.RestAdapter;
import com.bralatia.junio.utils.NetworkCheck;
import com.bralatia.junio.utils.SpacesItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Searches the channels of the API by the text of the toolbar's field and shows the matches in a
 * two-column grid; a tap opens the channel.
 */
public class ActivitySearch extends AppCompatActivity {

    private EditText etSearch;
    private RecyclerView recyclerView;
    private AdapterChannel adapter;
    private View progressBar;
    /**
     * The latest search call; null until the first search, replaced by each new one.
     */
    private Call<CallbackChannel> callbackCall = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("");
        }

        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new SpacesItemDecoration(2, 6, true));
        recyclerView.setHasFixedSize(true);

        // The adapter installs its span lookup and scroll listener on recyclerView, which is why
        // the grid layout manager is set above first.
        adapter = new AdapterChannel(this, recyclerView, new ArrayList<Channel>());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterChannel.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Channel obj, int position) {
                Intent intent = new Intent(getApplicationContext(), ActivityDetailChannel.class);
                intent.putExtra("key.EXTRA_OBJC", obj);
                startActivity(intent);
            }
        });

        etSearch = findViewById(R.id.et_search);
        // Only the IME search action starts a search; returning false for other actions leaves
        // them to the default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    requestAction();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Starts a search for the trimmed text of the field; an empty text does nothing.
     */
    private void requestAction() {
        final String query = etSearch.getText().toString().trim();
        // A field of only spaces trims to "" and returns here, leaving the grid, the states and
        // any running call as they were.
        if (query.equals("")) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Closes the soft keyboard before the results load.
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

        // A search still running is cancelled so its late answer cannot add to the new results.
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
        // The old results are cleared before the new call, so the grid shows only the new query's
        // posts.
        adapter.resetListData();
        showErrorState(false, "");
        showEmptyState(false);
        progressBar.setVisibility(View.VISIBLE);

        callbackCall = RestAdapter.createAPI().getSearchPosts(query, 100);
        callbackCall.enqueue(new Callback<CallbackChannel>() {
            @Override
            public void onResponse(Call<CallbackChannel> call, Response<CallbackChannel> response) {
                CallbackChannel resp = response.body();
                // A body counts only when it is present and its status is "ok"; a missing body or
                // any other status goes to onFailRequest.
                if (resp != null && resp.status.equals("ok")) {
                    progressBar.setVisibility(View.GONE);
                    adapter.insertData(resp.posts);
                    // Zero posts hides the grid and shows no_post_found instead.
                    if (resp.posts.size() == 0) {
                        showEmptyState(true);
                    }
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackChannel> call, Throwable t) {
                // A call cancelled by a newer search or by onDestroy also ends here, and is
                // skipped so it shows no error.
                if (!call.isCanceled()) {
                    onFailRequest();
                }
            }
        });
    }

    private void onFailRequest() {
        progressBar.setVisibility(View.GONE);
        // failed_text when a network is up, no_internet_text when not.
        showErrorState(true, getString(NetworkCheck.isConnect(this) ? R.string.failed_text : R.string.no_internet_text));
    }

    private void showEmptyState(boolean show) {
        // The message is always no_post_found; show swaps between the grid and the no-item layout.
        View lytNoItem = findViewById(R.id.lyt_no_item);
        TextView noItemMessage = findViewById(R.id.no_item_message);
        noItemMessage.setText(R.string.no_post_found);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lytNoItem.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lytNoItem.setVisibility(View.GONE);
        }
    }

    private void showErrorState(boolean show, String message) {
        View lytFailed = findViewById(R.id.lyt_failed);
        TextView failedMessage = findViewById(R.id.failed_message);
        Button failedRetry = findViewById(R.id.failed_retry);

        failedMessage.setText(message);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lytFailed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lytFailed.setVisibility(View.GONE);
        }
        failedRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry reads the field again, so it searches for whatever text is there now;
                // an emptied field makes it do nothing.
                requestAction();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a late answer from changing views of a destroyed screen.
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The bar's up arrow acts as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
