/*
 * Data binding that pushes the fields of a ConfigHolder model onto a dialog layout: the texts of
 * three views, several visibilities, two divider rules, the button divider mode and the button
 * orientation. Each observable model field owns one bit in mDirtyFlags, and so does the model
 * itself. onFieldChange and setModel set bits, and invalidateAll sets a full-refresh bit.
 * executeBindings takes and clears the bits under the lock, re-reads and re-registers only the
 * fields whose bits are set, and updates only the views those bits affect. Branch results found
 * during a pass are kept as higher bits in its local copy, so later steps such as the divider
 * rules can reuse them.
 */
package unnamed;

import androidx.databinding.adapters.TextViewBindingAdapter;

import androidx.databinding.DataBindingComponent;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import org.melriria.game.R;
import org.melriria.game.ui.remy.widget.indicator.CorneredLayout;
import org.melriria.game.views.FontTextView;

public class DialogLayoutBinding extends AbstractDialogLayoutBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps two view ids to binding slots 9 and 10, so mapBindings stores those views where the
     * second constructor reads them.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.dialog_layout_icon_layout, 9);
        sViewsWithIds.put(R.id.dialog_layout_custom_view_layout, 10);
    }
    // dirty flags, one bit per observed field and model
    public long mDirtyFlags = -1L;
    // views
    public final CorneredLayout mboundView0;
    /**
     * The LinearLayout in slot 4, shown or hidden by the enabled field.
     */
    public final LinearLayout mboundView4;

    public DialogLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // 11 is the size of the bindings array: slots 0 to 10, matching the indices cast in the
        // constructor below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public DialogLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the count of observable local fields, ids 0 to 7, that onFieldChange dispatches on.
        super(bindingComponent, root, 8
            , (View) bindings[7]
            , (View) bindings[3]
            , (LinearLayout) bindings[8]
            , (FrameLayout) bindings[10]
            , (FrameLayout) bindings[9]
            , (FontTextView) bindings[5]
            , (FontTextView) bindings[6]
            , (LinearLayout) bindings[1]
            , (FontTextView) bindings[2]
        );
        // Tags on the bound views are cleared after mapping, and setRootTag then tags the root
        // with this binding.
        this.divider0.setTag(null);
        this.divider1.setTag(null);
        this.dlgButtons.setTag(null);
        this.dlgMessage.setTag(null);
        this.dlgTitle.setTag(null);
        this.dlgTitleLayout.setTag(null);
        this.tNegative.setTag(null);
        this.mboundView0 = (CorneredLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero means a pass is pending. The initial -1 counts as pending until the
            // constructor's invalidateAll replaces it with 0x200.
            return mDirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x200 is the full-refresh bit. Every field mask tested in executeBindings includes
            // 0x300, so every section runs on the next pass, and dropping the other bits here
            // loses nothing.
            mDirtyFlags = 0x200L;
        }
        // The pass is scheduled rather than run here, so several changes made before it runs are
        // merged into one pass.
        requestRebind();
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings. Each handler
        // turns it into the bit 1 << localFieldId, for example slot 3 (count) gives 0x8.
        switch (localFieldId) {
        case 0 :
            return onChangeModelTitleValid((ParcelableObservableBoolean) object, fieldId);
        case 1 :
            return onChangeModelChecked((ParcelableObservableBoolean) object, fieldId);
        case 2 :
            return onChangeModelHasContent((ParcelableObservableBoolean) object, fieldId);
        case 3 :
            return onChangeModelCount((PageIndex) object, fieldId);
        case 4 :
            return onChangeModelSubtitle((ObservableValue) object, fieldId);
        case 5 :
            return onChangeModelHint((ObservableValue) object, fieldId);
        case 6 :
            return onChangeModelEnabled((ParcelableObservableBoolean) object, fieldId);
        case 7 :
            return onChangeModelTitle((ObservableValue) object, fieldId);
        }
        // An unknown slot reports no change.
        return false;
    }

    @Override
    public void setModel(ConfigHolder model) {
        // 0x100 marks the whole model as replaced. Like 0x200 it is in every field mask, so all
        // fields are re-read from the new model. A null model falls back to the same defaults each
        // section uses for a null field.
        this.model = model;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public final boolean onChangeModelHasContent(ParcelableObservableBoolean modelHasContent, int fieldId) {
        // Only fieldId 0, a change of the observable's whole value, sets the bit; any other
        // property id is ignored. Every handler below follows this pattern with its own bit.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeModelCount(PageIndex modelCount, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeModelChecked(ParcelableObservableBoolean modelChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeModelEnabled(ParcelableObservableBoolean modelEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeModelTitleValid(ParcelableObservableBoolean modelTitleValid, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeModelTitle(ObservableValue modelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeModelSubtitle(ObservableValue modelSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeModelHint(ObservableValue modelHint, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change that arrives during
            // this pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // The model is read once. A setModel call during the pass is picked up by the next pass
        // through its 0x100 bit.
        ConfigHolder model = this.model;
        CharSequence modelTitleValue = null;
        ParcelableObservableBoolean modelTitleValid = null;
        boolean modelCheckedValue;
        int dlgButtonsVisibility;
        boolean modelHasContentValue;
        int dlgButtonsOrientation;
        CharSequence modelSubtitleValue;
        int dlgMessageVisibility;
        CharSequence modelHintValue;
        int dlgTitleVisibility;
        boolean modelEnabledValue;
        boolean modelTitleValidValue;
        int dlgButtonsShowDividers;
        int mboundView4Visibility;
        int dlgTitleLayoutVisibility;
        ParcelableObservableBoolean modelHasContent;
        // 0x3ff covers all eight field bits plus 0x100 and 0x200. When none of them is set, the
        // final else branch supplies defaults.
        if ((0x3ffL & dirtyFlags) != 0L) {
            // Runs when titleValid changed or the model or full-refresh bit is set.
            // updateRegistration(0, ...) moves the listener to the current observable, so a later
            // change to it reaches onFieldChange as slot 0.
            if ((dirtyFlags & 0x301L) != 0L) {
                if (model != null) {
                    modelTitleValid = model.titleValid;
                } else {
                    modelTitleValid = null;
                }
                updateRegistration(0, modelTitleValid);
                if (modelTitleValid != null) {
                    modelTitleValidValue = modelTitleValid.getValue();
                } else {
                    modelTitleValidValue = false;
                }
                if ((dirtyFlags & 0x20301L) != 0L) {
                    if (modelTitleValidValue) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                // A null model or a null
                // titleValid hides the title layout.
                if (!modelTitleValidValue) {
                    dlgTitleLayoutVisibility = View.GONE;
                } else {
                    dlgTitleLayoutVisibility = View.VISIBLE;
                }
            } else {
                // When titleValid is not re-read, this VISIBLE is only a placeholder.
                // dlgTitleLayout is updated only under 0x301, but divider1 can use this value,
                // which the 0x20000 block below corrects.
                modelTitleValid = null;
                modelTitleValidValue = false;
                dlgTitleLayoutVisibility = View.VISIBLE;
            }
            // The checked mask also includes hasContent's bit 0x4, so a hasContent change re-reads
            // checked too, because divider0 needs both values.
            long checkedDirtyFlags = dirtyFlags & 0x306L;
            if (checkedDirtyFlags != 0L) {
                ParcelableObservableBoolean modelChecked;
                if (model != null) {
                    modelChecked = model.checked;
                } else {
                    modelChecked = null;
                }
                updateRegistration(1, modelChecked);
                if (modelChecked != null) {
                    modelCheckedValue = modelChecked.getValue();
                } else {
                    modelCheckedValue = false;
                }
                if (checkedDirtyFlags != 0L) {
                    if (modelCheckedValue) {
                        // 0x8000 records that checked is true. The hasContent test below reads it,
                        // and so does the divider0 step after the sections.
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                if ((dirtyFlags & 0x302L) != 0L) {
                    dirtyFlags |= modelCheckedValue ? 8388608L : 4194304L;
                }
                // Example: a pass with only 0x4 dirty yields VISIBLE here, but dlgButtons is not
                // updated, because its visibility is applied only under 0x302.
                if ((dirtyFlags & 0x302L) != 0L && !modelCheckedValue) {
                    dlgButtonsVisibility = View.GONE;
                } else {
                    dlgButtonsVisibility = View.VISIBLE;
                }
            } else {
                modelCheckedValue = false;
                dlgButtonsVisibility = View.VISIBLE;
            }
            // Runs on a hasContent change or a model or full-refresh bit. A null model or null
            // observable counts as no content.
            if ((dirtyFlags & 0x304L) != 0L) {
                if (model != null) {
                    modelHasContent = model.hasContent;
                } else {
                    modelHasContent = null;
                }
                updateRegistration(2, modelHasContent);
                if (modelHasContent != null) {
                    modelHasContentValue = modelHasContent.getValue();
                } else {
                    modelHasContentValue = false;
                }
                if ((dirtyFlags & 0x8000L) != 0L) {
                    if (modelHasContentValue) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                if ((dirtyFlags & 0x304L) != 0L) {
                    dirtyFlags |= modelHasContentValue ? 134217728L : 67108864L;
                }
                // Without content, no dividers are drawn.
                if (modelHasContentValue) {
                    dlgButtonsShowDividers = LinearLayout.SHOW_DIVIDER_MIDDLE;
                } else {
                    dlgButtonsShowDividers = LinearLayout.SHOW_DIVIDER_NONE;
                }
            } else {
                modelHasContent = null;
                modelHasContentValue = false;
                dlgButtonsShowDividers = LinearLayout.SHOW_DIVIDER_NONE;
            }
            // count supplies the orientation directly: its getValue result goes to setOrientation,
            // and HORIZONTAL is used when the model or count is null.
            if ((dirtyFlags & 0x308L) != 0L) {
                PageIndex modelCount;
                if (model != null) {
                    modelCount = model.count;
                } else {
                    modelCount = null;
                }
                updateRegistration(3, modelCount);
                if (modelCount != null) {
                    dlgButtonsOrientation = modelCount.getValue();
                } else {
                    dlgButtonsOrientation = LinearLayout.HORIZONTAL;
                }
            } else {
                dlgButtonsOrientation = LinearLayout.HORIZONTAL;
            }
            // A null subtitle both clears dlgMessage's text and hides it. Any non-null value, even
            // an empty one, shows it.
            long subtitleDirtyFlags = dirtyFlags & 0x310L;
            if (subtitleDirtyFlags != 0L) {
                ObservableValue modelSubtitle;
                if (model != null) {
                    modelSubtitle = model.subtitle;
                } else {
                    modelSubtitle = null;
                }
                updateRegistration(4, modelSubtitle);
                if (modelSubtitle != null) {
                    modelSubtitleValue = (CharSequence) modelSubtitle.getValue();
                } else {
                    modelSubtitleValue = null;
                }
                boolean hasSubtitle;
                if (modelSubtitleValue != null) {
                    hasSubtitle = true;
                } else {
                    hasSubtitle = false;
                }
                if (subtitleDirtyFlags != 0L) {
                    dirtyFlags |= hasSubtitle ? 2048L : 1024L;
                }
                if (!hasSubtitle) {
                    dlgMessageVisibility = View.GONE;
                } else {
                    dlgMessageVisibility = View.VISIBLE;
                }
            } else {
                modelSubtitleValue = null;
                dlgMessageVisibility = View.VISIBLE;
            }
            // The same rule for hint on dlgTitle: null clears the text and hides the view, and any
            // non-null value shows it.
            long hintDirtyFlags = dirtyFlags & 0x320L;
            if (hintDirtyFlags != 0L) {
                ObservableValue modelHint;
                if (model != null) {
                    modelHint = model.hint;
                } else {
                    modelHint = null;
                }
                updateRegistration(5, modelHint);
                if (modelHint != null) {
                    modelHintValue = (CharSequence) modelHint.getValue();
                } else {
                    modelHintValue = null;
                }
                boolean hasHint;
                if (modelHintValue != null) {
                    hasHint = true;
                } else {
                    hasHint = false;
                }
                if (hintDirtyFlags != 0L) {
                    dirtyFlags |= hasHint ? 524288L : 262144L;
                }
                if (!hasHint) {
                    dlgTitleVisibility = View.GONE;
                } else {
                    dlgTitleVisibility = View.VISIBLE;
                }
            } else {
                modelHintValue = null;
                dlgTitleVisibility = View.VISIBLE;
            }
            // 0x341 includes titleValid's bit, so a titleValid change also re-reads enabled,
            // because divider1 depends on both.
            if ((dirtyFlags & 0x341L) != 0L) {
                ParcelableObservableBoolean modelEnabled;
                if (model != null) {
                    modelEnabled = model.enabled;
                } else {
                    modelEnabled = null;
                }
                updateRegistration(6, modelEnabled);
                if (modelEnabled != null) {
                    modelEnabledValue = modelEnabled.getValue();
                } else {
                    modelEnabledValue = false;
                }
                if ((dirtyFlags & 0x340L) != 0L) {
                    dirtyFlags |= modelEnabledValue ? 8192L : 4096L;
                }
                if ((dirtyFlags & 0x341L) != 0L) {
                    if (modelEnabledValue) {
                        // 0x20000 records that enabled is true, which triggers the titleValid
                        // refresh after the sections.
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                // Example: a pass with only 0x1 dirty yields VISIBLE here, but mboundView4 is not
                // updated, because its visibility is applied only under 0x340.
                if ((dirtyFlags & 0x340L) != 0L && !modelEnabledValue) {
                    mboundView4Visibility = View.GONE;
                } else {
                    mboundView4Visibility = View.VISIBLE;
                }
            } else {
                modelEnabledValue = false;
                mboundView4Visibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0x380L) != 0L) {
                ObservableValue modelTitle;
                if (model != null) {
                    modelTitle = model.title;
                } else {
                    modelTitle = null;
                }
                updateRegistration(7, modelTitle);
                // With a null model or title, modelTitleValue stays null, and setText applies that
                // null to tNegative.
                if (modelTitle != null) {
                    modelTitleValue = (CharSequence) modelTitle.getValue();
                }
            }
        } else {
            // No field, model or refresh bit is set, so every value gets its default. Each update
            // step below also tests a mask, so no view is touched.
            modelHintValue = null;
            modelTitleValue = null;
            modelSubtitleValue = null;
            modelHasContent = null;
            dlgTitleVisibility = View.VISIBLE;
            dlgButtonsShowDividers = LinearLayout.SHOW_DIVIDER_NONE;
            dlgMessageVisibility = View.VISIBLE;
            dlgButtonsOrientation = LinearLayout.HORIZONTAL;
            modelEnabledValue = false;
            mboundView4Visibility = View.VISIBLE;
            modelCheckedValue = false;
            dlgButtonsVisibility = View.VISIBLE;
            dlgTitleLayoutVisibility = View.VISIBLE;
            modelTitleValidValue = false;
            modelHasContentValue = false;
        }
        // Example: a pass with only 0x40 dirty and enabled true skips the titleValid section and
        // leaves dlgTitleLayoutVisibility at its VISIBLE placeholder. This block re-reads
        // titleValid, so divider1 becomes GONE when titleValid is false. dlgTitleLayout itself is
        // still updated only under 0x301.
        if ((dirtyFlags & 0x20000L) != 0L) {
            if (model != null) {
                modelTitleValid = model.titleValid;
            }
            updateRegistration(0, modelTitleValid);
            if (modelTitleValid != null) {
                modelTitleValidValue = modelTitleValid.getValue();
            }
            if ((dirtyFlags & 0x20301L) != 0L) {
                if (modelTitleValidValue) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            dlgTitleLayoutVisibility = modelTitleValidValue ? View.VISIBLE : View.GONE;
        }
        long checkedTrueFlags = dirtyFlags & 0x8000L;
        int divider0Visibility;
        // Only when checked is true: hasContent is read here as well, so divider0 can follow it.
        if (checkedTrueFlags != 0L) {
            if (model != null) {
                modelHasContent = model.hasContent;
            }
            updateRegistration(2, modelHasContent);
            if (modelHasContent != null) {
                modelHasContentValue = modelHasContent.getValue();
            }
            if (checkedTrueFlags != 0L) {
                dirtyFlags |= modelHasContentValue ? 33554432L : 16777216L;
            }
            if ((dirtyFlags & 0x304L) != 0L) {
                dirtyFlags |= modelHasContentValue ? 134217728L : 67108864L;
            }
            if (!modelHasContentValue) {
                divider0Visibility = View.GONE;
            } else {
                divider0Visibility = View.VISIBLE;
            }
        } else {
            divider0Visibility = View.VISIBLE;
        }
        // Net rule: divider0 is visible only when checked and hasContent are both true. Example:
        // checked true and hasContent false gives GONE from the branch above.
        long checkedFlags = dirtyFlags & 0x306L;
        if (checkedFlags != 0L) {
            if (!modelCheckedValue) {
                divider0Visibility = View.GONE;
            }
        } else {
            divider0Visibility = View.VISIBLE;
        }
        long enabledFlags = dirtyFlags & 0x341L;
        // divider1 is gone when enabled is false; otherwise it follows the title layout. Example:
        // enabled true and titleValid false gives GONE.
        int divider1Visibility = enabledFlags != 0L ? modelEnabledValue ? dlgTitleLayoutVisibility : View.GONE : View.VISIBLE;
        // batch finished
        if (checkedFlags != 0L) {
            // Each view is updated only when a bit it depends on is dirty, so a view whose inputs
            // did not change keeps its state.
            divider0.setVisibility(divider0Visibility);
        }
        if (enabledFlags != 0L) {
            divider1.setVisibility(divider1Visibility);
        }
        if ((dirtyFlags & 0x302L) != 0L) {
            dlgButtons.setVisibility(dlgButtonsVisibility);
        }
        if ((dirtyFlags & 0x308L) != 0L) {
            dlgButtons.setOrientation(dlgButtonsOrientation);
        }
        // setShowDividers exists on LinearLayout from API 11, so on older builds the divider mode
        // is not set.
        if ((dirtyFlags & 0x304L) != 0L && ViewDataBinding.getBuildSdkInt() >= 11) {
            dlgButtons.setShowDividers(dlgButtonsShowDividers);
        }
        if ((dirtyFlags & 0x310L) != 0L) {
            TextViewBindingAdapter.setText(dlgMessage, modelSubtitleValue);
            dlgMessage.setVisibility(dlgMessageVisibility);
        }
        if ((0x320L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(dlgTitle, modelHintValue);
            dlgTitle.setVisibility(dlgTitleVisibility);
        }
        if ((dirtyFlags & 0x301L) != 0L) {
            dlgTitleLayout.setVisibility(dlgTitleLayoutVisibility);
        }
        if ((0x380L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(tNegative, modelTitleValue);
        }
        if ((dirtyFlags & 0x340L) != 0L) {
            mboundView4.setVisibility(mboundView4Visibility);
        }
    }

}
