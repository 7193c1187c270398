/*
 * Class-file view of the method at the given index of an owner, keeping that owner and index next
 * to the base view.
 */
package unnamed;

public class MethodCodeHolder extends BaseClassFileView {

    public MethodOwner owner;
    public int index;

    public MethodCodeHolder(MethodOwner owner, int index, javassist.bytecode.ConstPool cp, ClassFileContext context, ClassFileOptions options) {
        super(owner.getMethod(index), cp, context, options);
        this.owner = owner;
        this.index = index;
    }
}
