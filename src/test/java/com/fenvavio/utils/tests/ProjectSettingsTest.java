/*
 * Exercises the project helpers against real workspace projects built by the shared newCProject
 * helper. Each project is deleted in a finally block, so a failure leaves nothing behind for the
 * next test. The tests cover classifying projects, making folders, links and virtual folders,
 * removing a folder from include and source entries, and turning a command line into tool option
 * values. They also read, change, save, copy and rename managed-build settings through
 * MBSSettingsUtils. Changes made on one MBSSettingsUtils instance are checked through a new
 * instance only after save. Tests that build or parse turn Reporter batch mode on and switch it
 * off again in finally.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.BuildProjectTest.delete;
import static com.fenvavio.utils.tests.BuildProjectTest.newCProject;
import static com.fenvavio.utils.tests.BuildProjectTest.write;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.BuildUtils;
import com.fenvavio.utils.general.ParseOptionHandler;
import com.fenvavio.utils.general.ProjectUtils;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.settings.MBSSettingsUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CIncludePathEntry;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;

/** Classifying projects and editing their folders and entries (ProjectUtils), parsing tool options, managed-build settings. */
public class ProjectSettingsTest {
	@Test
	void projectsAreClassified() throws Exception {
		// The second argument of newCProject chooses C++ (true) or C (false).
		IProject c = newCProject("ClassifyC", false), cpp = newCProject("ClassifyCpp", true);
		// A plain project with no CDT nature, used for the negative case of isCDTProject.
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("ClassifyPlain");
		plain.create(null);
		plain.open(null);
		try {
			assertTrue(ProjectUtils.isCDTProject(c));
			assertFalse(ProjectUtils.isCDTProject(plain));
			assertFalse(ProjectUtils.isCppProject(c));
			assertTrue(ProjectUtils.isCppProject(cpp));
			assertTrue(ProjectUtils.isExecutableProject(c));
			assertFalse(ProjectUtils.isLibraryProject(c));
			assertFalse(ProjectUtils.isMakeProject(c));
			IConfiguration debug = BuildUtils.getActiveBuildConfig(c);
			assertEquals("com.fenvavio.advproject.link.exe", ProjectUtils.getLinker(debug, c).getId());
			// Passing the C++ project together with the C project's configuration gives no linker.
			assertNull(ProjectUtils.getLinker(debug, cpp));
			assertTrue(ProjectUtils.isManagedLinkerScriptProject(c));
			// Changing the manage option in Release alone is enough to turn the result to false.
			new MBSSettingsUtils(c).setOptionValue("com.fenvavio.advproject.link.manage", new String[] { "false" }, null, "Release",
					MBSSettingsUtils.SETTINGS_REPLACE);
			assertFalse(ProjectUtils.isManagedLinkerScriptProject(c));
		} finally {
			delete(c, cpp, plain);
		}
	}

	@Test
	void foldersVirtualFoldersAndLinksAreMade() throws Exception {
		IProject p = newCProject("Folders", false);
		File target = File.createTempFile("linked", ".c");
		try {
			// Backslashes count as separators and "." segments are dropped, so src\gen/./x becomes
			// src/gen/x. Every missing folder on the way is created.
			IFolder x = ProjectUtils.generateFolders(p, "src\\gen/./x");
			assertEquals(p.getFolder("src/gen/x"), x);
			assertTrue(x.exists());
			// Calling again from the src folder with a relative path returns the folder that
			// already exists instead of failing.
			assertEquals(x, ProjectUtils.generateFolders(p.getFolder("src"), "gen/x"));

			// Neither v nor v/d exists, so createLink makes both virtual folders before linking
			// a.c to the temp file.
			ProjectUtils.createLink(p, target.getPath(), "v/d/a.c", null);
			assertTrue(p.getFolder("v").isVirtual() && p.getFolder("v/d").isVirtual());
			assertTrue(p.getFile("v/d/a.c").isLinked());
			assertEquals(IPath.fromOSString(target.getPath()), p.getFile("v/d/a.c").getLocation());

			ProjectUtils.createVirtualFolder(p, "a/b", null);
			assertTrue(p.getFolder("a").isVirtual() && p.getFolder("a/b").isVirtual());
			// A leading slash makes the path absolute. It is rejected with a CoreException, and
			// nothing is created.
			CoreException e = assertThrows(CoreException.class, () -> ProjectUtils.createVirtualFolder(p, "/abs", null));
			assertEquals("The virtual folder path must be relative to the project", e.getMessage());
			assertFalse(p.getFolder("abs").exists());
		} finally {
			target.delete();
			delete(p);
		}
	}

	@Test
	void updateEntriesDropsTheFolderFromEachSettingAndConfigurationOnly() throws Exception {
		IProject p = newCProject("Entries", false);
		try {
			// The test uses the first two configurations in description order.
			ICConfigurationDescription[] cfgs = CoreModel.getDefault().getProjectDescription(p).getConfigurations();
			ICLanguageSetting[] debug = cfgs[0].getRootFolderDescription().getLanguageSettings();
			ICLanguageSetting[] release = cfgs[1].getRootFolderDescription().getLanguageSettings();
			// In each root folder's language settings, index 0 is C and index 1 is assembly.
			assertTrue(ProjectUtils.isCLanguageEntry(debug[0]) && ProjectUtils.isAssemblyLanguageEntry(debug[1]));
			assertFalse(ProjectUtils.isCppLanguageEntry(debug[0]));
			// Paths under /Entries are workspace paths (see includes), while /usr/include is a
			// file-system path.
			debug[0].setSettingEntries(ICSettingEntry.INCLUDE_PATH, includes("/Entries/a", "/usr/include"));
			// gen appears only in the first configuration, once in its assembly includes and once
			// in its source entries. The second configuration never mentions it, so the test can
			// show it is left alone.
			debug[1].setSettingEntries(ICSettingEntry.INCLUDE_PATH, includes("/Entries/b", "/Entries/gen"));
			release[0].setSettingEntries(ICSettingEntry.INCLUDE_PATH, includes("/Entries/c"));
			cfgs[0].setSourceEntries(sources(p, "src", "gen"));
			cfgs[1].setSourceEntries(sources(p, "lib"));

			// Removing gen drops /Entries/gen from the assembly includes and gen from the source
			// list. Every other entry keeps its place.
			ProjectUtils.updateEntries(p.getFolder("gen"), p);
			assertEquals("[/Entries/a, /usr/include]", List.of(debug[0].getSettingEntries(ICSettingEntry.INCLUDE_PATH)).toString());
			assertEquals("[/Entries/b]", List.of(debug[1].getSettingEntries(ICSettingEntry.INCLUDE_PATH)).toString());
			assertEquals("[/Entries/c]", List.of(release[0].getSettingEntries(ICSettingEntry.INCLUDE_PATH)).toString());
			assertEquals("[/Entries/src]", List.of(cfgs[0].getSourceEntries()).toString());
			assertEquals("[/Entries/lib]", List.of(cfgs[1].getSourceEntries()).toString());

			ICSourceEntry src = cfgs[0].getSourceEntries()[0];
			ICSettingEntry[] mixed = { debug[0].getSettingEntries(ICSettingEntry.INCLUDE_PATH)[0], src };
			// getSources keeps only the source entries out of a list that mixes entry kinds.
			assertArrayEquals(new ICSourceEntry[] { src }, ProjectUtils.getSources(mixed));
			// A folder inside a source root matches that root, and the entry itself is returned.
			// lib is not a root of this list, so the result is null.
			assertSame(src, ProjectUtils.containsSourceEntry(mixed, ProjectUtils.generateFolders(p, "src/drivers")));
			assertNull(ProjectUtils.containsSourceEntry(mixed, ProjectUtils.generateFolders(p, "lib")));
		} finally {
			delete(p);
		}
	}

	/**
	 * Paths that start with /Entries get the workspace-path flag so they resolve inside the
	 * workspace. Any other path gets flags 0 and is taken as a file-system path.
	 */
	private static ICLanguageSettingEntry[] includes(String... paths) {
		List<ICLanguageSettingEntry> entries = new ArrayList<>();
		for (String path : paths)
			entries.add(new CIncludePathEntry(path, path.startsWith("/Entries") ? ICSettingEntry.VALUE_WORKSPACE_PATH : 0));
		return entries.toArray(new ICLanguageSettingEntry[0]);
	}

	/**
	 * Builds one source entry per named folder, with no exclusion patterns.
	 */
	private static ICSourceEntry[] sources(IProject p, String... folders) {
		List<ICSourceEntry> entries = new ArrayList<>();
		for (String folder : folders)
			entries.add(new CSourceEntry(p.getFolder(folder), null, 0));
		return entries.toArray(new ICSourceEntry[0]);
	}

	@Test
	void aCommandLineSetsTheToolsOptions() throws Exception {
		IProject p = newCProject("Parse", false);
		Reporter.setBatchMode(true);
		try {
			IConfiguration debug = BuildUtils.getActiveBuildConfig(p);
			ITool cc = debug.getTools()[0];
			// Replace mode on a configuration. -g sets a boolean option, and -I adds an include
			// path both with and without a space. -Wextra has no option of its own and lands in
			// the misc "other" bucket, while -Os selects an entry of the enumerated optimization
			// option.
			assertTrue(new ParseOptionHandler().parseOptions(debug, cc, "-g -Iinc -I \"my dir\" -Wextra -Os", false));
			assertTrue(cc.getOptionBySuperClassId("gnu.c.compiler.option.debugging.g").getBooleanValue());
			IOption includes = cc.getOptionBySuperClassId("gnu.c.compiler.option.include.paths");
			// The quotes around my dir are kept in the stored path.
			assertArrayEquals(new String[] { "inc", "\"my dir\"" }, includes.getIncludePaths());
			assertEquals("-Wextra", cc.getOptionBySuperClassId("gnu.c.compiler.option.misc.other").getStringValue());
			// the enumerated option now holds the entry of -Os: its trace shows that flag
			IOption optimization = cc.getOptionBySuperClassId("com.fenvavio.advproject.c.compiler.option.optimization");
			// isTracing is a private static field, so reflection switches it on to make
			// displayOption write its trace. The earlier value is put back in finally.
			Field tracing = MBSSettingsUtils.class.getDeclaredField("isTracing");
			tracing.setAccessible(true);
			Object wasTracing = tracing.get(null);
			tracing.set(null, true);
			Reporter.setTracing(Activator.getDefault().getPluginID(), true);
			try {
				String trace = CoreServicesTest.stdout(() -> MBSSettingsUtils.displayOption("opt", optimization));
				assertTrue(trace.contains("/Optimization]-Os"), trace);
			} finally {
				tracing.set(null, wasTracing);
				Reporter.setTracing(Activator.getDefault().getPluginID(), false);
			}
			// appended, through the project's default configuration; a flag already in the bucket's defaults is dropped
			assertTrue(new ParseOptionHandler().parseOptions(p, cc, "-Inew -c -Wall", true));
			// The new path goes after the two already stored.
			assertArrayEquals(new String[] { "inc", "\"my dir\"", "new" }, includes.getIncludePaths());
			assertEquals("-Wextra -Wall", cc.getOptionBySuperClassId("gnu.c.compiler.option.misc.other").getStringValue());

			// a string option takes the value after the part of its command before ${value}
			for (String[] c : new String[][] { { "-T${value}", "-T a.ld" }, { "-T ${value}", "-Ta.ld" } }) {
				// A hand-built tool holds a string option whose command is c[0], plus a bucket
				// option. Both spellings of -T, with or without a space, must be read as the value
				// a.ld whichever command form is used.
				Tool linker = new Tool("com.fenvavio.advproject.link.exe", "Linker", new Option("script", "Script", IOption.STRING, c[0], ""),
						new Option("gnu.c.link.option.other", "Other", IOption.STRING, "", null));
				assertTrue(new ParseOptionHandler().parseOptions(debug, linker, c[1], false));
				assertEquals("a.ld", linker.getOptions()[0].getStringValue(), c[0] + " with " + c[1]);
				// The bucket stays null, which shows that -T was taken by the script option and
				// not passed through.
				assertNull(linker.getOptions()[1].getStringValue(), c[0] + " with " + c[1]);
			}
			// an unknown option with no bucket option to hold it fails the parse
			Tool noBucket = new Tool("t", "Tool", new Option("com.fenvavio.x", "X", IOption.STRING, "", ""));
			assertFalse(new ParseOptionHandler().parseOptions(debug, noBucket, "-Wunknown", false));
		} finally {
			Reporter.setBatchMode(false);
			delete(p);
		}
	}

	@Test
	void namesAndMerging() {
		// Spaces and brackets become underscores: My Proj with Debug (x) gives My_Proj_Debug_x. A
		// null project with none gives no_libs.
		assertEquals("My_Proj_Debug_x", MBSSettingsUtils.mapName("My Proj", "Debug (x)", true));
		assertEquals("no_libs", MBSSettingsUtils.mapName(null, "none", true));
		// The project and configuration are joined the same way and .ld is added. With the last
		// argument true, the name is wrapped in quotes.
		assertEquals("\"My_Proj_Debug.ld\"", MBSSettingsUtils.buildScriptName(null, "My Proj", "Debug", true));
		MBSSettingsUtils settings = new MBSSettingsUtils();
		String[] base = { "a", "b" }, more = { "b", "c" };
		// Merging {a,b} with {b,c}: append adds only c, prepend puts the new array first and keeps
		// a after it, delete removes b, and replace returns the second array itself.
		assertArrayEquals(new String[] { "a", "b", "c" }, settings.mergeStringArray(base, more, MBSSettingsUtils.SETTINGS_APPEND));
		assertArrayEquals(new String[] { "b", "c", "a" }, settings.mergeStringArray(base, more, MBSSettingsUtils.SETTINGS_PREPEND));
		assertArrayEquals(new String[] { "a" }, settings.mergeStringArray(base, more, MBSSettingsUtils.SETTINGS_DELETE));
		assertSame(more, settings.mergeStringArray(base, more, MBSSettingsUtils.SETTINGS_REPLACE));
	}

	@Test
	void settingsAreReadChangedAndSaved() throws Exception {
		IProject p = newCProject("Settings", false);
		String inc = "gnu.c.compiler.option.include.paths";
		try {
			MBSSettingsUtils settings = new MBSSettingsUtils(p);
			assertArrayEquals(new String[] { "Debug", "Release" }, settings.getConfigurationNames());
			assertArrayEquals(new String[] { "MCU C Compiler", "MCU Assembler", "MCU Debugger", "MCU Linker" }, settings.getToolNames("Debug"));
			// In Debug, only the C compiler carries the include-path option.
			assertEquals(List.of("MCU C Compiler"), List.of(settings.getToolsWithOption(inc, "Debug")).stream().map(ITool::getName).toList());

			// ${internal_configuration} is stored as given and read back as inc_Debug, so it
			// expands to the configuration's name.
			settings.setOptionValue(inc, new String[] { "inc_${internal_configuration}" }, null, "Debug", MBSSettingsUtils.SETTINGS_APPEND);
			// A null configuration applies the change to every configuration, so first is
			// prepended in both Debug and Release.
			settings.setOptionValue(inc, new String[] { "first" }, null, null, MBSSettingsUtils.SETTINGS_PREPEND);
			settings.setOptionValue("gnu.c.compiler.option.preprocessor.def.symbols", new String[] { "DEBUG" }, null, "Debug", MBSSettingsUtils.SETTINGS_DELETE);
			settings.setOptionValue("gnu.c.compiler.option.misc.other", new String[] { "-Wall" }, null, "Release", MBSSettingsUtils.SETTINGS_APPEND);
			// An unknown option id is ignored without an exception, and reading it back gives an
			// empty array.
			settings.setOptionValue("no.such.option", new String[] { "x" }, null, null, MBSSettingsUtils.SETTINGS_REPLACE);
			settings.save();
			// The new instance is opened by project name and sees only what save wrote.
			MBSSettingsUtils saved = new MBSSettingsUtils("Settings");
			// A null tool name reads the option from whichever tool has it.
			assertArrayEquals(new String[] { "first", "inc_Debug" }, saved.getOptionValue(inc, null, "Debug", null));
			assertArrayEquals(new String[] { "first" }, saved.getOptionValue(inc, null, "Release", "MCU C Compiler"));
			// The one-argument form returns the Debug values here.
			assertArrayEquals(new String[] { "first", "inc_Debug" }, saved.getOptionValue(inc));
			assertArrayEquals(new String[0], saved.getOptionValue("gnu.c.compiler.option.preprocessor.def.symbols", null, "Debug", null));
			// Appending to a string option adds the value after its default with a space between
			// them, still as a single element.
			assertArrayEquals(new String[] { "-c -fmessage-length=0 -Wall" }, saved.getOptionValue("gnu.c.compiler.option.misc.other", null, "Release", null));
			assertArrayEquals(new String[0], saved.getOptionValue("no.such.option", null, "Debug", null));
			// An unknown configuration name throws a BuildException rather than returning empty.
			BuildException unknown = assertThrows(BuildException.class, () -> saved.getOptionValue(inc, null, "Nope", null));
			assertEquals("One configuration must be selected", unknown.getMessage());

			// a file's own settings start as a copy of the configuration's
			write(p, "src/main.c", "int main(void) { return 0; }\n");
			settings.setOptionValue(inc, new String[] { "file_inc" }, "src/main.c", "Debug", MBSSettingsUtils.SETTINGS_APPEND);
			// The file's list is the configuration's list with file_inc added, while the
			// configuration's own list stays unchanged.
			assertArrayEquals(new String[] { "first", "inc_Debug", "file_inc" }, settings.getOptionValue(inc, "src/main.c", "Debug", "MCU C Compiler"));
			assertArrayEquals(new String[] { "first", "inc_Debug" }, settings.getOptionValue(inc, null, "Debug", null));
		} finally {
			delete(p);
		}
	}

	@Test
	void renameGoesOnPastStringOptionsToEveryConfiguration() throws Exception {
		IProject p = newCProject("Rename", false);
		String inc = "gnu.c.compiler.option.include.paths";
		try {
			MBSSettingsUtils settings = new MBSSettingsUtils(p);
			settings.setOptionValue(inc, new String[] { "/Rename/inc" }, null, null, MBSSettingsUtils.SETTINGS_APPEND);
			// Renaming from Rename to Lamp rewrites /Rename/inc to /Lamp/inc in every
			// configuration, not just one.
			settings.performRename("Rename", "Lamp", "Lamp");
			for (String config : settings.getConfigurationNames())
				assertArrayEquals(new String[] { "/Lamp/inc" }, settings.getOptionValue(inc, null, config, null), config);
		} finally {
			delete(p);
		}
	}

	@Test
	void configurationsArtefactRenameBuilderStepsEnvironmentAndExcludes() throws Exception {
		IProject p = newCProject("Steps", false);
		Reporter.setBatchMode(true);
		try {
			MBSSettingsUtils settings = new MBSSettingsUtils(p);
			// Debug2 is a copy of Debug and is added last.
			settings.createBuildConfiguration("Debug2", null, "Debug");
			assertArrayEquals(new String[] { "Debug", "Release", "Debug2" }, settings.getConfigurationNames());
			Exception e = assertThrows(Exception.class, () -> settings.createBuildConfiguration("X", null, "Nope"));
			assertEquals("Cannot find configuration:Nope", e.getMessage());
			// A value set in Debug2 does not show up in Debug, so the copy does not share option
			// storage with its source.
			settings.setOptionValue("gnu.c.compiler.option.include.paths", new String[] { "only2" }, null, "Debug2", MBSSettingsUtils.SETTINGS_APPEND);
			assertArrayEquals(new String[0], settings.getOptionValue("gnu.c.compiler.option.include.paths", null, "Debug", null));

			IConfiguration debug = BuildUtils.getActiveBuildConfig(p);
			debug.setArtifactName("old");
			// With null, only the active configuration gets the new artifact name, and Release
			// keeps ${ProjName}.
			settings.setArtifact("blinky", null);
			assertEquals("blinky", debug.getArtifactName());
			assertEquals("${ProjName}", BuildUtils.getRawBuildConfiguration(p, "Release").getArtifactName());
			settings.setOptionValue("gnu.c.compiler.option.include.paths", new String[] { "/Steps/inc" }, null, "Release", MBSSettingsUtils.SETTINGS_APPEND);
			// After the rename, the active configuration's artifact is Lights and Release's
			// include path is rewritten.
			settings.performRename("Steps", "Lights", "Lights");
			assertEquals("Lights", debug.getArtifactName());
			assertArrayEquals(new String[] { "/Lights/inc" }, settings.getOptionValue("gnu.c.compiler.option.include.paths", null, "Release", null));

			settings.setPreBuildStep("echo pre > steps.txt", "Debug");
			// The builder runs echo with the quoted text, so the build appends the values of
			// CFLAGS and LEAK to steps.txt.
			settings.setBuilder("echo", "\"$CFLAGS|$LEAK\" >> steps.txt", "Debug");
			settings.setPostBuildStep("echo post >> steps.txt", "Debug");
			settings.setEnviromentVars(new String[] { "CFLAGS=-DX=1" }, "Debug");
			// Nope is not a configuration, so LEAK is never set and expands to nothing.
			settings.setEnviromentVars(new String[] { "LEAK=1" }, "Nope");
			settings.save();
			p.build(BuildUtils.FULL_BUILD, null);
			// The three lines show the pre-build step, the builder and the post-build step running
			// in that order in the Debug output folder, with LEAK empty after the bar.
			assertEquals(List.of("pre", "-DX=1|", "post"), Files.readAllLines(p.getFile("Debug/steps.txt").getLocation().toFile().toPath()));

			write(p, "src/skip.c", "");
			// not/there.c does not exist, and only src/skip.c ends up as an exclusion.
			settings.setExcludes(new String[] { "src/skip.c", "not/there.c" });
			// createSourceFolder makes gen and adds it as a second source entry in each
			// configuration.
			settings.createSourceFolder("gen", null);
			assertTrue(p.getFolder("gen").exists());
			for (String name : settings.getConfigurationNames()) {
				ICSourceEntry[] sources = CoreModel.getDefault().getProjectDescription(p).getConfigurationByName(name).getSourceEntries();
				assertEquals(2, sources.length, name);
				for (ICSourceEntry source : sources)
					assertEquals(source.getName().isEmpty() ? "[src/skip.c]" : "[]", List.of(source.getExclusionPatterns()).toString());
			}
		} finally {
			Reporter.setBatchMode(false);
			delete(p);
		}
	}
}
