/*
 * Holds the six details of a component snapshot, each fixed at construction and returned unchanged
 * by its getter. Nothing is checked or copied, so null strings and the caller's Account object
 * pass straight through.
 */
package unnamed;

/**
 * Value implementation of ComponentSnapshot.Details, in the order that Details.of takes.
 */
final class DetailsValue extends ComponentSnapshot.Details {
    private final String title;
    private final String url;
    private final String host;
    private final String region;
    /**
     * Kept as an opaque int; no bit of it is read here.
     */
    private final int flags;
    private final Account owner;

    DetailsValue(String title, String url, String host, String region, int flags, Account owner) {
        this.title = title;
        this.url = url;
        this.host = host;
        this.region = region;
        this.flags = flags;
        this.owner = owner;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public Account getOwner() {
        return owner;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getRegion() {
        return region;
    }
}
