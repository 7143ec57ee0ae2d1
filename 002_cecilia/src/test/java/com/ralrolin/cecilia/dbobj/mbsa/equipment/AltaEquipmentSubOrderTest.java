package com.ralrolin.cecilia.dbobj.mbsa.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The sub-components of an equipment are kept ordered by their name (AltaObjWithName order), the
 * order the equipment editor, the tree and the export show them in.
 */
public class AltaEquipmentSubOrderTest
{
    /**
     * Names in list order, so that orders can be compared as lists of strings.
     */
    private static List<String> names(List<AltaSub> subs)
    {
        List<String> result = new ArrayList<String>();
        for (AltaSub sub : subs)
            result.add(sub.getName());
        return result;
    }

    @Test
    public void subsStaySortedByName()
    {
        AltaEquipment equipment = new AltaEquipment(null);
        AltaSub pump = new AltaSub(null, "pump");
        equipment.addSub(pump);
        equipment.addSub(new AltaSub(null, "alarm"));
        equipment.addSub(new AltaSub(null, "Valve"));
        equipment.addSub(new AltaSub(null, "b2"));
        equipment.addSub(new AltaSub(null, "zone"));

        // case-sensitive order of the names: upper case first
        List<String> expected = Arrays.asList("Valve", "alarm", "b2", "pump", "zone");
        assertEquals(expected, names(equipment.getListSubs()));
        assertSame(pump, equipment.getSub("pump"));

        // a renamed sub goes to its place again when the subs are set back
        pump.setName("a1");
        // 'a1' sorts after 'Valve' and before 'alarm', since 'V' comes before 'a' and '1' comes
        // before 'l' in char order.
        equipment.setSubs(new ArrayList<AltaSub>(equipment.getListSubs()));
        assertEquals(Arrays.asList("Valve", "a1", "alarm", "b2", "zone"), names(equipment.getListSubs()));

        // natural order (export tables) is the same order
        List<AltaSub> copy = new ArrayList<AltaSub>(equipment.getSubs());
        // The copy is shuffled first, so the sort alone sets the order that is compared.
        Collections.shuffle(copy);
        Collections.sort(copy);
        assertEquals(names(equipment.getListSubs()), names(copy));
    }
}
