/*
 * Fetches software package metadata in the background and answers queries about it. At startup,
 * and on each call to initiateSoftwarePackageMetadataRetrieval, a single shared Job downloads an
 * index XML and every package XML it lists into a cache directory under the user's home. It then
 * parses every file in that directory into SoftwarePackage objects, which it keeps in a static
 * list. Queries join that job first, then filter the cached list by component type and version.
 * The cached list is set to null before each reschedule, so the next read rebuilds it from disk.
 */
package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.index.xml.Index;
import com.fenvavio.utils.general.software.xml.SoftwarePackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SoftwarePackageUtils implements IStartup {

	/**
	 * The common directory where the information will be downloaded/stored.
	 */
	private static final String COMMON_DIRECTORY_PATH = System.getProperty("user.home") + File.separator + //$NON-NLS-1$
			"mcuxpresso" + File.separator + "softwarePackage" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Can be overridden by a system property. Link names are appended to it directly, so the value
	 * must end with a separator.
	 */
	protected static final String BASE_URL_PATH = System.getProperty("com.fenvavio.utils.softwarePackageUrl", //$NON-NLS-1$
			"https://downloads.vendor.example/staticdata/ide/"); //$NON-NLS-1$

	/**
	 * An installed version that compares equal to this value is treated as compatible without any
	 * package lookup.
	 */
	private static final String DEV_VERSION = "0.000"; //$NON-NLS-1$

	/**
	 * One context per requested class, built on first use from the class's package and class
	 * loader. Access is guarded by the synchronized getJaxbInstance.
	 */
	private static Map<Class<?>, JAXBContext> jaxbContextInstances = new HashMap<>();

	public static final synchronized JAXBContext getJaxbInstance(Class<?> classType) throws JAXBException {
		JAXBContext jaxbContext = jaxbContextInstances.get(classType);
		if (jaxbContext == null) {
			jaxbContext = JAXBContext.newInstance(classType.getPackageName(), classType.getClassLoader());
			jaxbContextInstances.put(classType, jaxbContext);
		}

		return jaxbContext;
	}

	/**
	 * Create a namespace aware XML reader that does not resolve external entities.
	 */
	private static XMLReader createSecureReader() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// Features must be set before newSAXParser. These two stop the parser from fetching
		// external general and parameter entities.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		return factory.newSAXParser().getXMLReader();
	}

	/**
	 * Null means "not built yet". It is reset by initiateSoftwarePackageMetadataRetrieval and
	 * filled by getSoftwarePackageInfo.
	 */
	private static ArrayList<SoftwarePackage> cachedSoftwarePackageList = null;

	private static Job softwarePackageMetadataRetrievalJob = new Job(Messages.getString("SoftwarePackageUtils.0")) { //$NON-NLS-1$

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Four units are planned; directory creation, index parsing and the link loop each
			// report one.
			monitor.beginTask(Messages.getString("SoftwarePackageUtils.1"), 4); //$NON-NLS-1$

			File directory = new File(COMMON_DIRECTORY_PATH);

			if (!directory.exists()) {
				// If the directory cannot be created, the job ends without downloading or parsing
				// anything.
				if (!directory.mkdirs()) {
					// Failed to create directory structure, bail
					monitor.done();
					return Status.CANCEL_STATUS;
				}
			}

			monitor.worked(1);

			// Offline, UnknownHostException is caught ahead of the general IOException handler and
			// ignored without logging. In every outcome, execution falls through to rebuilding the
			// cache from disk.
			try {
				JAXBContext jaxbContext = getJaxbInstance(Index.class);

				Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

				SchemaFactory schFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema"); //$NON-NLS-1$

				URL url = FileLocator.find(Activator.getDefault().getBundle(),
						new Path("schema/softwarePackageIndex.xsd"), null); //$NON-NLS-1$

				// toFileURL turns the bundle entry into a file URL that SchemaFactory can read.
				Schema schema = schFactory.newSchema(FileLocator.toFileURL(url));

				// With a schema set, an index that fails validation makes unmarshal throw, and no
				// links are downloaded.
				jaxbUnmarshaller.setSchema(schema);

				URL indexFileUrl = new URL(BASE_URL_PATH + "software_packages_index.xml"); //$NON-NLS-1$

				HttpURLConnection httpURLConnection = (HttpURLConnection) indexFileUrl.openConnection();

				try (InputStream is = httpURLConnection.getInputStream();) {
					Index index = (Index) jaxbUnmarshaller.unmarshal(new SAXSource(createSecureReader(), new InputSource(is)));
					monitor.worked(1);

					IProgressMonitor subMonitor = SubMonitor.convert(monitor,
							Messages.getString("SoftwarePackageUtils.2"), index.getLink().size()); //$NON-NLS-1$

					var baseDir = Paths.get(COMMON_DIRECTORY_PATH).toAbsolutePath().normalize();
					for (String link : index.getLink()) {
						try {
							// A link such as "../other.xml" normalizes to a path beside the cache
							// directory and fails startsWith. An empty link resolves to the
							// directory itself and fails the equals check. Both are logged and
							// skipped.
							var target = Paths.get(COMMON_DIRECTORY_PATH + link).toAbsolutePath().normalize();
							if (!target.startsWith(baseDir) || target.equals(baseDir)) {
								throw new IOException("Software package link resolves outside " + baseDir + ": " + link); //$NON-NLS-1$ //$NON-NLS-2$
							}
							URL linkUrl = new URL(BASE_URL_PATH + link);
							HttpURLConnection connection = (HttpURLConnection) linkUrl.openConnection();
							try (InputStream cis = connection.getInputStream();) {
								// A repeated download overwrites the earlier copy of the same
								// file.
								Files.copy(cis, target,
										StandardCopyOption.REPLACE_EXISTING);
							}
						} catch (IOException ioe) {
							// A failure on one link is logged; the loop moves on and still
							// advances the sub-monitor.
							Reporter.log(ioe);
						}

						subMonitor.worked(1);
					}
					monitor.worked(1);
				}
			} catch (UnknownHostException e) {
				// Fail silently.
			} catch (IOException | JAXBException | SAXException | ParserConfigurationException e) {
				Reporter.log(e);
			}

			// Parses whatever is on disk, so files from earlier downloads still serve when this
			// download failed.
			getSoftwarePackageInfo();

			monitor.done();

			return Status.OK_STATUS;
		}
	};

	public static void initiateSoftwarePackageMetadataRetrieval() {
		try {
			// Waits for any running instance so the shared job is not rescheduled while it runs.
			// An interrupt is ignored and scheduling goes ahead.
			softwarePackageMetadataRetrievalJob.join();
		} catch (InterruptedException e) {
			// Ignore
		}

		cachedSoftwarePackageList = null;

		// Neither a system nor a user job, so it shows in the progress view without opening a
		// dialog.
		softwarePackageMetadataRetrievalJob.setSystem(false);
		softwarePackageMetadataRetrievalJob.setUser(false);
		softwarePackageMetadataRetrievalJob.schedule();
	}

	@Override
	public void earlyStartup() {
		initiateSoftwarePackageMetadataRetrieval();
	}

	/**
	 * Synchronized, so concurrent callers build the list once. Every caller receives the same
	 * cached list object.
	 */
	public synchronized static List<SoftwarePackage> getSoftwarePackageInfo() {
		if (cachedSoftwarePackageList != null) {
			return cachedSoftwarePackageList;
		}

		ArrayList<SoftwarePackage> _cachedSoftwarePackageList = new ArrayList<>();
		try {
			JAXBContext jaxbContext = getJaxbInstance(SoftwarePackage.class);

			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

			SchemaFactory schFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema"); //$NON-NLS-1$

			URL url = FileLocator.find(Activator.getDefault().getBundle(), new Path("schema/softwarePackage.xsd"), //$NON-NLS-1$
					null);

			Schema schema = schFactory.newSchema(FileLocator.toFileURL(url));

			jaxbUnmarshaller.setSchema(schema);

			File[] swPackItems = new File(COMMON_DIRECTORY_PATH).listFiles();

			// listFiles gives null when the directory is missing or unreadable, which yields an
			// empty list that is still cached.
			if (swPackItems == null) {
				swPackItems = new File[0];
			}
			XMLReader reader = createSecureReader();
			for (File file : swPackItems) {
				try {
					// Subdirectories are skipped; only plain files are parsed.
					if (file.isFile()) {
						SoftwarePackage softwarePackage = (SoftwarePackage) jaxbUnmarshaller
								.unmarshal(new SAXSource(reader, new InputSource(file.toURI().toString())));
						_cachedSoftwarePackageList.add(softwarePackage);
					}
				} catch (JAXBException e) {
					// A file that fails to parse or validate is logged at debug level and skipped;
					// the remaining files are still read.
					Reporter.logDebug(Activator.getDefault().getPluginID(), e);
				}

			}
		} catch (IOException | SAXException | JAXBException | ParserConfigurationException e) {
			Reporter.log(e);
		} 
		// Even after a setup failure the partial or empty list is cached, so no rebuild happens
		// until the next reset.
		cachedSoftwarePackageList = _cachedSoftwarePackageList;
		return _cachedSoftwarePackageList;
	}

	public static List<SoftwarePackage> getSoftwarePackages(String componentType) {
		try {
			softwarePackageMetadataRetrievalJob.join();
		} catch (InterruptedException e) {
			//Ignore
		}
		return getSoftwarePackageInfo().stream()
				.filter(pack -> pack.getType().toUpperCase().contains(componentType)).collect(Collectors.toList());
	}

	/**
	 * Check if the components minimum IDE version is compatible with this IDE version
	 *
	 * @param pkg the component to check for compatibility
	 * @return true if this IDE can use this component, false if not
	 */
	public static boolean checkCompatibleIde(SoftwarePackage pkg) {
		// Keeps the first whitespace-separated token, so "2.1.0 extra" becomes "2.1.0".
		var ideVersion = ProductConfiguration.getVersionString().split("\\s")[0]; //$NON-NLS-1$
		// Compatible when the package's minimum IDE version is not newer than this IDE's version.
		if (ProductConfiguration.compareVersionStrings(pkg.getMinIdeVersion(), ideVersion) <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the components minimum IDE version is compatible with this IDE version
	 *
	 * @param installedVersion the installed version number of the component to check
	 * @param componentType the string component type to check
	 * @return true if this IDE can use this component, false if not
	 */
	public static boolean checkCompatibleIde(String installedVersion, String componentType) {
		if (ProductConfiguration.compareVersionStrings(installedVersion, DEV_VERSION) == 0) {
			return true;
		}
		SoftwarePackage pack = getSoftwarePackage(installedVersion, componentType);
		// No matching package means not compatible.
		return (pack == null) ? false : checkCompatibleIde(pack);
	}

	/**
	 * Get the SoftwarePackage object corresponding to the given version number
	 *
	 * @param installedVersion the installed version number of the component to check
	 * @param componentType the string component type to check
	 * @return the package with the highest version not newer than the installed version, or null if none
	 */
	public static SoftwarePackage getSoftwarePackage(String installedVersion, String componentType) {
		// With packages 1.0, 1.2 and 2.0 and an installed version of 1.5, the filter keeps 1.0 and
		// 1.2, and max picks 1.2.
		return getSoftwarePackages(componentType).stream()
				.filter(pkg -> ProductConfiguration.compareVersionStrings(pkg.getVersion(), installedVersion) <= 0)
				.max((p1, p2) -> ProductConfiguration.compareVersionStrings(p1.getVersion(), p2.getVersion()))
				.orElse(null);
	}
}
