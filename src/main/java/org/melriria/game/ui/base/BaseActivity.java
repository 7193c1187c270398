/*
 * Base activity that builds a view model and a navigator in onCreate through abstract factories,
 * attaches the navigator to the view model, and clears both in onDestroy. Between those calls
 * getViewModel and getNavigator return them; outside that window the fields are null and both
 * getters throw. The back key is handed to the view model.
 */
package org.melriria.game.ui.base;

import android.os.Bundle;
import android.widget.Toast;

import org.melriria.game.ui.DataDroidActivity;

import unnamed.AppUtils;
import unnamed.BaseScreen;
import unnamed.Logger4;
import unnamed.Navigator;
import unnamed.Toaster;

public abstract class BaseActivity<Nav extends Navigator, ViewModel extends BaseScreen>
    extends DataDroidActivity {

    public final String logTag;
    public Nav navigator;
    public ViewModel viewModel;

    public BaseActivity() {
        // Combines the class name from AppUtils with this instance's hashCode in brackets, so log
        // lines from two instances of one activity class can be told apart.
        logTag = AppUtils.getClassName(getClass()) + "[" + hashCode() + "]";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModel(savedInstanceState);
        navigator = createNavigator();
        viewModel.attachNavigator(navigator);
        Logger4.e(logTag, "onCreate()  viewModel = " + viewModel + "   navigator = " + navigator);
    }

    public abstract ViewModel createViewModel(final Bundle savedInstanceState);

    @Override
    public void onDestroy() {
        Logger4.e(logTag, "onDestroy()");
        super.onDestroy();
        // releaseViewModel reads the viewModel field, so it must run before the field is cleared.
        // It detaches only when the view model is not already detached, so this path detaches at
        // most once.
        releaseViewModel();
        viewModel = null;
        onNavigatorDetached();
        navigator = null;
    }

    public void showNotImplemented() {
        Toaster.showMessageText("This functionality not implemented Yet", Toast.LENGTH_LONG);
    }

    @Override
    public String getScreenName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onBackPressed() {
        getViewModel().onBackPressed();
    }

    public void onNavigatorDetached() {
    }

    public void releaseViewModel() {
        if (!viewModel.isNavigatorDetached()) {
            viewModel.onNavigatorDetached();
        }
    }

    public Nav getNavigator() {
        if (navigator == null) {
            throw new RuntimeException("Try to get navigator while activity is detached");
        }
        return navigator;
    }

    public ViewModel getViewModel() {
        if (viewModel == null) {
            throw new RuntimeException("Try to get viewModel while activity is detached");
        }
        return viewModel;
    }

    public abstract Nav createNavigator();
}
