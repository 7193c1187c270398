/*
 * Attaches an input filter and a wrapping transformation method to one TextView. The outer class
 * checks the view for null and forwards init, setEnabled and filterInputs to an EnabledHelper,
 * which holds the view and a TextViewInputFilter built for it.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.TextView;

import androidx.core.util.Preconditions;

/**
 * Adds an input filter and a transformation method wrapper to a TextView.
 */
public final class TextViewHelper {

    public abstract static class HelperBase {

        public abstract void init();

        public abstract void setEnabled(boolean enabled);

        public abstract InputFilter[] filterInputs(InputFilter[] filters);
    }

    public static class EnabledHelper extends HelperBase {
        public final TextViewInputFilter inputFilter;
        public final TextView textView;

        public EnabledHelper(TextView view) {
            super();
            this.textView = view;
            this.inputFilter = new TextViewInputFilter(view);
        }

        @Override
        public void init() {
            TransformationMethod existingTransformationMethod = this.textView.getTransformationMethod();
            // A null method or a PasswordTransformationMethod stays in place unwrapped.
            if (existingTransformationMethod != null && !(existingTransformationMethod instanceof PasswordTransformationMethod)) {
                this.textView.setTransformationMethod(wrapTransformationMethod(existingTransformationMethod));
            }
        }

        public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            // Returning an existing wrapper unchanged lets init run repeatedly, as
            // setEnabled(true) does, without nesting wrappers.
            if (transformationMethod instanceof TransformationMethodWrapper) {
                return transformationMethod;
            }
            return new TransformationMethodWrapper(transformationMethod);
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Disabling does nothing, so an installed wrapper stays on the view.
            if (enabled) {
                init();
            }
        }

        @Override
        public InputFilter[] filterInputs(InputFilter[] filters) {
            int length = filters.length;
            for (int i = 0; i < length; i++) {
                // Any TextViewInputFilter counts as present, not only this helper's, and then the
                // caller's array comes back unchanged.
                if (filters[i] instanceof TextViewInputFilter) {
                    return filters;
                }
            }
            // Otherwise a new array one slot longer is returned with this helper's filter last, so
            // [A, B] becomes [A, B, filter] and the input array stays as it was.
            InputFilter[] newFilters = new InputFilter[(filters.length + 1)];
            System.arraycopy(filters, 0, newFilters, 0, length);
            newFilters[length] = this.inputFilter;
            return newFilters;
        }
    }

    public final HelperBase helper;

    public TextViewHelper(TextView textView) {
        // Throws NullPointerException with this message for a null view.
        Preconditions.checkNotNull(textView, "textView cannot be null");
        this.helper = new EnabledHelper(textView);
    }

    public void init() {
        this.helper.init();
    }

    public void setEnabled(boolean enabled) {
        this.helper.setEnabled(enabled);
    }

    public InputFilter[] filterInputs(InputFilter[] filters) {
        return this.helper.filterInputs(filters);
    }
}
