/*
 * Data binding that shows the manufacturer, model, subtype and type of a ClubInfoModel's draft in
 * four text views, and sends taps on clubNameText and clubInfoText to the model. It registers no
 * observables, so it refreshes only when setClubInfoModel or invalidateAll sets a dirty bit: 0x1
 * for a new model and 0x2 for a full invalidate. A change inside the draft appears only after one
 * of those calls.
 */
package unnamed;

import androidx.databinding.adapters.TextViewBindingAdapter;

import androidx.databinding.DataBindingComponent;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.melriria.game.data.model.EquipmentSubtype;
import org.melriria.game.data.model.EquipmentType;
import org.melriria.game.data.model.Manufacturer;
import org.melriria.game.data.model.ModelRange;
import org.melriria.game.views.FontTextView;

public class EquipmentDetailBinding extends RemySetupClubInfoBinding implements IndexedClickListener.IndexedClickCallback  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final FontTextView manufacturerView;
    @NonNull
    public final FontTextView modelView;
    @NonNull
    public final FontTextView subtypeView;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final FontTextView typeView;
    // listeners
    @NonNull
    public final android.view.View.OnClickListener onClickListener1;
    @NonNull
    public final android.view.View.OnClickListener onClickListener2;

    public long mDirtyFlags = -1L;

    public EquipmentDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots, all found by layout tags, since there are no includes and no id-only views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public EquipmentDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // The 0 means no observable fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (FontTextView) bindings[4]
            , (FontTextView) bindings[6]
            );
        // The two views given to the base constructor are reached here through its clubNameText
        // and clubInfoText fields.
        this.clubNameText.setTag(null);
        this.clubInfoText.setTag(null);
        this.manufacturerView = (FontTextView) bindings[3];
        this.manufacturerView.setTag(null);
        this.modelView = (FontTextView) bindings[5];
        this.modelView.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.subtypeView = (FontTextView) bindings[2];
        this.subtypeView.setTag(null);
        this.typeView = (FontTextView) bindings[1];
        this.typeView.setTag(null);
        setRootTag(root);
        // listeners
        this.onClickListener1 = new IndexedClickListener(this, 2);
        this.onClickListener2 = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs, because 0x2 alone already rebinds the listeners and all
            // four texts.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void setClubInfoModel(@Nullable ClubInfoModel clubInfoModel) {
        this.clubInfoModel = clubInfoModel;
        synchronized (this) {
            // Bit 0x1 refreshes the four texts but not the listeners.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void onIndexedClick(int id, View view) {
        switch(id) {
            // Both ids call chooseManufacture, so tapping either view does the same thing.
            case 1: {
                ClubInfoModel androidXDatabindingViewDataBindingNullCheck = clubInfoModel;
                boolean check = (androidXDatabindingViewDataBindingNullCheck != null);
                if (check) {
                    androidXDatabindingViewDataBindingNullCheck.chooseManufacture();
                }
                break;
            }
            case 2: {
                ClubInfoModel androidXDatabindingViewDataBindingNullCheck = clubInfoModel;
                boolean check = (androidXDatabindingViewDataBindingNullCheck != null);
                if (check) {
                    androidXDatabindingViewDataBindingNullCheck.chooseManufacture();
                }
                break;
            }
        }
    }
    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Read dirty flags
            dirtyFlags = mDirtyFlags;
            // Reset flags
            mDirtyFlags = 0L;
        }
        // Binding vars
        String modelName = null;
        String subtypeName = null;
        Manufacturer manufacturer = null;
        String manufacturerName = null;
        String typeName = null;
        EquipmentType equipmentType = null;
        ModelRange model = null;
        EquipmentSubtype equipmentSubtype = null;
        ClubInfoModel clubInfoModel = this.clubInfoModel;
        // Non-zero when either bit is set, so the texts are recomputed on a new model and on a
        // full invalidate.
        long dtFlsAndOthers = (dirtyFlags & 0x3L);
        if (dtFlsAndOthers != 0L) {
            // Each name falls back to null when the model, the draft or that part of the draft is
            // null, and a null name leaves its view with empty text.
            EquipmentItem clubInfoModelDraft = clubInfoModel != null ? clubInfoModel.draft : null;
            //clubInfoModelDraft.model?
            modelName =(model = clubInfoModelDraft != null ? clubInfoModelDraft.model : null) != null
                    ? model.getName() : null;
            //clubInfoModelDraft.equipmentSubtype?
            subtypeName = (equipmentSubtype = (clubInfoModelDraft != null ? clubInfoModelDraft.equipmentSubtype : null)) != null
                    ? equipmentSubtype.getDisplayName() : null;
            //clubInfoModelDraft.manufacturer?
            manufacturerName = (manufacturer = clubInfoModelDraft != null ? clubInfoModelDraft.manufacturer : null) != null
                    ? manufacturer.getName() : null;
            //clubInfoModelDraft.equipmentType?
            typeName = (equipmentType = clubInfoModelDraft != null ? clubInfoModelDraft.equipmentType : null) != null
                    ? equipmentType.getDisplayName() : null;
        }
        if ((dirtyFlags & 0x2L) != 0L) {
            // Listeners are attached only by a full invalidate, which the constructor performs
            // once.
            this.clubNameText.setOnClickListener(this.onClickListener2);
            this.clubInfoText.setOnClickListener(this.onClickListener1);
        }
        if (dtFlsAndOthers != 0L) {
            // Update view's values
            TextViewBindingAdapter.setText(this.manufacturerView, manufacturerName);
            TextViewBindingAdapter.setText(this.modelView, modelName);
            TextViewBindingAdapter.setText(this.subtypeView, subtypeName);
            TextViewBindingAdapter.setText(this.typeView, typeName);
        }
    }
}
