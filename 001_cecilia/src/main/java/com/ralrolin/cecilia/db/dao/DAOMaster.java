/*
 * Static access point sharing one DAOBuilder; each getFactory call builds a new factory.
 */
package com.ralrolin.cecilia.db.dao;

public class DAOMaster  {
	static DAOBuilder _instance = new DAOBuilder();
	
	public static DAOBuilder getInstance() {
		return _instance;
	}
	
	public static DAOFactory getFactory(){
		return _instance.createFactory();
	}
}
