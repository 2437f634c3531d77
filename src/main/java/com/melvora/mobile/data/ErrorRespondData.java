/*
 * Wraps one ErrorData under the field name error.
 */
package com.melvora.mobile.data;

public class ErrorRespondData {
	public ErrorData error;
}
