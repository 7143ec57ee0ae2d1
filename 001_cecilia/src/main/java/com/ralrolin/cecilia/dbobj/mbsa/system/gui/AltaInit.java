package com.ralrolin.cecilia.dbobj.mbsa.system.gui;

import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;

/**
 * Description d'un paramètre d'initialisations dans le cadre d'une configuration Altarica.
 */
class AltaInit {
	String   _path;
	AltaType _type;
	String   _value;
	boolean  _bError;
	AltaInit(String path,AltaType type,String value) {
		_path  = path;
		_type  = type;
		_value = value;
		_bError = _type==null;
		if (!_bError && !_type.valueExist(_value)) {
			_bError = true;
		}
	}
	/**
	 * 
	 * @param value new value
	 */
	public void setValue(String value) {
		_value = value;
		if (_type!=null) {
			_bError = !_type.valueExist(_value);
		}
	}
	/**
	 * Get the Path of the internal variable to be initialized
	 * @return path of the internal variable to be initialized
	 */
	String getPath() {
		return this._path;
	}
	/**
	 * Get the type of the internal variable
	 * @return type of the internal variable
	 */
	AltaType getType() {
		return this._type;
	}
	/**
	 * Get default initial value of the internal variable
	 * @return default initial value of the internal variable
	 */
	String getValue() {
		return this._value;
	}
	/**
	 * @return true if an error is detected on parameter initialization (e. g. the current value is not allowed by the type)
	 */
	boolean withError() {
		return this._bError;
	}
}
