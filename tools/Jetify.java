import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Run by aapt.sh: rewrites android.support references (classes, res, manifest) to androidx. Args: in.aar out.aar ... */
public class Jetify {
    @SuppressWarnings("deprecation")
    public static void main(String[] args) {
        Set<FileMapping> aars = new HashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            aars.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        // reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures, dataBindingVersion
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform(aars, true);
    }
}
