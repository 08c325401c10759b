/*
 * Shows one session of one package as text and bars drawn straight onto the Canvas. visualize asks
 * AnalyzerCore for the latest session id, and drawGraph then starts five separate queries. Each
 * query's listener replaces one volatile field and calls refresh. refresh posts requestLayout and
 * invalidate to the UI thread, so onMeasure sizes the view from the current row counts and onDraw
 * paints whatever has arrived. The sections fill in one by one, in whatever order the answers
 * come.
 */
package com.samsung.velvet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.samsung.velvet.core.AnalyzerCore;
import com.samsung.velvet.listeners.GetAddtionalInfoListener;
import com.samsung.velvet.listeners.GetGanttChartDataListener;
import com.samsung.velvet.listeners.GetLogDumpListener;
import com.samsung.velvet.listeners.GetMileStoneDataListener;
import com.samsung.velvet.listeners.GetSessionDataListener;
import com.samsung.velvet.listeners.GetSessionIdListener;
import com.samsung.velvet.model.GanttChartData;
import com.samsung.velvet.model.LogData;
import com.samsung.velvet.model.MileStoneData;
import com.samsung.velvet.model.TagData;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one session with plain Canvas calls: a header, the Gantt bars of its START/END pairs with
 * the milestones as vertical lines, the milestone list, the log dump and the additional info. The
 * data comes from AnalyzerCore; its listeners run on the database thread, so they only swap the
 * fields and post a redraw.
 */
public class AnalysisWidget extends View {

    /**
     * Gantt rows take these colours by index, wrapping around, so the fifth row is blue again.
     */
    private static final int[] BAR_COLORS = {Color.BLUE, Color.rgb(0, 150, 0), Color.MAGENTA, Color.rgb(0, 150, 150)};

    private String packageName;
    /**
     * Each data field is written on the database thread and read on the UI thread. A listener
     * replaces the whole reference, and volatile makes the new value visible to onDraw.
     */
    private volatile String sessionId;
    private volatile TagData tagData;
    private volatile List<GanttChartData> ganttChartData = new ArrayList<>();
    private volatile List<MileStoneData> mileStoneData = new ArrayList<>();
    private volatile List<LogData> logDump = new ArrayList<>();
    private volatile String addtionalInfo;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private final float padding;

    public AnalysisWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        lineHeight = 18 * density;
        padding = 8 * density;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Draws the package's latest session, or an empty page when it has none.
     */
    public void visualize(String packageName) {
        this.packageName = packageName;
        AnalyzerCore.getInstance().getLatestSessionId(packageName, new GetSessionIdListener() {
            @Override
            public void updateData(final String latestSessionId) {
                // The id arrives on the database thread, so the choice between drawing and
                // clearing is moved to the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (latestSessionId != null) {
                            drawGraph(latestSessionId);
                        } else {
                            // With no session for the package, every field goes back to empty. The
                            // next draw then shows only the "No sessions" line instead of an
                            // earlier session.
                            sessionId = null;
                            tagData = null;
                            ganttChartData = new ArrayList<>();
                            mileStoneData = new ArrayList<>();
                            logDump = new ArrayList<>();
                            addtionalInfo = null;
                            refresh();
                        }
                    }
                });
            }
        });
    }

    public void drawGraph(String sessionId) {
        this.sessionId = sessionId;
        AnalyzerCore analyzerCore = AnalyzerCore.getInstance();
        // The five queries are independent and each answer triggers its own redraw. The header
        // waits for this one, because onDraw needs tagData.
        analyzerCore.getSessionData(sessionId, new GetSessionDataListener() {
            @Override
            public void updateData(TagData data) {
                tagData = data;
                refresh();
            }
        });
        analyzerCore.getGanttChartData(sessionId, new GetGanttChartDataListener() {
            @Override
            public void updateData(List<GanttChartData> data) {
                ganttChartData = data;
                refresh();
            }
        });
        analyzerCore.getMileStoneData(sessionId, new GetMileStoneDataListener() {
            @Override
            public void updateData(List<MileStoneData> data) {
                mileStoneData = data;
                refresh();
            }
        });
        analyzerCore.getLogDump(sessionId, new GetLogDumpListener() {
            @Override
            public void updateLogDump(List<LogData> data) {
                logDump = data;
                refresh();
            }
        });
        analyzerCore.getAddtionalInfo(sessionId, new GetAddtionalInfoListener() {
            @Override
            public void updateData(String data) {
                addtionalInfo = data;
                refresh();
            }
        });
    }

    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void refresh() {
        // Posting lets the database thread ask for a redraw. requestLayout is needed as well as
        // invalidate because the height depends on how many rows each list holds.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        });
    }

    private String[] infoLines() {
        // No additional info gives no lines. Otherwise there is one line per newline-separated
        // piece, so "a\nb" takes two lines.
        return addtionalInfo == null ? new String[0] : addtionalInfo.split("\n");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Four of the five fixed lines are the header and the three section titles; the fifth
        // leaves room under the last baseline. With 2 Gantt rows, 3 milestones, 4 log rows and 1
        // info line that is 15 lines, or 15 * lineHeight + 2 * padding pixels, which resolveSize
        // then fits to the parent's limit.
        int lines = 5 + ganttChartData.size() + mileStoneData.size() + logDump.size() + infoLines().length;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (lines * lineHeight + 2 * padding), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read once into a local so that a listener swapping tagData during the draw cannot change
        // the summary halfway through.
        TagData session = tagData;
        float y = padding + lineHeight;
        paint.setColor(Color.BLACK);
        if (sessionId == null || session == null) {
            canvas.drawText("No sessions for " + packageName, padding, y, paint);
            return;
        }
        String title = session.getUtteranceText() != null && session.getUtteranceText().length() > 0
                ? session.getUtteranceText() : "No session name";
        if (session.isCorrupt()) {
            paint.setColor(Color.RED);
            title = title + " (corrupt)";
        }
        canvas.drawText(title + "  " + session.getTotalTimeTaken() + "ms  session " + sessionId, padding, y, paint);
        y = drawGantt(canvas, session, y + lineHeight);

        // drawGantt always ends with the milestone orange, so the paint goes back to black for the
        // text.
        paint.setColor(Color.BLACK);
        canvas.drawText("Milestones", padding, y, paint);
        for (MileStoneData mileStone : mileStoneData) {
            y += lineHeight;
            canvas.drawText("+" + mileStone.getStartTimeinMs() + "ms  " + mileStone.getAssociatedMethod() + ": "
                    + mileStone.getTitle() + "  (" + mileStone.getTimeTakenInMs() + "ms after previous)", padding, y, paint);
        }
        y += lineHeight;
        canvas.drawText("Log dump", padding, y, paint);
        for (LogData logData : logDump) {
            y += lineHeight;
            // Offsets are relative to the session start.
            StringBuilder line = new StringBuilder("+" + (Long.parseLong(logData.getTimestamp()) - session.getStartTime()) + "ms");
            // Missing parts are skipped, so a row with only a tag reads like "+250ms tag".
            for (String field : new String[]{logData.getLogCategory(), logData.getTag(), logData.getType(), logData.getMethod(), logData.getValue()}) {
                if (field != null) {
                    line.append(' ').append(field);
                }
            }
            canvas.drawText(line.toString(), padding, y, paint);
        }
        y += lineHeight;
        canvas.drawText("Additional info", padding, y, paint);
        for (String line : infoLines()) {
            y += lineHeight;
            canvas.drawText(line, padding, y, paint);
        }
    }

    /**
     * Bars on a time axis that spans the session; the row titles take the left third.
     */
    private float drawGantt(Canvas canvas, TagData session, float y) {
        float left = getWidth() / 3f;
        float right = getWidth() - padding;
        // The axis covers the session time or, if longer, the latest bar end or milestone, so
        // nothing is drawn past the right edge. The floor of 1 keeps the scale finite when the
        // session time is 0 and nothing else extends it.
        long span = Math.max(1, session.getTotalTimeTaken());
        for (GanttChartData row : ganttChartData) {
            for (GanttChartData.Time time : row.getTimeList()) {
                span = Math.max(span, time.getStartTimeinMs() + time.getTimeTakenInMs());
            }
        }
        for (MileStoneData mileStone : mileStoneData) {
            span = Math.max(span, mileStone.getStartTimeinMs());
        }
        // Pixels per millisecond. On a 900 px wide view with 16 px padding, the axis runs from 300
        // to 884, and a 2000 ms span gives 0.292 px per ms.
        float scale = (right - left) / span;
        // The header's baseline, the top of the first row, where the milestone lines begin.
        float top = y - lineHeight;
        for (int i = 0; i < ganttChartData.size(); i++) {
            GanttChartData row = ganttChartData.get(i);
            long total = 0;
            paint.setColor(BAR_COLORS[i % BAR_COLORS.length]);
            for (GanttChartData.Time time : row.getTimeList()) {
                float start = left + time.getStartTimeinMs() * scale;
                // Bars are 0.7 of a line high and sit on the row's baseline. A zero-length time
                // still gets 1 px so it stays visible.
                canvas.drawRect(start, y - lineHeight * 0.7f, Math.max(start + 1, start + time.getTimeTakenInMs() * scale), y, paint);
                // The row title shows the sum of its durations, not the distance from the first
                // start to the last end.
                total += time.getTimeTakenInMs();
            }
            paint.setColor(Color.BLACK);
            canvas.drawText(row.getTitle() + " " + total + "ms", padding, y, paint);
            y += lineHeight;
        }
        paint.setColor(Color.rgb(255, 140, 0));
        for (MileStoneData mileStone : mileStoneData) {
            float x = left + mileStone.getStartTimeinMs() * scale;
            // The lines run down to the last row's baseline, so with no rows they have no length.
            canvas.drawLine(x, top, x, y - lineHeight, paint);
        }
        // The baseline for the next text line, one line below the last row.
        return y;
    }
}
