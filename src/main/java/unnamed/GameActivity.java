package unnamed;

/** The screen a round is played or edited on, as the round's maps and controllers see it. */
public interface GameActivity {
}
