/*
 * Checks StringCodec against fixed expected strings: encodeTxt must put a backslash before each
 * backslash and double quote, and decodeTxt must reverse that. Malformed escapes must come through
 * decodeTxt unchanged. Quote and backslash are placed at the start, in the middle, at the end and
 * in both orders, which exercises the choice between the two indexOf results in encodeTxt.
 */
package com.ralrolin.cecilia.lib.util.format;

import com.ralrolin.cecilia.lib.util.TestUtility;

import org.junit.Assert;
import org.junit.Test;

public class StringCodecTest extends TestUtility {

    @Test
    public void testEncode() {
          // Expected strings are Java literals: in the second case the input is tom, a quote, tom,
          // and the encoded text is tom, a backslash, a quote, tom.
          Assert.assertEquals("tomtom", StringCodec.encodeTxt("tomtom"));
          Assert.assertEquals("tom\\\"tom", StringCodec.encodeTxt("tom\"tom"));
          Assert.assertEquals("tom\\\\tom", StringCodec.encodeTxt("tom\\tom"));
          Assert.assertEquals("\\\"tomtom", StringCodec.encodeTxt("\"tomtom"));
          Assert.assertEquals("\\\\tomtom", StringCodec.encodeTxt("\\tomtom"));
          Assert.assertEquals("tomtom\\\"", StringCodec.encodeTxt("tomtom\""));
          Assert.assertEquals("tomtom\\\\", StringCodec.encodeTxt("tomtom\\"));
          // Two escapes of the same kind check that the loop resumes one character after each
          // match instead of stopping at the first.
          Assert.assertEquals("tom\\\\tom\\\\tom", StringCodec.encodeTxt("tom\\tom\\tom"));
          // Here the quote comes first, so the later backslash must not be chosen; the next case
          // reverses the order.
          Assert.assertEquals("tom\\\"tom\\\\tom", StringCodec.encodeTxt("tom\"tom\\tom"));
          Assert.assertEquals("tom\\\\tom\\\"tom", StringCodec.encodeTxt("tom\\tom\"tom"));
          Assert.assertEquals("tom\\\"tom\\\"tom", StringCodec.encodeTxt("tom\"tom\"tom"));
          Assert.assertEquals("\\\"tomtom\\\"", StringCodec.encodeTxt("\"tomtom\""));
          Assert.assertEquals("\\\\tomtom\\\"", StringCodec.encodeTxt("\\tomtom\""));
          Assert.assertEquals("\\\"tomtom\\\\", StringCodec.encodeTxt("\"tomtom\\"));
          Assert.assertEquals("\\\\tomtom\\\\", StringCodec.encodeTxt("\\tomtom\\"));
          Assert.assertEquals("\\\\tom\\\"tom\\\\", StringCodec.encodeTxt("\\tom\"tom\\"));
          Assert.assertEquals("\\\"tom\\\"tom\\\\", StringCodec.encodeTxt("\"tom\"tom\\"));
          Assert.assertEquals("\\\\tom\\\"tom\\\"", StringCodec.encodeTxt("\\tom\"tom\""));
          Assert.assertEquals("\\\"tom\\\"tom\\\"", StringCodec.encodeTxt("\"tom\"tom\""));
    }
    @Test
    public void testDecode() {
          // Each case is an encode case reversed, so the two tests together show that decodeTxt
          // undoes encodeTxt for these inputs.
          Assert.assertEquals("tomtom", StringCodec.decodeTxt("tomtom"));
          Assert.assertEquals("tom\"tom", StringCodec.decodeTxt("tom\\\"tom"));
          Assert.assertEquals("tom\\tom", StringCodec.decodeTxt("tom\\\\tom"));
          Assert.assertEquals("\"tomtom", StringCodec.decodeTxt("\\\"tomtom"));
          Assert.assertEquals("\\tomtom", StringCodec.decodeTxt("\\\\tomtom"));
          Assert.assertEquals("tomtom\"", StringCodec.decodeTxt("tomtom\\\""));
          Assert.assertEquals("tomtom\\", StringCodec.decodeTxt("tomtom\\\\"));
          Assert.assertEquals("tom\\tom\\tom", StringCodec.decodeTxt("tom\\\\tom\\\\tom"));
          Assert.assertEquals("tom\"tom\\tom", StringCodec.decodeTxt("tom\\\"tom\\\\tom"));
          Assert.assertEquals("tom\\tom\"tom", StringCodec.decodeTxt("tom\\\\tom\\\"tom"));
          Assert.assertEquals("tom\"tom\"tom", StringCodec.decodeTxt("tom\\\"tom\\\"tom"));
          Assert.assertEquals("\"tomtom\"", StringCodec.decodeTxt("\\\"tomtom\\\""));
          Assert.assertEquals("\\tomtom\"", StringCodec.decodeTxt("\\\\tomtom\\\""));
          Assert.assertEquals("\"tomtom\\", StringCodec.decodeTxt("\\\"tomtom\\\\"));
          Assert.assertEquals("\\tomtom\\", StringCodec.decodeTxt("\\\\tomtom\\\\"));
          Assert.assertEquals("\\tom\"tom\\", StringCodec.decodeTxt("\\\\tom\\\"tom\\\\"));
          Assert.assertEquals("\"tom\"tom\\", StringCodec.decodeTxt("\\\"tom\\\"tom\\\\"));
          Assert.assertEquals("\\tom\"tom\"", StringCodec.decodeTxt("\\\\tom\\\"tom\\\""));
          Assert.assertEquals("\"tom\"tom\"", StringCodec.decodeTxt("\\\"tom\\\"tom\\\""));
    }
    
    @Test
    public void testDecodeWithError() {
          // A backslash followed by 7 is not a known escape, so decodeTxt logs a warning and
          // copies both characters.
          Assert.assertEquals("\\7tomtom", StringCodec.decodeTxt("\\7tomtom"));
          Assert.assertEquals("tom\\7tom", StringCodec.decodeTxt("tom\\7tom"));
          Assert.assertEquals("tomtom\\7", StringCodec.decodeTxt("tomtom\\7"));
          // A single trailing backslash has no following character; decodeTxt logs a warning and
          // keeps the text from that backslash on.
          Assert.assertEquals("tomtom\\", StringCodec.decodeTxt("tomtom\\"));
    }
}
