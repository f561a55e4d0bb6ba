package com.fenvavio.utils.xmlparser;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.ExecCommand;
import com.fenvavio.utils.general.IExecCommandInputHandler;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * The base XML parser class
 * 
 */
public class XMLParser implements IExecCommandInputHandler {
	
	/**
	 * Match any end-of-line character
	 */
	private final static String sNewlinePattern = "\n|\r\n|(\\\\n)";
	
	/**
	 * Cached value of check for tracing
	 */
	private static final boolean debug = Activator.getDefault().isTracing();
	
	/**
	 * The trace Id
	 */
	private static final String TRACE_ID = Activator.getDefault().getPluginID() + ".xmlparser";

	private IXMLElementFactory storedFactory;

	private URL storedBase;

	/**
	 * Get the input stream from an href or alternative href, using then base to generate a URL
	 * of the input stream.
	 * 
	 * @param base
	 *            The URL of the current parsed element
	 * @param href
	 * @param alt
	 * @param factory
	 *            Used as a last resort to obtain the stream for href
	 * @return The input stream
	 * @throws IOException
	 */
	public static InputStream getInputStream(URL base, String href, String alt,
			IXMLElementFactory factory) throws IOException {
		StringBuilder sb = new StringBuilder();
		InputStream in = null;
		for (String s : new String[] { href, alt }) {
			if (s != null) {
				URL source = new URL(base, s);
				try {
					Reporter.trace(TRACE_ID, source.toExternalForm());
					in = source.openStream();
					break;
				} catch (Exception e) {
					String altSrc = Utils.replaceSystemVariables(s);
					sb.append(altSrc);
					sb.append(',');
					File altFile = new File(altSrc);
					if (altFile.exists()) {
						Reporter.trace(TRACE_ID, altFile.getAbsolutePath());
						in = new FileInputStream(altFile);
						break;
					}
				}
			}
		}
		if (in == null && factory != null) {
			in = factory.getStream(href);
		}
				
		if (in == null) {
			throw new FileNotFoundException(sb.toString());
		}
		return in;
	}

	/**
	 * This method detects and removes non-XML content before the first '<'
	 * and after the last '>' of the string being used as input to be parsed.
	 * If tracing is enabled and non-XML content is found, it is reported in
	 * the log and the user is asked to send the log to support.
	 * 
	 * @param text
	 * @return The text with any prolog and epilog removed
	 */
	public static String removeXMLPrologEpiLog(String text) {
		int p = text.indexOf('<');
		if (p > 0) {
			String pr = text.substring(0, p).trim();
			if (!pr.isEmpty()) {
				if (Activator.getDefault().isTracing()) {
					Activator.getDefault()
					.reportError(String.format("Prolog found in XML:\n'%s'\nPlease send .metadata/.log to support@vendor.example\n[isTracing=true]",pr));
				}
				text = text.substring(p);
			}
		}
		
		p = text.lastIndexOf('>');
		if (p < text.length()) {
			String pr = text.substring(p+1, text.length()).trim();
			if (!pr.isEmpty()) {
				if (Activator.getDefault().isTracing()) {
					Activator.getDefault()
					.reportError(String.format("Epilog found in XML:\n'%s'\nPlease send .metadata/.log to support@vendor.example\n[isTracing=true]",pr));
				}
				text = text.substring(0, p+1);
			}
		}

		return text;
	}
		
	public static XMLReader getXMLReader() throws Exception {
		XMLReader parser = null;
		try {
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			saxFactory.setNamespaceAware(true);
			parser = saxFactory.newSAXParser().getXMLReader();
		} catch (SAXException | ParserConfigurationException e) {
			String errorMessage = "Internal: Unable to create XMLParser:";
			Activator.getDefault().reportException(e,errorMessage);
			throw e;
		}
		return parser;
	}

	/**
	 * Read the input stream, if it is ready, and return the contents as a
	 * String.
	 * 
	 * @param in
	 * @param location
	 * @return Contents of the stream or the empty String
	 */
	private String flushStream(InputStream in, String location) {
		StringBuilder sb = new StringBuilder();
		if (in != null) {
			BufferedReader input = new BufferedReader(new InputStreamReader(in,StandardCharsets.UTF_8));
			try {
				String line;
				if (input.ready()) {
					while ((line = input.readLine()) != null) {
						sb.append(line);
						sb.append('\n');
					}
				}
			} catch (IOException e) {
				/* ignore */
			}
		}
		return sb.toString();
	}

	private void parse(IXMLElementFactory factory, URL base, InputStream in,
			String fileURL) throws Exception {
		InputSource inputSource = new InputSource(
				factory.filterStream(in));
		inputSource./** assume UTF-8 */
		setEncoding("UTF-8");
		parse(factory, base, inputSource, fileURL);
	}

	/**
	 * This method parses the xml tree
	 * 
	 * @param factory
	 * @param base
	 *            - the base URL; when null the input is parsed without the
	 *            include filter
	 * @param inputSource
	 * @param fileURL
	 *            - the name of the input
	 * @throws Exception
	 */
	private void parse(IXMLElementFactory factory, URL base,
			InputSource inputSource, String fileURL) throws Exception {
		if (base != null) {
			inputSource.setSystemId(base.getPath());
		}
		XMLReader xr = getXMLReader();
		XMLContentHandler handler = new XMLContentHandler(factory);
		xr.setContentHandler(handler);
		xr.setErrorHandler(handler);
		try {
			if (base == null) {
				if ((factory.getParserFlags() & IXMLElementFactory.fHandleDecls) != 0) {
					xr.setProperty("http://xml.org/sax/properties/declaration-handler",handler);
				}
				factory.setCurrentFile(null);
				xr.parse(inputSource);
			} else {
				XMLIncludeFilter parser = factory.getIncludeFilter(xr, base);
				parser.setContentHandler(handler);
				if ((factory.getParserFlags() & IXMLElementFactory.fHandleDecls) != 0) {
					parser.setProperty(
							"http://xml.org/sax/properties/declaration-handler",
							handler);
				}
				factory.setCurrentFile(inputSource.getSystemId());
				parser.parse(inputSource);
			}
			Object[] root = handler.getRoot();
			factory.setRoot(root);

		} catch (SAXParseException e) {
			throw new SAXParseException(String.format("%s:%s (Line:%d, Col:%d)",e.getMessage(),factory.getCurrentFile(),e.getLineNumber(),e.getColumnNumber()),
					e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
		}
	}
	
	private void parse(IXMLElementFactory factory, URL base, URL fileURL, String sFileURL) throws Exception {
		InputStream in = null;
		try {
			XMLParserCacheEntry e = findCacheEntry(fileURL,factory);
			if ( e == null ) {
				String href = fileURL.toExternalForm();					
				in = factory.filterStream(getInputStream(base, href, href, factory));
				factory.setCurrentFile(href);
				InputSource inputSource = new InputSource(in);
				inputSource.setSystemId(href);
				inputSource.setEncoding("UTF-8");
				parse(factory, base, inputSource, sFileURL);
			    addCacheEntry(fileURL, factory);
			} else {
				Reporter.trace(TRACE_ID, "Using cached entry for " +fileURL.toExternalForm());
				factory.setRoot(e.factory.getRoot());
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	protected Object[] parseXML(File file, IXMLElementFactory factory) {
		Object[] root = null;
		try {
			URL fileURL = Utils.toURL(file);
			return parseXML(fileURL, factory);
		} catch (MalformedURLException e) {
			Activator.getDefault().reportException(e);
			return root;
		}
	}

	/**
	 * Parse the XML stream, returning the resulting root element; this method 
	 * handles the management of the associated 'processors' and XML filter(s) 
	 * which need to be used to assist with the generation of the entire XML tree.
	 * <p>
	 * The root element is obtained from the supplied element factory once the 
	 * the XML parsing is complete. The returned object must be appropriately 
	 * cast when received due to the dynamic nature of the executed methods.
	 * <p>
	 * If a problem occurs with the contents of the source or the underlying
	 * XML parser, an error dialog is shown and an empty array is returned.
	 * 
	 * @param in
	 *            The stream containing the XML
	 * @param name
	 *            The name of the stream being parsed
	 * @param factory
	 *            The factory implementation to use
	 * @return The root element of the parsed tree
	 */
	protected Object[] parseXML(InputStream in, String name,
			IXMLElementFactory factory) {
		return parseXML(in, null/* use fileURL=null */, name, factory);
	}

	/**
	 * As for {@link #parseXML(InputStream, String, IXMLElementFactory)}
	 * 
	 * @param in
	 * @param fileURL (This can be null which means use the stream)
	 * @param name
	 * @param factory
	 * @return The element of the parsed tree
	 */
	protected Object[] parseXML(InputStream in, URL fileURL, String name,
			IXMLElementFactory factory) {
		Object[] root = new Object[0];
		try {
			parse(factory, fileURL, in, name);
			root = factory.getRoot();
		} catch (Exception e) {
			String streamInput = flushStream(in, name);
			String id = Activator.getDefault().getPluginID();
			Reporter.errorDialog(id, name,
					id,
					e, streamInput.split(sNewlinePattern), 1);
		}
		return root;
	}

	/**
	 * As for
	 * {@link #parseXML(InputStream, String, IXMLElementFactory)}, with the XML
	 * read from the output of the given command
	 * 
	 * @param cmdline
	 * @param factory
	 * @return The element of the parsed tree
	 */
	protected Object[] parseXML(String cmdline, IXMLElementFactory factory) {
		Object[] root = new Object[0];
		if (cmdline != null) {
			File f = new File(".");
			URL base = null;
			try {
				base = Utils.toURL(f);
			} catch (MalformedURLException e) {
				Activator.getDefault().reportException(e);
			}
			try {
				storedFactory = factory;
				storedBase = base;
				ExecCommand cmd = new ExecCommand(this);
				cmd.setThrowException();
				int timeout = Activator.getDefault().getPreferenceStore().getInt("spawnerTimeout");
				cmd.exec(cmdline,cmdline, timeout);
			} catch (TimeoutException e) {
				root = new Object[0];
			} catch (Exception e) {
				Reporter.reportException(getClass().getSimpleName(), e);
			} finally {
				Object[] fr = factory.getRoot();
				if (fr != null) {
					root = fr;
				}
			}
		}
		return root;
	}

	static class XMLParserCacheEntry {
	    URL fileURL;
	    IXMLElementFactory factory;
		XMLParserCacheEntry(URL url, IXMLElementFactory factory) {
			this.fileURL = url;
			this.factory = factory;
		}
	}
	static ArrayList<XMLParserCacheEntry> parserCache = new ArrayList<XMLParserCacheEntry>();
	
	private XMLParserCacheEntry findCacheEntry(URL fileURL, IXMLElementFactory factory) {
		if ( !factory.useCache() ) return null;
		if ( !Activator.getDefault().getPreferenceStore().getBoolean("useXMLcache") ) return null;
		Iterator<XMLParserCacheEntry> iter = parserCache.iterator();
		while( iter.hasNext() ) {
			XMLParserCacheEntry e = iter.next();
			if ( e.fileURL.sameFile(fileURL) ) {
				return e;
			}
		}
		return null;
	}

	private void addCacheEntry(URL fileURL, IXMLElementFactory factory) {
		if ( !factory.useCache() ) return;
		if ( !Activator.getDefault().getPreferenceStore().getBoolean("useXMLcache") ) return;
		parserCache.add( new XMLParserCacheEntry(fileURL, factory));
	}

	protected Object[] parseXML(URL url, IXMLElementFactory factory) {
		Object[] root = null;
		try {
			Assert.isNotNull(url);
			parse(factory, url, url, url.toString());
			root = factory.getRoot();
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
		return root;
	}

	private InputStream traceStream(InputStream in) throws Exception {
		if ( debug ) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in, StandardCharsets.UTF_8));
			String aLine;
			while ((aLine = reader.readLine()) != null) {
				out.write(aLine.getBytes(StandardCharsets.UTF_8));
				out.write("\n".getBytes());
			}
			out.close();
			
			Reporter.trace(TRACE_ID, out.toString());
			return new ByteArrayInputStream(out.toByteArray());
		} else {
			return in;
		}
	}

	@Override
	public void processInput(String commandString, InputStream in, IProgressMonitor pm) throws Exception {
		InputStream filteredStream = storedFactory.filterStream(traceStream(in));
		InputSource inputSource = new InputSource(filteredStream);
		inputSource./** assume UTF-8 */
		setEncoding("UTF-8");
		parse(storedFactory, storedBase, inputSource, commandString);		
	}
}
