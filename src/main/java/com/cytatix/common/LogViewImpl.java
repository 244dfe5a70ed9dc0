/*
 * A RecyclerView that shows lines of text grouped by a category key, one row per line, and colours
 * the first date-time stamp found in each row. Lines live in a map from category to list.
 * setCurrentLogCategory stores the key, and refreshLogs has the inner adapter rebuild its flat
 * list from the map, then posts a full data-set change to the view's message queue. A null
 * category shows every category's lines in the map's iteration order, and a key with no list shows
 * nothing. The adapter and the holder read the outer view's fields, so initView must build the map
 * before it creates the adapter.
 */
package com.cytatix.common;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.constants.AdFormat;
import res.IdRes;
import res.LayoutRes;

public class LogViewImpl extends RecyclerView {
    /**
     * Starts on the main ad format's value, so until a category is set only that key's lines are
     * shown.
     */
    private String currentCategory = AdFormat.MAIN.value;
     private boolean recentOnly = false;
     private LogAdapter adapter;
     private int timeColor;

    /**
     * Raw map whose values are cast to List<String> when read; it must exist before LogAdapter is
     * built, because the adapter's constructor calls reloadLines.
     */
    private Map categoryLogs;

     SimpleDateFormat timeFormat;

    private String getNowTimeStr() {
        return timeFormat.format(new Date());
    }

    public LogViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colour applied to the matched timestamp span in bindLine.
        timeColor = Color.parseColor("#FFA500");
        // This pattern has the same shape as the regex in bindLine, so stamps made by
        // getNowTimeStr are matched and coloured when they appear in a line.
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        initView(context);
    }

    private void initView(Context context) {
        // Created before the adapter, because LogAdapter's constructor reads it through
        // reloadLines.
        categoryLogs = new HashMap();

        adapter = new LogAdapter();
        setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        setLayoutManager(linearLayoutManager);

    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void refreshLogs() {
        adapter.reloadLines();
        // The list is rebuilt at once, but the notification is posted, so it runs later on the
        // view's message queue rather than inside the caller's current work.
        post(()->{ notifyAdapter();});
    }




    public void setCurrentLogCategory(String category) {
        this.currentCategory = category;
        refreshLogs();
    }

     private class LogAdapter extends RecyclerView.Adapter {
        private List logLines;

        public LogAdapter() {
            logLines = new ArrayList();
            reloadLines();
        }

        public void bindLine(LogViewHolder holder, int position) {
            String line = (String) logLines.get(position);
            SpannableString format = new SpannableString(line);

            // Four-digit year, then one- or two-digit month, day, hour, minute and second; the
            // pattern is compiled again every time a row binds.
            Pattern pattern = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}");
            Matcher matcher = pattern.matcher(line);

            // Only the first match is coloured; rows with no stamp get the plain string, and the
            // exclusive flags keep text inserted at the span's edges uncoloured.
            if(matcher.find()){
                int start = matcher.start();
                int end = matcher.end();
                format.setSpan(new ForegroundColorSpan(timeColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.messageView.setText(format);
            }else{
                holder.messageView.setText(line);
            }
        }

        @Override
        public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.log_item, parent, false);
            return new LogViewHolder(view);
        }

        public void reloadLines() {
            logLines.clear();
            // A null category merges all lists in HashMap order, which need not match insertion
            // order.
            if (currentCategory ==null) {
                Iterator iterator = categoryLogs.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    for (String line : (List<String>) entry.getValue()) {
                        logLines.add(line);
                    }
                }
            } else {
                // An unknown key leaves the list empty, so the view shows no rows instead of
                // failing.
                List<String> linesList = (List<String>) categoryLogs.get(currentCategory);
                if (linesList != null) {
                    for (String line : linesList) {
                        logLines.add(line);
                    }
                }
            }

            // Keeps at most the first five lines, e.g. twelve stored lines show as five rows.
            if (recentOnly) {
                logLines = logLines.subList(0, Math.min(5, logLines.size()));
            }
        }

        @Override
        public int getItemCount() {
            return logLines.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLine((LogViewHolder) holder, position);
        }
    }

    private static class LogViewHolder extends RecyclerView.ViewHolder {
        TextView messageView;

        public LogViewHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(IdRes.log_entry_message);
        }
    }
}
