/*
 * Represents an annotation-valued member, tagged '@', that resolves its type from an annotation
 * descriptor and turns it into a live annotation instance through a proxy.
 */
package unnamed;

import java.lang.reflect.Method;

import lombok.SneakyThrows;

import javassist.ClassPool;

public class AnnotationDescriptorResolver extends MemberValue {

    public AnnotationData descriptor;
    public AnnotationDescriptorResolver(AnnotationData descriptor, ConstantPool pool) {
        super('@', pool);
        this.descriptor = descriptor;
    }

    @SneakyThrows
    @Override
    public Class loadClass(ClassLoader classLoader) {
        // A missing descriptor is reported as ClassNotFoundException, thrown unchecked through
        // SneakyThrows.
        if (descriptor == null) {
            throw new ClassNotFoundException("no type specified");
        }
        return MemberValue.findClass(classLoader, descriptor.getTypeName());
    }

    @Override
    public Object createInstance(ClassLoader classLoader, ClassPool classPool, Method method){
        // The class is resolved first, so a failed lookup throws before any proxy is made.
        return AnnotationProxies.make(classLoader, this.loadClass(classLoader), classPool, descriptor);
    }

    @Override
    public String toString() {
        return descriptor.toString();
    }
}
