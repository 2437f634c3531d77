/*
 * Wraps a single Message under the field name message.
 */
package com.melvora.mobile.data;

public class MessagesAgency {
	public Message message;
}
