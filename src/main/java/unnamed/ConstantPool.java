package unnamed;

import java.util.Map;

import javassist.bytecode.ConstPool;

/**
 * A class file's constant pool, kept by javassist's ConstPool, under the names the attribute
 * copies call.
 */
public class ConstantPool {
    public final ConstPool constPool;

    public ConstantPool(ConstPool constPool) {
        this.constPool = constPool;
    }

    public ConstantPool(String thisClass) {
        this(new ConstPool(thisClass));
    }

    public int addUtf8(String text) {
        return constPool.addUtf8Info(text);
    }

    public String getUtf8(int index) {
        return constPool.getUtf8Info(index);
    }

    public String getUtf8Info(int index) {
        return constPool.getUtf8Info(index);
    }

    public int addClassInfo(String className) {
        return constPool.addClassInfo(className);
    }

    public String getClassInfo(int index) {
        return constPool.getClassInfo(index);
    }

    public int addNameAndTypeInfo(String name, String type) {
        return constPool.addNameAndTypeInfo(name, type);
    }

    public int addNameAndType(int nameIndex, int descriptorIndex) {
        return constPool.addNameAndTypeInfo(nameIndex, descriptorIndex);
    }

    public int getNameAndTypeName(int index) {
        return constPool.getNameAndTypeName(index);
    }

    public int getNameAndTypeDescriptor(int index) {
        return constPool.getNameAndTypeDescriptor(index);
    }

    /** Adds a field reference to the class and name-and-type entries, and returns its index. */
    public int getInt(int classIndex, int nameAndTypeIndex) {
        return constPool.addFieldrefInfo(classIndex, nameAndTypeIndex);
    }

    /** Copies entry index into dest, renaming classes by the map, and returns its new index. */
    public int copyEntry(int index, ConstantPool dest, Map classNames) {
        return constPool.copy(index, dest.constPool, classNames);
    }
}
