/*
 * Declares a reader contract that mixes two write calls with a large set of stream reads covering
 * primitives, strings, names, classes, lengths, tags and typed objects, plus cursor control such
 * as skipping, limits, position, reset and block begin and end. An InstantiatorConfig can be read
 * and replaced, a Serializer set as factory and an InputStream attached as the source.
 */
package unnamed;

import java.io.InputStream;

public interface ObjectDataReader {
    void writeRaw(Object value);

    void writeObject(Object value);

    InstantiatorConfig getReader();

    void setReader(InstantiatorConfig config);

    boolean hasMore();

    int readCount();

    Object readRaw();

    Object readTyped(Class type, Object value);

    Object readObject(Object value, Class type, int mode);

    String readName();

    String readString();

    Class loadClass(String name);

    void setInputStream(InputStream input);

    boolean hasKey(String key);

    void skipBytes(int count);

    void setDepth(int depth);

    Object peek();

    void flush();

    void close();

    void registerType(Class type);

    void readFully(byte[] buffer, int length);

    int skipTo(int target);

    void reset();

    int position();

    byte readSignedByte();

    int available();

    void setLimit(int limit);

    void setFactory(Serializer serializer);

    int readTag();

    int readInt();

    short readShort();

    int readLength();

    void readBytesRange(byte[] buffer, int offset, int length);

    boolean isNull();

    void beginBlock();

    void endBlock();

    int readVarInt();

    long readLong();

    float readFloat();

    double readDouble();

    byte readByte();

    char readChar();
}
