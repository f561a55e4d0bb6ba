/*
 * Adapts the AbstractXMLElement tree to a JFace tree viewer. An Object[] input, such as the array
 * from XMLContentHandler.getRoot, is shown as it is, an element input shows that element's
 * children, and any other input shows nothing. The remaining tree methods cast their argument to
 * AbstractXMLElement.
 */
package com.fenvavio.utils.xmlparser;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class XMLElementContentProvider implements IStructuredContentProvider, ITreeContentProvider {

	@Override
	public void dispose() {
		
	}
	
	public Object[] getChildren(Object obj) {
		return ((AbstractXMLElement)obj).getChildren();
	}
	
	
	public Object[] getElements(Object parent) {
		if (parent instanceof Object[]) {
			return (Object[])parent;
		} else if (parent instanceof AbstractXMLElement) {
			AbstractXMLElement element = (AbstractXMLElement)parent;
			return element.getChildren();
		} else {
			return new Object[0];
		}
	}
	
	public Object getParent(Object obj) {
		return ((AbstractXMLElement)obj).getParent();
	}
	
	public boolean hasChildren(Object obj) {	
		return ((AbstractXMLElement)obj).hasChildren();
	}
	    
	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		
	}

}
