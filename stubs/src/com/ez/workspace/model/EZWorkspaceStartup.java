/*
 * Stand-in for the maker's workspace start-up: links the input files named on the command line into a project of
 * the workspace, opens the Graphs (and Reports) view and runs the analysis of each input. Not the maker's code.
 */
package com.ez.workspace.model;

import com.ez.workspace.analysis.job.GraphTranslateJob;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the inputs given as application arguments once the workbench has started.
 */
public class EZWorkspaceStartup implements IStartup {

	/** the project that links the input files */
	public static final String PROJECT = "Analysis inputs"; //$NON-NLS-1$

	@Override
	public void earlyStartup() {
		EZWorkspace ws = EZWorkspace.getInstance();
		List<IFile> inputs = new ArrayList<IFile>();
		try {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT);
			for (String arg : Platform.getApplicationArgs()) {
				File file = new File(arg);
				IFile input = project.getFile(file.getName());
				if (file.isFile() && ws.getModelEntityID(input) != null) {
					if (!project.exists()) {
						project.create(null);
					}
					project.open(null);
					input.createLink(new Path(file.getAbsolutePath()), IResource.REPLACE, null);
					inputs.add(input);
				}
			}
		} catch (CoreException e) {
			Platform.getLog(getClass()).log(e.getStatus());
		}
		if (inputs.isEmpty()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				for (IFile input : inputs) {
					if (GraphTranslateJob.REPORT_EXTENSION.equals(input.getFileExtension())) {
						page.showView("com.ez.analysis.display.view.ReportsView"); //$NON-NLS-1$
					}
				}
				page.showView("com.ez.analysis.display.view.GraphsView"); //$NON-NLS-1$
			} catch (PartInitException e) {
				Platform.getLog(getClass()).log(e.getStatus());
			}
		});
		EZJobAdapterFactory factory = ws.getAdapter(EZJobAdapterFactory.class);
		for (IFile input : inputs) {
			// one after another, so that two analyses do not draw into the views at once
			GraphTranslateJob job = factory.getInstance(ws.getModelEntityID(input));
			job.init();
			try {
				job.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
