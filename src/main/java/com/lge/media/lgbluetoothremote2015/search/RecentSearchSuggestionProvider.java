/*
 * Content provider for recent-search suggestions; MusicSearchActivity saves and clears history
 * through the same AUTHORITY, and MODE stores each query with a second display line.
 */
package com.lge.media.lgbluetoothremote2015.search;

import android.content.SearchRecentSuggestionsProvider;

public class RecentSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.lge.media.lgbluetoothremote2015.search.RecentSearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

    public RecentSearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
