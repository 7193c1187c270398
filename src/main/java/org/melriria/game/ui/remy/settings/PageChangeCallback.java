/*
 * Keeps a PageIndex in step with a pager's page observer, for the pager dialog built in
 * DeviceSettingsActivity.
 */
package org.melriria.game.ui.remy.settings;

import androidx.databinding.Observable;

import unnamed.PageIndex;

public class PageChangeCallback extends Observable.OnPropertyChangedCallback {
    public final DeviceSettingsActivity activity;
    public final PageIndex pageIndex;

    public PageChangeCallback(DeviceSettingsActivity deviceSettingsActivity, PageIndex pageIndex) {
        this.activity = deviceSettingsActivity;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        // Page 0 maps to 1; any other page maps to -1.
        this.pageIndex.set(((PageIndex) sender).get() == 0 ? 1 : -1);
    }
}
