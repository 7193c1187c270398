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
	 * are null does hasC decide.
	 */
	public ConfigHolder(CharSequence t, boolean v, CharSequence sub, CharSequence h, boolean c, int cnt, boolean en, boolean hasC) {
        this.title.setValue(t);
        this.visible = v;
        this.titleValid.setValue(v ? true : (t != null));
        this.subtitle.setValue(sub);
        this.hint.setValue(h);
        this.checked.setValue(c);
        this.hasContent.setValue(sub != null || h != null ? true : hasC);
        this.count.setValue(cnt);
        this.count.setValue(cnt);
        this.enabled.setValue(en);
	}

}
