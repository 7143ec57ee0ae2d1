/*
 * Builds FMEA tables in memory through DBTableFMEA and its Fmea model, writes each one after a
 * database XML header, and reads it into a new DBTableFMEA on the same folder. The tests then
 * compare definitions, values, relations and column settings. Most tests go through writeAndRead,
 * while writeAndReadBack does the same steps inline with a larger model. Several tests put XML
 * special characters into names to check escaping, and others check that sort data and column
 * alignment survive the round trip.
 */
package com.ralrolin.cecilia.dbobj.fmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttributeDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntity;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntityDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaGraphicPropertyCollection;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaRelation;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaRelationDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.SortData;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.SwingConstants;

import org.junit.Test;

/**
 * An FMEA table edited through its model, written as the database stores it (DBTableFMEA.toXML)
 * and read back (DBAbstractFMEA.readXml, FmeaXMLReader) holds the same definitions, values and
 * relations.
 */
public class FmeaXmlRoundTripTest
{
	@Test
	public void writeAndReadBack() throws Exception
	{
		// The table is built on a version folder named 1.0 under a named analysis folder owned by
		// the user.
		DBUser user = new DBUser(1, "tester");
		DBFolder analysis = new DBFolder();
		analysis.setName("Analysis");
		analysis.setUserOwner(user);
		DBFolder folder = new DBFolder(analysis, user);
		folder.setName("1.0");

		DBTableFMEA table = new DBTableFMEA(folder);
		Fmea fmea = table.getFMEA();

		// The reader looks up definitions and entities by these key strings, so they must match
		// the later getEntityDefinition, getAttributeDefinition and getEntity calls.
		FmeaEntityDefinition function = new FmeaEntityDefinition("EntityDefinition100");
		function.setName("Function");
		FmeaAttributeDefinition rate = new FmeaAttributeDefinition("AttributeDefinition100", "Rate");
		rate.setType(FmeaAttributeDefinition.Double_2);
		rate.addTypeProperty("MORE_OR_EQUAL", "0");
		function.addAttributeDefinition(rate);
		fmea.addEntityDefinition(function);
		FmeaEntityDefinition failure = new FmeaEntityDefinition("EntityDefinition101");
		failure.setName("Failure");
		fmea.addEntityDefinition(failure);
		// Links function, as source, to failure, as target, by their keys; the relation is then
		// read from the pump side.
		FmeaRelationDefinition relDef = new FmeaRelationDefinition("RelationDefinition100", function.getKey(), failure.getKey(),
				FmeaRelationDefinition.One_to_Many);
		fmea.addRelationDefinition(relDef);
		// After this single addition, the read-back expects an entity path of size 2.
		fmea.getModel().addToEntityPath(failure);
		fmea.getModel().getTableDefinition().addColumnDefinition(
				new FmeaColumnDefinition(null, "Function", function, function.getAttributeDefinition(function.getKey())));
		fmea.getModel().getTableDefinition().addColumnDefinition(new FmeaColumnDefinition(null, "Rate", function, rate));

		// The ampersand must be escaped when written and restored when read, because getEntity
		// below looks the entity up by the plain name.
		FmeaEntity pump = fmea.createEntity(function, "Pump & valve");
		// The read-back compares the value with equals, so the written text must parse back to
		// exactly the same double.
		pump.setAttributeValue(rate.getKey(), Double.valueOf(1.5e-5));
		FmeaEntity leak = fmea.createEntity(failure, "Leak");
		fmea.addRelation(new FmeaRelation(relDef, pump, leak));

		StringWriter out = new StringWriter();
		DBObjectXmlUtility.appendXMLHeader(out);
		table.toXML(out);

		DBTableFMEA read = new DBTableFMEA(folder);
		// A second table on the same folder is filled only from the written XML, so every check
		// below depends on the round trip.
		assertTrue(read.readXml(null, new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8))));
		Fmea fmea2 = read.getFMEA();

		// 2 entity definitions: Function and Failure.
		assertEquals(2, fmea2.getModel().getEntityDefinitions().length);
		assertEquals("Failure", fmea2.getModel().getEntityDefinition("EntityDefinition101").getName());
		assertEquals(2, fmea2.getModel().getEntityPath().size());
		assertEquals(2, fmea2.getModel().getTableDefinition().getColumnCount());
		FmeaAttributeDefinition rate2 = fmea2.getModel().getEntityDefinition("EntityDefinition100").getAttributeDefinition("AttributeDefinition100");
		assertEquals(FmeaAttributeDefinition.Double_2, rate2.getType());

		FmeaEntity pump2 = fmea2.getEntity("EntityDefinition100", "Pump & valve");
		assertNotNull(pump2);
		assertEquals(Double.valueOf(1.5e-5), pump2.getAttributeValue("AttributeDefinition100"));
		// getRelations is read as a raw map, keyed by the related entity definition's key, whose
		// value is a map of related entities; the single value must be Leak.
		Map related = (Map) pump2.getRelations().get("EntityDefinition101");
		assertNotNull(related);
		assertEquals("Leak", ((FmeaEntity) related.values().iterator().next()).getName());
	}

	@Test
	public void columnNameWithAmpersandReadsBack() throws Exception
	{
		DBTableFMEA table = new DBTableFMEA(newFolder());
		FmeaEntityDefinition function = new FmeaEntityDefinition("EntityDefinition100");
		function.setName("Function");
		table.getFMEA().addEntityDefinition(function);
		table.getFMEA().getModel().getTableDefinition().addColumnDefinition(
				new FmeaColumnDefinition(null, "Cost & \"rate\"", function, function.getAttributeDefinition(function.getKey())));

		// The name mixes an ampersand and double quotes, both of which must be escaped inside an
		// XML attribute value.
		DBTableFMEA read = writeAndRead(table);
		assertEquals("Cost & \"rate\"", read.getFMEA().getModel().getTableDefinition().getColumnDefinition(0).getName());
	}

	@Test
	public void sortColumnWithEmptyGroupFormulaIsSaved() throws Exception
	{
		DBTableFMEA table = new DBTableFMEA(newFolder());
		FmeaEntityDefinition function = new FmeaEntityDefinition("EntityDefinition100");
		function.setName("Function");
		table.getFMEA().addEntityDefinition(function);
		FmeaColumnDefinition column = new FmeaColumnDefinition(null, "Function", function, function.getAttributeDefinition(function.getKey()));
		table.getFMEA().getModel().getTableDefinition().addColumnDefinition(column);
		// As SortDlg does when the formula box of a sort column is ticked.
		SortData sortData = new SortData(true);
		// One sort column, with its formula flag set but no formula text given.
		sortData.addColumn(column, "ascending");
		sortData.setColumnFormula(column, true);
		table.getFMEA().getModel().setSortData(sortData);

		DBTableFMEA read = writeAndRead(table);
		// The sort column must still be there after reading.
		assertEquals(1, read.getFMEA().getModel().getSortData().getColumnCount());
	}

	/** Entity and attribute definition names with XML special characters are read back as written. */
	@Test
	public void definitionNamesWithSpecialCharacters() throws Exception
	{
		DBTableFMEA table = new DBTableFMEA(newFolder());
		Fmea fmea = table.getFMEA();
		FmeaEntityDefinition function = new FmeaEntityDefinition("EntityDefinition100");
		// Quotes and an ampersand in the entity definition name.
		function.setName("Function & \"role\"");
		// Angle brackets and an ampersand in the attribute definition name.
		FmeaAttributeDefinition rate = new FmeaAttributeDefinition("AttributeDefinition100", "Rate <per hour> & cost");
		rate.setType(FmeaAttributeDefinition.Double_2);
		function.addAttributeDefinition(rate);
		fmea.addEntityDefinition(function);

		Fmea fmea2 = writeAndRead(table).getFMEA();
		FmeaEntityDefinition function2 = fmea2.getModel().getEntityDefinition("EntityDefinition100");
		assertEquals("Function & \"role\"", function2.getName());
		assertEquals("Rate <per hour> & cost", function2.getAttributeDefinition("AttributeDefinition100").getName());
	}

	/** A column's horizontal alignment is read back as set, not as CENTER. */
	@Test
	public void columnAlignmentIsKept() throws Exception
	{
		DBTableFMEA table = new DBTableFMEA(newFolder());
		Fmea fmea = table.getFMEA();
		FmeaEntityDefinition function = new FmeaEntityDefinition("EntityDefinition100");
		function.setName("Function");
		fmea.addEntityDefinition(function);
		FmeaColumnDefinition column = new FmeaColumnDefinition(null, "Function", function, function.getAttributeDefinition(function.getKey()));
		// The stored value is HA_LEFT, but the read-back is compared with SwingConstants.LEFT, so
		// reading must turn the stored value into the Swing alignment constant.
		column.getGraphicProperties().putProperty(FmeaGraphicPropertyCollection.horizontalAlignment, FmeaGraphicPropertyCollection.HA_LEFT);
		fmea.getModel().getTableDefinition().addColumnDefinition(column);

		Fmea fmea2 = writeAndRead(table).getFMEA();
		assertEquals(Integer.valueOf(SwingConstants.LEFT),
				fmea2.getModel().getTableDefinition().getColumnDefinition(0).getGraphicProperties().getHorizontalAlignment());
	}

	/**
	 * The same folder layout as writeAndReadBack: a version named 1.0 under an analysis folder
	 * owned by the user.
	 */
	private static DBFolder newFolder()
	{
		DBUser user = new DBUser(1, "tester");
		DBFolder analysis = new DBFolder();
		analysis.setName("Analysis");
		analysis.setUserOwner(user);
		DBFolder folder = new DBFolder(analysis, user);
		folder.setName("1.0");
		return folder;
	}

	/**
	 * Writes the table after the XML header, as the database stores it, then reads it into a fresh
	 * DBTableFMEA on the same folder. The readXml result is asserted here, so callers only check
	 * content.
	 */
	private static DBTableFMEA writeAndRead(DBTableFMEA table) throws Exception
	{
		StringWriter out = new StringWriter();
		DBObjectXmlUtility.appendXMLHeader(out);
		table.toXML(out);
		DBTableFMEA read = new DBTableFMEA(table.getDBFolder());
		assertTrue(read.readXml(null, new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8))));
		return read;
	}
}
