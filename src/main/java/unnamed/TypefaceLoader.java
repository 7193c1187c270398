/*
 * Creates Typefaces and picks the font that best fits a style. Two helpers copy a font from a
 * resource or a stream into a temporary file, load a Typeface from it, and always delete the file.
 * Subclasses implement creation from a font-family entry or from a FontInfo array. The static
 * matchers score each candidate by its distance in weight and in italic from the requested style.
 * findBestFont applies that scoring to FontInfo objects.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TypefaceLoader {
    public ConcurrentHashMap cache = new ConcurrentHashMap();

    public interface FontCandidate {
        int getWeight(Object font);

        boolean isItalic(Object font);
    }

    /**
     * Returns null when no temp file is available, when the copy fails, or when loading throws a
     * RuntimeException.
     */
    public Typeface createFromResource(Context context, Resources resources, int resourceId, String path, int style) {
        File createTempFile = TypefaceCompatUtil.getTempFile(context);
        if (createTempFile == null) {
            return null;
        }
        try {
            if (TypefaceCompatUtil.copyToFile(createTempFile, resources, resourceId)) {
                return Typeface.createFromFile(createTempFile.getPath());
            }
            return null;
        } catch (RuntimeException unused) {
            return null;
        } finally {
            // Runs on every path once the temp file exists, including after a successful load.
            createTempFile.delete();
        }
    }

    public Typeface createFromStream(Context context, InputStream inputStream) {
        // Same flow as createFromResource, with the bytes taken from the stream.
        File createTempFile = TypefaceCompatUtil.getTempFile(context);
        if (createTempFile == null) {
            return null;
        }
        try {
            if (TypefaceCompatUtil.copyToFile(createTempFile, inputStream)) {
                return Typeface.createFromFile(createTempFile.getPath());
            }
            return null;
        } catch (RuntimeException unused) {
            return null;
        } finally {
            createTempFile.delete();
        }
    }

    /**
     * The score is twice the weight gap plus 1 when italic differs, so weight counts first and
     * italic only breaks ties. For example, with a target of 700 italic, (400, italic) scores 600
     * and (700, upright) scores 1, so the upright font wins. With equal scores the earlier font is
     * kept, and an empty array gives null.
     */
    public static Object findBestMatch(Object[] fonts, int targetWeight, boolean italic, FontCandidate fontCandidate) {
        Object best = null;
        int weightScore = Integer.MAX_VALUE;

        for (Object font : fonts) {
            int weightDiff = Math.abs(fontCandidate.getWeight(font) - targetWeight) * 2;
            if (fontCandidate.isItalic(font) != italic) {
                weightDiff += 1;
            }
            // The null check makes the first candidate win even if its score overflows past the
            // starting value.
            if (best == null || weightScore > weightDiff) {
                best = font;
                weightScore = weightDiff;
            }
        }
        return best;
    }

    public abstract Typeface createFromFontInfo(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry entry, Resources resources, int style);

    public abstract Typeface createFromFontInfoArray(Context context, CancellationSignal cancellationSignal, FontsContractCompat.FontInfo[] fonts, int style);

    public static Object findBestMatchByStyle(Object[] fonts, int style, FontCandidate fontCandidate) {
        // Style bit 1 (Typeface.BOLD) asks for weight 700, otherwise 400; bit 2 (Typeface.ITALIC)
        // asks for italic, so BOLD_ITALIC (3) means 700 italic.
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        return findBestMatch(fonts, targetWeight, italic, fontCandidate);
    }

    public FontsContractCompat.FontInfo findBestFont(FontsContractCompat.FontInfo[] fonts, int style) {
        // This adapter reads weight and italic straight from each FontInfo so the generic matcher
        // can score them.
        return (FontsContractCompat.FontInfo) findBestMatchByStyle(fonts, style, new FontCandidate() {
            @Override
            public int getWeight(Object entry) {
                return weightOf((FontsContractCompat.FontInfo) entry);
            }

            @Override
            public boolean isItalic(Object entry) {
                return isItalicFont((FontsContractCompat.FontInfo) entry);
            }

            public int weightOf(FontsContractCompat.FontInfo entry) {
                return entry.getWeight();
            }

            public boolean isItalicFont(FontsContractCompat.FontInfo entry) {
                return entry.isItalic();
            }
        });
    }
}
