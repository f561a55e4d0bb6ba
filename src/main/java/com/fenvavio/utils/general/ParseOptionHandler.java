package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

/**
 * Parses a command-line option string and sets the matching options of a tool.
 * Flags that match no option are put into a "bucket" string option.
 */
public class ParseOptionHandler {
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    private static final String SPACE = " "; //$NON-NLS-1$
    public static final String DOLLAR_VALUE = "${value}"; //$NON-NLS-1$
    /**
     * Compared against the lowercased command, so it must stay lowercase.
     */
    private static final String valueString = "${value}"; //$NON-NLS-1$
    private static final String fDOUBLE_QUOTE = "\""; //$NON-NLS-1$
    /**
     * splitString swaps between these two delimiter sets at every double quote.
     */
    private static final String fWHITESPACE_AND_QUOTES = " \t\r\n\""; //$NON-NLS-1$
    private static final String fQUOTES_ONLY = "\""; //$NON-NLS-1$

    private IConfiguration curConfiguration;
    private IHoldsOptions curHolder;

    /**
     * Null and whitespace-only tokens are dropped; kept tokens are trimmed.
     */
    private void addNonTrivialWordToResult(String aToken, List<String> aResult) {
        if (textHasContent(aToken)) {
            aResult.add(aToken.trim());
        }
    }

    /*
     * This function matches an option command against the list of command-line
     * arguments and returns the index of the first matching argument, or -1.
     */
    private int findOption(String option, Object[] crackFlags) {
        // A null or empty command cannot be matched.
        int i;
        // Only the first non-null flag that equals the command or starts with it is matched. For
        // example, the command "-D${value}" becomes "-D" and matches "-DFOO". Because prefixes
        // match, the command "-O" also claims "-O2".
        if ((option == null) || option.equals(EMPTY_STRING)) {
            return -1;
        }

        // If the option's command contains "${value}", compare only
        // the part of the command before it.
        int pos = option.toLowerCase().indexOf(valueString);
        if (pos >= 0) {
            option = option.substring(0, pos);
        }
        option = option.trim();

        for (i = 0; i < crackFlags.length; i++) {
            // Already consumed entries are null and skipped
            String curOpt = (String) crackFlags[i];
            if (curOpt == null) {
                continue;
            }

            // Exact match first, then a prefix match (e.g. -I/include/path
            // for the command -I).
            if (curOpt.equals(option)) {
                return i;
            }
            else if (curOpt.startsWith(option)) {
                return i;
            }
        }
        return -1;
    }

    /*
     * Looser matching used for list options: returns the index of the first
     * argument starting with the given command, or -1.
     */
    private int findOptionPrefix(String option, Object[] crackFlags) {
        // A null or empty command cannot be matched.
        if ((option == null) || option.equals(EMPTY_STRING)) {
            return -1;
        }

        for (int i = 0; i < crackFlags.length; i++) {
            String curOpt = (String) crackFlags[i];
            // Already consumed entries are null and skipped
            if (curOpt == null) {
                continue;
            }

            if (curOpt.startsWith(option)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inside quotes only a quote ends a token, so spaces stay part of the word.
     */
    private String flipDelimiters(String aCurrentDelims) {
        String result = null;
        if (aCurrentDelims.equals(fWHITESPACE_AND_QUOTES)) {
            result = fQUOTES_ONLY;
        } else {
            result = fWHITESPACE_AND_QUOTES;
        }
        return result;
    }

    private String[] getStringListOption(IOption option) {
        // The UNDEF_* types and the file and path types give an empty array, so append keeps no
        // existing values for them.
        String[] value = new String[0];
        try {
            int valueType = option.getValueType();
            switch (valueType) {
            case IOption.UNDEF_MACRO_FILES:
            case IOption.UNDEF_LIBRARY_FILES:
            case IOption.UNDEF_LIBRARY_PATHS:
            case IOption.UNDEF_INCLUDE_FILES:
            case IOption.UNDEF_PREPROCESSOR_SYMBOLS:
            case IOption.UNDEF_INCLUDE_PATH:
            case IOption.INCLUDE_FILES:
            case IOption.LIBRARY_PATHS:
            case IOption.LIBRARY_FILES:
            case IOption.MACRO_FILES:
                break;
            case IOption.STRING_LIST:
                value = option.getStringListValue();
                break;
            case IOption.INCLUDE_PATH:
                value = option.getIncludePaths();
                break;
            case IOption.PREPROCESSOR_SYMBOLS:
                value = option.getDefinedSymbols();
                break;
            case IOption.LIBRARIES:
                value = option.getLibraries();
                break;
            case IOption.OBJECTS:
                value = option.getUserObjects();
                break;
            default:
                Activator.getDefault().reportError(Messages.getString("ParseOptionHandler.0") + valueType); //$NON-NLS-1$
                break;
            }
        } catch (Exception e) {
            Activator.getDefault().reportException(e);
        }
        return value;
    }

    private String getStringOption(IOption option) {
        try {
            return option.getStringValue();
        } catch (Exception e) {
            Activator.getDefault().reportException(e);
            return EMPTY_STRING;
        }
    }

    /**
     * The first applicable value whose command is found wins. Only that flag is consumed; other
     * enum commands are left for later options or the bucket.
     */
    private void handleEnum(IOption toolOpt, Object[] crackFlags, Object defaultValue, boolean append) throws BuildException {
        // Go through the applicable values and select the first one whose
        // command appears in the arguments.
        for (String appValue : toolOpt.getApplicableValues()) {
            String id = toolOpt.getEnumeratedId(appValue);
            String cmd = toolOpt.getEnumCommand(id);

            int optIndex = findOption(cmd, crackFlags);
            if (optIndex != -1) {
                setOption(toolOpt, appValue);
                crackFlags[optIndex] = null;
                break;
            }
        }
    }

    /**
     * All flags still non-null go into one bucket option. It is the last bucket option with a
     * non-null default, or else the last bucket option. If there is none, an exception is thrown.
     * A flag found as a substring of the current value or of the defaults is dropped: "-g" is
     * dropped when the defaults hold "-g3".
     */
    private void handleRemainingFlags(IOption[] options, Object[] crackFlags, boolean append) throws Exception {
        // Flags that weren't matched to an option are put into a "bucket"
        // option: a command-less string option not defined by this plugin.
        IOption remainingOpt = null;
        IOption lastBucketOpt = null;
        boolean work = false;
        StringBuilder defaults = new StringBuilder();
        for (Object crackFlag : crackFlags) {
            work |= crackFlag != null;
        }
        if (!work) {
            return; // nothing left to do
        }

        for (IOption option : options) {
            if (isBucketOption(option)) {
                // Collect the default values of bucket options so they are not
                // added again; prefer the last bucket option with a default value.
                String defValue = (String) option.getDefaultValue();
                if (defValue != null) {
                    defaults.append(defValue);
                    defaults.append(' ');
                    remainingOpt = option;
                }
                lastBucketOpt = option;
            }
        }

        if (remainingOpt == null) {
            // Otherwise use the last bucket option found
            remainingOpt = lastBucketOpt;
        }

        if (remainingOpt == null) {
            IBuildObject tool = options[0].getParent();
            throw new Exception(String.format(Messages.getString("ParseOptionHandler.1"), tool.getName())); //$NON-NLS-1$
        }

        // When appending, keep the current value of the bucket option.
        String currentOptions = EMPTY_STRING;
        if (append) {
            currentOptions = getStringOption(remainingOpt);
        }

        String remainingFlags = EMPTY_STRING;
        for (int i = 0; i < crackFlags.length; ++i) {
            // Skip flags already contained in the current value or in the defaults
            // to avoid duplicates
            if (crackFlags[i] != null && currentOptions.indexOf((String) crackFlags[i]) < 0 &&
                    defaults.indexOf((String) crackFlags[i]) < 0) {
                remainingFlags = remainingFlags.concat((String) crackFlags[i]).concat(SPACE);
            }
            // Every entry is nulled, skipped duplicates included, so no flag remains afterwards.
            crackFlags[i] = null;
        }
        // nothing left
        if (remainingFlags.trim().equals(EMPTY_STRING)) {
            return;
        }
        // Without append, the bucket's value is replaced by the remaining flags alone.
        if (!append) {
            setOption(remainingOpt, remainingFlags.trim());
        } else {
            setOption(remainingOpt, (currentOptions + " " + remainingFlags).trim()); //$NON-NLS-1$
        }
    }

    private void handleString(IOption toolOpt, String curCmd, Object[] crackFlags, int optIndex, boolean append)
            throws BuildException {
        // TODO - take append arg into account

        // For string options, we need to handle a bunch of cases.
        String value;
        // The value comes from the flag after the command, or from the next entry, which is then
        // consumed. With command "-o", both ["-o","a.elf"] and ["-oa.elf"] give "a.elf", and so
        // they do with "-o ${value}" or "-o${value}", whose trimmed part before ${value} is "-o". A
        // command as the last flag with no following entry throws, and parseOptionsCommon then
        // returns false.
        if (optIndex == -1) {
            // Bail out quickly if we didn't
            // find an option match.
            return;
        }

        // If the matched flag has only the command in it, the value is in the
        // next entry; otherwise the value follows the command. If the option's
        // command contains "${value}", the value is taken from the flag starting
        // at that position.
        String flag = (String) crackFlags[optIndex];
        int valuePos = curCmd.toLowerCase().indexOf(valueString);
        if (valuePos != -1) {
            String prefix = curCmd.substring(0, valuePos).trim();
            if (flag.length() == prefix.length()) {
                value = (String) crackFlags[optIndex + 1];
                crackFlags[optIndex + 1] = null;
            } else {
                value = flag.substring(prefix.length());
            }
        } else {
            // No ${value} found in option's command: the value either
            // follows the command or is in the next element.
            if (flag.startsWith(curCmd) && (flag.length() > curCmd.length())) {
                value = flag.substring(curCmd.length());
            } else {
                value = (String) crackFlags[optIndex + 1];
                crackFlags[optIndex + 1] = null;
            }
        }
        setOption(toolOpt, value);
        crackFlags[optIndex] = null;

    }

    /**
     * Collects every flag that starts with the command, with the command removed; duplicates are
     * skipped. With append, the existing values come first. For "-I${value}", ["-Iinc","-I","my
     * dir"] gives ["inc", "\"my dir\""].
     */
    private void handleStringList(IOption toolOpt, String curCmd, Object[] crackFlags, boolean append)
            throws BuildException {
        int optIndex;
        int cmdLen;
        List<String> symList = new ArrayList<>();

        if (append) {
            String[] current = getStringListOption(toolOpt);
            for (String element : current) {
                symList.add(element);
            }
        }

        int valuePos = curCmd.toLowerCase().indexOf(valueString);
        if (valuePos != -1) {
            curCmd = curCmd.substring(0, valuePos).trim();
        }

        cmdLen = curCmd.length();
        // Use findOptionPrefix when searching for string lists.
        optIndex = findOptionPrefix(curCmd, crackFlags);
        while (optIndex != -1) {
            String val = ((String) crackFlags[optIndex]).substring(cmdLen);
            // The value might be separated from the command (eg. -I
            // mypath instead of -Imypath); then it is in the next entry
            if (val.trim().equals(EMPTY_STRING)) {
                val = (String) crackFlags[optIndex + 1];
                // consume the next entry so it isn't matched again
                crackFlags[optIndex + 1] = null;
            }
            // need to add quotes for paths with spaces
            if (val.indexOf(SPACE) != -1) {
                val = fDOUBLE_QUOTE + val + fDOUBLE_QUOTE;
            }
            if (!symList.contains(val)) {
                symList.add(val);
            }
            crackFlags[optIndex] = null;
            optIndex = findOptionPrefix(curCmd, crackFlags);
        }
        String[] symArray = new String[symList.size()];
        for (int i = 0; i < symList.size(); i++) {
            symArray[i] = symList.get(i);
        }
        setOption(toolOpt, symArray);
    }

    /**
     * The prefix is the plugin ID without its last segment: "a.b.c" gives "a.b". The ID must
     * contain a dot.
     */
    private boolean isBucketOption(IOption option) throws BuildException {
        // Options whose base id starts with this plugin's parent package are not buckets
        String pluginPrefix = Activator.getDefault().getPluginID();
        pluginPrefix = pluginPrefix.substring(0, pluginPrefix.lastIndexOf('.'));

        // A bucket option is a string option without a command
        // that isn't defined by this plugin.
        int vType = option.getValueType();
        if (vType == IOption.STRING) {
            String cmd = option.getCommand();
            return cmd.equals(EMPTY_STRING) && !option.getBaseId().startsWith(pluginPrefix);
        }
        return false;
    }

    private boolean isDoubleQuote(String aToken) {
        return aToken.equals(fDOUBLE_QUOTE);
    }

    /**
     * curConfiguration and curHolder are set on each call and read by setOption, so one instance
     * must not run two parses at once.
     */
    public boolean parseOptions(IConfiguration cfg, ITool tool, String optionString, boolean append) {
        // Startup
        curConfiguration = cfg;
        curHolder = tool;

        // On with the show
        return parseOptionsCommon(tool, optionString, append);
    }

    public boolean parseOptions(IManagedBuildInfo info, ITool tool, String optionString, boolean append) {
        // Startup
        curConfiguration = info.getSelectedConfiguration();
        curHolder = tool;

        // On with the show
        return parseOptionsCommon(tool, optionString, append);
    }

    /**
     * The tool is matched by name in the default configuration; false if none matches.
     */
    public boolean parseOptions(IProject project, ITool matchingTool, String optionString, boolean append) {
        IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
        IConfiguration cfg = info.getDefaultConfiguration();

        // Need to match tool here
        ITool tool = null;
        for (ITool candidate : cfg.getFilteredTools()) {
            if (candidate.getName().equals(matchingTool.getName())) {
                tool = candidate; // we got our man!
                break;
            }
        }

        if (tool == null) {
            return false;
        }

        // On with the show
        return parseOptions(info, tool, optionString, append);
    }

    /**
     * processOptions must run first, because only flags it leaves non-null reach the bucket. On an
     * exception the result is false, and options already set stay set.
     */
    private boolean parseOptionsCommon(ITool tool, String optionString, boolean append) {
        try {
            // First, try to match up options with our known list
            // and set values as appropriate.
            IOption[] toolOptions = tool.getOptions();

            // Bin the command string
            Object[] crackFlags = splitString(optionString);

            // Process the flags we have and their command options
            processOptions(toolOptions, crackFlags, append);

            // If we still have flags that weren't inserted as options, append those
            handleRemainingFlags(toolOptions, crackFlags, append);
        } catch (Exception e) {
            Activator.getDefault().reportException(e, Messages.getString("ParseOptionHandler.3")); //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /**
     * Options are handled in the tool's order, so an earlier option can claim a flag that a later
     * one would also match.
     */
    private void processOptions(IOption[] toolOptions, Object[] crackFlags, boolean append) throws BuildException {
        for (IOption toolOpt : toolOptions) {
            String curCmd = toolOpt.getCommand();
            // Negative (undefine) value types are handled like
            // their positive counterparts.
            int vType = Math.abs(toolOpt.getValueType());
            int optIndex = findOption(curCmd, crackFlags);
            Object defaultValue = toolOpt.getDefaultValue();

            // First thing we should do is handle by type. Boolean is the
            // easiest to deal with.
            switch (vType) {
            case IOption.BOOLEAN:
                // Logic is a little weird here, because we have to check both
                // true and false commands.
                int optIndexFalse = -1;
                optIndexFalse = findOption(toolOpt.getCommandFalse(), crackFlags);
                // Both commands may be present; the false command is applied last and wins.
                if (optIndex != -1) {
                    // The user flag contained the "true" command
                    setOption(toolOpt, true);
                    crackFlags[optIndex] = null;
                }
                if (optIndexFalse != -1) {
                    // The user flag contained the "false" command
                    setOption(toolOpt, false);
                    crackFlags[optIndexFalse] = null;
                }
                break;

            case IOption.ENUMERATED:
                handleEnum(toolOpt, crackFlags, defaultValue, append);
                break;

            case IOption.STRING:
                handleString(toolOpt, curCmd, crackFlags, optIndex, append);
                break;

            case IOption.STRING_LIST:
            case IOption.INCLUDE_PATH:
            case IOption.PREPROCESSOR_SYMBOLS:
            case IOption.LIBRARIES:
            case IOption.OBJECTS:
            case IOption.INCLUDE_FILES:
            case IOption.LIBRARY_PATHS:
            case IOption.LIBRARY_FILES:
            case IOption.MACRO_FILES:
                handleStringList(toolOpt, curCmd, crackFlags, append);
                break;

            default:
                Activator.getDefault().reportError(Messages.getString("ParseOptionHandler.4") + vType); //$NON-NLS-1$
                break;
            }
        }
    }

    public void replaceCommand(ITool tool, String commandString) {
        // A null or blank command leaves the tool unchanged.
        if (commandString == null) {
            return;
        }
        String newCmd = commandString.trim();
        if (newCmd.equals(EMPTY_STRING)) {
            return;
        }
        tool.setToolCommand(newCmd);
    }

    private IOption setOption(IOption option, boolean value) throws BuildException {
        IOption retVal = option;
        // With a null curConfiguration neither branch runs, and the option is returned unchanged.
        if (curConfiguration instanceof IConfiguration) {
            retVal = curConfiguration.setOption(curHolder, option, value);
        } else if (curConfiguration instanceof IResourceConfiguration) {
            retVal = ((IResourceConfiguration) curConfiguration).setOption(curHolder, option, value);
        }
        return retVal;
    }

    private IOption setOption(IOption option, String value) throws BuildException {
        IOption retVal = option;
        if (curConfiguration instanceof IConfiguration) {
            retVal = curConfiguration.setOption(curHolder, option, value);
        } else if (curConfiguration instanceof IResourceConfiguration) {
            retVal = ((IResourceConfiguration) curConfiguration).setOption(curHolder, option, value);
        }
        return retVal;
    }

    private IOption setOption(IOption option, String[] value) throws BuildException {
        IOption retVal = option;
        if (curConfiguration instanceof IConfiguration) {
            retVal = curConfiguration.setOption(curHolder, option, value);
        } else if (curConfiguration instanceof IResourceConfiguration) {
            retVal = ((IResourceConfiguration) curConfiguration).setOption(curHolder, option, value);
        }
        return retVal;
    }

    /**
     * `-DA "-I my dir" -O2` gives ["-DA", "-I my dir", "-O2"]. An unclosed quote makes the rest of
     * the text one token.
     */
    private Object[] splitString(String searchText) {
        List<String> result = new ArrayList<>();
        // the tokenizer returns double-quotes as tokens
        boolean returnTokens = true;
        String currentDelims = fWHITESPACE_AND_QUOTES;
        StringTokenizer parser = new StringTokenizer(searchText, currentDelims, returnTokens);
        String token = null;
        while (parser.hasMoreTokens()) {
            token = parser.nextToken(currentDelims);
            if (isDoubleQuote(token)) {
                currentDelims = flipDelimiters(currentDelims);
            } else {
                addNonTrivialWordToResult(token, result);
            }
        }
        return result.toArray();
    }

    private boolean textHasContent(String aText) {
        if (aText == null) {
            return false;
        }
        if (aText.trim().equals(EMPTY_STRING)) {
            return false;
        }
        return true;
    }

}
