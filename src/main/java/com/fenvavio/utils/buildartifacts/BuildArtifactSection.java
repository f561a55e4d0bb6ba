/*
 * Represents a section of a build artifact as a symbol whose type is always "section". It provides
 * shared names for the absolute, common and undefined pseudo-sections and lists debug,
 * symbol-table and toolchain metadata section names. duplicate keeps the section class and, when
 * withChildren is true, deep-copies each child through the child's own duplicate(true).
 */
package com.fenvavio.utils.buildartifacts;

public class BuildArtifactSection extends BuildArtifactSymbol {
	
	public static final String ABS_SECTION_NAME = "*ABS*";
	public static final String COM_SECTION_NAME = "*COM*";
	public static final String UND_SECTION_NAME = "*UND*";
	/**
	 * Shared undefined section with zero run address, load address and size.
	 */
	public static final BuildArtifactSection UND_SECTION = new BuildArtifactSection(BuildArtifactSection.UND_SECTION_NAME, 0, 0, 0);
	
	public static final String[] EXCLUDED_SECTIONS = new String[] {
				".debug_abbrev", ".debug_ranges", ".debug_aranges", ".debug_frame", ".debug_info", 
				".debug_line", ".debug_loc", ".debug_macinfo", ".debug_pubnames", ".debug_pubtypes", ".debug_str", 
				".debug_macro", ".debug_rnglists", ".debug_str_offsets", ".debug_loclists", ".debug_names", 
				".debug_addr", ".debug_line_str", ".debug_types", 
				".ARM.attributes", ".comment", ".symtab", ".stab",
				".strtab", ".stabstr", ".shstrtab", ".iar.rtmodel", 
				".iar_vfe_header",
	};

		public BuildArtifactSection(String name, long runAddress, long loadAddress, long size) {
				super(name, runAddress, loadAddress, size);
				type = "section"; //$NON-NLS-1$
		}
		
		@Override
		public BuildArtifactSymbol duplicate(boolean withChildren) {
				// Scope ends up empty because the four-argument constructor resets it, and the
				// type is set to "section" again rather than copied.
				BuildArtifactSymbol section = new BuildArtifactSection(this.name, this.runAddress, this.loadAddress, this.size);
				if (withChildren) {
						for (AbstractBuildArtifactSymbol sym:this.children) {
								section.addChild(sym.duplicate(true));
						}
				}
				return section;
		}		
}
