package unnamed;

/** Takes one value of whatever type the producer hands on (a callback kept as an object). */
public interface ObjectConsumer {
    void accept(Object obj);
}
