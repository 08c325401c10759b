/*
 * Renders each debug option label as a list row; rows 1 and 5 also get a button that opens a
 * logging or PLM popup menu. Rows are inflated from debug_listview and recycled through a
 * ViewHolder kept in the view tag. Popup choices go back to the hosting DebugMenuActivity.
 */
package com.samsung.vsf.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.samsung.android.svoice.R;

import java.util.ArrayList;
import java.util.Collections;

public class DebugListAdapter extends  ArrayAdapter<String>  {

    private Context context;
    private ArrayList<String> values;

    public DebugListAdapter(Context context, ArrayList<String> values) {
        super(context, R.layout.debug_activity, R.id.debug_topic, values);
        this.context = context;
        this.values = new ArrayList<String>(values);
        Collections.copy(this.values, values);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its child views; a recycled row reuses the
        // saved holder, so text and icon are reset below on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.debug_listview, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.debug_topic);
            holder.image = (ImageView) convertView.findViewById(R.id.debug_more_options);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String s = values.get(position);
        holder.text.setText(s);
        holder.image.setImageResource(R.drawable.ic_debug_expand_more);
        // Positions 1 and 5 are the only ones whose popup inflates a menu. Visibility is set both
        // ways because a recycled row keeps its last state.
        if (position == 1 || position == 5) {
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.INVISIBLE);
        }
        final ImageButton popupBtn = (ImageButton) convertView.findViewById(R.id.debug_more_options);
        // The listener is replaced on every bind so the final position it captures matches the row
        // now shown.
        popupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(context, v);
                if (position == 1) {
                    popup.getMenuInflater().inflate(R.menu.menu_options_logging, popup.getMenu());
                } else if (position == 5) {
                    popup.getMenuInflater().inflate(R.menu.menu_options_plm, popup.getMenu());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item is forwarded only for a DebugMenuActivity context, and true is
                        // returned either way.
                        if (context instanceof DebugMenuActivity) {
                            ((DebugMenuActivity)context).processOnMenuItemSelected(item);
                        }
                        return true;
                    }
                });

                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu popup) {
                        popupBtn.setImageResource(R.drawable.ic_debug_expand_more);
                    }
                });
                // The icon shows the collapse arrow while the popup is open, and the dismiss
                // listener restores it.
                popupBtn.setImageResource(R.drawable.ic_debug_expand_less);
                popup.show();
            }
        });
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    static class ViewHolder {
        public TextView text;
        public ImageView image;
    }
}
