/*
 * Base for wizard pages that place their controls in a themed, scrolled forms-toolkit area. A
 * subclass calls createForm to build the scrolled form with the theme's background and header
 * colours, the given title and an icon, and gets back an inner composite to fill. After filling
 * it, adaptAll gives the whole control tree the toolkit's look. The toolkit is created with the
 * page and disposed with it.
 */
package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.Activator;
import com.nxp.mcuxpresso.ide.theme.manager.ThemeManager;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public abstract class LPCWizardPage extends WizardPage {

	/** the form toolkit in use. */
	protected FormToolkit toolkit = new FormToolkit(Display.getDefault());

	/** the scrolled form. */
	protected ScrolledForm form;

	/** the LPC wizard page. */
	protected LPCWizardPage(String pageName) {
		super(pageName);
	}

	/** create the form. */
	public Composite createForm(Composite parent, String title) {

		toolkit.paintBordersFor(parent);

		form = toolkit.createScrolledForm(parent);

		ThemeManager themeManager = ThemeManager.getInstance();
		Color COLOR_BACKGROUND = themeManager
				.getColor("com.nxp.mcuxpresso.sdk.wizard.colors.wizardBackground");
		Color COLOR_HEADER = themeManager
				.getColor("com.nxp.mcuxpresso.sdk.wizard.colors.wizardHeader");

		// Setting the toolkit's shared background before the body composite is created means
		// controls the toolkit creates or adapts from here on use the theme colour.
		toolkit.getColors().setBackground(COLOR_BACKGROUND);
		form.setForeground(COLOR_HEADER);

		form.setLayout(new TableWrapLayout());
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		form.getBody().setLayout(new TableWrapLayout());
		form.getBody().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		form.setText(title);
		form.setBackground(COLOR_BACKGROUND);

		form.setImage(Activator.getDefault().getImage("icon_32x32.png"));

		Composite comp = toolkit.createComposite(form.getBody(), SWT.NONE);
		comp.setLayout(new GridLayout());

		// FILL_GRAB in both directions lets the returned composite take the form body's full width
		// and height.
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		comp.setLayoutData(layoutData);
		comp.setBackground(COLOR_BACKGROUND);

		return comp;
	}

	/** dispose the form toolkit and its colors with the page. */
	@Override
	public void dispose() {
		toolkit.dispose();
		super.dispose();
	}

	/** adapt all controls. */
	public void adaptAll(Composite composite) {

		toolkit.adapt(composite);
		for (Control child : composite.getChildren()) {
			// Passing true for focus and keyboard tracking lets the scrolled form follow the
			// focused child.
			toolkit.adapt(child, true, true);
			if (child instanceof Composite) {
				// Recursing means controls at any depth are adapted, not only direct children.
				adaptAll((Composite) child);
			}
		}
	}
}
