/*
 * A file-chooser filter that accepts directories, plus files whose path ends with any configured
 * suffix, optionally requiring read or write permission. It can also append the first suffix to a
 * path or strip a matching suffix from one. The verify and add methods return this, so calls can
 * be chained after the constructor.
 */
package com.ralrolin.cecilia.core.swing.other;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * File filter which allow several extention ('.obj' or '.obj;.objz' )
 * Methods are added to replace defaut extention on file
 *
 */
public class FileFilterExtention extends FileFilter
{
String _description;
ArrayList<String> _extentions;

boolean _read;
boolean _write;

public FileFilterExtention(String description, String ext)
	{
	_description=description;
	_extentions=new ArrayList<String>();
	// ext is split on ';'; e.g. ".obj;.objz" gives [".obj", ".objz"]. StringTokenizer drops empty
	// tokens.
	addExtention(ext);
	_read=false;
	_write=false;
	}

@Override
public String getDescription() { return _description; }

public FileFilterExtention verifyRead(boolean read) { _read=read; return this; }
public FileFilterExtention verifyWrite(boolean write) { _write=write; return this; }
public FileFilterExtention addExtention(String ext)
	{
	StringTokenizer st=new StringTokenizer(ext, ";");
	while (st.hasMoreTokens())
		_extentions.add(st.nextToken());
	return this;
	}
public boolean verifyExtention(File f)
	{
	// Only the path is lower-cased, not the suffixes, so "A.OBJ" matches ".obj" but a suffix given
	// as ".OBJ" never matches. No dot is required, so "obj" would also match "xobj".
	String pathname=f.getPath().toLowerCase();
	
	for (int i=_extentions.size()-1; i>=0; i--)
		{
		if(pathname.endsWith(_extentions.get(i)))
			return true;
		}
		return false;
	}

public boolean verifyReadWrite(File f)
	{
	if (_read && !f.canRead()) return false;
	if (_write && !f.canWrite()) return false;
	return true;
	}

@Override
public boolean accept(File f)
	{
	// Directories are always accepted so the chooser can still navigate.
	if(f.isDirectory())
		return true;

	if (!f.isFile())
		return false;
	if (!verifyExtention(f))
		return false;
	if (!verifyReadWrite(f))
		return false;

	return true;
	}

//====================================================================================================
// File method to add extention automatically
//====================================================================================================
public File addDefaultExtention(File f)
	{
	if (!verifyExtention(f))
		f=new File(f.getAbsolutePath()+_extentions.get(0));
	return f;
	}
public String removeDefaultExtention(File f)
	{
	String pathname=f.getPath().toLowerCase();
	
	for (int i=_extentions.size()-1; i>=0; i--)
		{
		if(pathname.endsWith(_extentions.get(i)))
			return f.getPath().substring(0, pathname.length()-_extentions.get(i).length());
		}
	return f.getPath();
	}

//====================================================================================================
// utilitaire: recupere le fichier resultat de la selection d'un FileChooser.
// Juste au dessus, il ajoute automatiquement l'extension par default si elle n'est pas deja presente.
//====================================================================================================
static public File addDefaultExtention(JFileChooser fileChooser)
	{
	FileFilter filter=fileChooser.getFileFilter();
	File f=fileChooser.getSelectedFile();
	
	// Any other filter type leaves the selected file unchanged.
	if (filter instanceof FileFilterExtention)
		f=((FileFilterExtention)filter).addDefaultExtention(f);
	
	return f;
	}
}
