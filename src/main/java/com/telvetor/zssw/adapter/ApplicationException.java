/*
 * Checked exception raised by invoke when a remote reply reports failure.
 */
package com.telvetor.zssw.adapter;

 public class ApplicationException extends Exception {
	public ApplicationException() {
		super();
	}
	public ApplicationException(String message) {
		super(message);
	}
 }
