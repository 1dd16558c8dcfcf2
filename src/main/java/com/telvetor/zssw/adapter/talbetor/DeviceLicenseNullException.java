/*
 * Checked exception thrown when an operation needs a license but none is given or stored.
 */
package com.telvetor.zssw.adapter.talbetor;

public class DeviceLicenseNullException extends Exception {
  public DeviceLicenseNullException() {
    super();
  }
  public DeviceLicenseNullException(String message) {
    super(message);
  }
}
