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
     * Dirty bits are 1 header, 2 summary, 4 badge, 8 view model and 16 full invalidation. The -1
     * start means the first pass binds everything.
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
            // 16 is part of the masks 25, 26 and 28 below, so this alone rebinds all three views.
            this.dirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int fieldId, Object fieldObject, int localFieldId) {
        // Field ids match the updateRegistration slots in executeBindings: 0 header, 1 summary, 2
        // badge.
        switch (fieldId) {
            case 0:
                return onChangeHeader((ObservableValue) fieldObject, localFieldId);
            case 1:
                return onChangeSummary((ObservableValue) fieldObject, localFieldId);
            case 2:
                return onChangeBadge((PageIndex) fieldObject, localFieldId);
            default:
                return false;
        }
    }

    @Override // unnamed.BaseBinding
    public void setViewModel(SummaryViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 8 is part of masks 25, 26 and 28, so a new view model refreshes every view.
            this.dirtyFlags |= 8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public final boolean onChangeHeader(ObservableValue observableValue, int i) {
        // Only localFieldId 0 marks the field dirty; any other id reports no change.
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        return true;
    }

    public final boolean onChangeBadge(PageIndex pageIndex, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }
        return true;
    }

    public final boolean onChangeSummary(ObservableValue observableValue, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        ObservableValue observableValue;
        ObservableValue observableValue2;
        CharSequence charSequence;
        PageIndex pageIndex;
        long j;
        synchronized (this) {
            // The flags are read and cleared under the lock, so changes arriving mid-bind set
            // fresh bits for the next pass.
            j = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        SummaryViewModel summaryViewModel = this.viewModel;
        CharSequence charSequence2 = null;
        int i2 = 0;
        if ((j & 31) == 0) {
            charSequence = null;
        } else {
            // 25 is 16|8|1, so the header rebinds on its own change, a new view model or a full
            // invalidation. 26 and 28 do the same for bits 2 and 4.
            if ((j & 25) != 0) {
                if (summaryViewModel != null) {
                    observableValue2 = summaryViewModel.header;
                } else {
                    observableValue2 = null;
                }
                // Registration always runs, so the listener follows the current observable, and a
                // null observable drops it.
                updateRegistration(0, observableValue2);
                if (observableValue2 != null) {
                    charSequence = (CharSequence) observableValue2.getValue();
                } else {
                    charSequence = null;
                }
            } else {
                charSequence = null;
            }
            if ((j & 26) != 0) {
                if (summaryViewModel != null) {
                    observableValue = summaryViewModel.summary;
                } else {
                    observableValue = null;
                }
                updateRegistration(1, observableValue);
                if (observableValue != null) {
                    charSequence2 = (CharSequence) observableValue.getValue();
                }
            } else {
                charSequence2 = null;
            }
            if ((j & 28) != 0) {
                if (summaryViewModel != null) {
                    pageIndex = summaryViewModel.badge;
                } else {
                    pageIndex = null;
                }
                updateRegistration(2, pageIndex);
                if (pageIndex != null) {
                    // Progress stays 0 when there is no view model or no badge.
                    i2 = pageIndex.getValue();
                }
            }
        }
        if ((j & 25) != 0) {
            TextViewBindingAdapter.setText(this.headerView, charSequence);
        }
        if ((j & 26) != 0) {
            TextViewBindingAdapter.setText(this.summaryView, charSequence2);
        }
        if ((j & 28) != 0) {
            SeekBarBindingAdapter.setProgress(this.seekBar, i2);
        }
    }

    public FontTextSeekBarBinding(DataBindingComponent bindingComponent, View view) {
        // Four views are mapped: root, header, seek bar and summary in slots 0 to 3.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    public FontTextSeekBarBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        super(bindingComponent, view, 3, (FontTextView) objArr[1], (FontTextView) objArr[3], (AppCompatSeekBar) objArr[2]);
        this.headerView.setTag(null);
        this.root = (ConstraintLayout) objArr[0];
        this.root.setTag(null);
        this.summaryView.setTag(null);
        this.seekBar.setTag(null);
        setRootTag(view);
        // Sets every dirty bit, so the first executeBindings fills all the views.
        invalidateAll();
    }
}
