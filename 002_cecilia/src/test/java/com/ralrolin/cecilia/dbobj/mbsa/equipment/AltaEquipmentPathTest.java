package com.ralrolin.cecilia.dbobj.mbsa.equipment;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * A path that ends on a dot after a sub name names no field.
 */
public class AltaEquipmentPathTest
{
    @Test
    public void trailingDotGivesNull()
    {
        AltaEquipment equipment = new AltaEquipment(null);
        // The sub exists, so only the empty name after the dot can give null.
        equipment.addSub(new AltaSub(new AltaEquipment(null), "pump"));

        assertNull(equipment.findFieldFromPath("pump."));
    }
}
