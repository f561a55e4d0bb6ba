package com.fenvavio.utils.xmlparser;

/**
 * Implemented by whatever must react when a checker changes an element's values or children.
 */
public interface IXMLElementModifiedNotifier {

    /**
     * Notification that element has been modified.
     * @note: 
     * - If an XML Element is dynamic, i.e. derives values from another XML Element then
     *   the checkers may clean the element children and this should be checked and cleared
     *   if data is to be saved.
     * @param element - element that has been updated by a checker
     */
    void elementUpdated(AbstractXMLElement element);
    
}
