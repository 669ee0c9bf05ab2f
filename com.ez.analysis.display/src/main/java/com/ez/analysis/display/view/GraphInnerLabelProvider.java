/*
 * Renders each graph-element row of a tree viewer: the element's name as text, plus a foreground
 * color and a status icon chosen from boolean attributes of the element's graph node. update
 * applies the attribute checks in a fixed order, so later checks override earlier ones for both
 * color and image. Input nodes are forced to blue at the very end. The three colors are created
 * lazily on the viewer's display and the three icons at construction; dispose releases all of
 * them.
 */
package com.ez.analysis.display.view;

import com.ez.workspace.Activator;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Provides the label text, the color and a status icon for the graph elements
 * in the tree view, based on the attributes of the underlying graph node.
 * 
 */
public class GraphInnerLabelProvider extends StyledCellLabelProvider
        implements ILabelProvider {
    /**
     * Copyright string
     */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Company\n\u00a9 Copyright Example Company\n\n";
    /**
     * Each color is created on demand by its matching getter and recreated if it is found
     * disposed. dispose frees them.
     */
    private Color red = null;
    private Color darkRed = null;
    private Color blue = null;
    /**
     * These icons are loaded once when the provider is built. They are handed to cells directly
     * and freed only in dispose, so they must outlive every cell that shows them.
     */
    private Image imgfunnel = Activator.getImageDescriptor("icons/funnel.png").createImage();
    private Image imgmore = Activator.getImageDescriptor("icons/graph_more.png").createImage();
    private Image imgpath = Activator.getImageDescriptor("icons/no_path.png").createImage();

	
    /**
     * No image is supplied here; update sets the icon on the cell directly.
     */
    public Image getImage(Object element) {
        return null;
    }
    
    /**
     * Non-graph elements and elements without a name yield null text.
     */
    public String getText(Object element)    {
    	
    	if(element instanceof GraphInnerElement)	{
    		if(((GraphInnerElement)element).getName() == null)	return null;
    		return ((GraphInnerElement)element).getName();
    	}
    	return null;
    }

    
    public void update(ViewerCell cell) {
        Object element = cell.getElement();
        if (element instanceof GraphInnerElement) {
            GraphInnerElement gel = (GraphInnerElement)element;
            TSGraphMember node = gel.getNode();
            // A missing node counts as false for every flag. Such a row ends with the default
            // foreground and gets no icon from these checks.
            Boolean value = (node == null)?Boolean.FALSE:(Boolean)node.getAttributeValue("DYNAMIC");
            boolean dynamic = value != null && value.booleanValue();
            if (dynamic) {
                cell.setForeground(getRed());
            }
            // This branch sets the foreground in both cases: blue for input nodes, the default
            // color otherwise.
            value = node == null? Boolean.FALSE : (Boolean)node.getAttributeValue("node is input for callgraph");
    		boolean isNodeInput = value != null && value;
    		if (isNodeInput) {
                cell.setForeground(getBlue());
    		} else {
                cell.setForeground(null);
            }
    		value = node == null? Boolean.FALSE : (Boolean)node.getAttributeValue("node with restrictions, in callgraph ");
    		boolean isRestrictedNode = value != null && value.booleanValue();
    		// Restricted nodes get dark red and the funnel icon. The expandable icon below is
    		// skipped for them, so the funnel stays.
    		if (isRestrictedNode) {
                cell.setForeground(getDarkRed());
                cell.setImage(imgfunnel);
            }
    		value = node == null? Boolean.FALSE : (Boolean)node.getAttributeValue("node is not expanded, but can be expanded, in callgraph");
    		boolean isExpandableNode = value != null && value.booleanValue();
    		if (isExpandableNode && !isRestrictedNode) {
    		    
              cell.setImage(imgmore);
              
            }
    		
    		// program occur is checked only when the attribute is set. An explicit false sets the
    		// no-path icon, replacing any funnel or expand icon chosen above.
    		if(node != null){
    		    value = (Boolean)node.getAttributeValue("program occur");
    		    if(value != null){
    		        boolean hasPath = value.booleanValue();
    		        if(!hasPath){
    		            cell.setImage(imgpath);
    		        }
    		    }
    		}

    		value = node == null? Boolean.FALSE : (Boolean)node.getAttributeValue("node is not expanded in callgraph");
    		boolean isNotExpandedNode = value != null && value.booleanValue();
    		// Nodes that are not expanded get dark red, overriding the colors set so far.
    		if (isNotExpandedNode) {
                cell.setForeground(getDarkRed());
            }
    		
    		
    		
    		// For nodes with this attribute, the color comes from the node itself: Text_Color when
    		// uiStyle is svg, Fill_Color when it is !svg, and none otherwise. The color is applied
    		// when the library-node flag is absent or true, and skipped only when that flag is
    		// present and false.
    		if ((node != null) && node.hasAttribute("java wazi graph node")) {                    
    			// java wazi color customization
    			TSEColor c = null;
    			if (node.hasAttribute("uiStyle") && 
    					((String)node.getAttributeValue("uiStyle")).equals("svg")) {
    				c = (TSEColor) node.getAttributeValue("Text_Color");
    			} else if (node.hasAttribute("uiStyle") && 
    					((String)node.getAttributeValue("uiStyle")).equals("!svg")) {
    				c = (TSEColor) node.getAttributeValue("Fill_Color");
    			}
    			if (c != null) {
    				if (node.hasAttribute("java wazi graph library node") && ((Boolean)node.getAttributeValue("java wazi graph library node")) ||
    						!node.hasAttribute("java wazi graph library node")) {
    					cell.setForeground(new Color(getViewer().getControl()
    							.getDisplay(), c.getColor().getRed(), c
    							.getColor().getGreen(), c.getColor()
    							.getBlue()));
    				}
    			}

    		}
            // This is applied last so input nodes stay blue whatever the earlier checks chose. For
            // example, an input node that is also restricted goes blue, then dark red, then blue
            // again, and keeps the funnel icon.
            if (isNodeInput) {
                cell.setForeground(getBlue());
            }
        }
        
        // Text is set for every element, graph or not, and super.update then finishes the cell.
        cell.setText(getText(element));
        
        super.update(cell);
    }

	/**
	 * This only builds the exception; the caller decides whether to throw it. The element must be
	 * non-null because its class name goes into the message.
	 */
	protected RuntimeException unknownElement(Object element) {
		return new RuntimeException(
				"Unknown type of element in tree of type "
						+ element.getClass().getName());
	}
	
	/**
	 * This needs a viewer with a control, so it works only while the provider is attached to one.
	 * A disposed color is replaced rather than reused.
	 */
	private Color getRed() {
		if (red==null || red.isDisposed()) {
			red = new Color(getViewer().getControl().getDisplay(),255,0,0);
		}
		return red;
	}
	
	/**
	 * Same lazy pattern as getRed, with a red component of 0x99 for a darker shade.
	 */
	private Color getDarkRed() {
		if (darkRed==null || darkRed.isDisposed()) {
			darkRed = new Color(getViewer().getControl().getDisplay(),0x99,0,0);
		}
		return darkRed;
	}
	
	private Color getBlue() {		
		if (blue==null || blue.isDisposed()) {
			blue = new Color(getViewer().getControl().getDisplay(),0,0,255);
		}
		return blue;
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.StyledCellLabelProvider#dispose()
     */
    public void dispose() {
        // Colors are freed only if they were created and are still live. The icons, created at
        // construction, are freed whenever they are non-null.
        if (red != null && !red.isDisposed()) {
            red.dispose();
        }
        if (blue != null && !blue.isDisposed()) {
            blue.dispose();
        }
        if (darkRed != null && !darkRed.isDisposed()) {
            darkRed.dispose();
        }
        if (imgfunnel != null) {
            imgfunnel.dispose();
        }
        if (imgmore != null) {
            imgmore.dispose();
        }
        if (imgpath != null) {
            imgpath.dispose();
        }
        super.dispose();
    }
	
}
