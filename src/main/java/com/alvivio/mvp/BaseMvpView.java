package com.alvivio.mvp;

import android.content.Context;

/**
 * What every screen offers its presenter. A Java interface, so that Kotlin callers may read
 * getContext() both as `context` and as `getContext()`, and call showProgress with or without
 * its message.
 */
public interface BaseMvpView {

    Context getContext();

    void showError(String error);

    void showError(int stringResId);

    void showMessage(int srtResId);

    void showMessage(String message);

    void showProgress(String message);

    default void showProgress() {
        showProgress("");
    }

    void dismissProgress();

    void saveAuthToken(String authToken);

    void showSingleButtonAlert(int srtResId, String message);

    void launchLoginActivity();

    void displaySiteSelectionDialog();

    void showPlaystoreUpdateAlert();

    /** Called on network errors, so that a screen can fall back to what it holds offline. */
    void showOfflineData();
}
