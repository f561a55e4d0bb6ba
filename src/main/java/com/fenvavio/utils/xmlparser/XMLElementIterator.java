/*
 * Iterates over an element and all its descendants in depth-first pre-order by copying the whole
 * tree into a list when the iterator is constructed. Tree structure added later is not seen, and
 * remove is not supported.
 */
package com.fenvavio.utils.xmlparser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XMLElementIterator implements Iterator<Object> {
  private final List<AbstractXMLElement> elementList = new ArrayList<AbstractXMLElement>();
  private final Iterator<AbstractXMLElement> listIterator;
  
   public XMLElementIterator(AbstractXMLElement xe) {
    flattenTree(xe);
    listIterator = elementList.iterator();
  }
  
  /**
   * Adds each node before its children, so a root with children A and B, where A has child C,
   * yields root, A, C, B.
   */
  private void flattenTree(AbstractXMLElement xe) {
    elementList.add(xe);
    if (xe.hasChildren()) {
      for (Object kid : xe.getChildren()) {
        AbstractXMLElement child = (AbstractXMLElement)kid;
        flattenTree(child);
      }
    }
  }

  @Override
  public boolean hasNext() {
    return listIterator.hasNext();
  }

  @Override
  public AbstractXMLElement next() {
    return listIterator.next();
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  } 

}
