/*
 * Shows the groups of one W3U list fetched over HTTP. onCreate reads the lista from the intent,
 * sets up the bar, the grid and an empty adapter, then calls loadData. loadData shows the progress
 * bar and starts an HttpGetTask whose callback either fills the adapter with the parsed groups or
 * shows the failed layout. The failed layout's retry button calls loadData again, so a retry runs
 * the same path from the start.
 */
package com.bralatia.junio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralatia.junio.R;
import com.bralatia.junio.adapters.AdapterNodoCategoria;
import com.bralatia.junio.models.ListaMoreContent;
import com.bralatia.junio.models.NodoLista;
import com.bralatia.junio.utils.HttpGetTask;
import com.bralatia.junio.utils.NetworkCheck;
import com.bralatia.junio.utils.SpacesItemDecoration;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Opens the W3U list of one lista (passed under "key.EXTRA_OBJC") and shows its groups in a
 * two-column grid; a tap opens the group's stations.
 */
public class ActivityDetailListaMoreContent extends AppCompatActivity {

    private RecyclerView recyclerView;
    private AdapterNodoCategoria adapter;
    private View progressBar;
    /**
     * Set once in onCreate; its nombre titles the bar and its url is what loadData fetches.
     */
    private ListaMoreContent lista;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_more_content);
        // The caller must put a ListaMoreContent under this key, since lista is read below for the
        // title and later in loadData for the url.
        lista = (ListaMoreContent) getIntent().getSerializableExtra("key.EXTRA_OBJC");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(lista.nombre);
        }

        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new SpacesItemDecoration(2, 6, true));
        recyclerView.setHasFixedSize(true);

        // Starts empty; the rows arrive only when the fetch in loadData answers.
        adapter = new AdapterNodoCategoria(this, new ArrayList<NodoLista.NodoCategoria>());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterNodoCategoria.OnItemClickListener() {
            @Override
            public void onItemClick(View v, NodoLista.NodoCategoria obj, int position) {
                Intent intent = new Intent(getApplicationContext(), ActivityNodoCategoriaDetail.class);
                intent.putExtra("key.EXTRA_OBJC", obj);
                startActivity(intent);
            }
        });

        // Called last, because its callback uses progressBar and adapter, which must be set by
        // then.
        loadData();
    }

    /**
     * Fetches the list's url; the body is the W3U JSON, null when the fetch failed.
     */
    private void loadData() {
        // On a retry this hides the failed layout and shows the grid again before the new fetch.
        showErrorState(false, "");
        progressBar.setVisibility(View.VISIBLE);
        new HttpGetTask(new HttpGetTask.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(JSONObject json) {
                progressBar.setVisibility(View.GONE);
                if (json != null) {
                    // The org.json object is turned back into text so Gson can map it onto
                    // NodoLista; its groups array becomes the adapter's rows.
                    NodoLista nodoLista = new Gson().fromJson(json.toString(), NodoLista.class);
                    adapter.setListData(Arrays.asList(nodoLista.groups));
                } else {
                    // The message depends on the connection at the time of failure: failed_text
                    // when a network is up, no_internet_text when not.
                    showErrorState(true, getString(NetworkCheck.isConnect(ActivityDetailListaMoreContent.this) ? R.string.failed_text : R.string.no_internet_text));
                }
            }
        }, this, lista.url, new ArrayList<String>(), false).execute();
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
        // Each call replaces the retry listener, so one tap runs loadData once.
        failedRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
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
