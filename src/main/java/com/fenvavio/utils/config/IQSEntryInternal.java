/*
 * Contract for an entry of a quick-start tree contributed under EXTENSION_ID. Each entry reports a
 * kind through getType, holds children and refers to its parents by ID, and entries are ordered
 * through compareTo. The ATTRIBUTE_ and ELEMENT_ constants name parts of the contributions, while
 * the PROP_ constants are key names.
 */
package com.fenvavio.utils.config;

import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public interface IQSEntryInternal extends Comparable<IQSEntryInternal> {

	/**
	 * Kinds named as strings, kept apart from the integer kinds below.
	 */
	public static final String TYPE_HELP = "help";
	public static final String TYPE_TEMPLATE = "template";
	/**
	 * Integer kinds returned by getType, with TYPE_NONE as zero.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SECTION = 1;
	public static final int TYPE_GROUP = 2;
	public static final int TYPE_ENTRY = 3;

	public static final String ELEMENT_ENTRY = "entry";
	public static final String ELEMENT_GROUP = "group";
	public static final String ELEMENT_SECTION = "section";

	public static final String EXTENSION_ID = "com.fenvavio.quickstart.entries";
	public static final String ATTRIBUTE_ID     = "id";
	public static final String ATTRIBUTE_PARENT = "parent";
	public static final String ATTRIBUTE_COLLAPSED = "collapsed";
	public static final String ATTRIBUTE_NATURE = "nature";
	public static final String ATTRIBUTE_LABEL  = "label";
	public static final String ATTRIBUTE_ORDER  = "order";
	public static final String ATTRIBUTE_TOOLTIP = "tooltip";
	/**
	 * ProductConfiguration also uses this attribute name to instantiate configuration settings
	 * classes.
	 */
	public static final String ATTRIBUTE_CLASS  = "class";
	public static final String ATTRIBUTE_ICON   = "icon";
	public static final String ATTRIBUTE_IMAGE  = "image";
	public static final String ATTRIBUTE_OPTIONS = "options";
	public static final String ATTRIBUTE_STYLE  = "style";
	public static final String ATTRIBUTE_COMMAND_ID = "commandId";
	
	//Values for quickstart entry style
	public static final String PROP_STYLE_CHECK = "check";

	public static final String PROP_TOOL             = "tool";
	public static final String PROP_ACTION           = "action";
	public static final String PROP_TYPE             = "type";
	public static final String PROP_VENDOR           = "vendor";
	public static final String PROP_PART             = "part";
	public static final String PROP_NATURE          = "nature";		
	public static final String PROP_OPTION_ID        = "optionid";
	public static final String PROP_QSTYPE           = "qstype";
	public static final String PROP_SCRIPT           = "script";
	public static final String PROP_CHILD_ENABLEMENT_DEPENDENT = "childEnablementDependent";

	/**
	 * Both linking methods declare Exception, so code that builds the tree has to handle a failed
	 * link.
	 */
	void addChild(IQSEntryInternal child) throws Exception;
	void addParent(IQSEntryInternal parent) throws Exception;
	@Override
	int compareTo(IQSEntryInternal entry);
	void setEnabled(boolean enabled);
	void dispose();
	String getAction();
	String getTool();
	IQSEntryInternal[] getChildren();
	Object getData();
	String getId();
	Image getImage();
	ImageDescriptor getImageDescriptor();
	Properties getOptions();
	String getCommandID();
	String getLabel();
	String getOption(String key);
	int getOrder();
	/**
	 * Parents are given as an array of IDs, so an entry can sit under several parents.
	 */
	String[] getParentIds();
	String getTooltip();
	boolean isEnabled();
	int getType();
	boolean hasChildren();
	boolean isCppNature();
	boolean isShown();
	void print();
	void setData(Object data);
	/**
	 * Takes no argument; paired with isShown to mark an entry as displayed.
	 */
	void setShown();
	@Override
	String toString();
	String getLinkClassName();
	boolean isCollapsed();
	Image getBigImage();
	int getStyle();

}
