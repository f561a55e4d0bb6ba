package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.gui.SWTUtils;
import com.fenvavio.utils.help.HelpContextHelper;

import java.util.Properties;
import java.util.Stack;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Dialog built from a set of gadgets.
 * 
 *         <p>
 *         When creating a gadget dialog the user typically extends this class
 *         and then set the data to dialog. The dialog creates a grid layout.
 *         The dialog type data objects can be within groups and multiple or can
 *         be nested. A utility class exists to allow the user to register one
 *         validation check.
 * 
 *         <p>
 *         The following code demonstrates how to create a dialog that displays
 *         two gadgets
 * 
 *         <pre>
 * public class MyDialog extends GadgetDialog {
 * 
 * 	public MyDialog(Shell paren) {
 * 		super(paren);
 * 		GadgetData[] gadgets = new GadgetData[] { new GadgetText(&quot;name&quot;,
 * 				&quot;Name:&quot;), new GadgetText(&quot;height&quot;, &quot;Height:&quot;) };
 * 		gadgets[0].setColumnSpan(1);
 * 		setColumns(3);
 * 		setData(gadgets);
 * 		addValidator(new IGadgetValidator() {
 * 
 * 			public String validate(GadgetData[] data) {
 * 				String height = GadgetData.findName(&quot;height&quot;, data).getValue();
 * 				if (height == null || height.isEmpty()) {
 * 					return &quot;Leave me alone. I want to be empty.&quot;;
 * 				}
 * 				try {
 * 					int value = Integer.decode(height);
 * 					if (value &lt; 10 || value &gt; 20) {
 * 						return &quot;Come on, you can do better than that.&quot;;
 * 					}
 * 				} catch (NumberFormatException e) {
 * 					return &quot;I hope a horse drops on you!&quot;;
 * 				}
 * 				return null;
 * 			}
 * 		});
 * 	}
 * 
 * 	protected void updateDisplay() {
 * 		for (GadgetData g : getData()) {
 * 			g.refresh();
 * 		}
 * 	}
 * }
 * </pre>
 * 
 */
public class GadgetDialog extends TitleAreaDialogWithWindowTitle implements HelpListener {
	protected GadgetData[] dialogData;
	/**
	 * Static, so every dialog and gadget shares one toolkit. It is bound to the default display
	 * when this class is first loaded.
	 */
	protected static FormToolkit toolkit = new FormToolkit(Display.getDefault());
	protected String dialogMessage;
	protected String dialogTitle;
	String helpContextID;
	/**
	 * The top of this stack is the composite new gadgets are added to. A parentable gadget pushes
	 * a level when it returns a control and pops one when it returns null.
	 */
	private final Stack<Composite> parentStack = new Stack<Composite>();
	protected int dialogColumns = 2;
	protected Image titleImage = null;
	IGadgetValidator validator = null;

	/**
	 * Creates an input dialog with OK and Cancel buttons.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * 
	 */

	public GadgetDialog(Shell parentShell) {
		this(parentShell, null, null);
	}

	/**
	 * Creates an input dialog with OK and Cancel buttons with a form.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param dialogTitle
	 *            the dialog title, or <code>null</code> if none
	 * @param dialogMessage
	 *            the dialog message, or <code>null</code> if none
	 * 
	 */
	public GadgetDialog(Shell parentShell, String dialogTitle, String dialogMessage) {
		this(parentShell, dialogTitle, dialogMessage, null);
	}

	/**
	 * Creates an input dialog with OK and Cancel buttons with a form.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param dialogTitle
	 *            the dialog title, or <code>null</code> if none
	 * @param dialogMessage
	 *            the dialog message, or <code>null</code> if none
	 * @param validator
	 *            - Validation class
	 * 
	 */
	public GadgetDialog(Shell parentShell, String dialogTitle, String dialogMessage, IGadgetValidator validator) {
		super(parentShell);
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.validator = validator;
	}

	/**
	 * Add the given help Context id to this dialog
	 * 
	 * @param contextid
	 */
	public void addHelp(String contextid) {
		helpContextID = contextid;
	}

	/**
	 * Add the given validator to the dialog
	 * 
	 * @param validator
	 */
	protected void addValidator(IGadgetValidator validator) {
		this.validator = validator;
	}

	/*
	 * (non-Javadoc) Method declared in Window.
	 */
	@Override
	public Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		setHelpAvailable(false);
		if (dialogTitle != null) {
			setTitle(dialogTitle);
		}
		if (dialogMessage != null) {
			setMessage(dialogMessage);
		}
		if (titleImage == null) {
			setTitleImage(ProductConfiguration.getProductImage(ProductConfiguration.IMAGE_64x64));
		} else {
			setTitleImage(titleImage);
		}
		return control;
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = (Composite) super.createDialogArea(parent);

		// Standard general dialog content.
		int columns = dialogColumns;
		Composite comp = SWTUtils.createStandardComposite(main, columns);
		toolkit.adapt(comp);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = columns;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL);
		comp.setLayoutData(gd);
		comp.setFont(parent.getFont());

		// The top-level composite is the bottom of the stack. If gadgets pop more levels than were
		// pushed, getParent() throws EmptyStackException.
		pushParent(comp);

		// Create each real gadget
		for (GadgetData dData : dialogData) {

			// This reads the current parent's layout, so gadgets nested in a group use that
			// group's column count. Under a TableWrapLayout parent, the previous count is kept.
			Object parentLayout = getParent().getLayout();
			if (parentLayout instanceof GridLayout) {
				columns = ((GridLayout) parentLayout).numColumns;
			}

			if (dData != null) {
				try {
					int gadgetColumns = dData.getColumns();
					// A negative column count means the gadget spans the full width of its current
					// parent.
					if (gadgetColumns < 0) {
						gadgetColumns = columns;
					}
					Control control = dData.createControl(getParent(), gadgetColumns);
					// A parentable gadget that returns a composite opens a nesting level, and one
					// that returns null closes the innermost level. For example,
					// [GadgetGroup("A"), text, new GadgetGroup(), text2] puts text inside A and
					// text2 back at the top level.
					if (dData.isParentable()) {
						if (control == null) {
							popParent();
						} else {
							pushParent((Composite) control);
						}
					}
					if (control != null) {
						control.setEnabled(dData.isEnabled());
					}
				} catch (Exception e) {
					Activator.getDefault().trace(e);
				}
			}
		}

		if (helpContextID != null) {
			main.addHelpListener(this);
			setHelpAvailable(true);
		} else {
			setHelpAvailable(false);
		}

		// after the widgets are set, tell the gadget any associated host
		// is ready for use.
		for (GadgetData gadget : dialogData) {
			if (gadget != null) {
				gadget.hostCreated(this);
			}
		}

		// This returns the inner gadget composite, not the composite from the superclass.
		return comp;
	}

	/**
	 * Dispose of any images to prevent memory leak
	 */
	protected void dispose() {
		if (titleImage != null) {
			titleImage.dispose();
		}
	}

	/**
	 * Get gadget data
	 * 
	 * @return
	 */
	public GadgetData[] getData() {
		return dialogData;
	}

	/**
	 * Return the current parent composite container
	 * 
	 * @return
	 */
	private Composite getParent() {
		return parentStack.peek();
	}

	/**
	 * Get the string associated with each gadget in the dialog
	 * 
	 * @return String [] with all the gadget values
	 */
	public String[] getValues() {
		// The result is index-aligned with dialogData. As in createDialogArea, null entries are
		// allowed; they give null.
		String values[] = new String[dialogData.length];
		for (int i = 0; i < dialogData.length; i++) {
			values[i] = dialogData[i] == null ? null : dialogData[i].getValue();
		}
		return values;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.HelpListener#helpRequested(org.eclipse.swt.events
	 * .HelpEvent)
	 */
	public void helpRequested(HelpEvent helpEvent) {
		HelpContextHelper.displayHelp(helpContextID);
	}

	/**
	 * Load the given dialog settings into the requested data structures
	 * <b>Note:</b>
	 * Text gadgets with flag 8 set are not loaded.
	 * 
	 * @param settings
	 *            that are going to be loaded
	 * @param data
	 *            to store the settings
	 */
	public void loadSettings(IDialogSettings settings, GadgetData[] data) {
		// Null settings do nothing. The data array and its entries must be non-null.
		if (settings == null) {
			return;
		}
		for (GadgetData g : data) {
			String name = g.getName();
			boolean load = (name != null);

			if (load) {
				if (g instanceof GadgetText) {
					int flags = g.getFlags();
					// Flag 8 skips loading only for text gadgets here, while the Properties
					// overload skips it for every gadget type.
					load = (flags & SWT.READ_ONLY) == 0;
				}

				if (load) {
					// A missing key gives null, which is passed to the gadget's load as-is.
					g.load(settings.get(name));
				}
			}
		}
	}

	/**
	 * Load the given dialog settings into the requested data structures
	 * 
	 * @param properties
	 *            that are going to be loaded
	 * @param data
	 *            to store the settings
	 */
	public void loadSettings(Properties properties, GadgetData[] data) {
		if (properties == null) {
			return;
		}
		for (GadgetData element : data) {
			String name = element.getName();
			int flags = element.getFlags();
			if (name == null || (flags & SWT.READ_ONLY) != 0) {
				continue;
			}
			element.load(properties.getProperty(name));
		}
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected void okPressed() {
		// Let every gadget know that OK was selected
		for (GadgetData element : dialogData) {
			if (element != null) {
				element.okPressed();
			}
		}
		String validatorMessage = null;
		if (validator != null) {
			validatorMessage = validator.validate(dialogData);
		}

		// A non-null message keeps the dialog open and shows the message.
		if (validatorMessage != null) {
			setErrorMessage(validatorMessage);
		} else {
			super.okPressed();
		}
	}

	/**
	 * Pop composite out of container.
	 * 
	 * @return the last composite that was pushed on container.
	 */
	private Composite popParent() {
		return parentStack.pop();
	}

	/**
	 * Push composite into parent container.
	 * 
	 * @param parent
	 *            - container that is doing the pushing.
	 */
	private void pushParent(Composite parent) {
		parentStack.push(parent);
	}

	/**
	 * Set the number of columns
	 * 
	 * @param columns
	 *            number of horizontal columns to create.
	 */
	public void setColumns(int columns) {
		dialogColumns = columns;
	}

	/**
	 * Set a single gadget object into a dialog
	 * 
	 * @param data
	 *            - gadget to set into the dialog
	 */
	public void setData(GadgetData data) {
		dialogData = new GadgetData[] { data };
	}

	/**
	 * Set a group of gadget objects into a dialog
	 * 
	 * @param data
	 *            - gadget group to set into the dialog
	 */
	public void setData(GadgetData[] data) {
		dialogData = data;
	}

	/**
	 * Set the dialog's message
	 * 
	 * @param message
	 */
	public void setDialogMessage(String message) {
		dialogMessage = message;
	}

	/**
	 * Set the dialog's title
	 * 
	 * @param title
	 */
	public void setDialogTitle(String title) {
		dialogTitle = title;
	}

	/**
	 * Sets the title image displayed in this dialog. The title image is an
	 * image displayed in the upper right corner.
	 * 
	 * @param newTitleImage
	 *            the image
	 */
	@Override
	public void setTitleImage(Image newTitleImage) {
		// The image is recorded so dispose() can release it. createContents also routes the
		// fallback product image through here.
		titleImage = newTitleImage;
		super.setTitleImage(newTitleImage);
	}

	/**
	 * Save the given dialog settings into the requested data structures
	 * 
	 * @param settings
	 *            that are going to be saved
	 * @param data
	 *            to save the settings
	 */
	public void storeSettings(IDialogSettings settings, GadgetData[] data) {
		// settings must be non-null here; unlike loadSettings, null is not tolerated.
		for (GadgetData element : data) {
			String name = element.getName();
			if (name == null) {
				continue;
			}

			settings.put(name, element.store());
		}
	}

	/**
	 * Save the given dialog settings into the requested data structures
	 * 
	 * @param properties
	 *            that are going to be saved
	 * @param data
	 *            to save the settings
	 */
	public void storeSettings(Properties properties, GadgetData[] data) {
		for (GadgetData element : data) {
			String name = element.getName();
			if (name == null) {
				continue;
			}
			// Properties rejects null values, so store() must not return null for a named gadget.
			properties.setProperty(name, element.store());
		}
	}

	/**
	 * Given an id return selected value of that gadget
	 * 
	 * @param id
	 * @param data
	 * @return constructed value
	 */
	protected String getValue(String id, GadgetData[] data) {
		// Returns null when no gadget matches the id.
		GadgetData item = GadgetData.findName(id, data);
		if (item != null) {
			return item.getValue();
		}
		return null;
	}

}
