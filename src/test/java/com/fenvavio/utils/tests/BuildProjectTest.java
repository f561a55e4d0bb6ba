/*
 * Drives BuildUtils against real workspace projects made into managed C projects with the tool
 * chain below. The build command is swapped for shell commands such as echo, cp, printf and false,
 * so every build leaves a trace the test can check. The tests cover build order across project
 * references and the auto-build setting, and the job, boolean and build-all forms of a build. They
 * also cover saving dirty editors before build-all and what the configuration helpers report. Each
 * test creates projects under fixed names and deletes them in finally, and puts back any workspace
 * or preference setting it changes, since all tests share one workspace.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.HostTest.ui;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.general.BuildUtils;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.WSBuildState;
import com.fenvavio.utils.settings.MBSSettingsUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.standin.NewCProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

/** Building projects and the workspace, and what the build configurations say (BuildUtils). */
public class BuildProjectTest {
	/**
	 * Artefact type passed to NewCProject, making each project an executable.
	 */
	static final String EXE = "org.eclipse.cdt.build.core.buildArtefactType.exe";

	/** The tool chain a toolchain plug-in would define: C compiler, assembler, debug tool and linker (the target tool). */
	static ToolChain toolChain() {
		// The debug tool's prevent option defaults to false. It is the option the configuration
		// test sets before calling preventDebug.
		return new ToolChain("com.fenvavio.advproject.toolchain.exe", "MCU GCC",
				new Tool("com.fenvavio.advproject.c.compiler", "MCU C Compiler",
						new Option("gnu.c.compiler.option.debugging.g", "Debug (-g)", IOption.BOOLEAN, "-g", false),
						new Option("gnu.c.compiler.option.include.paths", "Include paths (-I)", IOption.INCLUDE_PATH, "-I", null),
						new Option("gnu.c.compiler.option.preprocessor.def.symbols", "Defined symbols (-D)", IOption.PREPROCESSOR_SYMBOLS, "-D", new String[] { "DEBUG" }),
						new Option("com.fenvavio.advproject.c.compiler.option.optimization", "Optimization", IOption.ENUMERATED, "", "opt.none")
								.addEnum("opt.none", "None (-O0)", "-O0").addEnum("opt.size", "Size (-Os)", "-Os"),
						new Option("gnu.c.compiler.option.misc.other", "Other flags", IOption.STRING, "", "-c -fmessage-length=0")),
				new Tool("com.fenvavio.advproject.gnu.assembler", "MCU Assembler",
						new Option("gnu.both.asm.option.include.paths", "Include paths (-I)", IOption.INCLUDE_PATH, "-I", null)),
				new Tool("com.fenvavio.advproject.tool.debug", "MCU Debugger",
						new Option("com.fenvavio.advproject.linkserver.debug.prevent", "Prevent debugging", IOption.BOOLEAN, "", false)),
				new Tool("com.fenvavio.advproject.link.exe", "MCU Linker",
						new Option("com.fenvavio.advproject.link.manage", "Manage linker script", IOption.BOOLEAN, "", true)));
	}

	/** A new workspace project made a C project (Debug, Release) as the new-project wizard would. */
	static IProject newCProject(String name, boolean cpp) throws CoreException {
		// The project must be created and opened before it can be made a C project. Debug, the
		// first configuration named, ends up active.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		NewCProject.create(project, EXE, cpp, toolChain(), "Debug", "Release");
		return project;
	}

	static IFile write(IProject project, String path, String text) throws CoreException {
		IFile file = project.getFile(path);
		// Creates each missing parent folder, outermost first, since IFile.create fails without a
		// parent. i stops before the last segment, which is the file itself.
		for (int i = 1; i < file.getProjectRelativePath().segmentCount(); i++)
			if (!project.getFolder(file.getProjectRelativePath().uptoSegment(i)).exists())
				project.getFolder(file.getProjectRelativePath().uptoSegment(i)).create(true, true, null);
		// IFile.create throws if the file already exists.
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	static void delete(IProject... projects) throws CoreException {
		for (IProject project : projects)
			project.delete(true, true, null);
	}

	@Test
	void buildProjectBuildsTheReferencedProjectFirstWithAutoBuildOff() throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// P will depend on Q.
		IProject q = newCProject("BuildQ", false), p = newCProject("BuildP", false);
		// Both builders append their project name to this file, so its lines show the order of the
		// builds.
		Path order = Files.createTempFile("build", ".txt");
		List<Boolean> autoBuilding = new ArrayList<>();
		// Records the auto-build setting at every pre-build event, to show what buildProject sets
		// while it builds.
		IResourceChangeListener listener = event -> autoBuilding.add(workspace.isAutoBuilding());
		WSBuildState state = new WSBuildState();
		// Turns auto-build on so the test can see it switched off and back on. old keeps the
		// earlier state for finally.
		boolean old = state.setAutoBuild(true);
		try {
			for (IProject project : List.of(p, q))
				new MBSSettingsUtils(project).setBuilder("echo", project.getName() + " >> " + order, null);
			new MBSSettingsUtils(p).setDependencies(new IProject[] { q }, null);
			// the auto-build these changes scheduled runs before the listener watches
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
			workspace.addResourceChangeListener(listener, IResourceChangeEvent.PRE_BUILD);
			// With a progress monitor, this form returns null instead of the job that the
			// null-monitor form in the next test returns.
			assertNull(BuildUtils.buildProject(p, null, BuildUtils.FULL_BUILD, new NullProgressMonitor()));
			workspace.removeResourceChangeListener(listener);
			// The referenced project Q is built before P.
			assertEquals(List.of("BuildQ", "BuildP"), Files.readAllLines(order));
			// One pre-build event per project, each with auto-build off.
			assertEquals(List.of(false, false), autoBuilding);
			assertTrue(workspace.isAutoBuilding());

			// a failing build stops the builds after it, is reported, and auto-build comes back
			Reporter.setBatchMode(true);
			// false exits nonzero, so Q's build fails and writes nothing.
			new MBSSettingsUtils(q).setBuilder("false", "", null);
			assertNull(BuildUtils.buildProject(p, null, BuildUtils.FULL_BUILD, new NullProgressMonitor()));
			// Still the same two lines: P is not built once Q has failed.
			assertEquals(List.of("BuildQ", "BuildP"), Files.readAllLines(order));
			assertTrue(workspace.isAutoBuilding());
		} finally {
			Reporter.setBatchMode(false);
			// Repeated here for the case where an assertion failed while the listener was still
			// added. Removing a listener that is not registered has no effect.
			workspace.removeResourceChangeListener(listener);
			state.setAutoBuild(old);
			Files.delete(order);
			delete(p, q);
		}
	}

	@Test
	void theOtherBuildFormsBuildToo() throws Exception {
		IProject p = newCProject("BuildForms", false);
		IFile stamp = p.getFile("Debug/stamp");
		try {
			MBSSettingsUtils settings = new MBSSettingsUtils(p);
			// The stamp file in the Debug folder counts builds: each run reads it, or 0 if it is
			// missing, and writes back that number plus one.
			settings.setBuilder("echo", "$((`cat stamp 2>/dev/null || echo 0` + 1)) > stamp", null);
			// A null monitor gives a job named after the project. join waits for it to finish.
			Job job = BuildUtils.buildProject(p, null, BuildUtils.FULL_BUILD, null);
			assertEquals("Building BuildForms", job.getName());
			job.join();
			assertTrue(BuildUtils.buildProject(p, "Build", BuildUtils.FULL_BUILD, false, true));
			BuildUtils.buildAll(new NullProgressMonitor());
			// The job form, the boolean form and buildAll each built once: 0 + 1 + 1 + 1 = 3.
			assertEquals("3", new String(stamp.getContents().readAllBytes()).trim());
			// A project that does not exist gives false rather than an exception.
			assertFalse(BuildUtils.buildProject(ResourcesPlugin.getWorkspace().getRoot().getProject("NotThere"), "Build", BuildUtils.FULL_BUILD, false, true));
		} finally {
			delete(p);
		}
	}

	@Test
	void buildAllSavesDirtyEditorsFirst() throws Exception {
		IProject p = newCProject("SaveFirst", false);
		IFile main = write(p, "main.c", "int main(void) { return 0; }\n");
		// The IDE's save-before-build preference. Its old value is kept and restored in finally.
		IEclipsePreferences ide = InstanceScope.INSTANCE.getNode("org.eclipse.ui.ide");
		boolean saveAll = ide.getBoolean("SAVE_ALL_BEFORE_BUILD", false);
		ide.putBoolean("SAVE_ALL_BEFORE_BUILD", true);
		try {
			// The build copies main.c from disk into the Debug folder, so built.c shows whether
			// the editor's text was saved before the build.
			new MBSSettingsUtils(p).setBuilder("cp", "../main.c built.c", null);
			// Opens main.c and changes its text to return 1 without saving, so the editor is dirty
			// while the file on disk still returns 0.
			ITextEditor editor = ui(() -> {
				try {
					ITextEditor e = (ITextEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), main);
					e.getDocumentProvider().getDocument(e.getEditorInput()).set("int main(void) { return 1; }\n");
					return e;
				} catch (PartInitException e) {
					throw new IllegalStateException(e);
				}
			});
			BuildUtils.buildAll(new NullProgressMonitor());
			assertFalse(ui(editor::isDirty));
			// built.c holds the edited text, so the save came before the build.
			assertEquals("int main(void) { return 1; }\n", new String(p.getFile("Debug/built.c").getContents().readAllBytes()));
		} finally {
			ide.putBoolean("SAVE_ALL_BEFORE_BUILD", saveAll);
			// Closes editors without saving, so no prompt holds up teardown.
			ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
			delete(p);
		}
	}

	@Test
	void configurationsArtefactsAndBinaries() throws Exception {
		IProject p = newCProject("Blinky", false);
		try {
			IConfiguration debug = BuildUtils.getActiveBuildConfig(p);
			assertEquals("Debug", debug.getName());
			assertEquals("Debug", BuildUtils.getConfigurationName(p));
			assertEquals("Debug", BuildUtils.getBuildConfigurationName(p, debug.getId()));
			assertEquals(2, BuildUtils.getConfigDescriptions(p).length);
			// The artifact path is the folder of the active configuration plus the project name
			// with the axf extension.
			assertEquals(p.getLocation().append("Debug/Blinky.axf"), BuildUtils.getBuildArtifactFromProject(p));
			// ${ProjDirPath} is expanded to the project location.
			assertEquals(p.getLocation().append("x.ld").toOSString(), BuildUtils.getProgramName(debug, new org.eclipse.core.runtime.Path("${ProjDirPath}/x.ld")));

			// Renaming the artifact changes the path returned.
			debug.setArtifactName("blinky");
			assertEquals(p.getLocation().append("Debug/blinky.axf"), BuildUtils.getBuildArtifactFromProject(p));
			// Writes two files that start with the ELF magic: Debug.axf through ${ConfigName}, and
			// blinky.axf.
			new MBSSettingsUtils(p).setBuilder("printf", "'\\177ELF' > ${ConfigName}.axf; printf '\\177ELF' > blinky.axf", "Debug");
			p.build(BuildUtils.FULL_BUILD, null);
			Set<IResource> binaries = new HashSet<>();
			for (IBinary binary : BuildUtils.getProjectBinaries(p))
				binaries.add(binary.getResource());
			// Both files count as binaries, not only the configured artifact.
			assertEquals(Set.of(p.getFile("Debug/Debug.axf"), p.getFile("Debug/blinky.axf")), binaries);
			assertEquals(2, BuildUtils.getProjectBinariesNoMon(p).length);

			assertArrayEquals(new IConfiguration[] { debug }, BuildUtils.getBuildConfigurations(p));
			// Setting the prevent option in Debug drops Debug from getBuildConfigurations, which
			// leaves none and so no artifact. The raw lists still hold both configurations.
			new MBSSettingsUtils(p).setOptionValue("com.fenvavio.advproject.linkserver.debug.prevent", new String[] { "true" }, null, "Debug",
					MBSSettingsUtils.SETTINGS_REPLACE);
			assertTrue(BuildUtils.preventDebug(debug));
			assertEquals(0, BuildUtils.getBuildConfigurations(p).length);
			assertNull(BuildUtils.getBuildArtifactFromProject(p));
			assertEquals(2, BuildUtils.getRawBuildConfigurations(p).length);
			assertEquals("Release", BuildUtils.getRawBuildConfiguration(p, "Release").getName());
			// Release keeps the option's default of false.
			assertFalse(BuildUtils.preventDebug(BuildUtils.getRawBuildConfiguration(p, "Release")));
		} finally {
			delete(p);
		}
	}
}
