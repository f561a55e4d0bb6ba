package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.gui.SWTUtils;
import com.fenvavio.utils.help.HelpContextHelper;

import java.util.Properties;
import java.util.Stack;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * This class provides a wizard page for gadget data
 * 
 */
public class GadgetWizardPage extends LPCWizardPage {

	protected Composite composite;

	protected GadgetData[] dialogData;

	/** Display in an advanced group */
	protected GadgetData[] advancedData = null;

	String helpContextID;

	/**
	 * The top of this stack receives each new gadget control. A parentable gadget pushes the
	 * composite it returns, and a null return pops back one level.
	 */
	private final Stack<Composite> parentStack = new Stack<Composite>();

	protected ImageDescriptor titleImage = null;

	IGadgetValidator validator = null;

	/** True while the page shows a message from the validator. */
	private boolean validatorFailed = false;

	/**
	 * Constructor for GadgetWizardPage
	 */
	public GadgetWizardPage() {
		this(null, null);
	}

	/**
	 * Constructor for GadgetWizardPage
	 */
	public GadgetWizardPage(String title, String message) {
		this(title, message, null);
	}

	/**
	 * Constructor for GadgetWizardPage
	 */
	public GadgetWizardPage(String title, String message, IGadgetValidator validator) {
		super("GadgetWizardPage");
		this.setTitle(title);
		this.setDescription(message);
		this.validator = validator;
	}

	/**
	 * Add help
	 * 
	 * @param contextid
	 */
	public void addHelp(String contextid) {
		this.helpContextID = contextid;
	}

	protected void addValidator(IGadgetValidator validator) {
		this.validator = validator;
	}

	/**
	 * Handle the pressing of the advanced button
	 */
	public void advancedHandler() {
		GadgetDialog dialog = new GadgetDialog(this.getShell(), this.getTitle(), "Advanced options");
		dialog.setData(this.advancedData);
		dialog.open();
	}

	/**
	 * Rebuild the page contents from the gadget data.
	 */
	protected Control createContents() {

		// Remove any existing contents before rebuilding.
		Control kids[] = this.composite.getChildren();
		// All previous children are disposed so that rebuilding does not duplicate the page
		// contents.
		for (Control kid : kids) {
			kid.setVisible(false);
			kid.dispose();
		}

		// The default of 2 columns is used for gadgets with a negative column count and for the
		// advanced group.
		int columns = 2;
		Composite comp = this.toolkit.createComposite(this.composite);
		TableWrapLayout layout = new TableWrapLayout();
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = columns;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		TableWrapData gd = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		comp.setLayoutData(gd);
		comp.setFont(this.composite.getFont());
		this.pushParent(comp);

		for (GadgetData dData : this.dialogData) {
			// The column count is re-read for each gadget from the current parent. Only a
			// TableWrapLayout parent updates it; other layouts keep the last value read.
			Object parentLayout = this.getParent().getLayout();
			if (parentLayout instanceof TableWrapLayout) {
				columns = ((TableWrapLayout) parentLayout).numColumns;
			}
			if (dData != null) {
				try {
					int gadgetColumns = dData.getColumns();
					// A negative count, such as the default of -1, means the gadget spans all
					// columns of the current parent.
					if (gadgetColumns < 0) {
						gadgetColumns = columns;
					}
					dData.setForm(true);
					Control control = dData.createControl(this.getParent(), gadgetColumns);
					if (dData.isParentable()) {
						if (control == null) {
							this.popParent();
						} else {
							// Parentable gadgets must return a Composite for this cast to succeed.
							this.pushParent((Composite) control);
						}
					}
					if (control != null) {
						control.setEnabled(dData.isEnabled());
					}
				} catch (Exception e) {
					// A failure in one gadget is traced, and the remaining gadgets are still
					// built.
					Activator.getDefault().trace(e);
				}
			}
		}

		if (this.advancedData != null && this.advancedData.length > 0) {
			Group group = new Group(this.getParent(), columns);
			group.setText("Advanced options");
			layout = new TableWrapLayout();
			layout.makeColumnsEqualWidth = false;
			layout.numColumns = columns;
			layout.verticalSpacing = 10;
			group.setLayout(layout);
			gd = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
			gd.colspan = columns;
			group.setLayoutData(gd);

			Button advancedButton = new Button(group, SWT.PUSH);
			advancedButton.setText("Advanced...");
			advancedButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					this.widgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) {
					GadgetWizardPage.this.advancedHandler();
				}
			});
		}

		// Finally, inform the individual gadgets that the entire host is created.
		for (GadgetData element : this.dialogData) {
			// hostCreated runs only after every control exists, so gadgets can refer to one
			// another at that point.
			if (element != null) {
				element.hostCreated(this);
				Object gadgetValidator = element.getData(ValidateGadget.GADGET_VALIDATOR);
				// A validator stored under "gadgetValidator" is run once here. A non-null message
				// becomes the error message, and a later one replaces an earlier one.
				if (gadgetValidator instanceof ValidateGadget) {
					String msg = ((ValidateGadget) gadgetValidator).validate();
					if (msg != null) {
						this.setErrorMessage(msg);
					}
				}
			}
		}

		comp.getParent().layout();
		this.form.reflow(true);
		return comp;
	}

	/**
	 * Create all controls for the wizard
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent) {

		Composite simpleContainer = SWTUtils.createStandardComposite(parent, 1);
		this.composite = this.createForm(simpleContainer, "Wizard properties page.");
		this.composite.setLayout(new TableWrapLayout());
		this.setControl(simpleContainer);
	}

	/**
	 * Return the form.
	 * 
	 * @return
	 */
	public Composite getComposite() {
		return this.composite;
	}

	/**
	 * Dispose of the control and resources
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	public GadgetData[] getAdvancedData() {
		return this.advancedData;
	}

	/**
	 * Return the available data
	 * 
	 * @return data
	 */
	public GadgetData[] getData() {
		// The current widget state is copied into the gadget values before the array is returned.
		this.update();
		return this.dialogData;
	}

	private Composite getParent() {
		// This is only valid while the stack is non-empty, that is, during createContents after
		// the root composite has been pushed.
		return this.parentStack.peek();
	}

	/**
	 * Get the values from the gadgets. Note that we'll take a snapshot of all
	 * the values before returning them.
	 * 
	 * @return All the values.
	 */
	public String[] getValues() {
		GadgetData data[] = this.getData();
		String values[] = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			values[i] = data[i] == null ? null : data[i].getValue();
		}
		return values;
	}

	/**
	 * Handle help requests
	 * 
	 * @param helpEvent
	 */
	public void helpRequested(HelpEvent helpEvent) {
		HelpContextHelper.displayHelp(this.helpContextID);
	}

	/**
	 * Page completion checker - updates the gadget values and asks the
	 * <code>validator</code>, if any, whether the contents are valid.
	 * 
	 * @see com.fenvavio.utils.dialogs.LPCWizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		boolean complete = super.isPageComplete();
		if (complete && this.dialogData != null) {
			// Every completeness check copies the widget state into the values by calling
			// okPressed on each gadget.
			this.update();
			String validatorMessage = null;
			if (this.validator != null) {
				validatorMessage = this.validator.validate(this.dialogData);
			}

			if (validatorMessage != null) {
				this.setErrorMessage(validatorMessage);
				complete = false;
			} else if (this.validatorFailed) {
				// The input was corrected: clear the validator's earlier message.
				this.setErrorMessage(null);
			}
			this.validatorFailed = validatorMessage != null;
		}
		return complete;
	}

	/**
	 * Load dialog settings. Read-only text gadgets are skipped.
	 * 
	 * @param settings
	 *            A dialogsettings reference.
	 * @param data
	 *            The data we want to store/load.
	 * @see com.fenvavio.utils.dialogs.GadgetDialog#getData()
	 */
	public void loadSettings(IDialogSettings settings, GadgetData[] data) {
		if (settings != null) {
			for (GadgetData gadget : data) {
				String name = gadget.getName();
				boolean load = name != null;
				if (load) {
					// In this overload only text gadgets are tested for READ_ONLY. The Properties
					// overload tests the flag on every gadget.
					if (gadget instanceof GadgetText) {
						int flags = gadget.getFlags();
						load = ((flags & SWT.READ_ONLY) == 0);
					}
					if (load) {
						// IDialogSettings.get returns null for a missing key, so the gadget's load
						// receives null in that case.
						gadget.load(settings.get(name));
					}
				}
			}
		}
	}

	/**
	 * Load properties
	 * 
	 * @param properties
	 *            A properties object.
	 * @param data
	 *            The data we want to store/load.
	 * @see com.fenvavio.utils.dialogs.GadgetDialog#getData()
	 */
	public void loadSettings(Properties properties, GadgetData[] data) {
		if (properties != null) {
			for (GadgetData element : data) {
				String name = element.getName();
				int flags = element.getFlags();
				if (name != null && (flags & SWT.READ_ONLY) == 0) {
					// getProperty returns null for a missing key, so load must accept null.
					element.load(properties.getProperty(name));
				}
			}
		}
	}

	private Composite popParent() {
		return this.parentStack.pop();
	}

	private void pushParent(Composite parent) {
		this.parentStack.push(parent);
	}

	public void setAdvancedData(GadgetData[] advancedData) {
		this.advancedData = advancedData;
	}

	/**
	 * Set the dialog data for this page.
	 * 
	 * @param data
	 *            The data you want to set for the page.
	 */
	public void setData(GadgetData data) {
		this.setData(new GadgetData[]{data});
	}

	/**
	 * Set the dialog data for this page.
	 * 
	 * @param data
	 *            The data you want to set for the page.
	 */
	public void setData(GadgetData[] data) {
		if (data == null) {
			// A null argument becomes an empty array, so the loops over dialogData run zero times
			// instead of failing.
			data = new GadgetData[0];
		}
		this.dialogData = data;
	}

	public void setTitleImage(ImageDescriptor newTitleImage) {
		this.titleImage = newTitleImage;
		super.setImageDescriptor(newTitleImage);
	}

	/**
	 * Store dialog settings
	 * 
	 * @param settings
	 *            A dialogsettings reference.
	 * @param data
	 *            The data we want to store/load.
	 * @see com.fenvavio.utils.dialogs.GadgetDialog#getData()
	 */
	public void storeSettings(IDialogSettings settings, GadgetData[] data) {
		for (GadgetData element : data) {
			String name = element.getName();
			if (name != null) {
				settings.put(name, element.store());
			}
		}
	}

	/**
	 * Store properties
	 * 
	 * @param properties
	 *            A properties object.
	 * @param data
	 *            The data we want to store/load.
	 * @see com.fenvavio.utils.dialogs.GadgetDialog#getData()
	 */
	public void storeSettings(Properties properties, GadgetData[] data) {
		for (GadgetData element : data) {
			String name = element.getName();
			if (name != null) {
				// Properties rejects null values, so store() must return a non-null string for
				// every named gadget.
				properties.setProperty(name, element.store());
			}
		}
	}

	private void update() {
		if (this.dialogData != null) {
			for (GadgetData element : this.dialogData) {
				if (element != null) {
					// okPressed is used here only to copy widget state into each gadget's value.
					element.okPressed();
				}
			}
		}
	}
}
