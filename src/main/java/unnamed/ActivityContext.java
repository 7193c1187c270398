package unnamed;

import android.app.Activity;

/**
 * A screen that tasks and adapters report back to: its activity, its request tag, a progress
 * indicator, messages and paging. Implementers override the members they have; the other names
 * callers use lead to those.
 */
public interface ActivityContext {

    Activity getContext();

    /** The screen's name, which also tags its network requests. */
    String getScreenName();

    default void showProgress(boolean visible) {
    }

    default void setLoading(boolean loading) {
        showProgress(loading);
    }

    default void setProgressVisible(boolean visible) {
        showProgress(visible);
    }

    default void showMessage(String message, ErrorInfo type, boolean clearExisting) {
    }

    default void showError(String message, ErrorInfo type, boolean clearExisting) {
        showMessage(message, type, clearExisting);
    }

    default void onErrorMessage(String message, ErrorInfo type, boolean clearExisting) {
        showMessage(message, type, clearExisting);
    }

    default void loadMore() {
    }

    default void loadNextPage() {
        loadMore();
    }

    default void refreshList() {
    }

    default void clearData() {
    }

    default void onRequestStarted() {
    }

    default void onRequestFinished() {
    }

    default String getRequestTag() {
        return getScreenName();
    }

    default String getAuthToken() {
        return getScreenName();
    }

    default String getAccessToken() {
        return getScreenName();
    }
}
