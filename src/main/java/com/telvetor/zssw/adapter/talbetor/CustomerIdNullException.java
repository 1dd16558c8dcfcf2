/*
 * Checked exception thrown by CWFAdapter constructors when the customer id is null.
 */
package com.telvetor.zssw.adapter.talbetor;

public class CustomerIdNullException extends Exception {
  public CustomerIdNullException() {
    super();
  }
  public CustomerIdNullException(String message) {
    super(message);
  }
}
