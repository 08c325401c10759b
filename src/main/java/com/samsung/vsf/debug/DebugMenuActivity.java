/*
 * Shows the developer options screen: a DebugMenuHelper supplies the option labels, a
 * DebugListAdapter displays them, and taps on a row or on a row's popup menu are handed back to
 * the helper.
 */
package com.samsung.vsf.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.samsung.android.svoice.R;
import com.samsung.vsf.shared.logging.VSFLog;

import java.util.ArrayList;

public class DebugMenuActivity extends Activity {

    private DebugMenuHelper mDebugMenu;
    private ArrayList<String> resultList;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity);
        getActionBar().setTitle("SVoice Developer Options");

        mDebugMenu = new DebugMenuHelper(this);
        VSFLog.setQAandDBLogging(true);
        listView = (ListView)findViewById(R.id.debug_options_list);
        resultList = mDebugMenu.processOnPrepareOptionMenu();
        adapter = new DebugListAdapter(this, resultList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The helper acts on the tapped position first, then labels are fetched again and
                // a new adapter is set, so labels that depend on the changed setting are redrawn.
                mDebugMenu.processOnOptionItemSelected(position);
                resultList = mDebugMenu.processOnPrepareOptionMenu();
                adapter = new DebugListAdapter(DebugMenuActivity.this, resultList);
                listView.setAdapter(adapter);
            }
        });
    }

    /**
     * DebugListAdapter's popup menus call this to pass the chosen item to the helper.
     */
    public void processOnMenuItemSelected(MenuItem item) {
        mDebugMenu.processOnMenuOptionSelected(item);
    }
}
