package com.fenvavio.utils.browser.support;

import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.internal.browser.DefaultBrowserSupport;
import org.eclipse.ui.internal.browser.DefaultWorkbenchBrowserSupport;
import org.eclipse.ui.internal.browser.WebBrowserPreference;

/**
 * Browser support that delegates to the default workbench browser support when the external
 * browser is selected and the system is Ubuntu 22.04.
 */
public class CustomBrowserSupport extends DefaultBrowserSupport {

    ///////////////////////
    // Member variables
    ///////////////////////

    private AbstractWorkbenchBrowserSupport fallbackBrowserSupport;

    ///////////////////////
    // Constructor
    ///////////////////////

    public CustomBrowserSupport() {
        super();
        // Created once and reused for every browser request.
        this.fallbackBrowserSupport = new DefaultWorkbenchBrowserSupport();
    }

    ///////////////////////
    // Member functions
    ///////////////////////

    private boolean useFallbackBrowserSupport() {
        // Stays false on non-Linux systems, when the internal browser is chosen, or when
        // hostnamectl cannot be run.
        boolean ret = false;

        // If the preference is set to use the external browser instead of the Eclipse one, then
        // using the "hostnamectl" utility in Linux environments we can see the Ubuntu version
        boolean externalBrowserSelected = WebBrowserPreference.getBrowserChoice() == WebBrowserPreference.EXTERNAL;
        if (Utils.isLinux() && externalBrowserSelected) {
            try {
                Process p = Runtime.getRuntime().exec("hostnamectl");
                // Waits with no timeout, so a hanging hostnamectl blocks browser creation.
                p.waitFor();

                boolean isUbuntu = false;
                boolean isVersion22 = false;
                // We want to parse the output of the hostnamectl command - if Ubuntu, we want to
                // check the version
                try (BufferedReader read = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                    // The loop stops once ready() reports no buffered output or both flags are
                    // set, so only output already available is examined.
                    while (read.ready() && (!isUbuntu || !isVersion22)) {
                        String result = read.readLine();
                        if (result != null && result.toLowerCase().contains("ubuntu")) {
                            isUbuntu = true;
                            // The version must be on the same line as "ubuntu", for example
                            // "Operating System: Ubuntu 22.04 LTS".
                            isVersion22 = isVersion22 || result.contains("22.04");
                        }
                    }
                } catch (IOException e) {
                    Reporter.log(e);
                }
                if (isUbuntu && isVersion22) {
                    // For Ubuntu 22.04 we always want to use the fallback browser support
                    ret = true;
                } else {
                    ret = false;
                }
            } catch (IOException | InterruptedException e) {
                Reporter.log(e);
            }
        }

        return ret;
    }

    @Override
    public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) throws PartInitException {
        // hostnamectl runs again on every request, so a change to the browser preference applies
        // to the next browser created.
        if (useFallbackBrowserSupport()) {
            return fallbackBrowserSupport.createBrowser(style, browserId, name, tooltip);
        } else {
            return super.createBrowser(style, browserId, name, tooltip);
        }
    }

    @Override
    public IWebBrowser createBrowser(String browserId) throws PartInitException {
        if (useFallbackBrowserSupport()) {
            return fallbackBrowserSupport.createBrowser(browserId);
        } else {
            return super.createBrowser(browserId);
        }

    }

}
