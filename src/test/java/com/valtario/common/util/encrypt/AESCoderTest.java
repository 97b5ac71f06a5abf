/*
 * Checks that AESCoder.encrypt turns a string, Chinese characters included, into a different
 * string and that AESCoder.decrypt of that result gives the original back.
 */
package com.valtario.common.util.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESCoderTest {
	@Test
	public void givesBackWhatItEncrypted() throws Exception {
		String secret = AESCoder.encrypt("销售员01");
		assertNotEquals("销售员01", secret);
		assertEquals("销售员01", AESCoder.decrypt(secret));
	}
}
