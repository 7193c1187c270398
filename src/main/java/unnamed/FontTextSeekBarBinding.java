/*
 * Data binding for a layout with a header text, a summary text and a seek bar, fed by the header,
 * summary and badge observables of a SummaryViewModel. dirtyFlags records what changed: 1 header,
 * 2 summary, 4 badge, 8 view model, 16 everything. Observable callbacks and setViewModel set bits,
 * and a rebind later runs executeBindings, which takes and clears the flags under the lock,
 * re-registers the observables that need it and writes only the affected views.
 */
package unnamed;

import androidx.databinding.adapters.SeekBarBindingAdapter;

import androidx.databinding.adapters.TextViewBindingAdapter;

import androidx.databinding.DataBindingComponent;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import org.melriria.game.views.FontTextView;

public class FontTextSeekBarBinding extends BaseBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;
    /**
     * Starts with every bit set; the constructor then calls invalidateAll, which sets it to 16.
     */
    public long dirtyFlags = -1;
    public final ConstraintLayout root;

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Bit 16 is part of every mask in executeBindings (25, 26, 28), so all three views
            // refresh.
            this.dirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object fieldObject, int fieldId) {
        // Local field ids match the updateRegistration slots in executeBindings: 0 header, 1
        // summary, 2 badge.
        switch (localFieldId) {
            case 0:
                return onChangeHeader((ObservableValue) fieldObject, fieldId);
            case 1:
                return onChangeSummary((ObservableValue) fieldObject, fieldId);
            case 2:
                return onChangeBadge((PageIndex) fieldObject, fieldId);
            default:
                return false;
        }
    }

    @Override // unnamed.BaseBinding
    public void setViewModel(SummaryViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // A new view model sets bit 8, which is in all three masks, so every observable is
            // re-read from it.
            this.dirtyFlags |= 8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public final boolean onChangeHeader(ObservableValue value, int fieldId) {
        // Only fieldId 0 marks the field dirty; any other id reports no change.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        return true;
    }

    public final boolean onChangeBadge(PageIndex pageIndex, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }
        return true;
    }

    public final boolean onChangeSummary(ObservableValue value, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        ObservableValue summary;
        ObservableValue header;
        CharSequence headerText;
        PageIndex badge;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        SummaryViewModel summaryViewModel = this.viewModel;
        CharSequence summaryText = null;
        int progress = 0;
        // 31 covers all five bits; with none set, no observable is read and no view is written.
        if ((dirtyFlags & 31) == 0) {
            headerText = null;
        } else {
            // 25 is 16|8|1: the header is re-read when everything is invalid, the view model
            // changed or the header observable fired; 26 (16|8|2) and 28 (16|8|4) do the same for
            // summary and badge.
            if ((dirtyFlags & 25) != 0) {
                if (summaryViewModel != null) {
                    header = summaryViewModel.header;
                } else {
                    header = null;
                }
                // updateRegistration moves the listener in slot 0 to the current header
                // observable, or drops it for null, so an old view model's header stops triggering
                // rebinds.
                updateRegistration(0, header);
                if (header != null) {
                    headerText = (CharSequence) header.getValue();
                } else {
                    headerText = null;
                }
            } else {
                headerText = null;
            }
            if ((dirtyFlags & 26) != 0) {
                if (summaryViewModel != null) {
                    summary = summaryViewModel.summary;
                } else {
                    summary = null;
                }
                updateRegistration(1, summary);
                if (summary != null) {
                    summaryText = (CharSequence) summary.getValue();
                }
            } else {
                summaryText = null;
            }
            if ((dirtyFlags & 28) != 0) {
                if (summaryViewModel != null) {
                    badge = summaryViewModel.badge;
                } else {
                    badge = null;
                }
                updateRegistration(2, badge);
                if (badge != null) {
                    // A null view model or badge leaves progress at 0.
                    progress = badge.getValue();
                }
            }
        }
        // Views are written only for the bits that were set; flags of 2 alone update the summary
        // text and leave header and seek bar untouched.
        if ((dirtyFlags & 25) != 0) {
            TextViewBindingAdapter.setText(this.headerView, headerText);
        }
        if ((dirtyFlags & 26) != 0) {
            TextViewBindingAdapter.setText(this.summaryView, summaryText);
        }
        if ((dirtyFlags & 28) != 0) {
            SeekBarBindingAdapter.setProgress(this.seekBar, progress);
        }
    }

    public FontTextSeekBarBinding(DataBindingComponent bindingComponent, View view) {
        // mapBindings gathers 4 views: index 0 root, 1 header, 2 seek bar, 3 summary, matching the
        // casts in the next constructor.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    public FontTextSeekBarBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // 3 is the number of observable slots, matching ids 0 to 2 in onFieldChange.
        super(bindingComponent, view, 3, (FontTextView) bindings[1], (FontTextView) bindings[3], (AppCompatSeekBar) bindings[2]);
        // Tags are reset to null once mapBindings has used them to locate the views.
        this.headerView.setTag(null);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.summaryView.setTag(null);
        this.seekBar.setTag(null);
        setRootTag(view);
        // Sets the everything bit and requests the first bind.
        invalidateAll();
    }
}
