/*
 * Checked exception raised by invoke for a bad endpoint URL or SOAP fault.
 */
package com.telvetor.zssw.adapter;

 public class SystemException extends Exception {
	public SystemException() {
		super();
	}
	public SystemException(String message) {
		super(message);
	}
 }
