/*
 * Passes SAX events through to the next handler while replacing XInclude include elements with the
 * content of the documents they reference. An XML include is parsed by a fresh reader whose
 * content handler is this filter, so the included document's events flow through the same
 * overrides; a text include is streamed as character events. A stack of base URLs follows xml:base
 * and the documents being included, and is used both to resolve hrefs and to detect circular
 * includes. The level counter suppresses events inside an open include element, and depth lets
 * only the outermost startDocument and endDocument through.
 */
package com.fenvavio.utils.xmlparser;

import com.fenvavio.utils.general.RegexUtils;
import com.fenvavio.utils.general.Reporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Stream filter to handle XInclude elements.
 */
 public final class XMLIncludeFilter extends XMLFilterImpl {
	public static final String XINCLUDE_NAMESPACE = "http://www.w3.org/2001/XInclude";  //$NON-NLS-1$
	 
	private static final String UNRESOLVABLE      = Messages.getString("XMLIncludeFilter.0"); //$NON-NLS-1$
	private static final String DOC_NOT_FOUND     = Messages.getString("XMLIncludeFilter.1"); //$NON-NLS-1$
	private static final String CIRCULAR_XINCLUDE = Messages.getString("XMLIncludeFilter.2"); //$NON-NLS-1$
	
	/**
	 * Prefixes on an href: ? includes the file only if it exists, * includes every file in the
	 * target directory whose name matches the last segment, and + does the same through
	 * subdirectories.
	 */
	public static final char SOFT_INCLUDE      = '?';
	public static final char WILD_INCLUDE      = '*';
	public static final char RECURSIVE_INCLUDE = '+';
	
	enum IncludeType {SOFT, WILD, RECURSIVE, NORMAL}
	
	/**
	 * source is the resolved document to include; base is the URL it was resolved against, which
	 * findFiles reuses for every file it finds.
	 */
	static class IncludeInfo {
		URL source;
		URL base;
		IncludeInfo(URL base, URL source) {
			this.base   = base;
			this.source = source;
		}
	}

	/**
	 * The top entry is the base for resolving relative hrefs: the constructor's base, then one
	 * entry for each open element at level 0 and one for each document being included.
	 */
	private final Stack<URL> bases = new Stack<URL>();
	
	/*
	 * SAX events are only passed on while level is 0; depth counts nested
	 * documents so that only the outermost start/end document events are sent.
	 */
	private int level = 0, depth = 0;
	private IXMLElementFactory factory = null;
	
	public XMLIncludeFilter(XMLReader reader, String base) throws MalformedURLException {
		this(reader, new URL(base));
	}
	
	public XMLIncludeFilter(XMLReader reader, String base, IXMLElementFactory factory) throws MalformedURLException {
		this(reader, new URL(base), factory);
	}

	public XMLIncludeFilter(XMLReader reader, URL base) {
		this(reader, base, null);
	}
	
	public XMLIncludeFilter(XMLReader reader, URL base, IXMLElementFactory factory) {
		super(reader);
		this.factory = factory;
		bases.push(base);
    }

	@Override
	public void characters(char[] ch,int start, int length) throws SAXException {
		if (level == 0) super.characters(ch, start, length);
	}
	
	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		if (level == 0) super.endPrefixMapping(prefix);
	}		
	
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		if (level == 0) super.ignorableWhitespace(ch, start, length);
	}

	/**
	 * The href is resolved against the base pushed for the include element, then read as
	 * ISO-8859-1 in 1024-char chunks; characters forwards them because level is still 0 until
	 * startElement increments it after the inclusion.
	 */
	private void includeTextDocument(String url, String alt) throws SAXException {
		URL source;
		try {
			URL base = bases.peek();
			source = new URL(base, url);
		} catch (MalformedURLException e) {
			Exception ex = new Exception(UNRESOLVABLE + url);		
			throw new SAXException(UNRESOLVABLE + url, ex);
		}
		
		try {
			InputStream in = new BufferedInputStream(source.openStream());
			InputStreamReader reader = new InputStreamReader(in, "8859_1"); //$NON-NLS-1$
			char c[] = new char[1024];
			while (true) {
				int charsRead = reader.read(c, 0, c.length);
				if (charsRead == -1) break;
				if (charsRead > 0) characters(c, 0, charsRead);
			}
			reader.close();
			in.close();
		} catch (IOException e) {
			throw new SAXException(DOC_NOT_FOUND + source.toExternalForm(), e);
		}		
	}

	@Override
	public void endDocument() throws SAXException {
		depth--;
		if (depth == 0) super.endDocument();
	}

	/**
	 * Returns the files directly in dir whose names match the regular expression, or null when
	 * File.listFiles gives null, which findFiles checks for.
	 */
	private File[] listFiles(File dir, final String filenames) {
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.matches(filenames);
			}		
		};
		return dir.listFiles(filter);
	}
	
	/**
	 * Walks down from dir and adds each non-directory that passes the filter; directories are only
	 * descended into, so the filter has to accept them for the walk to go deeper.
	 */
	public List<File> listFiles(List<File> files, File dir, FileFilter filter) {
	    // will only navigate down
	    if (!dir.isDirectory()) {
	        if (filter.accept(dir)) {
	            files.add(dir);
	        }
	        return files;
	    }
	    for (File file : dir.listFiles(filter)) {
	        listFiles(files, file, filter);
	    }
	    return files;
	}

	private File[] listFilesRecursive(File dir, final String filenames) {
	    FileFilter filter = new FileFilter() {
	        public boolean accept(File pathname) {
	            if (pathname.isDirectory()) {
	                return true;
	            } else {
	                return pathname.getName().matches(filenames);
	            }
	        }
	    };
	    List<File> files = new ArrayList<File>();
	    listFiles(files, dir, filter);
	    return files.toArray(new File[files.size()]);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Closing an include element lowers level; the base pushed for it is popped only when
		// level returns to 0, matching the single push made in startElement at level 0.
		if (uri.equals(XINCLUDE_NAMESPACE) && localName.equals("include")) { //$NON-NLS-1$
			level--;
			// Drop the base that startElement pushed for the include at level 0
			if (level == 0) bases.pop();
		} else if (level == 0) {
			// Every other element seen at level 0 pops the base its startElement pushed, before
			// the end tag is forwarded.
			bases.pop();
			super.endElement(uri, localName, qName);
		}
	}

	private IncludeInfo[] findFiles(IncludeInfo inc, IncludeType includeType) {
		ArrayList<IncludeInfo> files = new ArrayList<IncludeInfo>();
		try {
			// The path of the resolved source is resolved again against base; only file URLs are
			// expanded, and any other protocol is returned as the single, unexpanded include.
			URL newbase = new URL(inc.base, inc.source.getFile());
			if (!newbase.getProtocol().equals("file")) { //$NON-NLS-1$
				files.add(inc);
			} else {
				File dir;
				try {
					// The pattern's directory is the parent of the resolved path; if the URL is
					// not a valid URI, the Eclipse Path form of its path is used instead.
					dir = new File(newbase.toURI()).getParentFile();
				} catch (URISyntaxException e) {
					IPath basePath = new Path(newbase.getPath());
					dir = basePath.removeLastSegments(1).toFile();
				}
				IPath path = new Path(inc.source.getPath());
				String filenames = RegexUtils.replaceWildcards(path.lastSegment());
				File[] rawFiles = (includeType == IncludeType.RECURSIVE) ? 
						listFilesRecursive(dir, filenames) :
						listFiles(dir, filenames);
				if (rawFiles != null) {
					for (File file : rawFiles) {
						// Only regular files are returned; on any exception the stack trace is
						// printed and the files collected so far, possibly none, are returned.
						if (file.isFile())
							files.add(new IncludeInfo(inc.base, file.toURI().toURL()));
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return files.toArray(new IncludeInfo[files.size()]);
	}

	private void includeXMLDocument(final String url, String alt) throws SAXException {
		IncludeType includeType = IncludeType.NORMAL; 
		String realUrl = url;
		if (url.charAt(0) == SOFT_INCLUDE) {
			includeType = IncludeType.SOFT;
			realUrl = realUrl.substring(1);
		} else if (url.charAt(0) == WILD_INCLUDE) {
			includeType = IncludeType.WILD;
			realUrl = realUrl.substring(1);
		} else if (url.charAt(0) == RECURSIVE_INCLUDE) {
			includeType = IncludeType.RECURSIVE;
			realUrl = realUrl.substring(1);
		}
		IncludeInfo include = new IncludeInfo(bases.peek(), null);
		try {
			include.source = new URL(include.base, realUrl);
		} catch (MalformedURLException e) {
			Exception ex = new Exception(UNRESOLVABLE + realUrl);		
			throw new SAXException(UNRESOLVABLE + realUrl, ex);
		}
		boolean wild = false;
		IncludeInfo[] includes = new IncludeInfo[0];
		switch (includeType) {
		case WILD:
			includes = findFiles(include, includeType);
			wild = true;
			break;
		case RECURSIVE:
			includes = findFiles(include, includeType);
			wild = true;
			break;
		// A soft include whose file does not exist includes nothing; if the URL cannot be turned
		// into a file, the exception is swallowed and includes also stays empty.
		case SOFT:
			try {
				File f = new File(include.source.toURI());
				if (f.exists()) {
					includes = new IncludeInfo[] {include};
				} else {
					return;
				}
			} catch (Exception e) {
			}
			break;
		case NORMAL:
			includes = new IncludeInfo[] {include};
			break;
		default:
			break;
		}
			
		
		for (IncludeInfo includeInfo : includes) {
			try {
				// A source already on the base stack is skipped for wildcard matches, so a pattern
				// that matches a document being included does not re-enter it; for a normal or
				// soft include it fails as circular.
				if (bases.contains(includeInfo.source)) {
					if (wild) continue;
					Exception e = new Exception(CIRCULAR_XINCLUDE + includeInfo.source);
					throw new SAXException(CIRCULAR_XINCLUDE, e);
				}
	
				XMLReader parser;
				try {
					// If no reader can be created, the failure is logged and this include, along
					// with any remaining wildcard matches, is skipped.
					parser = XMLParser.getXMLReader();
				} catch (Exception e) {
					Reporter.log(e);
					return;
				}
				// Routing the nested parse back into this filter lets its events reach the
				// downstream handler through the level checks, while its own startDocument and
				// endDocument only change depth.
				parser.setContentHandler(this);
	
				/*
				 * Pass the included document's events on at level 0,
				 * then restore the previous level.
				 */
				int previousLevel = level;
				level = 0;
	
				// Pushing the source makes relative hrefs inside the included document resolve
				// against it and marks it for the circular check; it is popped after the parse.
				bases.push(includeInfo.source);
				InputStream input = XMLParser.getInputStream(includeInfo.source, 
						new Path(includeInfo.source.getPath()).lastSegment(), alt, factory);
				
				if (factory != null) {
					factory.setCurrentFile(includeInfo.source.getPath());
					input = factory.filterStream(input);
				}
				InputSource inputSource = new InputSource(input);
				// The stream, after the factory's filter when a factory is set, is always decoded
				// as UTF-8.
				inputSource.setEncoding("UTF-8"); //$NON-NLS-1$
				parser.parse(inputSource);
	
				// Restore recursion level
				level = previousLevel;
	
				bases.pop();
	
			} catch (IOException e) {
				throw new SAXException(DOC_NOT_FOUND + e.getMessage(), e);
			} catch (SAXException e) {
				throw e;
			}
		}
	}
		
	/**
	 * True while an include element is open, which is when events are being dropped.
	 */
	public boolean insideIncludeElement() {
		if (level != 0)
		  return true;
		return false;
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		if (level == 0) super.processingInstruction(target, data);
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		if (level == 0) super.skippedEntity(name);
	} 

	@Override
	public void startDocument() throws SAXException {
		// Each document, including an included one, starts at level 0. For example, the outer
		// startDocument moves depth from 0 to 1 and is forwarded, an included document's start and
		// end move it to 2 and back to 1 without being forwarded, and the outer endDocument brings
		// it to 0 and is forwarded.
		level = 0;
		// Increase recursion depth level
		if (depth == 0) super.startDocument();
		depth++;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (level == 0) {
			// An xml:base attribute is resolved against the parent's base; without one the element
			// inherits the parent's base, and either way one base is pushed for each element.
			String base = atts.getValue("http://www.w3.org/XML/1998/namespace", "base"); //$NON-NLS-1$ //$NON-NLS-2$

			URL parentBase = bases.peek();
			URL currentBase = parentBase;

			if (base != null) {
				try {
					currentBase = new URL(parentBase, base);
				} catch (MalformedURLException e) {
					throw new SAXException(Messages.getString("XMLIncludeFilter.3") + //$NON-NLS-1$
								currentBase, e);
				}
			}

			bases.push(currentBase);

			if (uri.equals(XINCLUDE_NAMESPACE) && localName.equals("include")) { //$NON-NLS-1$
				String href = atts.getValue("href"); //$NON-NLS-1$
				if (href == null) 
					throw new SAXException(Messages.getString("XMLIncludeFilter.4")); //$NON-NLS-1$
				String alt = atts.getValue("alt"); //$NON-NLS-1$
				String parse = atts.getValue("parse"); //$NON-NLS-1$
				// parse defaults to "xml", and any value other than "xml" or "text" is an error.
				if (parse == null) parse = "xml"; //$NON-NLS-1$
				if (parse.equals("text")) { //$NON-NLS-1$
					includeTextDocument(href, alt);
				} else if (parse.equals("xml")) { //$NON-NLS-1$
					includeXMLDocument(href, alt);
				} else {
					throw new SAXException(Messages.getString("XMLIncludeFilter.5") + parse); //$NON-NLS-1$
				}
				// Raised only after the inclusion, so the included content is forwarded but the
				// include element's own children, such as a fallback, are dropped until its end
				// tag.
				level++;
			} else {
				super.startElement(uri, localName, qName, atts);
			}
		}
	}

	@Override
	public void startPrefixMapping (String prefix, String uri) throws SAXException {
		if (level == 0) super.startPrefixMapping(prefix, uri);
	}

}
