/*
 * Hosts music search. The action-bar SearchView is wired up here, and each submitted or picked
 * query is saved to recent-search history with a time stamp. The query is then shown in a
 * SearchResultTabHostFragment added under its TAG in R.id.container. On creation the container
 * gets an EmptyFragment with a prompt, and the first options-menu build, while no result host
 * exists, expands the search field. setupSearchView stores the menu item in mSearchItem, which
 * collapseSearchView later uses, and the local-search flag read from the intent is passed to every
 * result host.
 */
package com.lge.media.lgbluetoothremote2015.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.widget.SearchViewFormatterCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MusicSearchActivity extends MediaActivity {
    private static final String TAG = MusicSearchActivity.class.getSimpleName();
    /**
     * Second line of each saved suggestion. "HH" is the 24-hour field, so 15:05 and 03:05 print
     * differently. Month names follow the default locale.
     */
    DateFormat mDateFormat = new SimpleDateFormat("MMM d, HH:mm");
    private MenuItem mSearchItem;
    /**
     * Set once in onCreate from the TAG_SEARCH_LOCAL extra, and true when the extra is absent.
     */
    private boolean mSearchLocal = true;

    public static final String TAG_SEARCH_LOCAL = "search_local";


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before the content view is set up, so this call
        // comes first.
        supportRequestWindowFeature(getWindow().FEATURE_ACTION_MODE_OVERLAY);
        setupMediaContentView(R.layout.activity_media);
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
        setupPlaybackSlidingUpPanel();

        mSearchLocal = getIntent().getBooleanExtra(TAG_SEARCH_LOCAL, true);
        // Starts with a placeholder that shows the search prompt; showResult later adds the result
        // host to the same container without removing this fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, EmptyFragment.newInstance(getString(R.string.search_description)))
                .commitAllowingStateLoss();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // When inflateOptionsMenu reports success the search view is wired here; otherwise the
        // superclass builds the menu and its result is returned.
        if (inflateOptionsMenu(R.menu.ab_search, menu)) {
            setupSearchView(menu);
            // No result host means no search has been shown yet, so the field is opened at once
            // through the R.id.media_search_menu_item branch of onOptionsItemSelected; after a
            // search, rebuilding the menu leaves it collapsed.
            if (getSupportFragmentManager().findFragmentByTag(SearchResultTabHostFragment.TAG) == null) {
                onOptionsItemSelected(menu.findItem(R.id.media_search_menu_item));
            }
            restoreActionBar();
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    /**
     * Can run again for a newly inflated menu, as LocalSongsSearchFragment does; each call binds
     * listeners on that menu's SearchView and replaces mSearchItem.
     */
    public void setupSearchView(Menu menu) {
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.media_search_menu_item);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        final EditText textView = (EditText) searchView.findViewById(R.id.search_src_text);
        final ActionBar actionBar = getSupportActionBar();

        mSearchItem = searchItem;

        final SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(searchableInfo);
        // Iconified and unfocused, so the keyboard does not open until the field is expanded.
        searchView.setIconifiedByDefault(true);
        searchView.clearFocus();

        final SearchViewFormatterCompat formatter = new SearchViewFormatterCompat();
        formatter.setSearchIconResource(R.drawable.ic_global_menu_search_normal, true, false);
        formatter.setSearchHintText(getString(R.string.media_search_text));
        formatter.format(searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Returning true tells SearchView the submit is handled, so it does not send its own
            // search intent.
            @Override
            public boolean onQueryTextSubmit(String query) {
                showResult(query, mSearchLocal);
                actionBar.setTitle(query);
                MenuItemCompat.collapseActionView(searchItem);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                return false;
            }

            // Returns true even when the row cursor is null, so SearchView's default suggestion
            // handling never runs.
            @Override
            public boolean onSuggestionClick(int i) {
                final Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(i);
                if (cursor != null) {
                    String query = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                    showResult(query, mSearchLocal);
                    textView.setText(query);
                    actionBar.setTitle(query);
                    MenuItemCompat.collapseActionView(searchItem);
                }

                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Both handled ids return true; any other item goes to the superclass, whose answer is
        // returned.
        switch (item.getItemId()) {
            case R.id.media_search_menu_item:
                MenuItemCompat.expandActionView(item);
                break;

            case R.id.search_clear_suggestions:
                clearSearchHistory();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private String getSearchSite(boolean searchLocal) {
        return searchLocal?getString(R.string.navigation_my_phone):"";
    }

    /**
     * Returns the current time in mDateFormat, stored as the suggestion's second line; e.g. 5
     * March at 15:05 gives "Mar 5, 15:05" in an English locale.
     */
    private String makeSecondaryInfo(boolean isLocalSearch) {
        Date now = Calendar.getInstance().getTime();
        String dateText = mDateFormat.format(now);

        return dateText;
    }

    /**
     * Order: save to history, swap the result fragment, then toggle the keyboard. The old result
     * fragment is removed, and the new one is added under the same tag in the same
     * transaction.
     */
    private void showResult(String query, boolean searchLocal) {
        saveSearchQueryAndResult(query, makeSecondaryInfo(searchLocal));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        // Looking up by TAG finds the previous search's host, if any, so removing it here keeps
        // the old results from staying alongside the new ones.
        Fragment stf = fm.findFragmentByTag(SearchResultTabHostFragment.TAG);
        if(stf != null) {
            tx.remove(stf);
        }
        stf = SearchResultTabHostFragment.newInstance(query, searchLocal);
        tx.add(R.id.container, stf, SearchResultTabHostFragment.TAG).commitAllowingStateLoss();

        // toggleSoftInput flips the keyboard's visibility rather than forcing it shut, so the
        // outcome depends on whether it was showing.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    private void saveSearchQueryAndResult(String query, String result) {
        // Uses the provider's own AUTHORITY and MODE; because MODE includes the two-line flag,
        // result is kept as the second line of the entry.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, RecentSearchSuggestionProvider.AUTHORITY, RecentSearchSuggestionProvider.MODE);
        suggestions.saveRecentQuery(query, result);
    }

    public void clearSearchHistory() {
        // Deletes every saved query from the same provider that saveSearchQueryAndResult writes
        // to.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, RecentSearchSuggestionProvider.AUTHORITY, RecentSearchSuggestionProvider.MODE);
        suggestions.clearHistory();
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }

    public void collapseSearchView() {
        // mSearchItem stays null until setupSearchView has run, so an earlier call does nothing.
        if (mSearchItem != null) {
            MenuItemCompat.collapseActionView(mSearchItem);
        }
    }


    /**
     * Placeholder shown in R.id.container before any search; its text comes from the arguments set
     * by newInstance.
     */
    public static class EmptyFragment extends MediaFragment {
        private String message;

        public static EmptyFragment newInstance(String message) {
            EmptyFragment f = new EmptyFragment();
            Bundle args = new Bundle();
            args.putString("message", message);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle bundle = getArguments();
            if(bundle != null) {
                message = bundle.getString("message");
            } else {
                message = "Search music";
            }
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View initView = inflater.inflate(R.layout.fragment_search_empty, container, false);

            TextView desc = (TextView)initView.findViewById(R.id.search_empty_text);

            desc.setText(message);

            return initView;
        }
    }
}
