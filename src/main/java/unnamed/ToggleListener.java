package unnamed;

/** Told when an on/off switch changes. */
public interface ToggleListener {
    void onToggle(boolean isOn);
}
