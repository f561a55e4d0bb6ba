package com.fenvavio.utils.splashhandler;

import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Properties;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.splash.EclipseSplashHandler;
import org.osgi.framework.Version;

public class CRTSplashHandler extends EclipseSplashHandler {
    /**
     * Product property keys holding each line's anchor; a missing key leaves that line undrawn.
     */
    private static final String  NXP_VERSION_POINT = "nxpVersionPoint";
    private static final String  NXP_NAME_POINT = "nxpNamePoint";
    private static final String  NXP_COPYRIGHT_POINT = "nxpCopyrightPoint";
    private static final String  COPYRIGHT = "Copyright 2006-%d Acme Systems";


    /**
     * The year comes from the first four characters of the defining bundle's version qualifier
     * when the qualifier is longer than four characters and those characters parse as an integer.
     * Otherwise the current calendar year is used. A qualifier of exactly four characters is not
     * used, and a non-numeric start is caught and keeps the current year.
     */
    private String getCopyrightString(IProduct product) {
        Version bundleVersion = null;
        if (product != null) {
            bundleVersion = product.getDefiningBundle().getVersion();
        }
        int copyRightYear = Calendar.getInstance().get(Calendar.YEAR);
        if (bundleVersion != null) {
            try {
                String qual = bundleVersion.getQualifier();
                if (qual.length() > 4)
                        copyRightYear = Integer.parseInt(qual.substring(0, 4));
            } catch (NumberFormatException e) {
            }
        }
        return String.format(COPYRIGHT, copyRightYear);
    }


    /**
     * Reads property "0" from the product bundle's about.mappings and maps it, case-insensitively,
     * to a suffix with a leading space. The tests run in the order beta, alpha, rc, then test or
     * debug, so a value containing both "beta" and "rc" gives " Beta". A missing product, file or
     * key, no match, or any read error all yield the empty string.
     */
    private String getBetaString(IProduct product) {
        String beta = "";
        URL aboutMap = null;
        if (product != null)
            aboutMap = product.getDefiningBundle().getEntry("about.mappings");
        if (aboutMap != null) {
            try (InputStream in = aboutMap.openStream()) {
                Properties props = new Properties();
                props.load(in);
                String about = props.getProperty("0");
                if (about != null) {
                    about = about.toLowerCase();
                    if (about.contains("beta"))
                        beta = " Beta";
                    else if (about.contains("alpha"))
                        beta = " Alpha";
                    else if (about.contains("rc"))
                        beta = " Release Candidate";
                    else if (about.contains("test") || about.contains("debug"))
                        beta = " Debug";
                }
            } catch (Exception ex) {
            }
        }
        return beta;
    }

    @Override
    public void init(final Shell splash) {
        super.init(splash);
        final String versionPointProp;
        final String namePointProp;
        final String copyrightPointProp;

        final IProduct product = Platform.getProduct();
        if (product != null) {
            versionPointProp = product.getProperty(NXP_VERSION_POINT);
            namePointProp = product.getProperty(NXP_NAME_POINT);
            copyrightPointProp = product.getProperty(NXP_COPYRIGHT_POINT);
        }
        else {
            versionPointProp = null;
            namePointProp = null;
            copyrightPointProp = null;
        }
        final String betaString = getBetaString(product);
        // StringConverter.asPoint parses an "x,y" string and returns the (0,0) default when the
        // value is null or malformed.
        final Point versionPoint = StringConverter.asPoint(versionPointProp, new Point(0, 0));
        final Point namePoint = StringConverter.asPoint(namePointProp, new Point(0, 0));
        final Point copyrightPoint = StringConverter.asPoint(copyrightPointProp, new Point(0, 0));

        getContent().addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent e) {
                GC g = e.gc;

                // getFontData returns an array that the loops below edit in place, so each round
                // starts from the previous round's height and style before a new Font is built.
                FontData[] fontData = g.getFont().getFontData();
                for (FontData element : fontData) {
                    element.setHeight(8);
                }
                // Copyright
                Font newfont= new Font(e.display, fontData);
                g.setFont(newfont);
                g.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

                paintString(g, getCopyrightString(product), copyrightPoint, true);
                newfont.dispose();

                for (FontData element : fontData) {
                    element.setHeight(8);
                    element.setStyle(SWT.BOLD);
                }
                // Version
                newfont = new Font(e.display, fontData);
                g.setFont(newfont);
                g.setForeground(getForeground());
                paintString(g, Utils.getVersionString(), versionPoint, true);
                newfont.dispose();

                // Product name

                String name = ProductConfiguration.getProductName(true, false, true);
                name = name.replace("(", "").replace(")", "");
                if (betaString != null && !betaString.isEmpty())
                        name = name.concat(betaString);
                for (FontData element : fontData) {
                    // The name font is 10 high on Windows and 14 elsewhere; setStyle replaces the
                    // earlier bold with italic.
                    if (Utils.isWindows()) {
                        element.setHeight(10);
                    } else {
                        element.setHeight(14);
                    }
                    element.setStyle(SWT.ITALIC);
                }
                //get adjusted position
                if (Utils.isWindows()) {
                                        // This writes into the captured namePoint, so the change
                                        // persists for every later paint. With x also 0 the anchor
                                        // becomes (0,0) and the name is skipped.
                                        namePoint.y = 0;
                }
                newfont = new Font(e.display, fontData);
                g.setFont(newfont);
                paintString(g, name, namePoint, true);
                newfont.dispose();
            }

            // Draws with a transparent background, top edge at loc.y. With centre the text is
            // centred on loc.x; otherwise its right edge sits at loc.x. For a 100-pixel-wide
            // extent and loc.x of 200 it starts at 150 or at 100. All three callers pass true.
            private void paintString(GC g, String text, Point loc, boolean centre) {
                if (loc.x == 0 && loc.y == 0)
                        return;
                Point extent = g.textExtent(text);
                if (centre) {
                    g.drawText(text, loc.x - (extent.x / 2), loc.y, true);
                } else {
                    g.drawText(text, loc.x - extent.x, loc.y, true);
                }
            }

        });
    }

}
