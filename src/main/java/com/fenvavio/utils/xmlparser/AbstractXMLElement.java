/*
 * Models a parsed XML element as a Properties table of attributes plus a parent link and an
 * ordered child list, and turns such trees back into XML. Attribute keys are lower-cased on set
 * and get, so lookups ignore case. Static finders walk arrays of elements depth-first, testing
 * each node before its children, and collect matches by numeric type, type name or a property
 * value. Serialization writes each element as an XMLMemento node, with its properties as
 * attributes after optional variable substitution and its children as nested nodes. An
 * "attributes" element merges its properties into its parent instead of becoming a node.
 * Subclasses supply getType, typically through getType(String[]).
 */
package com.fenvavio.utils.xmlparser;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

public abstract class AbstractXMLElement extends Properties {

       private static final long serialVersionUID = 1L;
       private static final String EMPTY_STRING = "";
       public static final String sT_DECL_ROOT = "decl_root";
       public static final String sT_DECL_ATTR = "attributeDecl";
       public static final String sT_DECL_ELEM = "elementDecl";
       /*
    * attribute default value
    */
   public static final String sP_ATTR_DEF_VALUE = "default";
   
   public static final String sP_ATTR_VALUE = "value";
   public static final String sT_ATTRIBUTES = "attributes";
   /*
    * string containing a characters sub-element contained within an element
    */
   public static final String sP_CHARACTERS = "characters";
   
   /**
    * Properties whose key starts with this prefix stay in the table but are never serialized.
    */
   public static final String sP_INTERNAL_PREFIX = "$$";
   
   /*
    * unknown attribute index
    */
   public static final int iT_NONE = -1;
   /**
    * Type that getType(String[]) gives an element named "attributes" when it matches none of the
    * valid types.
    */
   public static final int iT_ATTRIBUTES = -2;
   /**
    * Passed as the type to findType and findType2 to match elements of every type; it has the same
    * value as iT_NONE.
    */
   public static final int iUNSUPPORTED = -1;
   private static final String UNKNOWN = "unknown";
   private static final String sZERO = "0";
   /**
    * This prefix makes intValue and longValue parse the rest as hexadecimal; only lower-case "0x"
    * is recognised.
    */
   private static final String sHEX = "0x";

       /**
        * @return matching objects
        */
       public static Object[] findType(Object item, int type) {
               // Wraps the single element in an array so the array overload searches it and its
               // whole subtree.
               return findType(new Object[] { item }, type);
       }
       
       /**
        * @return matching objects
        */
       public static Object[] findType(Object item, String type) {
               return findType(new Object[] { item }, type);
       }
       
       /**
        * @return matching objects
        */
       public static Object[] findType(Object[] db, int type) {
               return findType(db, type, null, null);
       }

       /**
        * Depth-first preorder search: an element is added before any matches among its
        * descendants, so results follow document order. The property filter applies only when both
        * property and match are non-null, and it compares the exact string. Null entries are
        * skipped, an entry that is not an AbstractXMLElement throws ClassCastException, and a null
        * db gives an empty array.
        */
       public static Object[] findType(Object[] db, int type, String property, String match) {
               if (db == null)
                       return new Object[0];
               List<Object> conns = new ArrayList<Object>();
               for (Object i : db) {
                               AbstractXMLElement te = (AbstractXMLElement) i;
                               if (te != null) {
                                       if (type == AbstractXMLElement.iUNSUPPORTED || type == te.getType()) {
                                               if (property != null && match != null) {
                                                       if (match.equals(te.getProperty(property)))
                                                               conns.add(te);
                                               } else {
                                                       conns.add(te);
                                               }
                                       }
                                       // Children are searched whether or not their parent
                                       // matched, so nested matches are all collected.
                                       if (te.hasChildren()) {
                                               Object[] more = findType(te.getChildren(), type, property, match);
                                               for (Object element : more) {
                                                       conns.add(element);
                                               }
                                       }
                               }
               }

               return conns.toArray();
       }

       /**
        * Same walk, but matches the element's type string case-insensitively against type.
        */
       public static Object[] findType(Object[] db, String type) {
               if (db == null)
                       return new Object[0];
               List<Object> conns = new ArrayList<Object>();
               for (Object i : db) {
                               AbstractXMLElement te = (AbstractXMLElement) i;
                               if (te != null) {
                                       if (te.getTypeString().equalsIgnoreCase(type))
                                               conns.add(te);
                                       if (te.hasChildren()) {
                                               Object[] more = findType(te.getChildren(), type);
                                               for (Object element : more) {
                                                       conns.add(element);
                                               }
                                       }
                               }
               }
               return conns.toArray();
       }

       public static AbstractXMLElement[] findType2(Object[] db, int type) {
               return findType2(db, type, null, null);
       }

       /**
        * Gives the same matches as the Object[] findType overload with the same arguments, as a
        * typed array.
        */
       public static AbstractXMLElement[] findType2(Object[] db, int type, String property, String match) {
               if (db == null)
                       return new AbstractXMLElement[0];
               List<AbstractXMLElement> conns = new ArrayList<AbstractXMLElement>();
               for (Object i : db) {
                               AbstractXMLElement te = (AbstractXMLElement) i;
                               if (te != null) {
                                       if (type == AbstractXMLElement.iUNSUPPORTED || type == te.getType()) {
                                               if (property != null && match != null) {
                                                       if (match.equals(te.getProperty(property)))
                                                               conns.add(te);
                                               } else {
                                                       conns.add(te);
                                               }
                                       }
                                       if (te.hasChildren()) {
                                               AbstractXMLElement[] more = findType2(te.getChildren(), type, property, match);
                                               for (AbstractXMLElement element : more) {
                                                       conns.add(element);
                                               }
                                       }
                               }
               }

               AbstractXMLElement[] elements = new AbstractXMLElement[conns.size()];
               conns.toArray(elements);
               return elements;
       }

       public static AbstractXMLElement findTypePropertyMatch(Object db, int type, String property, String match) {
               return findTypePropertyMatch(new Object[] { db }, type, property, match);
       }

       /**
        * Returns the first preorder match or null; the whole tree is still searched before the
        * first entry is taken.
        */
       public static AbstractXMLElement findTypePropertyMatch(Object[] db, int type, String property, String match) {
               AbstractXMLElement el = null;
               Object[] conns = findType(db, type, property, match);
               if (conns.length > 0) {
                       el = (AbstractXMLElement) conns[0];
               }
               return el;
       }

       public static AbstractXMLElement[] findTypePropertyMatches(Object[] db, int type, String property, String match) {
               Object[] conns = findType(db, type, property, match);
               AbstractXMLElement[] els = new AbstractXMLElement[conns.length];
               for (int i = 0; i < conns.length; i++) {
                       if (conns[i] instanceof AbstractXMLElement)
                               els[i] = (AbstractXMLElement) conns[i];
               }
               return els;
       }

       /**
        * Case-insensitive membership test; an empty validTypes array gives false.
        */
       protected static boolean isSupported(String[] validTypes, String name) {
               boolean supported = false;
               for (String validType : validTypes) {
                       if (name.equalsIgnoreCase(validType)) {
                               supported = true;
                               break;
                       }
               }
               return supported;
       }

       public static String toXML(Object[] db) {
        return toXML(db, new ArrayList<String>(), null);
    }
    
    /**
     * Concatenates each element's standalone XML document with a newline after each entry; a null
     * entry contributes only the newline. A null or empty db gives an empty string.
     */
    public static String toXML(Object[] db, List<String> ignoreAttributes, IProject project ) {
        StringBuilder configXML = new StringBuilder();
        if (db != null && db.length > 0) {
            for (Object element : db) {
                AbstractXMLElement te = (AbstractXMLElement) element;
                if (te != null) {
                    configXML.append(te.serialize(ignoreAttributes, project));
                }
                configXML.append('\n');
            }
        }
        return configXML.toString();
    }
    
    /**
     * Cached index into the valid-type list, set by getType(String[]); iT_NONE means not yet
     * resolved.
     */
    protected int myType = AbstractXMLElement.iT_NONE;
    protected AbstractXMLElement myParent = null;
    protected AbstractXMLElement myDecl = null;
    protected String myTypeString;
    /**
     * Created on the first addChild, so a childless element holds null here; getChildren and
     * hasChildren treat null as empty.
     */
    protected List<AbstractXMLElement> children = null;


    public AbstractXMLElement(String typeString) {
        myTypeString = typeString;
    }

    public void addChild(AbstractXMLElement child) {
        if (children == null) {
            children = new ArrayList<AbstractXMLElement>();
        }
        children.add(child);
    }

    public void removeChild(AbstractXMLElement child) {
        if (children != null) {
            // By identity: two elements with the same properties are equal as Hashtables.
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) == child) {
                    children.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Looks only at direct children, not at deeper descendants.
     */
    public Object[] findChildType(int type) {
        List<AbstractXMLElement> list = new ArrayList<AbstractXMLElement>();
        Object[] kids = getChildren();
        for (Object rawKid : kids) {
            AbstractXMLElement kid = (AbstractXMLElement) rawKid;
            if (kid.getType() == type) {
                list.add(kid);
            }
        }
        return list.toArray();
    }

    /**
     * Returns this element if it has the type, otherwise the nearest ancestor that does, or null
     * once past the root.
     */
    public AbstractXMLElement findParentType(int type) {
        if (getType() == type) {
            return this;
        }

        AbstractXMLElement parent = getParent();
        if (parent != null) {
            return parent.findParentType(type);
        }

        return null;
    }

    /**
     * Checks this element first, then its direct children in order, and returns the first non-null
     * value; grandchildren are not searched.
     */
    public String findProperty(String property) {
            String value = getProperty(property);
            if (value == null) {
                    Object[] kids = getChildren();
                    for (Object rawKid : kids) {
                            AbstractXMLElement kid = (AbstractXMLElement) rawKid;
                            value = kid.getProperty(property);
                            if (value != null)
                                    break;
                    }
            }
            return value;
    }

    public int findProperty(String property, int defValue) {
        String sVal = findProperty(property);
        int value = defValue;
        try {
            value = intValue(sVal, defValue);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    public Object[] getChildren() {
        if (children == null) {
                return new Object[0];
        }
        return children.toArray();
    }
    
    public AbstractXMLElement getDecl() {
        return myDecl;
    }

    public AbstractXMLElement getParent() {
        return myParent;
    }

    /**
     * Keys are stored lower-case by setProperty, so lower-casing here with a fixed English locale
     * lets "Name" and "NAME" find the same entry whatever the default locale is.
     */
    @Override
    public String getProperty(String key) {
            key = key.toLowerCase(Locale.ENGLISH);
            return super.getProperty(key);
    }
    
    /**
     * A missing property gives defValue; otherwise only a case-insensitive "true" gives true and
     * any other text gives false.
     */
    public boolean getProperty(String property, boolean defValue) {
        String sVal = getProperty(property);
        if(sVal == null)
                return defValue;
        return Boolean.parseBoolean(sVal);
    }

    /**
     * Parses decimal, or hexadecimal after "0x". For example "0x1F" gives 31 and "12" gives 12.
     * "abc" throws NumberFormatException inside intValue, which is caught here so defValue is
     * returned.
     */
    public int getProperty(String property, int defValue) {
        String sVal = getProperty(property);
        int value = defValue;
        try {
            value = intValue(sVal, defValue);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    public long getProperty(String property, long defValue) {
        String sVal = getProperty(property);
        long value = defValue;
        try {
            value = longValue(sVal, defValue);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * Goes through the lower-casing getProperty, so the default is used only when no key matches
     * in any case.
     */
    @Override
    public String getProperty(String key, String defaultValue) {
        String val = getProperty(key);
        if (val == null) {
            val = defaultValue;
        }
        return val;
    }

    public String getText() {
        return new String(getTypeString());
    }

    /**
     * A missing property reads as "unknown".
     */
    public String getText(String property) {
            return getProperty(property, UNKNOWN);
    }

    public abstract int getType();

    /**
     * Resolves the type once, as the type string's case-insensitive position in validTypes. With
     * validTypes {"a","b"} and name "B" the result is 1. If nothing matches, "attributes" gives
     * iT_ATTRIBUTES; otherwise myType stays iT_NONE and the search repeats on the next call.
     */
    protected int getType(String[] validTypes) {
        if (myType == AbstractXMLElement.iT_NONE) {
            String name = getTypeString();
            for (int i = 0; i < validTypes.length; i++) {
                if (name.equalsIgnoreCase(validTypes[i])) {
                    myType = i;
                    break;
                }
            }

            if (myType == AbstractXMLElement.iT_NONE
                    && name.equalsIgnoreCase(AbstractXMLElement.sT_ATTRIBUTES)) {
                myType = AbstractXMLElement.iT_ATTRIBUTES;
            }
        }
        return myType;
    }

    public String getTypeString() {
        return myTypeString;
    }

    public boolean hasChildren() {
        if (children != null) {
            if (children.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null input gives defValue; non-null text that fails to parse throws, and the callers catch
     * that.
     */
    private int intValue(String input, int defValue) {
        if (input == null) {
            return defValue;
        }
        if (input.startsWith(sHEX)) {
            return Integer.valueOf(input.substring(2), 16).intValue();
        } else {
            return Integer.valueOf(input).intValue();
        }
    }

    private long longValue(String input, long defValue) {
        if (input == null) {
            return defValue;
        }
        if (input.startsWith(sHEX)) {
            return Long.valueOf(input.substring(2), 16).longValue();
        } else {
            return Long.valueOf(input).longValue();
        }
    }

    @Override
    public Object put(Object key, Object value) {
        if (value == null) {
            Object previous = super.get(key);
            super.remove(key);
            return previous;
        }
        return super.put(key, value);
    }

    public String serialize(IProject project) {
        return serialize(new ArrayList<String>(), project);
    }

    /**
     * Builds a standalone document whose root is named after this element's type string, adds the
     * properties and then the children, and writes it to a UTF-8 string. Text content is trimmed
     * and added only when non-blank. An IOException is logged and yields an empty string.
     */
    public String serialize(List<String> ignoreAttributes, IProject project){
        Assert.isNotNull(ignoreAttributes);
        String name = getTypeString();
        IMemento memento = XMLMemento.createWriteRoot(name);

        String characters = serializeProperties(memento, ignoreAttributes, project);
        Object[] children = getChildren();
        for (Object childObject : children) {
            AbstractXMLElement child = (AbstractXMLElement)childObject;
            child.serialize(memento, ignoreAttributes, project);             
        }
        
        if(characters != null && !characters.trim().isEmpty())
            memento.putTextData(characters.trim());
        
        String value = EMPTY_STRING;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            ((XMLMemento) memento).save(writer);
            writer.close();
            value = out.toString(StandardCharsets.UTF_8);
            out.close();
        } catch ( IOException iox ) {
            Activator.getDefault().log(iox);
        }
        
        return value;
    }
    
    public String serialize(IMemento memento, IProject project ) {
        return serialize(memento, new ArrayList<String>(), project);
    }
    
    /**
     * Appends this element under memento and returns its type string. An element whose type is
     * exactly "attributes" (case-sensitive here, unlike getType) puts its properties straight onto
     * the parent memento, and its own children are not written.
     */
    public String serialize(IMemento memento, List<String> ignoreAttributes, IProject project ) {
        
        // Note:  Don't have access to characters of attributes
        String type = getTypeString();
        if(!type.equals(sT_ATTRIBUTES)){
            IMemento child = memento.createChild(type);
            String characters = serializeProperties(child, ignoreAttributes, project);
            
            Object[] children = getChildren();
            for (Object childObject : children) {
                AbstractXMLElement element = (AbstractXMLElement)childObject;
                element.serialize(child, ignoreAttributes, project);             
            }
            
            if(characters != null && !characters.trim().isEmpty())
                child.putTextData(characters);
        }
        else{
            serializeProperties(memento, ignoreAttributes, project);
        }
        
        return type;
    }
 
    /**
     * Writes each property as an attribute, except keys listed in ignoreAttributes, keys with the
     * internal prefix, and the characters key, whose trimmed value is returned instead.
     * ignoreAttributes is matched exactly against stored keys, which are lower-case when set
     * through setProperty. Attribute order follows the Hashtable enumeration, not insertion order.
     */
    private String serializeProperties(IMemento memento, List<String> ignoreAttributes, IProject project){
        String characters = null;
        Enumeration<?> props = propertyNames();
        while (props.hasMoreElements()) {
            String key = (String) props.nextElement();
            
            if(ignoreAttributes.contains(key))
                continue;
                
            String value = getProperty(key);
            if(key.equalsIgnoreCase(sP_CHARACTERS)){
                characters = value.trim();
            }
            else if(key.startsWith(sP_INTERNAL_PREFIX)){ // Skip internal properties
                continue;
            }
            else{
                // The value is read again and substituted for the given project; the value read
                // above is only used for the characters case.
                value = adjustPropertyForOperation(key, PropertyOperation.ePrepareForSerialization, project);
            	memento.putString(key, value);
            }
        }
        
        return characters;
    }

    
    public void setDecl(AbstractXMLElement decl) {
        myDecl = decl;
    }
    
    /**
     * Links both directions. It does not detach the element from an earlier parent, so calling it
     * twice or re-parenting leaves the element in more than one children list unless removeChild
     * is called first.
     */
    public void setParentRelationship(AbstractXMLElement parent) {
        myParent = parent;
        if (parent != null) {
            parent.addChild(this);
        }
    }

    @Override
    public Object setProperty(String key, String value) {
        key = key.toLowerCase(Locale.ENGLISH);
        return super.setProperty(key, value);
    }

    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * Lists key=value pairs separated by ", " in enumeration order, skipping the characters text;
     * with full, the type string and a colon come first.
     */
    public String toString(boolean full) {
        StringBuilder tostring = new StringBuilder();
        if (full) {
            tostring.append(myTypeString);
            tostring.append(':');
        }

        String sep = EMPTY_STRING;
        Enumeration<?> props = propertyNames();
        while (props.hasMoreElements()) {
            String key = (String) props.nextElement();

            if(key.equalsIgnoreCase(sP_CHARACTERS))
                continue;
                
            String value = getProperty(key);
            tostring.append(sep);
            tostring.append(key);
            tostring.append('=');
            tostring.append(value);
            sep = ", ";
        }
        return tostring.toString();
    }
    
    // Subclasses may implement adjustments based on the propertyOperation, e.g. handle Path elements
    protected String adjustPropertyForOperation(String propertyName,
            PropertyOperation propertyOperation, IProject project) {
        // With no project the stored value is returned unchanged. With a project, system variables
        // are replaced first, and then build variables are resolved against the project's active
        // configuration. Any exception in that second step keeps the value produced by the
        // system-variable replacement.
        String value = getProperty(propertyName);
        // Substitute variables
        if (project != null) {
            value = Utils.replaceSystemVariables(value);

            ICdtVariableManager varManager = CCorePlugin.getDefault().getCdtVariableManager();
            try {
                ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project, true);
                ICConfigurationDescription config = projectDescription.getActiveConfiguration();
                value = varManager.resolveValue(value, EMPTY_STRING, null, config);
            } catch (Exception e) {
            }
        }

        return value;
    }

    
    /**
     * Only ePrepareForSerialization exists, and serializeProperties passes it for each attribute
     * it writes.
     */
    protected enum PropertyOperation {
        ePrepareForSerialization;
    }
}
