/*
 * Models one field entry of a class file: access flags, name and descriptor as indices into a
 * ConstantPool, and a list of attributes. readFrom parses the entry in class-file order, and
 * writeTo emits it in the same order. moveToPool and prepareForWrite re-home the entry into
 * another ConstantPool: they add the name and descriptor strings there and rebuild the attributes.
 * After that, the indices are only meaningful against the new pool.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class FieldInfo {

    public ConstantPool pool;
    /**
     * Filled lazily by getName and kept across pool moves, because the name text does not change.
     */
    public String nameCache;
    public int accessFlags;
    public int nameIndex;
    public int descriptorIndex;
    public ArrayList attributes; // note: both pool and attributes are rewritten on prepareForWrite() call

    public FieldInfo(ConstantPool constPool) {
        pool = constPool;
        accessFlags = 0;
        attributes = null;
    }

    /**
     * Keeps every attribute. getName and getDescriptor must run before pool is replaced, because
     * they read the old pool.
     */
    public void moveToPool(ConstantPool destination) {
        this.nameIndex = destination.addUtf8(getName());
        this.descriptorIndex = destination.addUtf8(getDescriptor());
        this.attributes = Attribute.rebuildAll(attributes, destination);
        this.pool = destination;
    }

    /**
     * A result of 0 means no constant value, an index a constant pool never uses.
     */
    public int getConstantValueIndex() {
        // only static fields (access flag 0x0008) carry a constant value
        if ((accessFlags & 8) == 0)
            return 0;

        ConstantValueAttribute cva = (ConstantValueAttribute) getAttribute("ConstantValue");
        if (cva == null)
            return 0;
        else
            return cva.getValueIndex();
    }

    public String getName() {
        if (nameCache == null)
            nameCache = pool.getUtf8(nameIndex);

        return nameCache;
    }

    /**
     * Keeps at most four attribute kinds: invisible annotations, visible annotations, Signature
     * and ConstantValue. Any other attribute is dropped. The constant is copied into destPool and
     * wrapped in a new ConstantValueAttribute.
     */
    public void prepareForWrite(ConstantPool destPool) {
        ArrayList rebuildAttributes = new ArrayList();

        Attribute attrInvisibleAnnotations = getAttribute("RuntimeInvisibleAnnotations");
        if (attrInvisibleAnnotations != null)
            rebuildAttributes.add(attrInvisibleAnnotations.rebuild(destPool, null));

        Attribute attrVisibleAnnotations = getAttribute("RuntimeVisibleAnnotations");
        if (attrVisibleAnnotations != null)
            rebuildAttributes.add(attrVisibleAnnotations.rebuild(destPool, null));

        Attribute attrSignature = getAttribute("Signature");
        if (attrSignature != null)
            rebuildAttributes.add(attrSignature.rebuild(destPool, null));

        // This must run before attributes is replaced, because it reads the old ConstantValue
        // attribute.
        int index = getConstantValueIndex();
        if (index != 0) {
            index = pool.copyEntry(index, destPool, null);
            ConstantValueAttribute newAttr = new ConstantValueAttribute(destPool, index);
            rebuildAttributes.add(newAttr);
        }

        attributes = rebuildAttributes;
        nameIndex = destPool.addUtf8(getName());
        descriptorIndex = destPool.addUtf8(getDescriptor());
        pool = destPool;
    }

    public final void readFrom(DataInputStream dataInputStream) throws IOException {
        // Reads four unsigned 16-bit values and then attributeCount attributes, resolved against
        // the current pool, which must already hold the matching entries.
        accessFlags = dataInputStream.readUnsignedShort();
        nameIndex = dataInputStream.readUnsignedShort();
        descriptorIndex = dataInputStream.readUnsignedShort();
        int attributeCount = dataInputStream.readUnsignedShort();
        attributes = new ArrayList();

        for (int i = 0; i < attributeCount; ++i) {
            Attribute attr = Attribute.readAttribute(pool, dataInputStream);
            attributes.add(attr);
        }

    }

    public void writeTo(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeShort(accessFlags);
        dataOutputStream.writeShort(nameIndex);
        dataOutputStream.writeShort(descriptorIndex);
        // A FieldInfo that was never read has null attributes and is written with a count of zero.
        if (attributes == null)
            dataOutputStream.writeShort(0);
        else {
            dataOutputStream.writeShort(attributes.size());
            Attribute.writeAll(attributes, dataOutputStream);
        }

    }

    public FieldInfo(ConstantPool pool, DataInputStream dataInputStream) throws IOException {
        this(pool);
        readFrom(dataInputStream);
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    public Attribute getAttribute(String name) {
        return Attribute.findByName(attributes, name);
    }

    public ConstantPool getConstantPool() {
        return pool;
    }

    public String getDescriptor() {
        return pool.getUtf8(descriptorIndex);
    }

    @Override
    public String toString() {
        return getName() + " " + getDescriptor();
    }
}
