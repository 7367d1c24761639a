/*
 * Relays focus changes from a SearchView's inner view to the SearchView's query-text focus
 * listener, but only when one is set.
 */
package androidx.appcompat.widget;

import android.view.View;

public final class SearchViewFocusListener implements View.OnFocusChangeListener {
    public final SearchView searchView;

    public SearchViewFocusListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        View.OnFocusChangeListener listener = searchView.mOnQueryTextFocusChangeListener;
        if (listener != null) {
            // The SearchView is reported as the source, not the view whose focus changed.
            listener.onFocusChange(searchView, hasFocus);
        }
    }
}
