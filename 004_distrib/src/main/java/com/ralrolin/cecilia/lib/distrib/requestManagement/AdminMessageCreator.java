/*
 * Builds JXTA administration messages. The constructor fixes the admin type, associated UID and
 * sender ID, addAttribut collects extra key/value pairs, and createMessage merges all of them into
 * one attribute map passed to MessageUtility.
 */
package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.jxtautility.MessageUtility;

import java.util.HashMap;

import net.jxta.endpoint.Message;

public class AdminMessageCreator {

	protected int _type;
	protected String _associatedUID;
	protected String _affectedOwner;
	private HashMap<String,String >_map;
	
	public AdminMessageCreator(int type, String associatedUID, String ownerID){
		_associatedUID = associatedUID;
		_type = type;
		_affectedOwner = ownerID;
		_map = new HashMap<String, String>();
		
	}
	
	public Message createMessage(){
		HashMap<String, String> attMap = new HashMap<String, String>();
		attMap.put("MESSAGETYPE", "ADMINISTRATION");
		attMap.put("ADMINTYPE", String.valueOf(_type));
		attMap.put("UID", _associatedUID);
		attMap.put("SENDERID", _affectedOwner);
		// Extra attributes are merged last, so an added key such as UID replaces the fixed value.
		attMap.putAll(_map);
		return MessageUtility.createMessageWithInfo(attMap, _affectedOwner);
		
	}
	
	public void addAttribut(String key, String value){
		_map.put(key, value);
	}
}
