/*
 * Checks that Result reads the value between the braces after resultStatus from a payment reply
 * string, for a success reply and a cancelled one.
 */
package com.example.wk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultTest {

	@Test
	public void readsTheStatusOfPaidAndCancelledPayments() {
		assertEquals("9000", new Result("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}").resultStatus);
		assertEquals("6001", new Result("resultStatus={6001};memo={操作已经取消。};result={}").resultStatus);
	}
}
