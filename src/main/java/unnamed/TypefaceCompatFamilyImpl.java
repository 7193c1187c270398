/*
 * Creates a Typeface from one font family object by reflectively calling Typeface's
 * createFromFamiliesWithDefault. getCreateFromFamiliesMethod resolves that method for the runtime
 * family class. createTypeface wraps its argument in a one-element array of that class and invokes
 * the method, passing sans-serif as the default family name.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates typefaces through the hidden Typeface.createFromFamiliesWithDefault method.
 */
public class TypefaceCompatFamilyImpl extends TypefaceCompatBaseImpl {

    @Override
    public Typeface createTypeface(Object firstFontInfo) {
        try {
            final Object familyArray = Array.newInstance(familyClass, 1);
            Array.set(familyArray, 0, firstFontInfo);
            return (Typeface) createFromFamiliesMethod.invoke(null, familyArray,
                    "sans-serif" /* familyName */, -1 /* weight */,
                    -1 /* italic */);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are rethrown unchecked, so callers never receive a null typeface
            // from this path.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Method getCreateFromFamiliesMethod(Class familyClass) throws NoSuchMethodException {
        Method createFromFamiliesMethod = Typeface.class.getDeclaredMethod(
                "createFromFamiliesWithDefault",
                Array.newInstance(familyClass, 1).getClass(), String.class, int.class, int.class);
        createFromFamiliesMethod.setAccessible(true);
        return createFromFamiliesMethod;
    }
}
