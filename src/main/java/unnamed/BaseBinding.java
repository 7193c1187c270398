/*
 * Holds the three views handed to the constructor in final fields, next to a mutable view model
 * field that subclasses set through setViewModel.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.databinding.ViewDataBinding;

import org.melriria.game.views.FontTextView;

/**
 * The binding of remy_seekbar: a header, a seek bar and a summary that a SummaryViewModel fills.
 */
public abstract class BaseBinding extends ViewDataBinding {

    public final FontTextView headerView;
    public final FontTextView summaryView;
    public final AppCompatSeekBar seekBar;
    public SummaryViewModel viewModel;

    protected BaseBinding(Object bindingComponent, View root, int localFieldCount,
                          FontTextView headerView, FontTextView summaryView, AppCompatSeekBar seekBar) {
        // ViewDataBinding uses localFieldCount to size its tracking of the observable fields this
        // binding reads.
        super(bindingComponent, root, localFieldCount);
        this.headerView = headerView;
        this.summaryView = summaryView;
        this.seekBar = seekBar;
    }

    public abstract void setViewModel(SummaryViewModel viewModel);
}
