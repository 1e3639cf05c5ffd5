/*
 * onFinishInflate wires everything, so the layout must hold the search_query and
 * search_suggestions views. Each edit reposts queryTask, and search hands app and contact matches
 * to the SuggestionsAdapter, whose data observer is registered here. refreshResults shows or hides
 * the list by whether the adapter is empty. A focus loss in either view posts hideTask and a gain
 * in either cancels it, so focus moving from box to list keeps the list up.
 */
package com.dorvovo.launcher;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.quicksearchbox.ui.SuggestionsAdapter;

import java.util.ArrayList;

/**
 * The search page, page 0 of the Workspace: a query box and the list of the apps whose title and
 * the contacts whose name contain the query. A text change posts a SearchQueryTask; the list hides
 * when neither the query box nor the list has the focus.
 */
public class SearchLayout extends LinearLayout implements TextWatcher {

    private final SearchQueryTask queryTask = new SearchQueryTask(this);
    private final HideSearchTask hideTask = new HideSearchTask(this);
    private EditText queryText;
    private ListView suggestions;
    private SuggestionsAdapter adapter;

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        queryText = (EditText) findViewById(R.id.search_query);
        suggestions = (ListView) findViewById(R.id.search_suggestions);
        adapter = new SuggestionsAdapter(getContext(), new SearchSuggestionListener(this));
        adapter.registerDataSetObserver(new SearchDataObserver(this));
        queryText.addTextChangedListener(this);
        queryText.setOnKeyListener(new SearchKeyListener(this));
        queryText.setOnFocusChangeListener(new SearchFocusListener(this));
        suggestions.setAdapter(adapter);
        suggestions.setOnScrollListener(new SearchScrollListener(this));
        suggestions.setOnFocusChangeListener(new SuggestionFocusListener(this));
    }

    String getQuery() {
        // Trimmed, so a query of only spaces counts as empty.
        return queryText.getText().toString().trim();
    }

    /**
     * Lists the launchable apps whose title contains the query and the contacts whose display name
     * does (both ignoring case); an empty query lists nothing.
     */
    void search(String query) {
        ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        Cursor contacts = null;
        // An empty query gives the adapter an empty app list and a null cursor.
        if (query.length() > 0) {
            PackageManager pm = getContext().getPackageManager();
            Intent main = new Intent(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            // Both sides are lowercased with the default locale, so "ma" matches "Maps" and
            // "Gmail".
            String lower = query.toLowerCase();
            for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
                if (info.loadLabel(pm).toString().toLowerCase().contains(lower)) {
                    apps.add(info);
                }
            }
            // The query is a bound LIKE argument wrapped in %, so "an" matches any name containing
            // it; rows come back sorted by name.
            contacts = getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", new String[] {"%" + query + "%"},
                    ContactsContract.Contacts.DISPLAY_NAME);
        }
        adapter.setSuggestions(apps, contacts);
    }

    /** The suggestions changed: the list shows while it has any. */
    void refreshResults() {
        suggestions.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    void hideSuggestions() {
        suggestions.setVisibility(View.GONE);
    }

    /**
     * Starts a search for the query; 1, the only type, is a web search. Returns false once one was
     * started, true when the query is empty (SearchKeyListener then leaves the key to the box).
     */
    boolean performSearch(int type) {
        String query = getQuery();
        if (query.length() == 0) {
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // SearchManager.QUERY is the extra that ACTION_WEB_SEARCH reads the text from.
        intent.putExtra(SearchManager.QUERY, query);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        return false;
    }

    void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's context must be the Launcher activity, since it is cast for the receiver.
        imm.hideSoftInputFromWindow(getWindowToken(), 0,
                new LauncherResultReceiver((Launcher) getContext(), getHandler()));
    }

    void onQueryFocusGained() {
        // Cancels a hide posted by a focus loss that has not run yet.
        removeCallbacks(hideTask);
        refreshResults();
    }

    void onQueryFocusLost() {
        hideInputMethod();
        // Posted rather than run at once, so focus moving on to the list can cancel it in
        // onSuggestionsFocusGained first.
        post(hideTask);
    }

    void onSuggestionsFocusGained() {
        removeCallbacks(hideTask);
    }

    void onSuggestionsFocusChanged(boolean focused) {
        // Only a loss matters here; a gain is handled by onSuggestionsFocusGained.
        if (!focused) {
            post(hideTask);
        }
    }

    /** Starts the app or opens the contact. */
    void launchSuggestion(int position) {
        getContext().startActivity((Intent) adapter.getItem(position));
    }

    /** Copies the suggestion's text into the query, which searches again. */
    void refineSuggestion(int position) {
        // setText fires afterTextChanged, which queues a new search; the caret then goes to the
        // end.
        queryText.setText(adapter.getText(position));
        queryText.setSelection(queryText.length());
    }

    /** A long press on a suggestion (the held centre key) refines the query with it. */
    boolean handleSuggestionKey(int position) {
        refineSuggestion(position);
        // The key is always reported as handled.
        return true;
    }

    void moveToSuggestion(int position) {
        suggestions.setSelection(position);
    }

    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The pending task is dropped first, so at most one search is ever queued, however fast
        // the text changes.
        removeCallbacks(queryTask);
        post(queryTask);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
