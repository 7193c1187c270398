package unnamed;

/** Told of each club whose tag was paired during a pairing run (RoundUploadTask); a null tag: none. */
public interface DeviceRoundSetup {

    void onClubPaired(Clock club, TagRecord tag);
}
