/*
 * Holds string resource ids for the search view's voice-search and clear texts.
 */
package ui.search;

import com.android.bbkcalculator.R;

public abstract class StringIds {
    public static final int voiceSearchResId= R.string.torviria_searchview_voice_search;
    public static final int clearResId= R.string.torviria_searchedtext_clear;
}
