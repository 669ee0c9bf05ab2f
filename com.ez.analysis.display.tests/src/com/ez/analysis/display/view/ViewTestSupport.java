package com.ez.analysis.display.view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.workspace.analysis.job.GraphTranslateJob;
import com.ez.workspace.model.EZJobAdapterFactory;
import com.ez.workspace.model.EZWorkspace;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the views as the workbench does, makes the inputs and runs their jobs, for the tests of the views.
 */
class ViewTestSupport {

	/** a call graph: MAIN calls SUB, SUB calls UTIL and reads the table CUST */
	static final String GRAPH = "analysis Call Graph\nnode MAIN program\nnode SUB program\nnode UTIL program\n"
			+ "node CUST table\nedge MAIN SUB calls\nedge SUB UTIL calls\nedge SUB CUST reads\n";

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static <T> T show(Class<T> view) throws PartInitException {
		return view.cast(page().showView(view.getName()));
	}

	/** Writes the input file into the test project. */
	static IFile input(String name, String content) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("tests");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile(name);
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}

	/** The input's job, as the workspace makes it. */
	static GraphTranslateJob job(IFile file) {
		EZWorkspace ws = EZWorkspace.getInstance();
		return ((EZJobAdapterFactory) ws.getAdapter(EZJobAdapterFactory.class)).getInstance(ws.getModelEntityID(file));
	}

	/** Runs the job of a new input and waits until its tab shows it. */
	static AnalysisView.PartInfo open(AnalysisView view, String name, String content) throws CoreException {
		return open(view, job(input(name, content)));
	}

	static AnalysisView.PartInfo open(AnalysisView view, GraphTranslateJob job) {
		job.init();
		waitFor(() -> view.tabs.values().stream().anyMatch(
				info -> ((AnalysisView.PartInfo) info).graphInfo == job.getGraphInfo() && ((AnalysisView.PartInfo) info).enabled));
		AnalysisView.PartInfo info = (AnalysisView.PartInfo) view.tabs.get(view.folder.getSelection());
		GraphInnerStructureView structure = (GraphInnerStructureView) page().findView(GraphInnerStructureView.class.getName());
		if (info.contentProviders != null && structure != null) {
			waitFor(() -> info.contentProviders.stream().anyMatch(provider -> provider == structure.currentCP));
		}
		flush();
		return info;
	}

	/** Runs the UI's pending work. */
	static void flush() {
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			if (!Display.getCurrent().readAndDispatch()) {
				sleep();
			}
		}
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!Display.getCurrent().readAndDispatch()) {
				sleep();
			}
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The action of that text among the manager's items, or null. */
	static IAction action(IContributionManager manager, String text) {
		for (IContributionItem item : manager.getItems()) {
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		return null;
	}

	/** Closes the plug-in's views and deletes the test project. */
	static void closeAll() throws CoreException {
		flush();
		for (IViewReference ref : page().getViewReferences()) {
			if (ref.getId().startsWith("com.ez.analysis.display")) {
				page().hideView(ref);
			}
		}
		flush();
		ResourcesPlugin.getWorkspace().getRoot().getProject("tests").delete(true, null);
	}
}
