/*
 * Tests the search page on screen 0 against two installed apps and a contacts provider registered
 * under the contacts authority. type() sets the query text and idles the looper so the suggestion
 * list is refilled. shown() joins the adapter's texts with '|' so a whole list can be compared as
 * one string. The tests click, long-click or press Enter, then read the intents the launcher
 * started.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search page lists the matching apps and contacts, opens them, and searches the web on Enter. */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

    /** The host's contacts, as a stand-in provider for the contacts authority: one table, queried by SQL. */
    public static class Contacts extends TestApps.QueryProvider {
        /**
         * An in-memory database, since SQLiteDatabase.create(null) makes one with no file.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            // Rows get _id 1, 2 and 3 in this order, so "alice bravo" is 2, the id the contact
            // test expects at the end of the view URI.
            for (String name : new String[] {"Bob Stone", "alice bravo", "Carol"}) {
                ContentValues v = new ContentValues();
                v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
                db.insert("contacts", null, v);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored, so every path under the authority reads the same table;
            // projection, selection and order go straight to SQL.
            return db.query("contacts", projection, selection, args, null, null, order);
        }
    }

    private Launcher launcher;
    private EditText query;
    private ListView list;

    @Before
    public void setUp() {
        // Registered before start() so it is in place when the launcher queries contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        TestApps.install("com.example.bravo", "com.example.bravo.Main", "Bravo");
        TestApps.install("com.example.delta", "com.example.delta.Main", "Delta");
        launcher = TestApps.start().get();
        query = (EditText) launcher.findViewById(R.id.search_query);
        list = (ListView) launcher.findViewById(R.id.search_suggestions);
    }

    private void type(String text) {
        query.setText(text);
        // Idling after setText runs whatever the text change posted, so shown() reads the finished
        // list.
        TestApps.idle();
    }

    private String shown() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Texts come from the adapter, not from row views, so rows not yet laid out are
            // counted too.
            s.append(((com.android.quicksearchbox.ui.SuggestionsAdapter) list.getAdapter()).getText(i)).append('|');
        }
        return s.toString();
    }

    @Test
    public void searchPageListsOpensAndSearches() {
        launcher.scrollWorkspace(0);
        TestApps.idle();
        assertEquals(0, launcher.getWorkspace().getCurrentScreen());
        assertSame(launcher.findViewById(R.id.search_layout), query.getParent());

        type("bravo");
        // The app comes before the contact, and "Bob Stone" is left out since it does not contain
        // "bravo".
        assertEquals("Bravo|alice bravo|", shown());

        list.getChildAt(0).performClick();
        Intent app = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.example.bravo.Main", app.getComponent().getClassName());

        list.getChildAt(1).performClick();
        Intent contact = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI.getAuthority(), contact.getData().getAuthority());
        // 2 is the _id that "alice bravo" got in Contacts.onCreate.
        assertEquals("2", contact.getData().getLastPathSegment());

        // Enter is sent as a full press, DOWN then UP, since only the release starts the web
        // search, as the last test shows.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent web = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        assertEquals("bravo", web.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void matchingIgnoresCaseAndAnEmptyQueryListsNothing() {
        // "ELT" matches "Delta" only when case is ignored, and it sits inside the title rather
        // than at its start.
        type("ELT");
        assertEquals("Delta|", shown());
        type("CAROL");
        assertEquals("Carol|", shown());
        assertEquals(View.VISIBLE, list.getVisibility());
        // A query of only spaces counts as empty: the list is emptied and hidden.
        type("  ");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void longPressRefinesTheQueryWithTheSuggestion() {
        type("bravo");
        // A long press on the contact row puts its text into the query with the caret at the end
        // instead of opening it, and the new query narrows the list to that row.
        assertTrue(list.getChildAt(1).performLongClick());
        assertEquals("alice bravo", query.getText().toString());
        assertEquals(query.length(), query.getSelectionStart());
        TestApps.idle();
        assertEquals("alice bravo|", shown());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void onlyEnterReleasedWithAQueryStartsAndConsumes() {
        // The listener is built directly so its return value can be checked; false means the key
        // was not consumed.
        SearchKeyListener keys = new SearchKeyListener((SearchLayout) launcher.findViewById(R.id.search_layout));
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        // With an empty query a released Enter is not consumed and starts nothing.
        assertFalse(keys.onKey(query, KeyEvent.KEYCODE_ENTER, up));
        query.dispatchKeyEvent(up);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        type("delta");
        assertFalse(keys.onKey(query, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertFalse(keys.onKey(query, KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE)));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Only a released Enter with text in the query is consumed, and it starts the web search
        // with that text.
        assertTrue(keys.onKey(query, KeyEvent.KEYCODE_ENTER, up));
        assertEquals("delta", shadowOf(launcher).getNextStartedActivity().getStringExtra(SearchManager.QUERY));
    }
}
