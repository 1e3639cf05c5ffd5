/*
 * Backs the suggestion list with one combined index. Positions 0 to apps.size() - 1 are apps, and
 * each later position maps to a cursor row once apps.size() is subtracted. setSuggestions swaps
 * both sources at once and owns the cursor, and the observer brings cursor changes back through
 * onDataSetChanged. getView picks one of two layouts by view type and fills the row from getText,
 * an app icon or the Intent from getItem.
 */
package com.android.quicksearchbox.ui;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvovo.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions of one query: the matching apps first, then the matching contacts (a cursor with
 * the columns Contacts._ID and Contacts.DISPLAY_NAME, observed while it is shown).
 */
public class SuggestionsAdapter extends BaseAdapter {

    private final Context context;
    private final SuggestionClickListener listener;
    private final SuggestionsDataObserver observer = new SuggestionsDataObserver(this);
    private List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
    private Cursor contacts;

    public SuggestionsAdapter(Context context, SuggestionClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Shows these apps and contacts (contacts may be null); the previous cursor is closed.
     */
    public void setSuggestions(List<ResolveInfo> apps, Cursor contacts) {
        // The adapter owns the cursor it was given, so the old one is detached from the observer
        // before it is closed, and its later notifications no longer reach this adapter.
        if (this.contacts != null) {
            this.contacts.unregisterDataSetObserver(observer);
            this.contacts.close();
        }
        // apps must not be null, because getCount and every position check call apps.size().
        this.apps = apps;
        this.contacts = contacts;
        if (contacts != null) {
            contacts.registerDataSetObserver(observer);
        }
        notifyDataSetChanged();
    }

    void onDataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 3 apps and a cursor of 5 contacts give 8 rows; with a null cursor only the 3
        // apps remain.
        return apps.size() + (contacts == null ? 0 : contacts.getCount());
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is an app row and type 1 a contact row, matching the two layouts, so the list
        // only recycles a row into a view of the same kind.
        return position < apps.size() ? 0 : 1;
    }

    /**
     * The text the suggestion shows: the app's title or the contact's name.
     */
    public CharSequence getText(int position) {
        if (position < apps.size()) {
            return apps.get(position).loadLabel(context.getPackageManager());
        }
        // Contact positions are shifted by the app count: with 3 apps, position 4 reads cursor row
        // 1. Positions past the apps exist only when a cursor is set.
        contacts.moveToPosition(position - apps.size());
        return contacts.getString(contacts.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
    }

    /**
     * The Intent that opens the suggestion: the app's launch intent or a view of the contact.
     */
    @Override
    public Object getItem(int position) {
        Intent intent;
        if (position < apps.size()) {
            ActivityInfo activity = apps.get(position).activityInfo;
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(activity.packageName, activity.name));
        } else {
            contacts.moveToPosition(position - apps.size());
            long id = contacts.getLong(contacts.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            intent = new Intent(Intent.ACTION_VIEW,
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
        }
        // The flag is set in both branches because the returned Intent is started directly, as
        // ContactSuggestionView does with getContext().startActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different suggestion after
        // setSuggestions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean app = position < apps.size();
        // convertView comes from a row of the same view type, which is why the cast to the
        // layout's class holds. The contact layout's root must be a ContactSuggestionView.
        DefaultSuggestionView view = (DefaultSuggestionView) convertView;
        if (view == null) {
            view = (DefaultSuggestionView) LayoutInflater.from(context).inflate(
                    app ? R.layout.suggestion_app : R.layout.suggestion_contact, parent, false);
        }
        // Position and listener are rewritten on every bind, because a recycled row still carries
        // those of the row it showed before.
        view.mPosition = position;
        view.suggestionClickListener = listener;
        view.text.setText(getText(position));
        // Only app rows get an icon here; contact rows get the view Intent that their click
        // starts.
        if (app) {
            PackageManager pm = context.getPackageManager();
            view.icon.setImageDrawable(apps.get(position).loadIcon(pm));
        } else {
            ((ContactSuggestionView) view).contactIntent = (Intent) getItem(position);
        }
        return view;
    }
}
