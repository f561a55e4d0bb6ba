package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Defines a titled section that holds other gadgets.
 * 
 */
public class GadgetGroup extends GadgetData {
	/**
	 * Default number of columns
	 */
	public static final int DEFAULT_COLUMNS = -1;
	// Instance variables
	boolean equalWidth;
	boolean enabled = true;
	Composite group;

	/**
	 * Constructor
	 */
	public GadgetGroup() {
		// With a null label, createControl returns null, which GadgetDialog treats as closing the
		// current group.
		this(null);
	}

	/**
	 * Constructor
	 * 
	 * @param flags
	 * @param label
	 * @param columns
	 * @param equalWidth
	 */
	public GadgetGroup(int flags, String label, int columns, boolean equalWidth) {
		super(null, flags, label);
		setColumns(columns);
		this.equalWidth = equalWidth;
	}

	/**
	 * Constructor
	 * 
	 * @param label
	 */
	public GadgetGroup(String label) {
		this(label, DEFAULT_COLUMNS);
	}

	/**
	 * Constructor
	 * 
	 * @param label
	 * @param columns
	 */
	public GadgetGroup(String label, int columns) {
		this(0, label, columns, false);
	}

	/**
	 * Create a section toolkit
	 * 
	 * @param composite
	 * @param title
	 * @param twistie
	 *            adds a twistie to the section title
	 * @param expanded
	 *            initial expanded state
	 * @param columns
	 * @return
	 */
	private Composite createSection(Composite composite, String title, boolean twistie, boolean expanded, int columns) {
		// 0x100 is the title bar style, 2 the twistie style
		Section section = toolkit.createSection(composite, Section.TITLE_BAR | (twistie ? Section.TWISTIE : 0));
		if (isForm) {
			section.setLayout(new TableWrapLayout());
		} else {
			section.setLayout(new GridLayout());
		}
		setGadgetLayoutData(section, columns, true, true);
		section.setText(title);
		// createControl always passes true, so the section starts expanded.
		section.setExpanded(expanded);

		Composite sectionClient = toolkit.createComposite(section, SWT.NONE);
		if (isForm) {
			sectionClient.setLayout(new TableWrapLayout());
		} else {
			sectionClient.setLayout(new GridLayout());
		}
		setGadgetLayoutData(sectionClient, columns, true, true);
		section.setClient(sectionClient);
		// The client composite is returned, not the section, so child gadgets are placed inside
		// the client.
		return sectionClient;
	}

	/*
	 * (non-Javadoc) Create the control and place on the parent composite
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#createControl(org.eclipse.swt.widgets.Composite, int)
	 */
	@Override
	public Composite createControl(Composite comp, int columns) {
		String label = getLabel();

		if (label == null) {
			setControl(null);
			return null;
		}
		// GadgetDialog has already replaced a negative count with the parent's count, so this is
		// normally the real width. The default keeps the stored count.
		if (columns != DEFAULT_COLUMNS) {
			setColumns(columns);
		}
		columns = getColumns();
		// false means the title has no twistie; true means the section starts expanded.
		group = createSection(comp, label, false, true, columns);
		// This replaces the plain layout that createSection put on the client with one carrying
		// the column count and width rule.
		if (isForm) {
			TableWrapLayout layout = new TableWrapLayout();
			layout.makeColumnsEqualWidth = equalWidth;
			layout.numColumns = columns;
			layout.verticalSpacing = 10;
			group.setLayout(layout);
		} else {
			GridLayout layout = new GridLayout();
			layout.makeColumnsEqualWidth = equalWidth;
			layout.numColumns = columns;
			layout.verticalSpacing = 10;
			group.setLayout(layout);
		}
		group.setFont(comp.getFont());
		setControl(group);
		return group;
	}

	/**
	 * Determine if the group is enabled
	 */
	public boolean getEnabled() {
		return enabled;
	}

	/*
	 * (non-Javadoc) Return the label of the group
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#getWidgetValue()
	 */
	@Override
	public String getWidgetValue() {
		return getLabel();
	}

	/*
	 * (non-Javadoc) Determine if this gadget can contain other children
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#isParentable()
	 */
	@Override
	public boolean isParentable() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#okPressed()
	 */
	@Override
	public void okPressed() {
		// A group holds no value, so OK clears it.
		setValue(null);
	}

	/*
	 * (non-Javadoc) Force refresh (nothing for this class)
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#refresh()
	 */
	@Override
	public void refresh() {
	}

	/*
	 * (non-Javadoc) Set enabled state of the group and its children
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean state) {
		// The state is kept even before the control exists, but it is applied only once the group
		// composite has been created.
		enabled = state;
		super.setEnabled(state);
		if (group != null) {
			setEnabled(group, enabled);
		}
	}

	/**
	 * Change enabled state of control system
	 * 
	 * @param parent
	 * @param state
	 */
	private void setEnabled(Composite parent, boolean state) {
		if (parent == null) {
			return;
		}
		// Descendants are changed depth first. The group composite itself keeps its own enabled
		// state.
		for (Control kid : parent.getChildren()) {
			if (kid instanceof Composite) {
				setEnabled((Composite) kid, state);
			}
			kid.setEnabled(state);
		}
	}
}
