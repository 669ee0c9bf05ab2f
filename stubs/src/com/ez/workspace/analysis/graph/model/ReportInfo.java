/*
 * Stand-in for the maker's report results: a report read from a report input file and shown in a table.
 * Not the maker's code.
 */
package com.ez.workspace.analysis.graph.model;

import com.ez.internal.id.EZEntityID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A report result. The input's first data line holds the column names, the others the rows, with their cells
 * separated by commas; <code>analysis NAME</code> names the report and <code>#</code> starts a comment.
 */
public class ReportInfo extends GraphInfo {

	private final Table table;
	private List<String> rows = new ArrayList<String>();

	/**
	 * Builds the result with its table in <code>parent</code>; UI thread.
	 */
	public ReportInfo(EZEntityID id, IFile file, Composite parent) {
		super(id, file);
		table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	@Override
	public void load(List<String> lines) {
		rows = content(lines);
		table.getDisplay().syncExec(() -> {
			if (table.isDisposed()) {
				return;
			}
			for (int i = 0; i < rows.size(); i++) {
				String[] cells = rows.get(i).split("\\s*,\\s*"); //$NON-NLS-1$
				if (i == 0) {
					for (String cell : cells) {
						new TableColumn(table, SWT.NONE).setText(cell);
					}
				} else {
					new TableItem(table, SWT.NONE).setText(cells);
				}
			}
			for (TableColumn column : table.getColumns()) {
				column.pack();
			}
		});
		loaded = true;
	}

	@Override
	protected String toText() {
		return "analysis " + analysis + '\n' + String.join("\n", rows); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean isReport() {
		return true;
	}

	@Override
	public Composite getControl() {
		return table;
	}

	@Override
	public void dispose() {
		if (!table.isDisposed()) {
			table.dispose();
		}
	}
}
