package unnamed;

/** What ProClubPairPresenter asks of the KZN setup screen (KZNSetupActivity): the Pro wizard's view. */
public interface KZNPairingView extends PairingView {
}
