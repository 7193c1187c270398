/*
 * Turns XML font-family entries, downloadable font results or a single font resource into a
 * Typeface through the platform Font and FontFamily classes. The multi-font paths build one
 * FontFamily and skip fonts that fail to load. findMatchingFont then picks the member nearest the
 * requested bold/italic flags, and that member's style goes to the fallback builder. A family with
 * no loadable font, or any other exception, yields null, and findBestFont always throws.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;

import java.io.IOException;

public class CustomFontProvider extends TypefaceLoader {
    /**
     * Lower is closer. Each whole 100 of weight difference costs 1, by integer division, so 650
     * against 700 costs 0. A differing slant adds 2, so 700 upright against 400 italic scores 3 +
     * 2 = 5.
     */
    public static int styleDistance(FontStyle requested, FontStyle candidate) {
        int abs = (Math.abs(requested.getWeight() - candidate.getWeight()) / 100) + 0;
        return requested.getSlant() == candidate.getSlant() ? abs : abs + 2;
    }

    // Picks the font of the family closest to the requested bold/italic style
    public final Font findMatchingFont(FontFamily fontFamily, int style) {
        // Bit 1 of style selects weight 700 over 400, and bit 2 selects slant 1 (italic) over 0,
        // so style 3 asks for bold italic.
        FontStyle requested = FontStyleFactory.create((style & 1) != 0 ? 700 : 400, (style & 2) != 0 ? 1 : 0);
        // The family must hold at least one font, and the strict comparison below keeps the
        // earliest font on ties.
        Font font = fontFamily.getFont(0);
        int bestDistance = styleDistance(requested, font.getStyle());
        for (int i = 1; i < fontFamily.getSize(); i++) {
            Font candidate = fontFamily.getFont(i);
            int distance = styleDistance(requested, candidate.getStyle());
            if (distance < bestDistance) {
                font = candidate;
                bestDistance = distance;
            }
        }
        return font;
    }

    @Override
    public Typeface createFromFontInfo(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry familyEntry, Resources resources, int style) {
        try {
            FontResourcesParserCompat.FontFileResourceEntry[] entries = familyEntry.getEntries();
            // Stays null until the first font builds, because the family builder is created from a
            // font; if it is still null after the loop, nothing loaded.
            FontFamily.Builder builder = null;
            for (FontResourcesParserCompat.FontFileResourceEntry fileEntry : entries) {
                try {
                    // An entry whose file throws IOException is skipped, and the remaining entries
                    // still load.
                    Font font = FontBuilders.newFontBuilder(resources, fileEntry.getResourceId()).setWeight(fileEntry.getWeight()).setSlant(fileEntry.isItalic() ? 1 : 0).setTtcIndex(fileEntry.getTtcIndex()).setFontVariationSettings(fileEntry.getVariationSettings()).build();
                    if (builder == null) {
                        builder = FontFamilyBuilders.newFamilyBuilder(font);
                    } else {
                        builder.addFont(font);
                    }
                } catch (IOException ignored) {
                }
            }
            if (builder == null) {
                return null;
            }
            FontFamily family = builder.build();
            // The Typeface takes the nearest member's style, not the raw request. Bold asked of a
            // family with weights 400 and 500 scores 3 and 2, so it gets 500.
            return FontFallbacks.createFallbackBuilder(family).setStyle(findMatchingFont(family, style).getStyle()).build();
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public Typeface createFromFontInfoArray(Context context, CancellationSignal cancellationSignal, FontsContractCompat.FontInfo[] fonts, int style) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            FontFamily.Builder builder = null;
            for (FontsContractCompat.FontInfo fontInfo : fonts) {
                try {
                    ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(fontInfo.getUri(), "r", cancellationSignal);
                    if (openFileDescriptor != null) {
                        try {
                            Font font = FileFontBuilders.newFontBuilder(openFileDescriptor).setWeight(fontInfo.getWeight()).setSlant(fontInfo.isItalic() ? 1 : 0).setTtcIndex(fontInfo.getTtcIndex()).build();
                            if (builder == null) {
                                builder = FontFamilyBuilders.newFamilyBuilder(font);
                            } else {
                                builder.addFont(font);
                            }
                        } catch (Throwable e) {
                            try {
                                openFileDescriptor.close();
                            } catch (Throwable closeError) {
                                e.addSuppressed(closeError);
                            }
                            throw e;
                        }
                        openFileDescriptor.close();
                    }
                } catch (IOException ignored) {
                }
            }
            if (builder != null) {
                FontFamily family = builder.build();
                return FontFallbacks.createFallbackBuilder(family).setStyle(findMatchingFont(family, style).getStyle()).build();
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public Typeface createFromResource(Context context, Resources resources, int resId, String path, int style) {
        try {
            // Builds one font with its own metadata. The style and path arguments are ignored, and
            // the Typeface takes the font's own style.
            Font font = FontBuilders.newFontBuilder(resources, resId).build();
            FontFamily family = FontFamilyBuilders.newFamilyBuilder(font).build();
            return FontFallbacks.createFallbackBuilder(family).setStyle(font.getStyle()).build();
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public FontsContractCompat.FontInfo findBestFont(FontsContractCompat.FontInfo[] fonts, int style) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
