/*
 * Checks that splitWordsLimitedWidth wraps a long sentence at spaces into lines of at most 80
 * characters.
 */
package com.ralrolin.cecilia.lib.util.format;

import com.ralrolin.cecilia.lib.util.TestUtility;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class StringUtilitiesTest extends TestUtility {

    @Test
    public void testSplitLines() {
    	    // Every line but the last ends with a space: the space token still fits, and only the
    	    // following word overflows and starts a new line.
    	    List<String> expected = Arrays.asList(new String[] {"A star appears at the end of some event names. It indicates a failure that is ",
    	    		                                        "defined as a dormant failure but for which the dormancy was removed --for this ",
    	    		                                        "specific cut-- as part of the treatment of the cuts where all members are ",
    			                                        "latent."});
		List<String> actual = StringUtilities.splitWordsLimitedWidth("A star appears at the end of some event names. It indicates a failure that is defined as a dormant failure but for which the dormancy was removed --for this specific cut-- as part of the treatment of the cuts where all members are latent.", 80); 
    			                        
		// The last word is present because the method pushes a nonempty buffer after the loop
		// ends.
		Assert.assertEquals(expected, actual); 
    }
  
}
