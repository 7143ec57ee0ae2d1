/*
 * Rebuilds a file that arrives as numbered parts and writes it into the temp directory.
 * getFileReceiver keeps one receiver per FILENAME in a static map. manageMessage stores each part
 * in slot PARTNUMBER, and when every slot is filled writeFile either writes the parts in order or,
 * for ZIPPED transfers, rebuilds the zip and unpacks it. writeFile ends in cleanMemory, which
 * drops the parts and unregisters the receiver, so a later transfer of the same name gets a new
 * one.
 */
package com.ralrolin.cecilia.lib.distrib.filetransfert;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.jxtautility.DistribException;
import com.ralrolin.cecilia.lib.distrib.jxtautility.FileDirDeletor;
import com.ralrolin.cecilia.lib.distrib.jxtautility.JXTAException;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import net.jxta.endpoint.Message;
import net.jxta.endpoint.MessageElement;

public class ByteFileReceiver
{
	protected static Map<String, ByteFileReceiver> _fileReceivers = new HashMap<String, ByteFileReceiver>();

	protected String _filename;
	protected int _lastpart = -1;
	protected boolean _zipped = false;
	protected byte[][] _parts;

	protected ByteFileReceiver(MessageInfoAnalyser info) throws DistribException
	{
		initialize(info);
	}

	/**
	 * Creating a receiver throws DistribException when NUMBEROFPARTS or FILENAME is missing, and a
	 * non-numeric count throws NumberFormatException.
	 */
	public synchronized static ByteFileReceiver getFileReceiver(MessageInfoAnalyser info) throws DistribException
	{
		String filename = info.getAttribut("FILENAME");
		ByteFileReceiver receiver = _fileReceivers.get(filename);
		if (receiver == null)
		{
			receiver = new ByteFileReceiver(info);
			_fileReceivers.put(filename, receiver);
		}
		return receiver;
	}

	protected void initialize(MessageInfoAnalyser info) throws DistribException
	{
		String last = info.getAttribut("NUMBEROFPARTS");
		String name = info.getAttribut("FILENAME");

		if (last == null || name == null || name.equals(""))
		{
			throw new DistribException("No Valid Info Element in message");
		}

		String format = info.getAttribut("FILEFORMAT");
		if (format != null && format.equals("ZIPPED"))
		{
			_zipped = true;
		}

		_lastpart = Integer.parseInt(last);
		// The count sizes the array, so each PARTNUMBER must lie in 0..count-1 or storing it
		// throws ArrayIndexOutOfBoundsException.
		_parts = new byte[_lastpart][];
		_filename = name;
	}

	/**
	 * With a count of 0 the loop does not run, so a zero-part file counts as complete at once.
	 */
	protected boolean isEveryPartOK()
	{
		for (int i = 0; i < _lastpart; i++)
		{
			byte[] part = _parts[i];
			if (part == null)
				return false;
		}
		return true;
	}

	// To ensure that the file is written only once
	protected String mutex = "mutexWrite";
	/**
	 * Set once the file is written; mutex is a string literal and thus the same interned object
	 * for every receiver, so parts of all files are handled one at a time.
	 */
	protected boolean _alreadyWriten = false;

	protected boolean writeFile()
	{
		if (_zipped)
		{
			try
			{
				File tmpZip = File.createTempFile("tmp", ".zip", JXTAProperties.getTempDir());
				RandomAccessFile raf = new RandomAccessFile(tmpZip, "rw");
				for (int i = 0; i < _lastpart; i++)
				{
					// Parts go at multiples of 63000, the sender's chunk size, so part 2 lands at
					// byte 126000.
					raf.seek(i * 63000);
					raf.write(_parts[i]);
				}
				raf.close();

				// The zip is unpacked into the temp directory and deleted; FILENAME is not used
				// for output in this branch.
				ZipUtility.unCompressFiles(tmpZip.getAbsolutePath(), JXTAProperties.getTempDir().getAbsolutePath());
				FileDirDeletor.deleteIfNotDir(tmpZip, true);
			}
			catch (IOException e1)
			{
				Loggeur.log(getClass(), Loggeur.ERROR, "ZIP " + e1.getMessage());
				Loggeur.log(PeerJXTA.class, Loggeur.ERROR, e1);
				cleanMemory();
				return false;
			}
		}
		else
		{
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(resolveInTempDir(_filename));
				if (_lastpart != 0)
				{
					for (int i = 0; i < _lastpart; i++)
					{
						fos.write(_parts[i]);
					}
				}
				else
				{
					Loggeur.log(getClass(), Loggeur.DEBUG, "Writing empty file : " + _filename);
					fos.write(new byte[0]);
				}
				fos.flush();
				fos.close();
			}
			catch (IOException e)
			{
				try
				{
					fos.close();
				}
				catch (Exception e1)
				{}
				Loggeur.log( getClass(), Loggeur.ERROR, e.getMessage());
				Loggeur.log(PeerJXTA.class, Loggeur.ERROR, e);
				cleanMemory();
				return false;
			}
		}

		cleanMemory();
		return true;
	}

	/**
	 * Throws IOException when the canonical target is not under the canonical temp directory, e.g.
	 * for ../a.txt. The added separator stops a sibling such as tmp2 from matching a base named
	 * tmp.
	 */
	private static File resolveInTempDir(String name) throws IOException
	{
		File base = JXTAProperties.getTempDir();
		File target = new File(base, name);
		String basePath = (base == null ? new File("") : base).getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		if (!target.getCanonicalPath().startsWith(basePath))
			throw new IOException("Invalid file name : " + name);
		return target;
	}

	/**
	 * Removal runs under the same class lock as getFileReceiver.
	 */
	protected void cleanMemory()
	{
		for (int i = 0; i < _lastpart; i++)
		{
			_parts[i] = null;
		}
		synchronized (ByteFileReceiver.class)
		{
			_fileReceivers.remove(_filename);
		}
	}

	public void manageMessage(Message message) throws DistribException
	{
		JXTAException ex = new JXTAException();
		ex.setTypeOfError(2);
		MessageElement infoElt = message.getMessageElement("INFO");
		MessageElement fileElt = message.getMessageElement("FILE");

		// Both elements are checked before any state changes.
		if (infoElt == null)
		{
			Loggeur.log( getClass(), Loggeur.ERROR, "Receiving File transfert Message with no INFO");
			ex.setCondition("Receiving File transfert Message with no INFO");
			throw ex;
		}
		if (fileElt == null)
		{
			Loggeur.log( getClass(), Loggeur.ERROR, "Receiving File transfert Message with no FILE ELEMENT");
			ex.setCondition("Receiving File transfert Message with no FILE ELEMENT");
			throw ex;
		}

		MessageInfoAnalyser info = new MessageInfoAnalyser(infoElt);
		// double is not probable but ....
		synchronized (mutex)
		{
			if (_alreadyWriten)
			{
				Loggeur.log( getClass(), Loggeur.SEVERE, "File already writen :" + _filename);
				Loggeur.log(PeerJXTA.class, Loggeur.SEVERE, "File already writen :" + _filename);
				return;
			}

			// The constructor normally sets the count already, so this runs only while it is still
			// -1.
			if (_lastpart == -1)
			{
				initialize(info);
			}

			String curPart = info.getAttribut("PARTNUMBER");
			if (curPart == null)
			{
				ex.setCondition("Receiving File transfert Message with no PARTNUMBER");
				throw ex;
			}

			int partnumber = Integer.parseInt(curPart);

			// With zero parts the array is empty, so the FILE bytes are ignored.
			if (_lastpart != 0)
				_parts[partnumber] = fileElt.getBytes(false);

			Loggeur.log( getClass(), Loggeur.FINE, _filename + " " + (partnumber + 1) + "/" + _lastpart);

			if (isEveryPartOK())
			{
				// The flag is set whatever writeFile returned; writeFile has already unregistered
				// this receiver, so new messages for the name reach a fresh one.
				writeFile();
				// preventing to write the file twice if simultaneous reception
				_alreadyWriten = true;
			}
		}
	}

}
