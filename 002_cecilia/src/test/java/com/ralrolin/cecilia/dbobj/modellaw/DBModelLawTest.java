package com.ralrolin.cecilia.dbobj.modellaw;

import static org.junit.Assert.assertEquals;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;

import java.util.Collection;

import org.junit.Test;

/**
 * A law model whose law is not set yet still gives the relations of its folders.
 */
public class DBModelLawTest {

	@Test
	public void useRelationsWithoutLaw() {
		DBModelLaw model = new DBModelLaw(new DBFolder(10));
		model.setApplication(new DBFolder(11));
		// With no law set, the only use relation goes to the application folder, id 11. The
		// model's own folder, id 10, is not among them.
		Collection<DBRelation> relations = model.getUseRelations();
		assertEquals(1, relations.size());
		assertEquals(11, relations.iterator().next().getDestination().getID());
	}
}
