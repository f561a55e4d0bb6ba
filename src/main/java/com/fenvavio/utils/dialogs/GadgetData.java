/*
 * Base for dialog gadgets: holds an id, SWT flags, label, tip, a string value or value array, size
 * hints and a column count. Subclasses build the widget in createControl and register it with
 * setControl, after which getWidget and isCreated see it. The value moves through load from stored
 * text, refresh into the widget, okPressed back from the widget, and store out as text. Listeners
 * go to a notifier created on first use, and static helpers search, merge and insert into gadget
 * arrays.
 */
package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.general.GenericNotifier;
import com.fenvavio.utils.general.IGenericListener;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public abstract class GadgetData {

	/**
	 * One toolkit shared by every gadget, created on the default display when the class is first
	 * initialized.
	 */
	protected static FormToolkit toolkit = new FormToolkit(Display.getDefault());

	/**
	 * store output uses SEP to end a field and SUB_SEP to divide entries within it, as
	 * GadgetButtonField writes "b;a;c,".
	 */
	protected static final String SEP = ",";
	protected static final String SUB_SEP = ";";
	/**
	 * Must be set before createControl, because layout data and holders are chosen when the
	 * widgets are built.
	 */
	protected boolean isForm = false;

	public boolean isForm() {
		return isForm;
	}

	public void setForm(final boolean isForm) {
		this.isForm = isForm;
	}

	/**
	 * Example: in form mode a Button gets vertical TOP even with vGrab; another control with vGrab
	 * gets FILL_GRAB; Label, Text and Link always get vertical FILL and maxWidth 100. In grid mode
	 * both alignments are FILL and the grab flags pass straight through.
	 */
	protected void setGadgetLayoutData(final Control control, final int columns, final boolean hGrab, final boolean vGrab) {
		int vAlign = control instanceof Button ? TableWrapData.TOP : TableWrapData.FILL;
		vAlign = vAlign == TableWrapData.FILL && vGrab ? TableWrapData.FILL_GRAB : vAlign;

		final int hAlign = hGrab ? TableWrapData.FILL_GRAB : TableWrapData.FILL;

		if (isForm) {
			final TableWrapData layoutData = control instanceof Label || control instanceof Text
					|| control instanceof Link ? new TableWrapData(hAlign, TableWrapData.FILL) : new TableWrapData(hAlign,
							vAlign);
			layoutData.colspan = columns;

			if (control instanceof Label || control instanceof Text || control instanceof Link) {
				layoutData.maxWidth = 100;
			}
			control.setLayoutData(layoutData);
		} else {
			final GridData gd = new GridData(SWT.FILL, SWT.FILL, hGrab, vGrab);
			gd.horizontalSpan = columns;
			control.setLayoutData(gd);
		}
	}

	/**
	 * Case-insensitive match on the id, skipping null entries and returning the first hit; data
	 * itself must not be null.
	 */
	public static final GadgetData findName(final String name, final GadgetData[] data) {
		if (name == null)
			return null;
		for (final GadgetData element : data) {
			if (element != null && name.equalsIgnoreCase(element.getName())) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Null sub-arrays are skipped but null elements are kept, so [[a, b], null, [c]] gives [a, b,
	 * c].
	 */
	public static GadgetData[] mergeGadgets(final GadgetData[][] parts) {
		int total = 0;
		for (final GadgetData[] part : parts) {
			if (part != null) {
				total += part.length;
			}
		}
		final GadgetData[] data = new GadgetData[total];
		int pos = 0;
		for (final GadgetData[] part : parts) {
			if (part != null) {
				for (final GadgetData element : part) {
					data[pos++] = element;
				}
			}
		}
		return data;
	}

	/**
	 * The position is clamped into range: with parts [a, b], position 5 gives [a, b, x] and -1
	 * gives [x, a, b]; parts must not be null.
	 */
	public static GadgetData[] addGadget(final GadgetData[] parts, final GadgetData part, final int position) {
		final GadgetData[] data = new GadgetData[parts.length + 1];
		int pos = position;
		if (position > parts.length) {
			pos = parts.length;
		}
		if (position < 0) {
			pos = 0;
		}
		int origPos = 0;
		for (int i = 0; i < data.length; i++) {
			if (i == pos) {
				data[i] = part;
			} else {
				data[i] = parts[origPos];
				origPos++;
			}
		}
		return data;
	}

	private boolean enabled = true;

	private int flags;

	private final String name;
	private String label;
	private String tip;
	private String value;
	private String[] valueArray;
	private int heightHint;
	private int minimumHeight;
	private int widthHint;
	private int minimumWidth;
	/**
	 * -1 from the constructors unless given; GadgetComposite reads it when asked for its default
	 * column count.
	 */
	private int columns;

	private boolean noLoad = false;

	private GenericNotifier notifier;

	public GadgetData(final String id, final int flags, final String label) {
		this(id, flags, label, null, null);
	}

	public GadgetData(final String id, final int flags, final String label, final String value) {
		this(id, flags, label, null, value);
	}

	public GadgetData(final String id, final int flags, final String label, final String tip, final String value) {
		this(id, flags, label, tip, value, -1);
	}

	public GadgetData(final String id, final int flags, final String label, final String tip, final String value, final int columns) {
		name = id;
		this.flags = flags;
		this.label = label;
		this.tip = tip;
		this.value = value;
		this.columns = columns;
	}

	public GadgetData(final String id, final int flags, final String label, final String tip, final String[] values, final String selectedValue) {
		this(id, flags, label, tip, values, selectedValue, -1);
	}

	public GadgetData(final String id, final int flags, final String label, final String tip, final String[] values, final String selectedValue, final int columns) {
		name = id;
		this.flags = flags;
		this.label = label;
		this.tip = tip;
		valueArray = values;
		value = selectedValue;
		this.columns = columns;
	}

	public void addListener(final IGenericListener listener) {
		if (notifier == null) {
			// Created only when the first listener is added, so notifyListeners and
			// removeEventListener do nothing before that.
			notifier = new GenericNotifier(null);
		}
		notifier.addListener(listener);
	}

	/**
	 * Null fields are left out, and each pair ends with a space, giving e.g. "Name=x Label=y ".
	 */
	private void append(final StringBuilder sb, final String name, final String value) {
		if (value != null) {
			sb.append(name);
			sb.append('=');
			sb.append(value);
			sb.append(' ');
		}
	}

	public abstract Control createControl(Composite comp, int columnSpan);

	public int getColumns() {
		return columns;
	}

	public Object getData(final String key) {
		if (properties == null) {
			return null;
		}
		return properties.get(key);
	}

	public int getFlags() {
		return flags;
	}

	public int getHeightHint() {
		return heightHint;
	}

	public Object getHost() {
		return host;
	}

	protected String getId() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getTip() {
		return tip;
	}

	public String getValue() {
		return value;
	}

	public String[] getValueArray() {
		return valueArray;
	}

	protected Widget getWidget() {
		return control;
	}

	public abstract String getWidgetValue();

	protected void hostCreated(final Object host) {
		this.host = host;
	}

	Object host;

	/**
	 * True once a subclass has passed a non-null widget to setControl.
	 */
	public boolean isCreated() {
		if (getWidget() != null) {
			return true;
		}
		return false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public abstract boolean isParentable();

	/**
	 * Copies stored text straight into the value unless noLoad is set or the text is null; store
	 * by default returns the value unchanged.
	 */
	public void load(final String value) {
		if (!noLoad() && value != null) {
			setValue(value);
		}
	}

	public boolean noLoad() {
		return noLoad;
	}

	/**
	 * Fires SWT.Modify with this gadget as the payload; the subclasses here call it for both text
	 * edits and check selections.
	 */
	public void notifyListeners() {
		if (notifier != null) {
			notifier.notifyEventHappened(SWT.Modify, this);
		}
	}

	public abstract void okPressed();

	public abstract void refresh();

	public void removeEventListener(final IGenericListener listener) {
		if (notifier != null) {
			notifier.removeListener(listener);
		}
	}

	public void setColumns(final int columns) {
		this.columns = columns;
	}

	protected void setControl(final Widget control) {
		this.control = control;
	}

	// key = name, value = data
	private Hashtable<String, Object> properties;

	protected Widget control;

	/**
	 * A null value removes the key; the key itself must not be null, since Hashtable rejects null
	 * keys.
	 */
	public void setData(final String key, final Object value) {
		if (properties == null) {
			properties = new Hashtable<>();
		}
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public void setFlags(final int flags) {
		this.flags = flags;
	}

	public void setHeightHint(final int hint) {
		heightHint = hint;
	}

	public void setLabel(final String label) {
		this.label = label;
	}
	
	public int getMinimumHeigth() {
		return minimumHeight;
	}

	public void setMinimumHeight(final int minimumHeight) {
		this.minimumHeight = minimumHeight;
	}
	
	public int getWidthHint() {
		return widthHint;
	}

	public void setWidthHint(final int widthHint) {
		this.widthHint = widthHint;
	}

	public int getMinimumWidth() {
		return minimumWidth;
	}

	public void setMinimumWidth(final int minimumWidth) {
		this.minimumWidth = minimumWidth;
	}

	public void setNoLoad(final boolean noLoad) {
		this.noLoad = noLoad;
	}

	public void setTip(final String tip) {
		this.tip = tip;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public void setValueArray(final String[] valueArray) {
		this.valueArray = valueArray;
	}

	public String store() {
		return getValue();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		this.append(sb, "Name", this.getName());
		this.append(sb, "Label", this.getLabel());
		this.append(sb, "Value", this.getValue());
		return sb.toString();
	}

	protected Composite createFormHolder(final Composite parent, final int columns) {
		// create our holder composite
		final Composite comp = toolkit.createComposite(parent);
		final TableWrapData gd = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		gd.colspan = columns;
		comp.setLayoutData(gd);

		final TableWrapLayout layout = new TableWrapLayout();
		// Three columns leave room for a label, a field and a button, as GadgetButtonField lays
		// them out.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		layout.leftMargin = 0;
		layout.rightMargin = 0;
		layout.topMargin = 0;
		layout.bottomMargin = 0;
		comp.setLayout(layout);
		return comp;
	}

	protected Composite createHolder(final Composite parent, final int columns) {
		// create our holder composite
		final Composite comp = new Composite(parent, SWT.NONE);
		final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = columns;
		comp.setLayoutData(gd);

		final GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		comp.setLayout(layout);
		return comp;
	}

	/**
	 * Gives the composite and every descendant the toolkit's look, recursing into nested
	 * composites with focus and keyboard tracking on.
	 */
	public void adaptAll(final Composite composite) {
		toolkit.adapt(composite);
		for (final Control child : composite.getChildren()) {
			toolkit.adapt(child, true, true);
			if (child instanceof Composite)
				adaptAll((Composite) child);
		}
	}
}
