/*
 * Backs a fixed list of three menu entries. Each entry is a LabeledIcon built in the constructor
 * from a string resource, a drawable resource and an index from 0 to 2. getView inflates
 * action_list_item only when no recycled view is offered. It then shows the entry's text with its
 * icon on the left and stores the entry as the row's tag.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ActionListAdapter extends BaseAdapter {
    
    /**
     * Filled only in the constructor and never changed afterwards, so positions and counts stay
     * fixed for the adapter's lifetime.
     */
    private final ArrayList items = new ArrayList();
    private final LayoutInflater mInflater;

    public ActionListAdapter(final Launcher launcher) {

        mInflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Resources res = launcher.getResources();

        items.add(new LabeledIcon(this, res, R.string.menu_notifications, R.drawable.menu_widgets_icon, 0));
        items.add(new LabeledIcon(this, res, R.string.menu_edit, R.drawable.menu_wallpaper_icon, 1));
        items.add(new LabeledIcon(this, res, R.string.menu_custom_switch, R.drawable.menu_theme_icon, 2));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which stays stable because the list never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LabeledIcon entry = (LabeledIcon) getItem(position);
        View v;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.action_list_item, parent, false);
        } else {
            v = convertView;
        }

        // The cast requires the root of action_list_item, and any recycled row passed back, to be
        // a TextView.
        final TextView tv = (TextView) v;
        // Code holding only the row view can get its LabeledIcon back from the tag.
        tv.setTag(entry);
        tv.setText(entry.text);
        tv.setCompoundDrawablesWithIntrinsicBounds(entry.icon, null, null, null);
        return v;
    }
}
