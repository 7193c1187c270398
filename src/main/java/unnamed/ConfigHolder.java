package unnamed;

/**
 * Observable state of a row: title, subtitle, hint, flags and a count.
 */
public class ConfigHolder {
    public ObservableValue title = new ObservableValue();
    public boolean visible;
    public ParcelableObservableBoolean titleValid = new ParcelableObservableBoolean();
    public ParcelableObservableBoolean checked = new ParcelableObservableBoolean();
    public ParcelableObservableBoolean hasContent = new ParcelableObservableBoolean();
    public ObservableValue subtitle = new ObservableValue();
    public ObservableValue hint = new ObservableValue();
    public PageIndex count = new PageIndex();
    public ParcelableObservableBoolean enabled = new ParcelableObservableBoolean();

	/**
	 * titleValid is always true for a visible row; a hidden row counts as valid only with a
	 * non-null title. hasContent is forced true when a subtitle or hint is given; only when both
	 * are null does the hasContent argument decide.
	 */
	public ConfigHolder(CharSequence title, boolean visible, CharSequence subtitle, CharSequence hint, boolean checked, int count, boolean enabled, boolean hasContent) {
        this.title.setValue(title);
        this.visible = visible;
        this.titleValid.setValue(visible ? true : (title != null));
        this.subtitle.setValue(subtitle);
        this.hint.setValue(hint);
        this.checked.setValue(checked);
        this.hasContent.setValue(subtitle != null || hint != null ? true : hasContent);
        this.count.setValue(count);
        this.count.setValue(count);
        this.enabled.setValue(enabled);
	}

}
