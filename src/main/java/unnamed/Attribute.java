package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * A class file attribute: its name in the constant pool and its bytes. The subclasses copy an
 * attribute into another pool under four names (rebuild, copy, copyAttribute, create); each one
 * hands on to the next, so a subclass overrides whichever it names, and the last one copies the
 * bytes as they are.
 */
public class Attribute {
    public ConstantPool pool;
    public int nameIndex;
    public byte[] info;
    public byte[] data;

    public Attribute(ConstantPool pool, int nameIndex, byte[] info) {
        this.pool = pool;
        this.nameIndex = nameIndex;
        setInfo(info);
    }

    public Attribute(ConstantPool pool, String name, byte[] info) {
        this(pool, pool.addUtf8(name), info);
    }

    public Attribute(ConstantPool pool, String name) {
        this(pool, name, null);
    }

    /** Reads the attribute's length and bytes; its name index was read already. */
    public Attribute(ConstantPool pool, int nameIndex, DataInputStream in) throws IOException {
        this(pool, nameIndex, (byte[]) null);
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        setInfo(bytes);
    }

    public String getName() {
        return pool.getUtf8(nameIndex);
    }

    public ConstantPool getConstPool() {
        return pool;
    }

    public ConstantPool getConstantPool() {
        return pool;
    }

    public byte[] getInfo() {
        return info;
    }

    public void setInfo(byte[] info) {
        this.info = info;
        this.data = info;
    }

    public byte[] getBytes() {
        return info;
    }

    public void setBytes(byte[] bytes) {
        setInfo(bytes);
    }

    public Attribute rebuild(ConstantPool newPool, Map classNames) {
        return copy(newPool, classNames);
    }

    public Attribute copy(ConstantPool newPool, Map classNames) {
        return copyAttribute(newPool, classNames);
    }

    public Attribute copyAttribute(ConstantPool newPool, Map classNames) {
        return create(newPool, classNames);
    }

    public Attribute create(ConstantPool newPool, Map classNames) {
        return new Attribute(newPool, getName(), info == null ? null : info.clone());
    }

    /** Reads one attribute, as the subclass that its name gives where there is one. */
    public static Attribute readAttribute(ConstantPool pool, DataInputStream in) throws IOException {
        int nameIndex = in.readUnsignedShort();
        String name = pool.getUtf8(nameIndex);
        switch (name) {
            case "ConstantValue":
                return new ConstantValueAttribute(pool, nameIndex, in);
            case "Deprecated":
                return new DeprecatedAttribute(pool, nameIndex, in);
            case "Synthetic":
                return new SyntheticAttribute(pool, nameIndex, in);
            case "SourceFile":
                return new SourceFileAttribute(pool, nameIndex, in);
            case "LineNumberTable":
                return new LineNumberTableAttribute(pool, nameIndex, in);
            case "EnclosingMethod":
                return new EnclosingMethodAttribute(pool, nameIndex, in);
            default:
                return new Attribute(pool, nameIndex, in);
        }
    }

    public static void writeAll(ArrayList attributes, DataOutputStream out) throws IOException {
        for (Object item : attributes) {
            Attribute attribute = (Attribute) item;
            out.writeShort(attribute.nameIndex);
            out.writeInt(attribute.info.length);
            out.write(attribute.info);
        }
    }

    /** Copies every attribute into newPool; null stays null. */
    public static ArrayList rebuildAll(ArrayList attributes, ConstantPool newPool) {
        if (attributes == null) {
            return null;
        }
        ArrayList copies = new ArrayList();
        for (Object item : attributes) {
            copies.add(((Attribute) item).rebuild(newPool, null));
        }
        return copies;
    }

    /** The first attribute with the name, or null. */
    public static Attribute findByName(ArrayList attributes, String name) {
        if (attributes == null) {
            return null;
        }
        for (Object item : attributes) {
            Attribute attribute = (Attribute) item;
            if (attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }
}
