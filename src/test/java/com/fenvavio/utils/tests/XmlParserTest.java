/*
 * Runs XMLParser through a small subclass that opens its parse entry points for files, in-memory
 * streams and command lines, with a factory that makes an El node for each element name. Each case
 * writes XML into a JUnit temporary folder, parses it and checks the tree with the static query
 * helpers of AbstractXMLElement, often by listing the "n" attribute of every item. Cases that
 * change shared state (Reporter batch mode, the useXMLcache preference, a platform log listener)
 * restore it in finally blocks so that later cases start from defaults.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.HostTest.ui;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;
import com.fenvavio.utils.xmlparser.AbstractXMLElementFactory;
import com.fenvavio.utils.xmlparser.IXMLElement;
import com.fenvavio.utils.xmlparser.XMLElementContentProvider;
import com.fenvavio.utils.xmlparser.XMLElementIterator;
import com.fenvavio.utils.xmlparser.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** XML element trees as another plug-in builds them: parsing with xi:include, queries, serialising, walking. */
public class XmlParserTest {
	/**
	 * Opens a root element that declares the xi prefix; callers append the body and "</root>", and
	 * one case swaps "root" for an item start tag so the included file's top element is itself an
	 * item.
	 */
	static final String XI = "<root xmlns:xi=\"http://www.w3.org/2001/XInclude\">";
	@TempDir
	Path dir;

	/**
	 * Concrete node used for parsed and hand-built trees; the queries below rely on item being
	 * type 1, as findType(root, 1) finding exactly the two items shows.
	 */
	static class El extends AbstractXMLElement {
		El(String type) {
			super(type);
		}

		@Override
		public int getType() {
			return getType(new String[] { "root", "item" });
		}
	}

	/**
	 * Supports every element name, so the plain parser drops nothing.
	 */
	static class Factory extends AbstractXMLElementFactory {
		public boolean elementSupported(String name) {
			return true;
		}

		public String getID() {
			return "test.factory";
		}

		public AbstractXMLElement newElement(String name) {
			return new El(name);
		}
	}

	/** Leaves out unsupported "skip" elements and "legacy" ones, which it maps to "hidden"; may use the cache. */
	static class Skipping extends Factory {
		/**
		 * Returned by useCache; it is false unless a case sets it.
		 */
		boolean cache;

		public boolean elementSupported(String name) {
			return !name.equals("skip");
		}

		/**
		 * Together with elementSupported, this is what lets a "skip" element be left out.
		 */
		public boolean ignoreUnsupported(String name) {
			return true;
		}

		/**
		 * A "legacy" element is renamed to "hidden" first, and ignoreElement then drops it, so
		 * both ways of leaving an element out are exercised.
		 */
		public String mapElementName(String name) {
			return name.equals("legacy") ? "hidden" : name;
		}

		public boolean ignoreElement(String name, org.xml.sax.Attributes atts) {
			return "hidden".equals(name);
		}

		public boolean useCache() {
			return cache;
		}
	}

	/**
	 * Gives access to the parseXML overloads; each call without a factory argument uses a new
	 * Factory.
	 */
	static class Parser extends XMLParser {
		Object[] file(File f) {
			return parseXML(f, new Factory());
		}

		Object[] file(File f, Factory factory) {
			return parseXML(f, factory);
		}

		Object[] stream(String xml, String name) {
			return stream(xml, name, new Factory());
		}

		Object[] stream(String xml, String name, Factory factory) {
			return parseXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), name, factory);
		}

		Object[] command(String cmdline) {
			return parseXML(cmdline, new Factory());
		}
	}

	/**
	 * Creates missing parent folders so nested names such as "parts/p1.xml" can be written, and
	 * returns the written file.
	 */
	File write(String name, String text) throws Exception {
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		return Files.writeString(p, text).toFile();
	}

	/**
	 * Names come in the order findType returns them, which the cases expect to be document order
	 * with included content in place.
	 */
	static List<String> items(Object[] root) {
		List<String> names = new ArrayList<>();
		for (Object o : AbstractXMLElement.findType(root, "item"))
			names.add(((AbstractXMLElement) o).getProperty("n"));
		return names;
	}

	@Test
	void fileWithIncludeParsesIntoOneTree() throws Exception {
		File a = write("a.xml", XI + "<item n=\"A\"/><xi:include href=\"b.xml\"/></root>");
		write("b.xml", "<item n=\"B\"/>");
		Object[] root = new Parser().file(a);
		AbstractXMLElement top = (AbstractXMLElement) root[0];
		assertEquals("root", top.getTypeString());
		assertEquals(2, top.getChildren().length);
		assertEquals(List.of("A", "B"), items(root));
		// The included item must be linked to the including root as its parent, not merely listed
		// among its children.
		assertSame(top, ((AbstractXMLElement) top.getChildren()[1]).getParent());
	}

	@Test
	void fileIncludingAFileWithAnIncludeTwice() throws Exception {
		write("c.xml", "<item n=\"C\"/>");
		// b.xml's top element is item B, which itself includes c.xml, so each of the two includes
		// of b.xml adds B followed by C, giving B, C, B, C.
		write("b.xml", XI.replace("root", "item n=\"B\"") + "<xi:include href=\"c.xml\"/></item>");
		File a = write("a.xml", XI + "<xi:include href=\"b.xml\"/><xi:include href=\"b.xml\"/></root>");
		// Batch mode is on only for this parse and is switched off again even if the assertion
		// fails.
		Reporter.setBatchMode(true);
		try {
			assertEquals(List.of("B", "C", "B", "C"), items(new Parser().file(a)));
		} finally {
			Reporter.setBatchMode(false);
		}
	}

	@Test
	void leftOutElementsKeepTheTreeInStep() {
		// Both forms must leave the root with only the A item, so no placeholder child stays
		// behind.
		for (String left : new String[] { "<skip/>", "<legacy/>" }) {
			Object[] root = new Parser().stream("<root>" + left + "<item n=\"A\"/></root>", "left", new Skipping());
			assertEquals(1, ((AbstractXMLElement) root[0]).getChildren().length, left);
			assertEquals(List.of("A"), items(root), left);
		}
	}

	@Test
	void cacheIsLeftAloneWhileItsPreferenceIsOff() throws Exception {
		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		Skipping factory = new Skipping();
		factory.cache = true;
		File f = write("cached.xml", "<root><item n=\"A\"/></root>");
		try {
			// The factory asks for the cache, but the preference is off for the first parse.
			prefs.setValue("useXMLcache", false);
			assertEquals(List.of("A"), items(new Parser().file(f, factory)));
			// The file changes before the second parse with the preference on; getting B rather
			// than A shows that the first parse stored nothing that could be returned stale.
			Files.writeString(f.toPath(), "<root><item n=\"B\"/></root>");
			prefs.setValue("useXMLcache", true);
			assertEquals(List.of("B"), items(new Parser().file(f, factory)));
		} finally {
			// Puts the preference back to its default whatever the outcome.
			prefs.setToDefault("useXMLcache");
		}
	}

	@Test
	void includeFormsAndSources() throws Exception {
		write("parts/p1.xml", "<item n=\"P1\"/>");
		write("parts/p2.xml", "<item n=\"P2\"/>");
		write("parts/p3.txt", "<item n=\"TXT\"/>");
		write("tree/t1.xml", "<item n=\"T1\"/>");
		write("tree/sub/t2.xml", "<item n=\"T2\"/>");
		write("alt.xml", "<item n=\"ALT\"/>");
		write("note.txt", "hello");
		// Expected from these forms: the missing "?" file is tolerated, the "*" pattern takes p1
		// and p2 but not the .txt file, the "+" pattern also reaches tree/sub/t2.xml, the absent
		// href falls back to alt, and parse="text" puts the text into the enclosing item.
		File a = write("a.xml", XI + "<xi:include href=\"?missing.xml\"/><xi:include href=\"*parts/p*.xml\"/>"
				+ "<xi:include href=\"+tree/t*.xml\"/><xi:include href=\"gone.xml\" alt=\"alt.xml\"/>"
				+ "<item n=\"N\"><xi:include href=\"note.txt\" parse=\"text\"/></item></root>");
		Object[] root = new Parser().file(a);
		List<String> names = items(root);
		assertEquals(Set.of("P1", "P2", "T1", "T2", "ALT", "N"), Set.copyOf(names));
		// The set comparison would hide duplicates, so the count of six checks that each file was
		// included once.
		assertEquals(6, names.size());
		AbstractXMLElement n = AbstractXMLElement.findTypePropertyMatch(root, 1, "n", "N");
		// Text included with parse="text" ends up in the item's "characters" property.
		assertEquals("hello", n.getProperty("characters"));
		// the same text from a stream, then from a command's output
		String text = Files.readString(dir.resolve("parts/p1.xml"));
		assertEquals(List.of("P1"), items(new Parser().stream(text, "p1")));
		// The parser reads the output of "cat <path>", so the file's two items appear just as if
		// the file had been parsed.
		assertEquals(List.of("A", "B"), items(new Parser().command("cat " + write("c.xml", "<root><item n=\"A\"/><item n=\"B\"/></root>"))));
	}

	@Test
	void circularMissingAndMalformedInputAreReported() throws Exception {
		// c1 and c2 include each other, which must be reported as a circular include.
		write("c1.xml", XI + "<xi:include href=\"c2.xml\"/></root>");
		File c2 = write("c2.xml", XI + "<xi:include href=\"c1.xml\"/></root>");
		File m = write("m.xml", XI + "<xi:include href=\"nowhere.xml\"/></root>");
		List<String> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Platform.addLogListener(listener);
		Reporter.setBatchMode(true);
		try {
			// A file that fails gives null, whereas the malformed stream below gives an empty
			// array.
			assertNull(new Parser().file(c2));
			assertTrue(logged.stream().anyMatch(s -> s.contains("Circular XInclude")), logged::toString);
			logged.clear();
			assertNull(new Parser().file(m));
			assertTrue(logged.stream().anyMatch(s -> s.contains("Document not found") && s.contains("nowhere.xml")), logged::toString);
			logged.clear();
			assertArrayEquals(new Object[0], new Parser().stream("<root><item></root>", "bad"));
			assertTrue(logged.stream().anyMatch(s -> s.contains("XML parse error") && s.contains("stream")), logged::toString);
		} finally {
			Reporter.setBatchMode(false);
			Platform.removeLogListener(listener);
		}
	}

	@Test
	void queriesTypedPropertiesAndSerialising() throws Exception {
		// Attribute and element names are written in mixed case to check that lookups ignore case.
		Object[] root = new Parser().stream("<root><item Name=\"A\" size=\"0x10\" big=\"5000000000\" on=\"TRUE\"/>"
				+ "<other><item Name=\"B\" path=\"${env_var:CRT_INSTALL}/x\"/></other></root>", "q");
		assertEquals(2, AbstractXMLElement.findType(root, 1).length);
		assertEquals(4, AbstractXMLElement.findType(root, AbstractXMLElement.iUNSUPPORTED).length);
		assertEquals(1, AbstractXMLElement.findType2(root, 1, "name", "B").length);
		assertEquals(1, AbstractXMLElement.findType(root, "OTHER").length);
		AbstractXMLElement a = AbstractXMLElement.findTypePropertyMatch(root, 1, "name", "A");
		assertEquals(1, AbstractXMLElement.findTypePropertyMatches(root, 1, "name", "A").length);
		assertNull(AbstractXMLElement.findTypePropertyMatch(root, 1, "name", "Z"));
		// "0x10" is read as hexadecimal, giving 16; "name" holds "A", which is not a number, so
		// the default -1 comes back.
		assertEquals(16, a.getProperty("SIZE", -1));
		assertEquals(-1, a.getProperty("absent", -1));
		assertEquals(-1, a.getProperty("name", -1));
		// 5000000000 is beyond int range, so the long overload is needed to read it.
		assertEquals(5000000000L, a.getProperty("big", -1L));
		assertTrue(a.getProperty("on", false));
		assertTrue(a.getProperty("absent", true));
		El item = new El("item");
		item.setProperty("Name", "A");
		// Serialising writes the declaration and the property name in lower case, with an element
		// that has no children closed in place.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<item name=\"A\"/>\n", AbstractXMLElement.toXML(new Object[] { item }));
		AbstractXMLElement b = AbstractXMLElement.findTypePropertyMatch(root, 1, "name", "B");
		String crt = System.getenv("CRT_INSTALL");
		// Without a project the ${env_var:...} text stays as written; with one it is expanded, and
		// if CRT_INSTALL is unset crt is null and the expected text becomes "null/x".
		assertTrue(b.serialize(null).contains("path=\"${env_var:CRT_INSTALL}/x\""));
		assertTrue(b.serialize(ResourcesPlugin.getWorkspace().getRoot().getProject("xmltest")).contains("path=\"" + crt + "/x\""));
		// Properties named in the list are left out of the output.
		assertFalse(b.serialize(List.of("path"), null).contains("path="));
	}

	@Test
	void removeChildRemovesThatChild() {
		// removeChild is checked on both a bare IXMLElement subclass and an AbstractXMLElement
		// subclass; setParentRelationship is expected to add the child to the parent's children.
		IXMLElement p = new IEl(), a = new IEl(), b = new IEl();
		a.setParentRelationship(p);
		b.setParentRelationship(p);
		p.removeChild(b);
		assertEquals(1, p.getChildren().length);
		assertSame(a, p.getChildren()[0]);
		El parent = new El("root"), first = new El("item"), second = new El("item");
		first.setParentRelationship(parent);
		second.setParentRelationship(parent);
		parent.removeChild(second);
		assertEquals(1, parent.getChildren().length);
		assertSame(first, parent.getChildren()[0]);
	}

	/**
	 * Minimal concrete IXMLElement with a fixed type of 0.
	 */
	static class IEl extends IXMLElement {
		IEl() {
			super("item");
		}

		public int getType() {
			return 0;
		}
	}

	@Test
	void treeIsWalkedAndShown() {
		El root = new El("root"), a = new El("a"), b = new El("b"), c = new El("c");
		a.setParentRelationship(root);
		b.setParentRelationship(a);
		c.setParentRelationship(root);
		List<Object> order = new ArrayList<>();
		// The iterator yields the start element first and then walks depth first, so b comes
		// before its uncle c.
		new XMLElementIterator(root).forEachRemaining(order::add);
		assertEquals(List.of(root, a, b, c), order);
		Set<String> shown = ui(() -> {
			Shell shell = new Shell();
			try {
				TreeViewer viewer = new TreeViewer(shell);
				viewer.setContentProvider(new XMLElementContentProvider());
				viewer.setLabelProvider(new LabelProvider() {
					public String getText(Object e) {
						return ((AbstractXMLElement) e).getTypeString();
					}
				});
				// The input itself is not shown; its children a and c are the top rows and b
				// appears under a once expandAll has run.
				viewer.setInput(root);
				viewer.expandAll();
				Set<String> labels = new TreeSet<>();
				for (var item : viewer.getTree().getItems()) {
					labels.add(item.getText());
					for (var kid : item.getItems())
						labels.add(item.getText() + "/" + kid.getText());
				}
				return labels;
			} finally {
				shell.dispose();
			}
		});
		assertEquals(Set.of("a", "a/b", "c"), shown);
	}
}
