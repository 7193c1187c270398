package unnamed;

/** The screen of the KZN wizard's medallion connecting guide (MedallionConnectStep): the wizard's screen. */
public interface MedallionConnectView extends DialogController {
}
