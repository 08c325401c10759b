/*
 * Hosts a screen showing one package's utterance analysis in a widget, plus a side drawer that
 * lists recent utterances grouped by day. Intent extras supply the package name and an optional
 * session id. inflate binds the views, listeners and date comparator, then draws either that
 * session or the package overview. getUtteranceData asks the analyzer core for up to 100 recent
 * utterances and groups them by day string. On the UI thread it swaps the grouping into the
 * fields, and updateUtteranceListView then feeds either the full grouping or a copy without
 * corrupt entries to the nested adapter.
 */
package com.samsung.velvet.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.samsung.velvet.R;
import com.samsung.velvet.core.AnalyzerCore;
import com.samsung.velvet.listeners.GetUtteranceDataListener;
import com.samsung.velvet.model.UtteranceData;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalysisActivity extends Activity {
    private static final String TAG = AnalysisActivity.class.getName() + ":vla";

    private String packageName = "";
    private String sessionId = null;
    private AnalyzerCore analyzerCore;
    private AnalysisWidget analysisWidget;
    private ImageButton close_button;
    private ImageButton drawer_button;
    private ExpandableListView expandableListView;
    private CustomExpandableListAdapter expandableListAdapter;
    /**
     * Day key ("dd-MM-yyyy") to the utterances on that day. It is replaced wholesale on each fetch
     * and is never edited in place.
     */
    private HashMap<String, List<UtteranceData>> expandableListDetail;
    private DrawerLayout drawerLayout;
    private boolean minimized;
    private static int animationHeight;
    private static int maximizedHeight;
    private static int minimizedHeight;

    private CheckBox corruptDataCheckBox;
    /**
     * Static, so the filter state is shared by every instance of this activity. It is true when
     * corrupt utterances are listed and false when they are hidden.
     */
    private static boolean corruptDataShow = true;
    private List<String> expandableListTitle = new ArrayList<>();
    /**
     * Filtered copies built from expandableListDetail by updateUtteranceListView. They are only
     * refreshed while corrupt entries are hidden.
     */
    private List<String> nonCorruptExpandableListTitle;
    private HashMap<String, List<UtteranceData>> nonCorruptExpandableListDetail;

    /**
     * Assigned at the end of inflate, and it must exist before the first fetch result is sorted.
     */
    Comparator<String> expandableListTitleStringComparator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate package " + getIntent().getStringExtra("PACKAGE_NAME"));
        setContentView(R.layout.activity_analysis);

        // SESSION_ID is optional here. Without it, sessionId stays null and inflate shows the
        // package overview instead of one session.
        packageName = getIntent().getStringExtra("PACKAGE_NAME");
        if (getIntent().hasExtra("SESSION_ID")) {
            sessionId = getIntent().getStringExtra("SESSION_ID");
        }
        analyzerCore = AnalyzerCore.getInstance();
        // Runs before inflate, because inflate immediately asks the widget to draw from analyzer
        // data.
        analyzerCore.initAnalyzer(this, packageName);
        inflate();
        // Must follow inflate, which is where analysisWidget is looked up.
        analysisWidget.setPackageName(packageName);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d(TAG, "onNewIntent package " + getIntent().getStringExtra("PACKAGE_NAME"));
        packageName = getIntent().getStringExtra("PACKAGE_NAME");
        analyzerCore = AnalyzerCore.getInstance();
        analyzerCore.initAnalyzer(this, packageName);
        // Unlike onCreate, an absent session id resets the field, so a reused activity doesn't
        // keep showing the previous intent's session.
        if (intent.hasExtra("SESSION_ID")) {
            sessionId = intent.getStringExtra("SESSION_ID");
        } else {
            sessionId = null;
        }
        // Re-runs the full view binding and drawing for the new package, then refetches the drawer
        // list, since onAttachedToWindow does not fire again for a reused window.
        inflate();
        analysisWidget.setPackageName(packageName);
        getUtteranceData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void inflate() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        analysisWidget = (AnalysisWidget) findViewById(R.id.analysis_widget);
        drawer_button = (ImageButton) findViewById(R.id.drawer_button);
        corruptDataCheckBox = findViewById(R.id.corruptDataCheckBox);
        // Checked means hide corrupt entries. Either way the list is rebuilt from the current
        // grouping without a new fetch.
        corruptDataCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    corruptDataShow = false;
                    updateUtteranceListView();
                } else {
                    corruptDataShow = true;
                    updateUtteranceListView();
                }
            }
        });
        // Each inflate takes the filter state from the box.
        corruptDataShow = !corruptDataCheckBox.isChecked();


        drawer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                analysisWidget.hideSoftKeyboard();
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                // Refetches on every button press, whether the drawer is opening or closing.
                getUtteranceData();

            }
        });

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Starting to drag a closed drawer open also triggers a refetch, so the list is
                // fresh when it appears.
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                        getUtteranceData();
                    }
                }
            }
        });

        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        // On the first call the adapter is still null; updateUtteranceListView creates it when the
        // first data arrives.
        expandableListView.setAdapter(expandableListAdapter);

        if (expandableListAdapter != null) {
            if (expandableListAdapter.getGroupCount() > 0) {
                expandableListView.expandGroup(0);
            }
        }

        // Creates the grouping map once. Each list refresh replaces it together with the titles.
        if (expandableListDetail == null) {
            expandableListDetail = new HashMap<>();
        }

        // This method is called when the group is expanded
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });


// This method is called when the group is collapsed
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });


// This method is called when the child in any group is clicked
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Picks the same title list and map that the adapter is currently showing, so the
                // group and child positions resolve to the clicked utterance.
                if (corruptDataShow) {
                    drawGraph(expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSessionId());
                } else {
                    drawGraph(nonCorruptExpandableListDetail.get(nonCorruptExpandableListTitle.get(groupPosition)).get(childPosition).getSessionId());
                }

                drawerLayout.closeDrawer(Gravity.START);
                // Returning false leaves the click unconsumed, so the list view's default handling
                // still runs.
                return false;
            }
        });

        // A session id from the intent draws that one session; otherwise the widget visualizes the
        // whole package.
        if (sessionId != null) {
            drawGraph(sessionId);
        } else {
            visualize(packageName);
        }
        expandableListTitleStringComparator = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                final DateFormat f = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    // Parses both keys into dates instead of comparing strings, because
                    // "dd-MM-yyyy" text would order by day of month first. Comparing o2 to o1 puts
                    // later days first. If o1 is the later day, o2 is earlier, the result is
                    // negative, and o1 sorts ahead.
                    return  f.parse(o2).compareTo(f.parse(o1));
                } catch (ParseException e ) {
                    // A key that doesn't match the pattern aborts the sort with an unchecked
                    // exception. Keys built in getUtteranceData always use the same pattern.
                    throw new IllegalArgumentException(e);
                }
            }
        };
    }

    private void drawGraph(String sessionId) {
        analysisWidget.drawGraph(sessionId);
    }

    private void visualize(String packageName) {
        analysisWidget.visualize(packageName);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first fetch happens here rather than in onCreate, after inflate has set the
        // comparator and the list view.
        getUtteranceData();
    }

    private void getUtteranceData() {
        // A fresh map per fetch: the callback fills it, and only the UI thread publishes it, so
        // the fields never hold a half-built grouping.
        final HashMap<String, List<UtteranceData>> groupedDetail = new HashMap<>();

        // The second argument, 100, is passed to the core as the limit on recent utterances. The
        // listener receives them as one list.
        analyzerCore.getRecentUtterancesList(packageName,100, new GetUtteranceDataListener() {
            @Override
            public void updateUtteranceData(List<UtteranceData> utteranceDataList) {
                Log.d(TAG, "LIST SIZE " + utteranceDataList.size());
                for (UtteranceData utteranceData : utteranceDataList) {
                    // getStartTime is a string of epoch milliseconds. A value that isn't a number
                    // makes parseLong throw and stops grouping for the rest of the list.
                    Date dateObj = new Date(Long.parseLong(utteranceData.getStartTime()));
                    SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy");
                    String format = fmt.format(dateObj);

                    // Utterances whose start times format to the same day share one list, kept in
                    // the order they arrived. For example, five utterances across three days give
                    // three keys.
                    if (groupedDetail.containsKey(format)) {
                        List<UtteranceData> utteranceDatas = groupedDetail.get(format);
                        utteranceDatas.add(utteranceData);
                    } else {
                        List<UtteranceData> utteranceDatas = new ArrayList<>();
                        utteranceDatas.add(utteranceData);
                        groupedDetail.put(format, utteranceDatas);
                    }
                }
                // Whatever thread the callback runs on, the field swap and the list view update
                // are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        expandableListDetail = groupedDetail;
                        expandableListTitle = new ArrayList<>(groupedDetail.keySet());
                        // Titles are sorted newest day first, so group 0, which is expanded after
                        // the update, is the most recent day.
                        expandableListTitle.sort(expandableListTitleStringComparator);
                        updateUtteranceListView();

                    }
                });
            }
        });

    }

    private void updateUtteranceListView() {
        nonCorruptExpandableListDetail = new HashMap<>();
        // When hiding corrupt entries, every day key is kept even if its filtered list ends up
        // empty. Such a day still shows as a group with no children.
        if (!corruptDataShow) {
            //Removing the corrupt entries
            for(Map.Entry<String, List<UtteranceData>> entry: expandableListDetail.entrySet()) {
                List<UtteranceData> utteranceDataList = entry.getValue();
                List<UtteranceData> newUtteranceDataList = new ArrayList<>();
                for (UtteranceData utteranceData: utteranceDataList){
                    if(!utteranceData.isCorrupt()) {
                        newUtteranceDataList.add(utteranceData);
                    }
                }
                nonCorruptExpandableListDetail.put(entry.getKey(), newUtteranceDataList);
            }

            // The first data to arrive creates the adapter; later updates swap the adapter's
            // references instead.
            if(expandableListAdapter == null) {

                nonCorruptExpandableListTitle = new ArrayList<>(nonCorruptExpandableListDetail.keySet());
                nonCorruptExpandableListTitle.sort(expandableListTitleStringComparator);
                expandableListAdapter = new CustomExpandableListAdapter(
                        getApplicationContext(), nonCorruptExpandableListTitle, nonCorruptExpandableListDetail);

            } else {
                // The map and titles are swapped together, because getChildrenCount looks up each
                // title in the map.
                expandableListAdapter.setExpandableListDetail(nonCorruptExpandableListDetail);
                nonCorruptExpandableListTitle = new ArrayList<>(nonCorruptExpandableListDetail.keySet());
                nonCorruptExpandableListTitle.sort(expandableListTitleStringComparator);
                expandableListAdapter.setExpandableListTitle(nonCorruptExpandableListTitle);
                expandableListAdapter.notifyDataSetChanged();
            }
        } else {
            // Showing everything hands the adapter the fetched collections themselves, not copies.
            if(expandableListAdapter == null) {
                expandableListAdapter = new CustomExpandableListAdapter(
                        getApplicationContext(), expandableListTitle, expandableListDetail);

            } else {
                expandableListAdapter.setExpandableListDetail(expandableListDetail);
                expandableListAdapter.setExpandableListTitle(expandableListTitle);
            }

        }
        // Reattaching the adapter makes the list view reload from it, including the
        // show-everything branch, which doesn't notify.
        expandableListView.setAdapter(expandableListAdapter);

        // Opens the newest day after each rebuild, when there is at least one group.
        if (expandableListAdapter != null) {
            if (expandableListAdapter.getGroupCount() > 0) {
                expandableListView.expandGroup(0);
            }
        }
    }

    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each animation frame adds animationHeight until the view reaches
                // maximizedHeight. The growth is per frame, not tied to interpolatedTime, so the
                // step count depends on the frame rate. For example, from 100 with a step of 80
                // toward 300, the frames give 180, 260 and 340, and 340 is clamped to 300.
                if (v.getLayoutParams().height < maximizedHeight) {
                    v.getLayoutParams().height = v.getLayoutParams().height + animationHeight;
                    v.requestLayout();
                } else if (v.getLayoutParams().height > maximizedHeight) {
                    v.getLayoutParams().height = maximizedHeight;
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // After the 1000 ms the animation ends, so the view stops short of maximizedHeight if too
        // few frames ran.
        animation.setDuration(1000);
        v.startAnimation(animation);
    }

    public static void collapse(final View v) {


        final int height = v.getLayoutParams().height;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Mirrors expand: each frame shrinks the view by animationHeight, and any
                // undershoot below minimizedHeight is clamped back up to it.
                if (v.getLayoutParams().height > minimizedHeight) {
                    v.getLayoutParams().height = v.getLayoutParams().height - animationHeight;
                    v.requestLayout();
                } else if (v.getLayoutParams().height < minimizedHeight) {
                    v.getLayoutParams().height = minimizedHeight;
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(1000);
        v.startAnimation(animation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed on to the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two-level list adapter: group titles are day keys, and each child is the utterance at that
     * index in the day's list. The title list and the map must stay in step, because a title
     * without a map entry fails on lookup.
     */
    public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

        private Context context;
        private List<String> expandableListTitle;
        private HashMap<String, List<UtteranceData>> expandableListDetail;

        /**
         * Keeps the references it is given, so the activity and the adapter share the same
         * collections until the setters replace them.
         */
        public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                           HashMap<String, List<UtteranceData>> expandableListDetail) {
            this.context = context;
            this.expandableListTitle = expandableListTitle;
            this.expandableListDetail = expandableListDetail;
        }

        public void setExpandableListDetail(HashMap<String, List<UtteranceData>> expandableListDetail) {
            this.expandableListDetail = expandableListDetail;
        }


        public void setExpandableListTitle(List<String> expandableListTitle) {
            this.expandableListTitle = expandableListTitle;
        }

        @Override
        public Object getChild(int listPosition, int expandedListPosition) {
            // Resolves the group position to its day key, then the child position to that day's
            // list.
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .get(expandedListPosition);
        }

        @Override
        public long getChildId(int listPosition, int expandedListPosition) {
            // Ids are plain positions, which matches hasStableIds returning false, since positions
            // move whenever the lists are replaced.
            return expandedListPosition;
        }

        @Override
        public View getChildView(int listPosition, final int expandedListPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            final UtteranceData expandedListText = (UtteranceData) getChild(listPosition, expandedListPosition);

            // Reuses a recycled row when one is given, so every field below is set on both new and
            // reused rows.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_item, null);
            }


            TextView expandedListTextView = (TextView) convertView
                    .findViewById(R.id.expandedListItem);
            if (expandedListText.getUtteranceText() != null && expandedListText.getUtteranceText().length() > 0) {
                expandedListTextView.setText(expandedListText.getUtteranceText());
            } else {
                expandedListTextView.setText("No session name");
            }

            TextView expandedListTotalTime = (TextView) convertView.findViewById(R.id.totalTime);
            // Converts milliseconds to seconds with at most two decimals. For example, 1234 gives
            // "1.23s", 1500 gives "1.5s" and 2000 gives "2s".
            float TTETime = expandedListText.getTotalTimeTaken() / 1000f;
            DecimalFormat df = new DecimalFormat("#.##");
            String TTETimeString = df.format(TTETime);
            String TTEString = TTETimeString + "s";
            expandedListTotalTime.setText(TTEString);

            // Both colors are set in each branch, because a recycled row may still carry red from
            // a corrupt utterance.
            if(expandedListText.isCorrupt()) {
                expandedListTextView.setTextColor(Color.RED);
                expandedListTotalTime.setTextColor(Color.RED);
            } else {
                expandedListTextView.setTextColor(Color.BLACK);
                expandedListTotalTime.setTextColor(Color.BLACK);
            }


            return convertView;
        }

        @Override
        public int getChildrenCount(int listPosition) {
            // Counts the utterances under the group's day key. In the filtered view this can be
            // zero.
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .size();
        }

        @Override
        public Object getGroup(int listPosition) {
            return this.expandableListTitle.get(listPosition);
        }

        @Override
        public int getGroupCount() {
            // One group per day key in the current title list.
            return this.expandableListTitle.size();
        }

        @Override
        public long getGroupId(int listPosition) {
            return listPosition;
        }

        @Override
        public View getGroupView(int listPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            String listTitle = (String) getGroup(listPosition);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_group, null);
            }
            TextView listTitleTextView = (TextView) convertView
                    .findViewById(R.id.listTitle);
            // Applied on every bind, including recycled rows, and group titles are always bold.
            listTitleTextView.setTypeface(null, Typeface.BOLD);
            listTitleTextView.setText(listTitle);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Positions are not stable ids, because each refresh rebuilds the title and child
            // lists.
            return false;
        }

        @Override
        public boolean isChildSelectable(int listPosition, int expandedListPosition) {
            return true;
        }
    }
}
