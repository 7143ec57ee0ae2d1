/*
 * JUnit tests for CompareDiffText.startDiff. Each test passes two strings and the expected ordered
 * list of Diff segments tagged EQUALS, REMOVED or ADDED. The cases go from whole-string insertion,
 * deletion and replacement, through shared prefixes and suffixes, to a repeated newline and a
 * multi-line text with edits inside lines. startTest checks the segment count first, then each
 * segment in order.
 */
package com.ralrolin.cecilia.dbobj.wrap.compareConflict.Test;

import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareDiffText;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareDiffText.Diff;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;


public class CompareDiffTextTU
{


	@Test
	public void testCompareSimpleText()
		{
		// When one side is empty, the other side comes back as a single REMOVED or ADDED segment,
		// and identical inputs give a single EQUALS segment.
		String txtNull = "";
		String txtA = "AaBbCc";
		String txtB = "CcBbAa";
		startTest(txtA, txtNull, new Diff(CompareDiffText.DiffType.REMOVED, txtA));
		startTest(txtNull, txtA, new Diff(CompareDiffText.DiffType.ADDED, txtA));
		startTest(txtA, txtA, new Diff(CompareDiffText.DiffType.EQUALS, txtA));
		// Both strings contain "Bb" in the middle, yet the expected result is all of A removed and
		// then all of B added, so that short middle match is not reported as EQUALS.
		startTest(txtA, txtB, new Diff(CompareDiffText.DiffType.REMOVED, txtA), new Diff(CompareDiffText.DiffType.ADDED, txtB));
		}

	@Test
	public void testComparePreffixSuffixText()
		{
		String preffix = "Preffix";
		String txtA = "a015b035-b4fe-47d7-9d2e-378e2f4d8e49";
		String suffix = "Suffix";
		// A dropped prefix gives REMOVED then EQUALS, and an appended suffix gives EQUALS then
		// ADDED. In the third case the shared prefix and suffix are EQUALS around the differing
		// middle, with the removal listed before the addition.
		startTest(preffix + txtA, txtA, new Diff(CompareDiffText.DiffType.REMOVED, preffix), new Diff(CompareDiffText.DiffType.EQUALS, txtA));
		startTest(txtA, txtA + suffix, new Diff(CompareDiffText.DiffType.EQUALS, txtA), new Diff(CompareDiffText.DiffType.ADDED, suffix));
		String txtB = "30dfe80b-2a01-4588-acf5-8a97a19188a8";
		startTest(preffix + txtA + suffix, preffix + txtB + suffix,
			new Diff(CompareDiffText.DiffType.EQUALS, preffix),
			new Diff(CompareDiffText.DiffType.REMOVED, txtA),
			new Diff(CompareDiffText.DiffType.ADDED, txtB),
			new Diff(CompareDiffText.DiffType.EQUALS, suffix));
		}


	@Test
	public void testCompareFFT2042()
		{
		String txtA = "assert\n\ntoto=true;";
		String txtB = "assert\n\n\ntoto=true;";
		// B has one more newline than A. The expected split is "assert\n\n" equal, one "\n" added,
		// then "toto=true;" equal, so the insertion is placed after the two shared newlines.
		startTest(txtA, txtB, new Diff(CompareDiffText.DiffType.EQUALS, "assert\n\n"), new Diff(CompareDiffText.DiffType.ADDED, "\n"), new Diff(CompareDiffText.DiffType.EQUALS, "toto=true;"));
		}

	@Test
	public void testCompareComplexText()
		{
		StringBuilder sb = new StringBuilder();
		sb.append("Lorem ipsum dolor sit amet, consectetur adipiscing elit.\n");
		sb.append("Maecenas et magna mattis, rutrum augue in, euismod orci.\n");
		sb.append("Mauris semper ex nec mi dignissim, et gravida tellus ullamcorper.\n");
		sb.append("Praesent sit amet erat non quam porttitor posuere in at arcu.\n");
		sb.append("Curabitur et ex sed elit tempor imperdiet.\n");
		sb.append("Sed rhoncus egestas orci, ut finibus ex pellentesque sit amet.");
		String txtA = sb.toString();

		sb = new StringBuilder();
		sb.append("Lorem ipsum dolor sit amet, consectetur adipiscing elit.\n");
		sb.append("Maecenas et magna mattis, Changement de texte ici. rutrum augue in, euismod orci.\n");
		sb.append("OMauris semper ex nec mi dignossim, et gravida tellus ullamcorperO.\n");
		sb.append("Passe sit amet erat non quamcamole porttitor posuere in at arbalettu.\n");
		sb.append("Curabitur et ex sed elit  imperdiet.\n");
		sb.append("\n");
		sb.append("Sed rhoncus egestas orci, ut finibus ex pellentesque sit amet.");
		String txtB = sb.toString();
	
		// Concatenating the EQUALS and REMOVED parts rebuilds txtA, and EQUALS plus ADDED rebuilds
		// txtB. Edited sentences come out as one REMOVED/ADDED pair each, not as single-character
		// edits, while shared pieces such as ".\nP" stay EQUALS. The extra blank line shows up as
		// an ADDED "\n" between " imperdiet." and "\nSed".
		startTest(txtA, txtB,
			new Diff(CompareDiffText.DiffType.EQUALS, "Lorem ipsum dolor sit amet, consectetur adipiscing elit.\nMaecenas et magna mattis, "),
			new Diff(CompareDiffText.DiffType.ADDED, "Changement de texte ici. "),
			new Diff(CompareDiffText.DiffType.EQUALS, "rutrum augue in, euismod orci.\n"),
			new Diff(CompareDiffText.DiffType.REMOVED, "Mauris semper ex nec mi dignissim, et gravida tellus ullamcorper"),
			new Diff(CompareDiffText.DiffType.ADDED, "OMauris semper ex nec mi dignossim, et gravida tellus ullamcorperO"),
			new Diff(CompareDiffText.DiffType.EQUALS, ".\nP"),
			new Diff(CompareDiffText.DiffType.REMOVED, "raesent sit amet erat non quam porttitor posuere in at arc"),
			new Diff(CompareDiffText.DiffType.ADDED, "asse sit amet erat non quamcamole porttitor posuere in at arbalett"),
			new Diff(CompareDiffText.DiffType.EQUALS, "u.\nCurabitur et ex sed elit "),
			new Diff(CompareDiffText.DiffType.REMOVED, "tempor"),
			new Diff(CompareDiffText.DiffType.EQUALS, " imperdiet."),
			new Diff(CompareDiffText.DiffType.ADDED, "\n"),
			new Diff(CompareDiffText.DiffType.EQUALS, "\nSed rhoncus egestas orci, ut finibus ex pellentesque sit amet."));
		}


	private void startTest(String txtA, String txtB, Diff... diffs)
		{
		List<Diff> diffRes = CompareDiffText.startDiff(txtA, txtB);
		// The count is checked first so the index loop cannot run past the shorter list, and on a
		// mismatch the actual list is printed before failing. Each pair is then compared through
		// Diff's equals.
		if (diffRes.size() != diffs.length)
			{
			System.out.println(diffRes);
			Assert.fail("Difference entre les tailles des diffs.");
			}
		for (int i = 0; i < diffRes.size(); i++)
			{
			Diff diffRef = diffs[i];
			Diff diffRes2 = diffRes.get(i);
			Assert.assertEquals(diffRes2, diffRef);
			}
		}

	}
