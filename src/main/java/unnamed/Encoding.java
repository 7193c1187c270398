package unnamed;

/**
 * Value object whose identity is its name alone. Equality is an exact, case-sensitive string
 * match.
 */
public final class Encoding {

    public final String name;


    /** @return the name. */
    public String getName() {
        return this.name;
    }

    /**
     * Constructor.
     *
     * @param name the name of the encoding, cannot be null.
     */
    public Encoding(final String name) {
        // Rejecting null here means equals, hashCode and toString can rely on a non-null name.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean equals(final Object that) {
        if (this == that) {
            return true;
        } else if (!(that instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) that).name);
    }


    /**
     * "Create" an instance.
     *
     * @return the {@link Encoding}.
     */
    public static Encoding of(final String name) {
        return new Encoding(name);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public int hashCode() {
        final int mult = 1000003;
        // The hash depends only on name, which keeps it consistent with equals.
        return this.name.hashCode() ^ mult;
    }


    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "Encoding" + "{" + "name=\"" + this.name + "\"" + "}";
    }

}
