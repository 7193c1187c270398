/*
 * Holds the views of a dialog layout that a data binding found, together with the ConfigHolder
 * model the binding shows. The constructor sets each view once into a final field. Subclasses
 * implement setModel, which decides how the model reaches these views.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import org.melriria.game.views.FontTextView;

/**
 * The binding of remy_dialog_layout: the views of a dialog that a ConfigHolder fills.
 */
public abstract class AbstractDialogLayoutBinding extends ViewDataBinding {

    public final View divider0;
    public final View divider1;
    public final LinearLayout dlgButtons;
    public final FrameLayout dlgCustomViewLayout;
    public final FrameLayout dlgIconLayout;
    public final FontTextView dlgMessage;
    public final FontTextView dlgTitle;
    public final LinearLayout dlgTitleLayout;
    public final FontTextView tNegative;
    /**
     * Unlike the view fields, this is mutable and left null by the constructor.
     */
    public ConfigHolder model;

    protected AbstractDialogLayoutBinding(Object bindingComponent, View root, int localFieldCount,
                                          View divider0, View divider1, LinearLayout dlgButtons,
                                          FrameLayout dlgCustomViewLayout, FrameLayout dlgIconLayout,
                                          FontTextView dlgMessage, FontTextView dlgTitle,
                                          LinearLayout dlgTitleLayout, FontTextView tNegative) {
        // localFieldCount goes to ViewDataBinding, which uses it as the number of observed fields
        // this binding tracks.
        super(bindingComponent, root, localFieldCount);
        this.divider0 = divider0;
        this.divider1 = divider1;
        this.dlgButtons = dlgButtons;
        this.dlgCustomViewLayout = dlgCustomViewLayout;
        this.dlgIconLayout = dlgIconLayout;
        this.dlgMessage = dlgMessage;
        this.dlgTitle = dlgTitle;
        this.dlgTitleLayout = dlgTitleLayout;
        this.tNegative = tNegative;
    }

    /**
     * Each subclass decides how a new model is stored and bound to the views.
     */
    public abstract void setModel(ConfigHolder model);
}
