/*
 * Holds an error's numeric status code, its message and its status description.
 */
package com.melvora.mobile.data;

public class ErrorData {

		public int statusCode;
		public String errorMessage;
		public String statusDesc;

}
