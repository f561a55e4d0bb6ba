package com.fenvavio.utils.gui;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Save the contents of a {@link TreeViewer} or {@link TableViewer} to disk.
 */
public class StructuredViewSaver {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	public static final int FORMAT_CSV = 0; // Comma separated
	public static final int FORMAT_TSV = 1; // Tab separated
	public final static String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$
	private boolean showDepth = true;

	/**
	 * Set to true to include a Depth column on the output of a tree. For example, the following tree,
	 *
	 * +---Item 1
	 * |   +---Item 1.1
	 * 		+---Item 1.1.1
	 * |+---Item 2
	 * <p>
	 * would be written out with a Depth
	 *
	 * Description, Depth
	 * ---------------
	 * Item 1, 	   0
	 * Item 1.1,   1
	 * Item 1.1.1, 2
	 * Item 2, 	   0
	 * <p>
	 * Set to false to exclude this.
	 */
	public void setShowDepth(boolean showDepth){
		this.showDepth = showDepth;
	}

	Viewer view;

	/**
	 * Constructs a <code>StructuredViewSaver</code> to save the contents of
	 * <code>view</code> to disk.
	 */
	public StructuredViewSaver(TableViewer view){
		this.view = view;
	}

	/**
	 * Constructs a <code>StructuredViewSaver</code> to save the contents of
	 * <code>view</code> to disk.
	 */
	public StructuredViewSaver(TreeViewer view){
		this.view = view;
	}


	/**
	 * Actual dump method. Writes a header line with the column names followed by
	 * one line per item with the text of every column.
	 * <p>
	 * If a column does not have any text then <code>EMPTY_STRING</code>
	 * is written.
	 */
	public boolean dump(String fileName, boolean append, int format) {
		// Returns false if the file cannot be opened, the viewer is neither tree nor table, or a
		// write or the close fails. Headers are written even when appending.
		BufferedOutputStream out=null;
		boolean saveHeaders=true;
		try {
			File file = new File(fileName);

			try {
				FileOutputStream fo = new FileOutputStream(file, append);
				if (fo != null) {
					out = new BufferedOutputStream(fo);
				}
			} catch (FileNotFoundException e) {
				return false;
			}

			// Any format other than FORMAT_TSV writes commas.
			char sep=','; //CSV
			if (format==FORMAT_TSV) { //TSV
				sep='\t';
			}

			if (view instanceof TreeViewer) {
				return dumpTree(out, ((TreeViewer)view).getTree(),sep, saveHeaders);
			} else if (view instanceof TableViewer) {
				return dumpTable(out, ((TableViewer)view).getTable(),sep, saveHeaders);
			} else {
				return false;
			}
		} finally {
			// Closing writes the buffered rows, so a failed close makes the dump fail.
			try {
				if (out!=null) {
					out.close();
				}
			} catch (IOException e) {
				return false;
			}
		}
	}

	/**
	 * Every field, the last included, is followed by sep: columns Name and Size give the header
	 * "Name,Size,".
	 */
	private boolean dumpTable(BufferedOutputStream out, Table table, char sep, boolean saveHeaders) {
		TableColumn[] tableColumns = table.getColumns();
		StringBuilder formatLine = new StringBuilder();
		if (saveHeaders) {
			for (TableColumn tableColumn : tableColumns) {
				formatLine.append(tableColumn.getText());
				formatLine.append(sep);
			}
			if (!writeLine(out,formatLine)) {
				return false;
			}
			formatLine = new StringBuilder();
		}

		TableItem[] tableItems = table.getItems();
		for (TableItem tableItem : tableItems) {
			for (int j=0;j<tableColumns.length;j++) {
				String text=tableItem.getText(j);
				if (text==null) {
					text=EMPTY_STRING;
				}
				formatLine.append(text);
				formatLine.append(sep);
			}
			if (!writeLine(out,formatLine)) {
				return false;
			}
			formatLine = new StringBuilder();
		}
		return true;
	}

	private boolean dumpTree(BufferedOutputStream out, Tree tree, char sep, boolean saveHeaders) {
		TreeColumn[] treeColumns = tree.getColumns();
		StringBuilder formatLine = new StringBuilder();
		if (saveHeaders) {
			for (TreeColumn treeColumn : treeColumns) {
				formatLine.append(treeColumn.getText());
				formatLine.append(sep);
			}
			// A tree with no columns still shows its item text, in a column with no name.
			if (treeColumns.length == 0) {
				formatLine.append(sep);
			}

			if (showDepth){
				formatLine.append("Depth");
				formatLine.append(sep);
			}
			if (!writeLine(out,formatLine)) {
				return false;
			}
		}
		return saveItems(tree.getItems(), treeColumns, out, sep);
	}

	/**
	 * Counts parent links: roots are 0, Item 1.1.1 is 2.
	 */
	private int calcDepth(TreeItem item){
		int depth = 0;
		while (item.getParentItem() != null){
			item = item.getParentItem();
			depth ++;
		}
		return depth;
	}

	/**
	 * Writes depth-first: each item's row comes before its children's rows. A failed write returns
	 * false at once from this level.
	 */
	private boolean saveItems(TreeItem[] treeItems,TreeColumn[] treeColumns,BufferedOutputStream out,char sep) {
		boolean result=true;
		if (treeItems!=null) {
			StringBuilder formatLine = new StringBuilder();

			for (TreeItem treeItem : treeItems) {
				for (int j=0;j<Math.max(treeColumns.length, 1);j++) {
					String text=treeItem.getText(j);
					if (text==null) {
						text=EMPTY_STRING;
					}
					formatLine.append(text);
					formatLine.append(sep);
				}

				if (showDepth){
					formatLine.append(calcDepth(treeItem));
					formatLine.append(sep);
				}

				if (!writeLine(out,formatLine)) {
					return false;
				}
				result&=saveItems(treeItem.getItems(),treeColumns,out,sep);
				formatLine = new StringBuilder();
			}
		}
		return result;
	}

	private boolean writeLine(BufferedOutputStream out, StringBuilder line) {
		line.append(lineSep);
		try {
			// line gets lineSep appended in place, then is encoded with the platform default
			// charset.
			out.write(line.toString().getBytes());
		} catch (IOException e) {
			return false;
		}
		return true;
	}

}
