/*
 * Reads an ELF executable, an object file or a static archive, and builds lists and trees of
 * section and symbol nodes from it. The constructor does all the work. loadAllSymbols asks CDT's
 * ElfParser what the file is, and getElfs opens one Elf per archive member, or one for the whole
 * file. Sections are parsed first and recorded per Elf in elfSectionsMap, so that symbol parsing
 * can attach each symbol under its section. For archives, each member's sections are also grouped
 * under a synthetic file node. disposeElfs then releases the Elf readers.
 */
package com.fenvavio.utils.buildartifacts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.parser.util.ArrayUtil;
import org.eclipse.cdt.utils.AR;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.parser.ElfBinaryArchive;
import org.eclipse.cdt.utils.elf.parser.ElfBinaryObject;
import org.eclipse.cdt.utils.elf.parser.ElfParser;
import org.eclipse.core.runtime.Path;

public class BuildArtifactParser {

    ///////////////////////
    // Member variables
    ///////////////////////

    protected static final int ELF_SHT_GROUP = 17;

    protected String filePath;

    /**
     * Must be set before the first getElfs call, because getElfs picks archive or single-file
     * loading from it and caches the result.
     */
    protected boolean isStaticLib;
    /**
     * True only when CDT reports the file's type as OBJECT; it stays false for archives.
     */
    protected boolean isObjectFile;

    /**
     * Flat list of every kept section, across all archive members.
     */
    protected List<AbstractBuildArtifactSymbol> sections;
    protected List<AbstractBuildArtifactSymbol> symbols;

    /**
     * One synthetic file node per member name, shared by the section pass and the symbol pass so
     * both attach to the same node.
     */
    protected List<AbstractBuildArtifactSymbol> objectFileSymbolsForStaticLib;

    /**
     * Filled lazily by getElfs and cleared by disposeElfs, so it is empty once construction ends.
     */
    protected List<CustomElf> elfs;
    // We want to keep track of the sections for each elf member so we can
    // quickly index into these during the symbol parsing phase
    protected Map<CustomElf, List<AbstractBuildArtifactSymbol>> elfSectionsMap;

    ///////////////////////
    // Constructor
    ///////////////////////

    public BuildArtifactParser(String filePath) throws IOException {
        this.filePath = filePath;
        this.isStaticLib = false;
        this.elfSectionsMap = new HashMap<>();
        this.symbols = new ArrayList<>();
        this.sections = new ArrayList<>();
        this.elfs = new ArrayList<>();
        this.objectFileSymbolsForStaticLib = new ArrayList<>();
        // loadAllSymbols relies on the empty lists and map created above, since it fills sections
        // or symbols only while they are still empty.
        loadAllSymbols();
        // Releases the Elf readers once parsing is done; the section and symbol nodes built from
        // them stay in the lists.
        disposeElfs();
    }

    ///////////////////////
    // Methods
    ///////////////////////

    public boolean isStaticLibrary() {
        return isStaticLib;
    }

    public boolean isObjectFile() {
        return isObjectFile;
    }

    public List<AbstractBuildArtifactSymbol> getSections() {
        return sections;
    }

    public List<AbstractBuildArtifactSymbol> getSymbols() {
        return symbols;
    }

    protected AbstractBuildArtifactSymbol createBuildArtifactSymbol(String name, long runAddress, long loadAddress, long size, String scope, String type) {
        return new BuildArtifactSymbol(name, runAddress, loadAddress, size, scope, type);
    }

    protected BuildArtifactSection createBuildArtifactSection(String name, long runAddress, long loadAddress, long size) {
        return new BuildArtifactSection(name, runAddress, loadAddress, size);
    }

    protected void loadAllSymbols() throws IOException {
        ElfParser elfParser = new ElfParser();
        IBinaryParser.IBinaryFile binFile = elfParser.getBinary(new Path(filePath));
        // Any result that is neither an archive nor an ELF object leaves both lists empty.
        if (binFile instanceof ElfBinaryArchive) {
            // Set before getSectionsFromStaticLib runs, because its getElfs call reads this flag.
            isStaticLib = true;
            if (sections.isEmpty()) {
                sections = getSectionsFromStaticLib(binFile);
            }
            if (symbols.isEmpty()) {
                symbols = getSymbolsFromStaticLib(binFile);
            }
        } else if (binFile instanceof ElfBinaryObject) {
            isObjectFile = binFile.getType() == IBinaryParser.IBinaryFile.OBJECT;
            if (sections.isEmpty()) {
                // Sections go first and into elfSectionsMap, because getSymbolsFromElf looks up
                // each symbol's parent section through that map.
                sections = getSectionsFromElf(getElfs().get(0));
                elfSectionsMap.put(getElfs().get(0), sections);
            }
            if (symbols.isEmpty()) {
                symbols = getSymbolsFromElf(getElfs().get(0));
            }
        }
    }

    private AbstractBuildArtifactSymbol findSection(Elf elfFile, Predicate<AbstractBuildArtifactSymbol> sectionsFilter) {
        // Gives the first recorded section of that Elf that passes the filter, or null when none
        // passes or no sections are recorded for it.
        return Optional.ofNullable(elfSectionsMap.get(elfFile)).orElse(Collections.emptyList())
                .stream().filter(s -> sectionsFilter.test(s)).findFirst().orElse(null);
    }

    protected AbstractBuildArtifactSymbol findSection(Elf elfFile, String sectionName) {
        return findSection(elfFile, section -> section.getName().equals(sectionName));
    }

    protected AbstractBuildArtifactSymbol findSection(Elf elfFile, String sectionName, long startAddress, long size) {
        // Name, run address and size must all equal the ELF section header's values.
        return findSection(elfFile, section ->
            section.getName().equals(sectionName) &&
            section.getRunAddress() == startAddress &&
            section.getSize() == size
        );
    }

    protected List<AbstractBuildArtifactSymbol> getSymbolsFromElf(Elf elfFile) {
        List<AbstractBuildArtifactSymbol> symbols = new ArrayList<>();

        try {
            Elf.Section[] elfSections = elfFile.getSections();
            // Symbols must be loaded before getSymbols returns them.
            elfFile.loadSymbols();

            Elf.Symbol[] elfSymbols = elfFile.getSymbols();
            if (elfSymbols == null) {
                return symbols;
            }

            for (Elf.Symbol elfSym : elfSymbols) {
                // Unnamed symbols are skipped entirely.
                if (elfSym.toString().isEmpty()) {
                    continue;
                }
                // Clear the Thumb state bit of function addresses to get the real memory address
                long addr = elfSym.st_value.getValue().longValue();
                String scope = AbstractBuildArtifactSymbol.S_NO_SCOPE;
                String type = AbstractBuildArtifactSymbol.T_NO_TYPE;
                // Symbol types: 2 = function, 4 = file, 1 = object, 3 = section
                if (elfSym.st_type() == 2) {
                    // For example, a Thumb function at 0x08000125 is recorded at 0x08000124. The
                    // int literal widens to a long with sign extension, so the upper 32 bits of
                    // addr are kept.
                    addr &= 0xfffffffe;
                    type = AbstractBuildArtifactSymbol.T_FUNCTION;
                } else if (elfSym.st_type() == 4) {
                    type = AbstractBuildArtifactSymbol.T_FILE;
                } else if (elfSym.st_type() == 1) {
                    type = AbstractBuildArtifactSymbol.T_OBJECT;
                } else if (elfSym.st_type() == 3) {
                    type = AbstractBuildArtifactSymbol.T_SECTION;
                }
                // Symbol bindings: 1 = global, 0 = local, 2 = weak
                if (elfSym.st_bind() == 1) {
                    scope = AbstractBuildArtifactSymbol.S_GLOBAL;
                } else if (elfSym.st_bind() == 0) {
                    scope = AbstractBuildArtifactSymbol.S_LOCAL;
                } else if (elfSym.st_bind() == 2) {
                    scope = AbstractBuildArtifactSymbol.S_WEAK;
                }
                // Run and load address are both the symbol value, and the size comes straight from
                // st_size.
                AbstractBuildArtifactSymbol sym = createBuildArtifactSymbol(elfSym.toString(), addr, addr, elfSym.st_size, scope, type);
                // See which section the symbol is contained in
                // (special indices as signed shorts: -15 = absolute, -14 = common, 0 = undefined)
                AbstractBuildArtifactSymbol section = null;
                if (elfSym.st_shndx == -15) {
                    section = findSection(elfFile, "*ABS*");
                } else if (elfSym.st_shndx == -14) {
                    section = findSection(elfFile, "*COM*");
                } else if (elfSym.st_shndx == 0) {
                    section = findSection(elfFile, "*UND*");
                } else {
                    // Indices outside the section header table leave the symbol without a parent
                    // section.
                    if (elfSym.st_shndx >= 0 && elfSym.st_shndx < elfSections.length) {
                        Elf.Section elfSection = elfSections[elfSym.st_shndx];
                        // Looks up the node built earlier for that ELF section. Sections that
                        // getSectionsFromElf dropped, such as relocation ones, give null here.
                        section = findSection(elfFile, elfSection.toString(), elfSection.sh_addr.getValue().longValue(), elfSection.sh_size);
                    }
                }
                if (section != null) {
                    // The section becomes the symbol's parent, which getSymbolsFromStaticLib later
                    // reads.
                    section.addChild(sym);
                }
                // Every named symbol goes into the flat list, whether or not a section was found
                // for it.
                symbols.add(sym);
            }
        } catch (IOException e) {
        }
        // After an IOException, the symbols gathered so far are returned.
        return symbols;
    }

    protected List<AbstractBuildArtifactSymbol> getSectionsFromElf(Elf elfFile) {
        List<AbstractBuildArtifactSymbol> sections = new ArrayList<>();
        Elf.Section[] elfSections = null;
        try {
            elfSections = elfFile.getSections();
        } catch (IOException e) {
        }
        for (Elf.Section elfSection : elfSections) {
            if (elfSection.toString().isEmpty()) {
                continue;
            }
            // Exclude the relocation (types 9 and 4) and group sections
            if (elfSection.sh_type != 9 &&
                elfSection.sh_type != 4 &&
                elfSection.sh_type != ELF_SHT_GROUP &&
                // Make sure to not add repeated elfSection names into the sections list
                !ArrayUtil.containsEqual(sections.toArray(), elfSection.toString()) &&
                !ArrayUtil.containsEqual(BuildArtifactSection.EXCLUDED_SECTIONS, elfSection.toString()))
            {
                // Run and load address both come from sh_addr.
                BuildArtifactSection section = createBuildArtifactSection(elfSection.toString(), elfSection.sh_addr.getValue().longValue(),
                        elfSection.sh_addr.getValue().longValue(), elfSection.sh_size);
                sections.add(section);
            }
        }

        // Add the pseudo sections for absolute, common and undefined symbols
        sections.add(createBuildArtifactSection("*ABS*", 0L, 0L, 0L));
        // The absolute and common pseudo sections have zero address and size.
        sections.add(createBuildArtifactSection("*COM*", 0L, 0L, 0L));
        // The undefined pseudo section is a childless copy of a shared template, so each Elf gets
        // its own node to hold its undefined symbols.
        sections.add(BuildArtifactSection.UND_SECTION.duplicate(false));
        // Each list ends with the three pseudo sections that getSymbolsFromElf looks up by name
        // for the special section indices.
        return sections;
    }

    protected AbstractBuildArtifactSymbol prepareObjectFileSymbolForStaticLib(String objectName) {
        // If a node with this name already exists, it is reused, so a name repeated in the archive
        // maps to one node.
        for (AbstractBuildArtifactSymbol sym : objectFileSymbolsForStaticLib) {
            if (sym.getName().equals(objectName)) {
                return sym;
            }
        }
        // A new node gets invalid address and size, no scope, and the file type.
        AbstractBuildArtifactSymbol fileSymbol = createBuildArtifactSymbol(objectName, AbstractBuildArtifactSymbol.INVALID_ADDR_OR_SIZE,
                AbstractBuildArtifactSymbol.INVALID_ADDR_OR_SIZE, AbstractBuildArtifactSymbol.INVALID_ADDR_OR_SIZE,
                AbstractBuildArtifactSymbol.S_NO_SCOPE, AbstractBuildArtifactSymbol.T_FILE);
        objectFileSymbolsForStaticLib.add(fileSymbol);
        return fileSymbol;
    }

    protected List<AbstractBuildArtifactSymbol> getSectionsFromStaticLib(IBinaryParser.IBinaryFile arFile) {
        List<AbstractBuildArtifactSymbol> sections = new ArrayList<>();
        for (CustomElf elf : getElfs()) {
            List<AbstractBuildArtifactSymbol> elfSections = getSectionsFromElf(elf);
            // Attach the sections to a symbol representing the object file of the static library
            // Just create a symbol which mimics a file symbol but it isn't really one : - )
            AbstractBuildArtifactSymbol objectFileSymbol = prepareObjectFileSymbolForStaticLib(elf.getObjectName());
            // The member's sections become children of its file node. addChildren also resets
            // their parent to that node.
            objectFileSymbol.addChildren(elfSections);
            sections.addAll(elfSections);
            // This map entry is what lets the later symbol pass find sections for this member.
            elfSectionsMap.put(elf, elfSections);
        }
        return sections;
    }

    protected List<AbstractBuildArtifactSymbol> getSymbolsFromStaticLib(IBinaryParser.IBinaryFile arFile) {
        List<AbstractBuildArtifactSymbol> symbols = new ArrayList<>();
        for (CustomElf elf : getElfs()) {
            // Runs after getSectionsFromStaticLib, so elfSectionsMap already holds this member's
            // sections.
            List<AbstractBuildArtifactSymbol> elfSymbols = getSymbolsFromElf(elf);
            // Attach the symbols' sections to a symbol representing the object file of the static library
            // Just create a symbol which mimics a file symbol but it isn't really one : - )
            AbstractBuildArtifactSymbol objectFileSymbol = prepareObjectFileSymbolForStaticLib(elf.getObjectName());
            // Symbols without a parent section are skipped
            for (AbstractBuildArtifactSymbol sym : elfSymbols) {
                if (sym.getParent() != null) {
                    // Only add each parent once
                    if (objectFileSymbol.getChildByName(sym.getParent().getName()) == null) {
                        // Each section is looked up by name, so the file node gains at most one
                        // section per name.
                        objectFileSymbol.addChild(sym.getParent());
                    }
                }
            }
            // All of the member's symbols go into the flat list, including those without a parent
            // section.
            symbols.addAll(elfSymbols);
        }
        return symbols;
    }

    protected List<CustomElf> getElfs() {
        // Loads only while the list is empty, so repeated calls during parsing reuse the same Elf
        // objects.
        if (elfs.isEmpty()) {
            try {
                if (isStaticLib) {
                    // Load each archive member as a separate ELF starting at its object data offset
                    AR ar = new AR(filePath);
                    for (AR.ARHeader arHeader : ar.getHeaders()) {
                        // Each member is read from the archive file starting at its data offset,
                        // and is named after its object name.
                        elfs.add(new CustomElf(arHeader.getArchiveName(), arHeader.getObjectName(), arHeader.getObjectDataOffset()));
                    }
                    // The archive reader is closed once the headers are read; the Elfs open the
                    // archive file by name on their own.
                    ar.close();
                } else {
                    // A standalone ELF uses its own path as its object name.
                    elfs.add(new CustomElf(filePath));
                }
            } catch (IOException e) {
            }
        }
        return elfs;
    }

    protected void disposeElfs() {
        // Free the resources held by the Elf objects
        for (Elf elf : elfs) {
            elf.dispose();
        }
        // Clearing the list makes a later getElfs call open the file again rather than return
        // disposed readers.
        elfs.clear();
    }

    ///////////////////////
    // Nested class types
    ///////////////////////

    protected static class CustomElf extends Elf {
        /**
         * Archive member name, or the file path for a standalone ELF; it groups sections and
         * symbols under the file nodes.
         */
        final String objectName;

        public CustomElf(String archiveName, String objectName, long objectDataOffset) throws IOException {
            super(archiveName, objectDataOffset);
            this.objectName = objectName;
        }

        public CustomElf(String filePath) throws IOException {
            super(filePath);
            objectName = filePath;
        }

        public String getObjectName() {
            return objectName;
        }
    }
}
