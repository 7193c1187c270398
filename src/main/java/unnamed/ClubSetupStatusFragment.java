package unnamed;

/**
 * The page of the club setup flow while a list loads or the club waits to be confirmed: it adds
 * nothing to what the setup screen itself shows (its title, the chosen maker and model, and the
 * loading and confirming state).
 */
public class ClubSetupStatusFragment extends ClubSetupBaseFragment {
}
