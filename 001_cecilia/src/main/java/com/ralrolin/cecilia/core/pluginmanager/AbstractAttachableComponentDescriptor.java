package com.ralrolin.cecilia.core.pluginmanager;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Description of a component attached to a container
 *
 */
public abstract class AbstractAttachableComponentDescriptor implements AttachableComponentDescriptor{
	
	/**
	 * Maps a descriptor type name to the class that newInstance creates.
	 */
	private static Map _classes = new HashMap();
	static {
		_classes.put(TYPE_ITEM_ACTION, ItemDescriptor.class);
		_classes.put(TYPE_MENU, MenuDescriptor.class);
		_classes.put(TYPE_SEPARATOR, SeparatorDescriptor.class);
	}
	
	 int		_position;
	 String	_containerPath;
	 String	_containerType;
	
	String _type = null;
	
	/**
	 * Constructeur
	 * @param type le type de la node
	 */
	public AbstractAttachableComponentDescriptor(String type){
		// Container type, path and position stay unset until readNode or the setters fill them.
		this._type = type;
	}
	
	/**
	 * @param containerType type of the container of the parent
	 * @param containerPath path of the parent component
	 * @param position position in the container
	 */
	public AbstractAttachableComponentDescriptor(String containerType, String containerPath, int position) {
		super();
		_containerType = containerType;
		_containerPath = containerPath;
		_position = position;
		
	}
	
	/**
	 * @return container path
	 */
	public String getContainerPath(){
		return _containerPath;
	}
	
	/**
	 * @return container type
	 */
	public String getContainerType(){
		return _containerType;
	}
	
	/**
	 * @return position in the container
	 */
	public int getPosition(){
		return _position;
	}
	
	/**
	 * @param pos position in the container
	 */
	public void setPosition(int pos) {
		_position = pos;
	}
	
	public void setContainerPath(String containerPath) {
		_containerPath = containerPath;
	}
	
	public void setContainerType(String containerType) {
		_containerType = containerType;
	}
	
	
	public void readNode( Node node ){
		// Every attribute is required. A missing one throws NullPointerException, and a
		// non-integer POSITION throws NumberFormatException.
		_type = node.getAttributes().getNamedItem( "TYPE" ).getNodeValue();          //$NON-NLS-1$
		_containerType = node.getAttributes().getNamedItem( "CONTAINER_TYPE" ).getNodeValue(); //$NON-NLS-1$
		_containerPath = node.getAttributes().getNamedItem( "CONTAINER_PATH" ).getNodeValue(); //$NON-NLS-1$
		_position = Integer.parseInt( node.getAttributes().getNamedItem( "POSITION" ).getNodeValue() );       //$NON-NLS-1$
	}
	
	/**
	 * @param buf buffer for format
	 * @throws IOException
	 */
	public void write( BufferedWriter buf ) throws IOException{
		// The leading spaces only indent the element inside the surrounding file.
		buf.write( "      <ATTACHABLE_COMPONENT ");       //$NON-NLS-1$
		writeNodeAttributes(buf);
		buf.write("/>");      //$NON-NLS-1$
		buf.newLine();
	}
	
	
    public void writeNodeAttributes( BufferedWriter buf ) throws IOException{
        // Values are written without escaping, so a quote or ampersand in a path yields invalid
        // XML.
        buf.write("TYPE=\"" + _type + "\" " );         //$NON-NLS-1$ //$NON-NLS-2$
        buf.write("CONTAINER_TYPE=\"" + _containerType + "\" ");    //$NON-NLS-1$ //$NON-NLS-2$
        buf.write("CONTAINER_PATH=\"" + _containerPath + "\" "); //$NON-NLS-1$ //$NON-NLS-2$
        // Writes the same attribute names that readNode reads, so a written node can be read back.
        buf.write("POSITION=\"" + _position + "\" ");            //$NON-NLS-1$ //$NON-NLS-2$
    }
    
	/**
	 * To create the attachable component itself
	 * @return the component to attach
	 */
	public abstract Component createComponent();
	
	
	public static AbstractAttachableComponentDescriptor newInstance(String type){
		// An unknown type gives a null class. The resulting NullPointerException is caught, so the
		// method returns null.
		Class theClass = (Class)_classes.get( type );
		try{
			// Needs a no-argument constructor on the mapped class.
			Constructor theConstructor = theClass.getDeclaredConstructor();
			return (AbstractAttachableComponentDescriptor)theConstructor.newInstance();
		}
		catch( Exception e ){
			e.printStackTrace();
			return null;
		}
	}
	
	
	public String toString(){
		StringBuilder buffer = new StringBuilder();
		buffer.append( "t='" ).append( _type ).append( "' " );            //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append( "ct='" ).append( _containerType ).append( "' " );  //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append( "cp='" ).append( _containerPath ).append( "' " );  //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append( "p='" ).append( _position ).append( "'" );         //$NON-NLS-1$ //$NON-NLS-2$
		return buffer.toString();
	}

	
}
