// Build step (pom.xml, at initialize, before build/prepare.sh unpacks the AARs): jetifies in place the AARs given,
// which were built against the old support library (material-calendarview 1.4.3 names android.support.v4.view.ViewPager
// ...), with jetifier-processor's default mapping to AndroidX. An AAR already jetified is left as it is.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) throws Exception {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (String name : args) {
            File aar = new File(name);
            File out = new File(aar.getPath() + ".jetified");
            processor.transform2(Set.of(new FileMapping(aar, out)), false, false);
            if (out.exists() && !out.renameTo(aar)) throw new IllegalStateException("can't replace " + aar);
        }
    }
}
