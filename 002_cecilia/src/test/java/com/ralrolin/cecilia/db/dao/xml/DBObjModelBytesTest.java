/*
 * Checks that DBObjModelBytes reads the whole save stream of a model when that stream is a
 * FileInputStream, keeping both the bytes and the size set on the source model.
 */
package com.ralrolin.cecilia.db.dao.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralrolin.cecilia.db.DBObjModel;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A model copied into bytes keeps its content when its stream to save is a file.
 */
public class DBObjModelBytesTest {

	@Test
	public void copiesAFileStream() throws Exception {
		byte[] content = "<cec.event/>\n".getBytes(StandardCharsets.UTF_8);
		File file = File.createTempFile("model", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), content);

		DBObjModel src = new DBObjModel();
		src.setSize(content.length);
		// The stream stays open while the copy is made, and try-with-resources closes it only
		// after both assertions.
		try (FileInputStream in = new FileInputStream(file)) {
			src.setStreamToSave(in);
			DBObjModelBytes copy = new DBObjModelBytes(src);
			assertArrayEquals(content, copy.getBytes());
			assertEquals(content.length, copy.getSize());
		}
	}
}
