/*
 * Wraps platform WebSettings in the androidx WebSettingsAdapter. The shared converter turns each
 * settings object into a boundary object, and the reflection util casts that object to
 * WebSettingsBoundaryInterface.
 */
package unnamed;

import android.webkit.WebSettings;

import androidx.webkit.internal.WebSettingsAdapter;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public class WebSettingsAdapterFactory {
  public final WebkitToCompatConverterBoundaryInterface converter;
  
  public WebSettingsAdapterFactory(final WebkitToCompatConverterBoundaryInterface converter) {
    this.converter = converter;
  }
  
  /**
   * Each call builds a new adapter around the converted settings.
   */
  public WebSettingsAdapter adapt(final WebSettings webSettings) {
    return new WebSettingsAdapter(
            BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebSettingsBoundaryInterface.class, this.converter.convertSettings(webSettings)));
  }
}
