package com.fenvavio.utils.demangling;

import com.fenvavio.utils.buildartifacts.AbstractBuildArtifactSymbol;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.RunCommand;
import com.fenvavio.utils.general.Utils;

/**
 * Turns mangled C++ symbol names into readable ones with the toolchain's c++filt.
 */
public class DemanglingUtils {

    private static final String ARM_NONE_EABI_CXXFILT = "arm-none-eabi-c++filt";
    /** Itanium C++ ABI names start with this; anything else is not mangled. */
    private static final String MANGLED_PREFIX = "_Z";

    private static final DemanglingUtils INSTANCE = new DemanglingUtils();

    private DemanglingUtils() {
    }

    public static DemanglingUtils getInstance() {
        return INSTANCE;
    }

    /**
     * @param symbol Symbol whose name is demangled.
     * @param options Demangling flags; no flag changes the result at present.
     * @return The demangled name, or the name unchanged if it is not mangled or c++filt fails.
     */
    public String demangleSymbol(AbstractBuildArtifactSymbol symbol, int options) {
        String name = symbol.getName();
        if (name == null || !name.startsWith(MANGLED_PREFIX))
            return name;
        try {
            // A new runner per call: a reused one could hand back the previous output.
            RunCommand cmd = new RunCommand(false, false);
            String out = cmd.run("\"" + getCxxfiltPath() + "\" " + name, ARM_NONE_EABI_CXXFILT);
            if (cmd.getExitCode() == 0 && out != null && !out.trim().isEmpty())
                return out.trim();
        } catch (Exception e) {
            Reporter.log(e);
        }
        return name;
    }

    private static String getCxxfiltPath() {
        // Found like ElfConverter's objcopy: tools home, then bin, then the name plus the
        // platform's executable extension.
        return Utils.getToolsHome().append("bin").append(ARM_NONE_EABI_CXXFILT + Utils.getExeExtension()).toOSString();
    }
}
