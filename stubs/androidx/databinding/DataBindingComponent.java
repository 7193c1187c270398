/*
 * Stand-in for androidx.databinding.DataBindingComponent of the data binding runtime (not served
 * as a usable package): the holder of binding adapters handed to generated bindings. The app
 * defines no adapters, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
