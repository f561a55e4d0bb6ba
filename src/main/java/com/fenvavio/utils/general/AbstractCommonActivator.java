package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Common code in classes that extend AbstractCommonActivator. This includes code to access images, plugin data files,
 * and a standard exception logger.
 */
public abstract class AbstractCommonActivator extends AbstractUIPlugin
    {
    /** The empty string. */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /** If set, this is where to first check for data files. */
    private static final String P_RES_HOME_ENV = "utils.home_env"; //$NON-NLS-1$

    /** Usually, the subdirectory inside hierarchies where data files are kept. */
    private static final String DATA_PATH = "Data"; //$NON-NLS-1$

    /** Constant used by showMessageBox() */
    public static final int T_CONFIRM = 0;

    /** Constant used by showMessageBox() */
    static public final int T_ERROR = 2;

    /** Constant used by showMessageBox() */
    static public final int T_INFO = 3;

    /** Constant used by showMessageBox() */
    public static final int T_WARN = 4;

    /** Convert partial paths to full paths to images. */
    protected static final String IMAGE_PREFIX = "icons/"; //$NON-NLS-1$

    /** Assume gif format for images. */
    protected static final String IMAGE_SUFFIX = "gif"; //$NON-NLS-1$

    /** The preferred way to show a message. */
    public static boolean showMessageBox(String title, String message, int msgtype)
        {
        return Reporter.showMessageBox(title, message, msgtype);
        }

    /** The symbolic name of this plugin's bundle, set on start. */
    protected String pluginID = null;

    /** If the data paths have yet been set. */
    protected boolean dataPathsInitialized = false;
    /** Local directory where plugin data files are located. */
    protected String localPluginDataPath = null;
    /** External directory where plugin data files are located. */
    protected String externalPluginDataPath = null;
    /** The bundle of this plugin. */
    protected Bundle bundle = null;

    /**
     * Declare an image and add it to the registry.
     * 
     * @param img The partial path to the image.
     *
     * @return The image descriptor.
     */
    protected ImageDescriptor declareImage(String img)
        {
        // A name without an extension gets ".gif", so "open" and "open.gif" resolve to the same
        // bundle file "icons/open.gif".
        IPath imgPath = new Path(IMAGE_PREFIX, img);
        String ext = imgPath.getFileExtension();
        if (ext == null || ext.length() == 0)
            {
            imgPath = imgPath.addFileExtension(IMAGE_SUFFIX);
            }
        // Keys are lower-cased, so names differing only in case share one registry entry and the
        // first declaration wins.
        String key = getKey(img);
        Optional<ImageDescriptor> optional = ResourceLocator.imageDescriptorFromBundle(pluginID, imgPath.toString());

        // A missing image or a failing registry put is ignored here; the image is then simply left
        // out of the registry.
        try
            {
            // Only the first descriptor for a key is registered, because the registry rejects a
            // second put for an existing key.
            if (getImageRegistry().getDescriptor(key) == null)
                getImageRegistry().put(key, optional.get());
            }
        catch (Exception e)
            { //do nothing
            }

        // If the bundle has no such image, this get throws NoSuchElementException to the caller.
        return optional.get();
        }

    /**
     * The absolute path of a base directory, with a trailing separator.
     * 
     * @param base The base directory.
     * 
     * @return The directory path, or null if base is not a directory.
     */
    private String findDataDirectory(IPath base)
        {
        String dataDir = null;

        if (base != null)
            {
            File homeDir = base.toFile();
            if (homeDir.isDirectory())
                {
                // The returned path ends with a separator, e.g. "/home/u/Data" becomes
                // "/home/u/Data/".
                dataDir = homeDir.getAbsolutePath().concat(File.separator);
                }
            }
        return dataDir;
        }

    /**
     * Convert the image name to a key.
     * 
     * @param img The name.
     * 
     * @return The corresponding key.
     */
    private String getKey(String img)
        {
        return img.toLowerCase();
        }

    /**
     * Get the image, suitably serialized for this plugin.
     * 
     * @param img The name of this image.
     * 
     * @return The Image.
     */
    public Image getImage(String img)
        {
        String key = getKey(img);
        Image image = getImageRegistry().get(key);

        // A registry miss is logged even when the code below can still build the image from a
        // descriptor.
        if (image == null)
            {
            String msg = String.format("Internal error: cannot find image %s", img); //$NON-NLS-1$
            Reporter.log(getPluginID(), msg, null);
            this.trace(msg);
            }

        // A disposed image is rebuilt from its descriptor. The new image is not stored in the
        // registry, so whoever receives it must dispose it.
        if ((image == null) || image.isDisposed())
            {
            ImageDescriptor id = getImageRegistry().getDescriptor(key);
            if (id == null)
                {
                Reporter.log(getPluginID(), String.format("Image not found:%s", key), null); //$NON-NLS-1$
                Display display = Reporter.getDisplay();
                // A blank 16x16 placeholder means this method never returns null. Like any new
                // Image, it must be disposed by the receiver.
                image = new Image(display, 16, 16);
                }
            else
                {
                image = id.createImage();
                }
            }
        return image;
        }

    /**
     * Get the image, suitably serialized for this plugin.
     * 
     * @param img The name of this image.
     * 
     * @return The Image (well, an ImageDescriptor)
     */
    public ImageDescriptor getImageDescriptor(String img)
        {
        String key = getKey(img);
        ImageDescriptor image = getImageRegistry().getDescriptor(key);

        if (image == null)
            {
            String msg = String.format("Internal error: cannot find image %s", img); //$NON-NLS-1$
            Reporter.log(getPluginID(), msg, null);
            this.trace(msg);
            }
        return image;
        }

    /**
     * Get the plugin data file. This uses both the local and external data paths.
     * 
     * @param fileName The file name.
     * 
     * @return The file.
     */
    public File getPluginDataFile(String fileName)
        {
        File[] files = getPluginDataFiles(fileName);

        File lastFile = null;

        // Candidates are tried in order, external before local, so an external file overrides a
        // local one of the same name.
        for (File file : files)
            {
            lastFile = file;
            if (file.exists()) return file;
            }
        // If no candidate exists, the local path is returned so the caller still gets a File to
        // create or report; the result is never null.
        return lastFile;
        }

    /**
     * Get the plugin data files. This uses both the local and external data paths.
     *
     * @return The files.
     *
     * @param fileName The file name.
     */
    public File[] getPluginDataFiles(String fileName)
        {
        List<File> files = new ArrayList<File>();
        // The flag is set only at the end of setPluginDataPaths, so an exception thrown before
        // that point leaves it false and the next call tries again.
        if (!this.dataPathsInitialized)
            {
            try
                {
                setPluginDataPaths(this.getBundle());
                }
            catch (Exception e)
                {
                this.reportException(e);
                }
            }

        File dataFile;
        // Always yields exactly two candidates: index 0 is external, index 1 is local.
        String extFilename = this.externalPluginDataPath + File.separator + fileName;
        dataFile = new File(extFilename);
        files.add(dataFile);

        String localFilename = this.localPluginDataPath + File.separator + fileName;
        dataFile = new File(localFilename);
        files.add(dataFile);

        return files.toArray(new File[files.size()]);
        }

    /**
     * Get the plugin data file inside of an optional environment variable parent. This uses both the local and external
     * data paths.
     * 
     * @param fileName The file name.
     * @param envVar The env. variable.
     * 
     * @return The file.
     */
    public File getPluginDataFile(String fileName, String envVar)
        {

        if (!this.dataPathsInitialized)
            {
            try
                {
                setPluginDataPaths(this.getBundle());
                }
            catch (Exception e)
                {
                this.reportException(e);
                }
            }
        File dataFile = null;

        // The lookup order is the env-var directory, then Utils.findInDirs, then the external and
        // local data paths.
        if (envVar != null)
            {
            String envDirName = System.getenv(envVar);
            // An unset or empty variable, or one that does not name a directory, is skipped rather
            // than treated as an error.
            if (envDirName != null && !envDirName.equals(EMPTY_STRING))
                {
                File envDir = new File(envDirName);
                if (envDir.isDirectory())
                    {
                    String filePath = envDir.getAbsolutePath() + File.separator + fileName;
                    dataFile = new File(filePath);
                    if (dataFile != null && dataFile.exists()) return dataFile;
                    }
                }
            }

        dataFile = Utils.findInDirs(fileName, true);
        if (dataFile != null && dataFile.exists())
            {
            return dataFile;
            }
        else
            {
            // Falls back to the two-path search, which returns a File even when nothing exists.
            return getPluginDataFile(fileName);
            }
        }

    /**
     * Get the plugin data file names. This includes both the local and external data paths.
     * 
     * @return The names.
     */
    public String[] getPluginDataFileNames()
        {
        if (!this.dataPathsInitialized)
            {
            try
                {
                setPluginDataPaths(this.getBundle());
                }
            catch (Exception e)
                {
                this.reportException(e);
                }
            }
        // The order matches getPluginDataFiles: external first, then local.
        return new String[]
            {this.externalPluginDataPath, this.localPluginDataPath};
        }

    /**
     * Get the plugin ID, the internal name of this plugin,
     * 
     * @return ID.
     */
    public String getPluginID()
        {
        return pluginID;
        }

    /**
     * Get the ResourceBundle for this plugin
     *
     * @return The bundle
     */
    private ResourceBundle getResourceBundle()
        {
        return Platform.getResourceBundle(getBundle());
        }

    /**
     * Get the string from the ResourceBundle
     * <p>
     * This is used to access elements in plugin.properties
     *
     * @param key The key to the string.
     *
     * @return The string, or the key if it isn't in the ResourceBundle
     */
    public String
        getResourceString(String key)
        {
        ResourceBundle bundle = getResourceBundle();

        try
            {
            // This never throws MissingResourceException. A missing bundle or key returns the key
            // itself.
            return (bundle != null) ? bundle.getString(key) : key;
            }
        catch (MissingResourceException e)
            {
            return key;
            }
        }

    /**
     * Whether the calling class should show messages to the user
     * 
     * @return true if tracing to the console.
     */
    public boolean isTracing()
        {
        return Reporter.isTracing(getPluginID());
        }

    /**
     * Log a string.
     *
     * This is the replacement for System.out.println() and System.err.println().
     *
     * @param msg The message to log.
     * @param e An exception that was caught or null.
     */
    public void log(String msg, Exception e)
        {
        // Logged at INFO severity with code 0, even when an exception is attached.
        getLog().log(new Status(IStatus.INFO, this.getPluginID(), 0, msg, e));
        }

    /**
     * Log an exception.
     *
     * @param e The Exception to be logged.
     */
    public void log(Exception e)
        {
        this.log("Exception logged", e);
        }

    /**
     * Method called on the start() of the subclass.
     *
     * @param context The component's context.
     *
     * @throws Exception If there was sufficient problem.
     */
    public abstract void post_start(BundleContext context) throws Exception;

    /**
     * Report an error.
     *
     * @param msg The message.
     */
    public void
        reportError(String msg)
        {
        Reporter.reportError(this.getPluginID(), msg);
        }

    /**
     * Report an exception. This is more serious than an ordinary failure and has a stack trace associated with it. Put
     * it in the log and possibly inform the user.
     * 
     * @param e The exception.
     */
    public void
        reportException(Exception e)
        {
        Reporter.reportException(this.getPluginID(), e);
        }

    /**
     * Report an exception. This is more serious than an ordinary failure and has a stack trace associated with it. Put
     * it in the log and possibly inform the user.
     *
     * @param e The exception.
     * @param extra Extra data to put in error dialog
     */
    public void
        reportException(Exception e, String extra)
        {
        Reporter.reportException(this.getPluginID(), e, extra);
        }

    /**
     * Report an exception and ask the user a question.
     *
     * @param e The exception.
     * @param extra The query to put to the user.
     *
     * @return The user's answer.
     */
    public boolean
        reportExceptionQuery(Exception e, String extra)
        {
        return Reporter.reportExceptionQuery(this.getPluginID(), e, extra);
        }

    /**
     * Set the list of data file paths for this plugin. This is where other data files are located: in the external
     * data directory (from the environment variable or the data home) and the (local) plugin directory+"Data" (if any).
     *
     * @param pluginBundle The bundle.
     *
     * @throws Exception If the paths cannot be set.
     */
    private void setPluginDataPaths(Bundle pluginBundle) throws Exception
        {
        // The external path is recomputed on every call, while the local path below is kept once
        // it is set.
        this.externalPluginDataPath = null;

        // The variable's name is read from the resource bundle of the shared Activator, not from
        // this subclass's bundle.
        String homeVar = Activator.getDefault().getResourceString(P_RES_HOME_ENV); //$NON-NLS-1$

        String featuresHome = System.getenv(homeVar);
        // An empty value counts as unset. A value that is not a directory leaves the path null, so
        // the data-home fallback runs.
        if (featuresHome != null && !featuresHome.equals(EMPTY_STRING))
            {

            this.externalPluginDataPath = findDataDirectory(new Path(featuresHome));
            }

        /*
         * Look in the User's Home data directory
         */
        // Utils.getDataHome() is used only when the environment variable gave no usable directory.
        if (this.externalPluginDataPath == null)
            {
            this.externalPluginDataPath = findDataDirectory(Utils.getDataHome());
            }

        /*
         * Now the plugin directory/Data/
         */
        try
            {
            if (this.localPluginDataPath == null)
                {
                Path path = new Path(DATA_PATH);
                // Looks for the "Data" folder inside this plugin's bundle.
                URL url = FileLocator.find(pluginBundle, path, null);
                if (url == null)
                    {
                    // Without a "Data" folder, the root entry of the Activator's bundle is
                    // resolved instead.
                    URL thisurl = Activator.getDefault().getBundle().getEntry("/");
                    if (thisurl == null)
                        {
                        Reporter.reportError(this.pluginID, Messages.getString("AbstractCommonActivator.0"));
                        }
                    else
                        {
                        url = FileLocator.resolve(thisurl);
                        }
                    }
                if (url == null)
                    {
                    Reporter.reportError(this.pluginID,
                            String.format(Messages.getString("AbstractCommonActivator.1"), this.pluginID, DATA_PATH)); //$NON-NLS-1$
                    }
                else
                    {
                    // toFileURL may extract bundle content to a cache so that a plain file path
                    // exists.
                    url = FileLocator.toFileURL(url);
                    this.localPluginDataPath = url.getFile();
                    }
                }
            }
        catch (Exception e)
            {
            // Failures here are reported but not rethrown, so initialization still completes.
            Reporter.reportException(this.pluginID, e);
            }

        // Set even when a path stayed null, so later calls do not retry and string-concatenate the
        // null path.
        this.dataPathsInitialized = true;
        }

    /**
     * Start this plugin. If the sub-class has it's own start() then at some point it should be invoking
     * super.start(context).
     * 
     * @param context The component's context.
     *
     * @throws Exception If there was a problem.
     */
    @Override
    public void start(BundleContext context) throws Exception
        {
        super.start(context);
        // pluginID is null until this line, so logging or tracing before start carries no plugin
        // ID. It is set before post_start, so subclasses can rely on it there.
        this.pluginID = this.getBundle().getSymbolicName();
        this.trace(this.pluginID + ":start"); //$NON-NLS-1$

        // post_start runs last, after the platform start and pluginID are in place.
        this.post_start(context);
        }

    /**
     * Stop this plugin.
     * <p>
     * If the sub-class has it's own stop(), then it should invoke this.
     *
     * @param context The component's context.
     *
     * @throws Exception If there was a problem.
     */
    @Override
    public void stop(BundleContext context) throws Exception
        {
        super.stop(context);
        }

    /**
     * Send a stack trace to the console
     *
     * Unlike logging an exception, this one *should* be removed for shipment, but it makes it easy to track down the
     * source of problems, once detected.
     *
     * @param t The throwable.
     */
    public void
        trace(Throwable t)
        {
        Reporter.trace(this.getPluginID(), t);
        }

    /**
     * Send a series of strings to the log.
     * 
     * @param messages The strings.
     */
    public void
        trace(Object[] messages)
        {
        Reporter.trace(this.getPluginID(), messages);
        }

    /**
     * Send a string to the log.
     * 
     * @param s The string.
     */
    public void
        trace(String s)
        {
        Reporter.trace(this.getPluginID(), s);
        }
    }
