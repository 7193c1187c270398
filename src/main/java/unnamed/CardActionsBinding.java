/*
 * Data binding for a card with an image, a title and two buttons, driven by a ClubInfoModel.
 * Changes are kept as bits in mDirtyFlags: 0x1 means the title observable changed, 0x2 the
 * confirming observable changed, 0x4 a new model was set, and 0x8 a full invalidate.
 * executeBindings snapshots and clears these bits, then updates only the views they touch. Clicks
 * reach onIndexedClick through IndexedClickListener ids, and it calls into the model only when one
 * is set.
 */
package unnamed;

import androidx.databinding.adapters.TextViewBindingAdapter;

import androidx.databinding.DataBindingComponent;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.melriria.game.R;
import org.melriria.game.views.FontButton;
import org.melriria.game.views.FontTextView;

public class CardActionsBinding extends CardActionsBaseBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The fragment container is looked up by id rather than by tag and lands at index 5 of the
        // bindings array, which goes to the base class.
        sViewsWithIds.put(R.id.fragment_container, 5);
    }

    // views
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final FontTextView titleView;
    @NonNull
    public final FontButton leftButton;
    @NonNull
    public final FontButton rightButton;
    // listeners
    @NonNull
    public final android.view.View.OnClickListener leftClickListener;
    @NonNull
    public final android.view.View.OnClickListener rightClickListener;
    @NonNull
    public final android.view.View.OnClickListener imageClickListener;

    /**
     * Starts with every bit set; the constructor replaces it with 0x8 through invalidateAll.
     */
    public long mDirtyFlags = -1L;

    public CardActionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Six view slots: indices 0 to 4 come from layout tags and index 5 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public CardActionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // The count 2 covers the two observables registered in executeBindings under local ids 0
        // and 1.
        super(bindingComponent, root, 2
                , (FrameLayout) bindings[5]
        );
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        this.imageView = (ImageView) bindings[1];
        this.imageView.setTag(null);
        this.titleView = (FontTextView) bindings[2];
        this.titleView.setTag(null);
        this.leftButton = (FontButton) bindings[3];
        this.leftButton.setTag(null);
        this.rightButton = (FontButton) bindings[4];
        this.rightButton.setTag(null);
        setRootTag(root);
        // listeners
        this.leftClickListener = new IndexedClickListener(this, 2);
        this.rightClickListener = new IndexedClickListener(this, 3);
        this.imageClickListener = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any change still waits for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed, because 0x8 alone already forces every view and listener
            // to update.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the title observable and 1 the confirming flag, matching the
        // updateRegistration calls in executeBindings.
        switch (localFieldId) {
            case 0:
                return onTitleChanged((ObservableValue) object, fieldId);
            case 1:
                return onEnabledChanged((ParcelableObservableBoolean) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ClubInfoModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // 0x4 lies in both the 0xD and 0xE masks, so a new model refreshes the title and the
            // right button.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public final boolean onTitleChanged(ObservableValue titleObservableValue, int fieldId) {
        // Only field id 0 marks the title dirty; any other id returns false and schedules nothing.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public final boolean onEnabledChanged(ParcelableObservableBoolean enabledParcelableObservableBooleanObject, int fieldId) {
        // Same rule as onTitleChanged, but bit 0x2 refreshes only the right button.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onIndexedClick(int id, View view) {

        switch (id) {
            case 1: {
                // Reads mViewModel once, so the null check and the call use the same reference.
                ClubInfoModel androidXDatabindingViewDataBindingNullCheck = mViewModel;
                if (androidXDatabindingViewDataBindingNullCheck != null) {
                    androidXDatabindingViewDataBindingNullCheck.dismissProgress();
                }
                break;
            }
            case 2: {
                ClubInfoModel androidXDatabindingViewDataBindingNullCheck = mViewModel;
                if (androidXDatabindingViewDataBindingNullCheck != null) {
                    // the model has no cancel of its own: cancelling is leaving the screen without a result
                    androidXDatabindingViewDataBindingNullCheck.onBackPressed();
                }
                break;
            }
            case 3: {
                ClubInfoModel androidXDatabindingViewDataBindingNullCheck = mViewModel;
                if (androidXDatabindingViewDataBindingNullCheck != null) {
                    androidXDatabindingViewDataBindingNullCheck.onConfirm();
                }
                break;
            }
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {

            // Snapshot and reset under the lock. A change that arrives during binding sets fresh
            // bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;

            mDirtyFlags = 0L;
        }

        int viewModelTitleVISIBLE = 0;
        int viewModelConfirmingVISIBLE = 0;
        String viewModelTitle = null;
        boolean viewModelConfirming = false;
        boolean viewModelTitleIsEmpty = false;
        ClubInfoModel viewModel = mViewModel;
        ObservableValue viewModelTitleObservableValue;
        ParcelableObservableBoolean viewModelConfirmingParcelableObservableBooleanObject = null;

        // 0xF is any of the four bits. 0xD covers title, model or full invalidate, and 0xE covers
        // confirming, model or full invalidate.
        if ((dirtyFlags & 0xFL) != 0L) {

            if ((dirtyFlags & 0xDL) != 0L) {

                viewModelTitleObservableValue =
                        viewModel != null ? viewModel.title : null;
                // Moves the listener to the current model's title observable, or drops it when the
                // model or title is null.
                updateRegistration(0, viewModelTitleObservableValue);

                viewModelTitle =
                        viewModelTitleObservableValue != null ? (String) viewModelTitleObservableValue.getValue() : null;

                // A null title and "" both count as empty and hide the view.
                viewModelTitleIsEmpty = (viewModelTitle != null ? viewModelTitle.length() : 0) == 0;
                if ((dirtyFlags & 0xDL) != 0L) {
                    if (viewModelTitleIsEmpty) {
                        dirtyFlags = dirtyFlags | 0x80L;

                    } else {
                        dirtyFlags = dirtyFlags | 0x40L;

                    }
                }

                // For example, a title of "Pro" shows that text with the view VISIBLE, while null
                // or "" sets empty text and GONE.
                viewModelTitleVISIBLE = viewModelTitleIsEmpty ? View.GONE : View.VISIBLE;
            }

            if ((dirtyFlags & 0xEL) != 0L) {

                viewModelConfirmingParcelableObservableBooleanObject =
                        viewModel != null ? viewModel.confirming : null;
                updateRegistration(1, viewModelConfirmingParcelableObservableBooleanObject);

                // A missing model or observable counts as false, which hides the right button.
                viewModelConfirming =
                        viewModelConfirmingParcelableObservableBooleanObject != null ?
                                viewModelConfirmingParcelableObservableBooleanObject.getValue() : false;
                if ((dirtyFlags & 0xEL) != 0L) {
                    if (viewModelConfirming) {
                        dirtyFlags = dirtyFlags | 0x20L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x10L;
                    }
                }

                // Only the right button's visibility follows this flag; the image and left button
                // are never hidden here.
                viewModelConfirmingVISIBLE = viewModelConfirming ? View.VISIBLE : View.GONE;
            }

        }

        // Only a full invalidate, as done in the constructor, attaches the click listeners; model
        // changes leave them in place.
        if ((dirtyFlags & 0x8L) != 0L) {
            this.imageView.setOnClickListener(this.imageClickListener);
            this.leftButton.setOnClickListener(this.leftClickListener);
            this.rightButton.setOnClickListener(this.rightClickListener);
        }

        if ((dirtyFlags & 0xDL) != 0L) {
            TextViewBindingAdapter.setText(this.titleView, viewModelTitle);
            this.titleView.setVisibility(viewModelTitleVISIBLE);
        }
        if ((dirtyFlags & 0xEL) != 0L) {
            this.rightButton.setVisibility(viewModelConfirmingVISIBLE);
        }
    }
}
