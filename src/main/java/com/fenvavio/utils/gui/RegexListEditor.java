package com.fenvavio.utils.gui;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class RegexListEditor extends ListEditor {

    private static final String SEPARATOR=";"; //$NON-NLS-1$

	private final String dialogMessage;

	public RegexListEditor(String name,String labelText,Composite parent,String infoMessage) {
		init(name,labelText);
		createControl(parent);
		this.dialogMessage=infoMessage;
		final List list=getList();
		list.setToolTipText(infoMessage);
		ListViewer viewer=new ListViewer(getList());
		viewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
		        int index = list.getSelectionIndex();

		        // -1 means nothing is selected; the chosen item is edited in place.
		        if (index != -1) {
		            InputDialog dialog=getDialog(list.getSelection()[0]);
		            if (dialog.open() == Window.OK) {
		                setPresentsDefaultValue(false);
		                list.setItem(index, dialog.getValue());
		            }
		        }
			}
		});
	}

    /**
     * Splits on ';', CR and LF and drops empty tokens, so "a;;b\n" gives [a, b]. A ';' after an odd
     * run of backslashes belongs to the item, as createList writes it, and the run is halved:
     * the stored a\;b; gives [a;b]. No valid regex ends in an odd run, so older values read as before.
     */
    public static String[] parse(String stringList) {
        Matcher matcher = Pattern.compile("(?:\\\\[\\\\;]|[^"+SEPARATOR+"\\n\\r])+").matcher(stringList); //$NON-NLS-1$ //$NON-NLS-2$
        ArrayList<String> v = new ArrayList<String>();
        while (matcher.find()) {
            v.add(matcher.group().replaceAll("\\\\(\\\\*)\\1;", "$1;")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return v.toArray(new String[v.size()]);
    }

	@Override
	protected String createList(String[] items) {
		StringBuilder path=new StringBuilder(""); //$NON-NLS-1$
		for (String item:items) {
			// A ';' in the item gets an odd run of backslashes before it, the run it had doubled
			// plus one, so that parse keeps it in the item: a;b is written a\;b.
			path.append(item.replaceAll("(\\\\*);", "$1$1\\\\;")); //$NON-NLS-1$ //$NON-NLS-2$
			path.append(SEPARATOR);
		}
		return path.toString();
	}

	@Override
	protected String getNewInputObject() {
        InputDialog dialog=getDialog(null);
        if (dialog.open() == Window.OK) {
        	return dialog.getValue();
        }
		// null tells ListEditor that nothing is added when the dialog is cancelled.
		return null;
	}

	private InputDialog getDialog(String initialValue) {
        InputDialog dialog=new InputDialog(getShell(),Messages.getString("RegexListEditor.0"), dialogMessage,initialValue, new IInputValidator() { //$NON-NLS-1$

			@Override
			public String isValid(String newText) {
				// Rejects empty input and any text that does not compile as a Java regex; null
				// means valid.
				if (newText==null || newText.isEmpty()) {
					return Messages.getString("RegexListEditor.1"); //$NON-NLS-1$
				}
				try {
					Pattern.compile(newText);
				}
				catch (PatternSyntaxException e) {
					return Messages.getString("RegexListEditor.2"); //$NON-NLS-1$
				}
				return null;
			}
		});
		return dialog;
	}

	@Override
	protected String[] parseString(String stringList) {
		return RegexListEditor.parse(stringList);
	}

}
