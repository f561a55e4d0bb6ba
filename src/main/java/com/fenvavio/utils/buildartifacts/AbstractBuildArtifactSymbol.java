package com.fenvavio.utils.buildartifacts;

import com.fenvavio.utils.demangling.DemanglingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.stream.Stream;

/**
 * Node in a tree of build artifact items such as sections, symbols and files, with a parent link
 * and an ordered list of children.
 */
public abstract class AbstractBuildArtifactSymbol {

    ///////////////////////
    // Public member variables
    ///////////////////////
    public static final String T_NO_TYPE = "";
    public static final String T_OBJECT = "object";
    public static final String T_FUNCTION = "function";
    public static final String T_SECTION = "section";
    public static final String T_FILE = "file";
    public static final String T_MEM_REGION = "memory region";

    public static final String S_NO_SCOPE = "";
    public static final String S_LOCAL = "local";
    public static final String S_GLOBAL = "global";
    public static final String S_WEAK = "weak";

    /**
     * Marks an unknown address or size. getSize returns it unless a subclass overrides it.
     */
    public static final long INVALID_ADDR_OR_SIZE = -1;

    public static final String MAIN_SYMBOL = "main";
    public static final String NA_STR_VALUE = "n/a";

    ///////////////////////
    // Member variables
    ///////////////////////
    // Stores symbol name
    protected String name;
    // Stores human-readable name
    protected String demangledName;
    // Stored as string since we may have many symbol types
    protected String type;
    // Address of the symbol when the application runs
    protected long runAddress;
    protected AbstractBuildArtifactSymbol parent;
    protected List<AbstractBuildArtifactSymbol> children;

    ///////////////////////
    // Constructor
    ///////////////////////

    public AbstractBuildArtifactSymbol(String name) {
        this.name = name;
        this.type = T_NO_TYPE;
        demangledName = null;
        children = new ArrayList<>();
        parent = null;
        // The address stays invalid until setRunAddress is called.
        runAddress = INVALID_ADDR_OR_SIZE;
    }

    ///////////////////////
    // Methods
    ///////////////////////

    public String getName() {
        return name;
    }

    public void setParent(AbstractBuildArtifactSymbol parent) {
        this.parent = parent;
    }

    public AbstractBuildArtifactSymbol getParent() {
        return parent;
    }

    public void addChild(AbstractBuildArtifactSymbol symbol) {
        // The symbol is not removed from any earlier parent's list, so it can appear under two
        // parents while its parent link names the last one.
        children.add(symbol);
        symbol.setParent(this);
    }

    /**
     * @param symName Symbol name.
     * @return The first direct child with the given name, or null if there is none.
     */
    public AbstractBuildArtifactSymbol getChildByName(String symName) {
        for (AbstractBuildArtifactSymbol sym : children) {
            if (sym.getName().equals(symName)) {
                return sym;
            }
        }
        return null;
    }

    public void addChildren(List<? extends AbstractBuildArtifactSymbol> symbols) {
        // No duplicate check: a symbol already in the list is added again.
        children.addAll(symbols);
        for (AbstractBuildArtifactSymbol symbol : symbols) {
            symbol.setParent(this);
        }
    }

    public List<AbstractBuildArtifactSymbol> getChildren() {
        // Returns the live list, so changes to it change the tree.
        return children;
    }

    /**
     * @param symbol Symbol to find the longest tree path for.
     * @return Number of nodes in the longest path in the hierarchy.
     */
    public static int findLongestPath(AbstractBuildArtifactSymbol symbol) {
        // A leaf counts as 1, so a root with one child that has one child gives 3.
        if (symbol.getChildren().isEmpty()) {
            return 1;
        }
        int longestPath = 0;
        for (AbstractBuildArtifactSymbol sym : symbol.getChildren()) {
            int pathLen = findLongestPath(sym);
            if (pathLen > longestPath) {
                longestPath = pathLen;
            }
        }
        return longestPath + 1;
    }

    /**
     * @param node Symbol to investigate.
     * @return Number of elements contained in all the paths stemming from the input symbol.
     */
    public static int getNumberOfElements(AbstractBuildArtifactSymbol node) {
        // Counts descendants only, not the node itself. A leaf gives 0, and a root with two
        // children, one of which has three children, gives 5.
        int noElem = node.getChildren().size();
        for (AbstractBuildArtifactSymbol sym : node.getChildren()) {
            noElem += getNumberOfElements(sym);
        }
        return noElem;
    }

    /**
     * @param demanglingOptions Demangling flags passed to the demangler.
     * @return Human-readable name, computed on the first call and cached afterwards.
     */
    public String getDemangledName(int demanglingOptions) {
        // null means not yet computed. If the demangler returns null, the next call demangles
        // again.
        if (demangledName == null) {
            demangledName = DemanglingUtils.getInstance().demangleSymbol(this, demanglingOptions);
        }
        return demangledName;
    }

    public boolean hasType(String checkType) {
        return type.equals(checkType);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getRunAddress() {
        return runAddress;
    }

    public void setRunAddress(long newRunAddress) {
        runAddress = newRunAddress;
    }

    public long getSize() {
        return INVALID_ADDR_OR_SIZE;
    }

    protected String indent(String strToIndent, String indentToken) {
        StringBuilder sb = new StringBuilder();
        try (StringReader sr = new StringReader(strToIndent);)
        {
            BufferedReader buffReader = new BufferedReader(sr);
            String line = null;
            try {
                while ((line = buffReader.readLine()) != null) {
                    // Every line gets the token and a trailing newline, including a last line that
                    // had none. An empty input gives an empty string.
                    sb.append(indentToken + line + "\n");
                }
            }
            catch (IOException ioError)
            {
            }
        }
        return sb.toString();
    }

    protected abstract void addSpecificUserInfo(StringBuilder sb);

    protected abstract void addSpecificUserHeader(StringBuilder sb);

    public String stringRepr(boolean genericRepresentation, boolean recurseChildren, boolean printHeader) {
        // When requested, the children are appended recursively, indented below their parent
        StringBuilder sb = new StringBuilder();
        // Only the top-level call prints a header, because children are rendered with printHeader
        // false.
        if (printHeader)
        {
            addSpecificUserHeader(sb);
        }
        addSpecificUserInfo(sb);
        if (recurseChildren) {
            sb.append("\n");
            for (AbstractBuildArtifactSymbol sym : getChildren()) {
                // Each nesting level adds two more spaces, because the child's text is already
                // indented for its own children.
                sb.append(indent(sym.stringRepr(false, true, false), "  "));
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return stringRepr(false, true, false);
    }

    public static String getFormattedSize(long numBytes) {
        String[] sizes = { "B", "KB", "MB", "GB" };
        // Special handling of empty sections
        if (numBytes == 0) {
            return "0 B";
        }
        // Otherwise find the most appropriate size to show the section size in
        int exp = (int) Math.floor(Math.log(numBytes) / Math.log(1024));
        double numBytesRes = ((double) numBytes) / Math.pow(1024, exp);
        // Display result with two decimal places if resulting value is not an integer
        if ((numBytesRes - (int) numBytesRes) != 0) {
            return String.format("%.2f %s", numBytesRes, sizes[exp]);
        } else {
            return String.format("%d %s", (long) numBytesRes, sizes[exp]);
        }
    }

    public abstract AbstractBuildArtifactSymbol duplicate(boolean recurseChildren);

    private Stream<AbstractBuildArtifactSymbol> flattened() {
        // Pre-order: the node comes first, then each child's subtree depth-first.
        return Stream.concat(
                Stream.of(this),
                children.stream().flatMap(AbstractBuildArtifactSymbol::flattened));
    }

    public Stream<AbstractBuildArtifactSymbol> search(BiPredicate<AbstractBuildArtifactSymbol, String> bp, String searchedElem) {
        // The node itself is tested too. The stream is lazy, so the predicate runs only as the
        // stream is consumed.
        return flattened().filter(v -> bp.test(v, searchedElem));
    }
}
