package com.ralrolin.cecilia.lib.util.collection;

import com.ralrolin.cecilia.lib.util.TestUtility;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Assert;
import org.junit.Test;

/**
 * TreeRank as the sorted rows of SortFilterModel, IdentityHashSet as the delegators of
 * DelegateAction.
 */
public class CollectionTest extends TestUtility {

    /** Rows are read by rank in the order of the comparator; equal rows keep their order. */
    @Test
    public void testTreeRankOrder() {
        TreeRank<String> rank = new TreeRank<String>(Comparator.comparingInt(String::length));
        rank.addAll(Arrays.asList("bb", "a", "cc", "b", "aaa"));
        // Ties on length keep the order of addition: "bb" before "cc", "a" before "b".
        Assert.assertEquals(Arrays.asList("a", "b", "bb", "cc", "aaa"), rank);
        // Index 3 is the fourth row in comparator order, not the fourth row added.
        Assert.assertEquals("cc", rank.get(3));
    }

    /** Two equal but distinct actions are two delegators; only the same one is removed. */
    @Test
    public void testIdentityHashSet() {
        // Two distinct objects with equal content; an equals-based set would keep only one.
        String a1 = new String("act");
        String a2 = new String("act");
        IdentityHashSet<String> set = new IdentityHashSet<String>();
        Assert.assertTrue(set.add(a1));
        Assert.assertTrue(set.add(a2));
        Assert.assertFalse(set.add(a1));
        Assert.assertEquals(2, set.size());
        // An equal but distinct string is not found: membership is by identity.
        Assert.assertFalse(set.contains(new String("act")));
        Assert.assertTrue(set.remove(a1));
        Assert.assertFalse(set.remove(a1));
        Assert.assertSame(a2, set.iterator().next());
    }
}
