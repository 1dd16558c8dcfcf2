/*
 * Runs CWFAdapter calls against the PortalStandIn SOAP server, started once before all tests of
 * the class and stopped after them. The server keeps customers and licences in memory for the
 * whole process, so each test uses its own customer id and licence key; reusing one would make
 * createCustomer or createLicense answer that it is already taken. A test passes when no exception
 * is thrown. Calls the portal refuses are expected as ApplicationException, and endpoints that
 * cannot be reached or used are expected as SystemException.
 */
package com.telvetor.zssw.adapter.talbetor;

import static org.junit.Assert.*;

import com.telvetor.zssw.adapter.ApplicationException;
import com.telvetor.zssw.adapter.SystemException;

import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import org.apache.axis.transport.http.SimpleAxisServer;

import portal.PortalStandIn;

// Runs the adapter against the portal's stand-in on the port that the surefire settings name.
public class CWFAdapterTest {
  
  private static SimpleAxisServer server;
  
  @BeforeClass
  public static void startStandIn() throws Exception {
    // Only the port is taken from the URL; the server binds the loopback address whatever host the
    // URL names.
    server = PortalStandIn.start(new URL(CWFAdapter.TALBETOR_WEB_ADMIN_SERVICE).getPort());
  }
  
  @AfterClass
  public static void stopStandIn() {
    server.stop();
  }
  
  // a customer with device admin "admin" / "pwd" and licence "L-" + customerId
  private static CWFAdapter customerWithLicense(String customerId) throws Exception {
    CWFAdapter adapter = new CWFAdapter(customerId, "L-" + customerId);
    adapter.createCustomer("Name " + customerId, "admin", "pwd");
    // The licence key matches the constructor's second argument, which the later licence calls in
    // these tests rely on to find the licence just created.
    adapter.createLicense("CMR_DRT", "L-" + customerId, 30, "lab", "UTC");
    return adapter;
  }
  
  @Test
  public void createCustomerTwiceIsAnApplicationError() throws Exception {
    CWFAdapter adapter = new CWFAdapter("create1", "K1");
    adapter.createCustomer("First", "admin", "pwd");
    try {
      adapter.createCustomer("Second", "admin", "pwd");
      fail();
    }
    catch (ApplicationException e) {
      // The portal answers "Customer id create1 is already taken", so the exception message is
      // expected to carry the id.
      assertTrue(e.getMessage(), e.getMessage().contains("create1"));
    }
  }
  
  @Test
  public void renameCustomer() throws Exception {
    new CWFAdapter("rename1", "K2").createCustomer("Old", "admin", "pwd");
    // The rename goes through an adapter built from the id alone, so a missing licence key must
    // not stop it.
    new CWFAdapter("rename1").renameCustomer("New");
  }
  
  @Test
  public void createLicense() throws Exception {
    new CWFAdapter("lic1", "K3").createCustomer("Name", "admin", "pwd");
    // Here the key "LK-1" is passed as an argument to the overload without an expiry period, again
    // through an adapter that has no licence key.
    new CWFAdapter("lic1").createLicense("CMR_DRT", "LK-1", "lab", "UTC");
  }
  
  @Test
  public void inactivateThenReactivateLicense() throws Exception {
    CWFAdapter adapter = customerWithLicense("active1");
    // Licences start active and the server refuses to inactivate an inactive licence or reactivate
    // an active one, so swapping these calls would fail.
    adapter.inactivateLicense();
    adapter.reactivateLicense();
  }
  
  @Test
  public void modifyLicense() throws Exception {
    customerWithLicense("modify1").modifyLicense("CMR_DRT_RPT");
  }
  
  @Test
  public void renameDeviceAdminThenUseNewNameAndPassword() throws Exception {
    CWFAdapter adapter = customerWithLicense("admin1");
    // After the rename the old name no longer matches, so the password change must use admin2 and
    // pwd2 as the old password.
    adapter.renameDeviceAdmin("admin", "admin2", "pwd2");
    adapter.changeDeviceAdminPassword("admin2", "pwd2", "pwd3");
  }
  
  @Test
  public void changeDeviceAdminPasswordNeedsTheOldOne() throws Exception {
    CWFAdapter adapter = customerWithLicense("password1");
    adapter.changeDeviceAdminPassword("admin", "pwd", "new");
    try {
      // The first change replaced pwd with "new", so giving pwd again as the old password is
      // refused.
      adapter.changeDeviceAdminPassword("admin", "pwd", "newer");
      fail();
    }
    catch (ApplicationException expected) {
    }
  }
  
  @Test
  public void unreachableOrMalformedEndpointIsASystemError() throws Exception {
    CWFAdapter adapter = new CWFAdapter("system1");
    // Port 1 on loopback is expected to refuse the connection, and the second endpoint names a
    // scheme with no handler; both must surface as SystemException.
    for (String endpoint : new String[]{"http://localhost:1/axis/services/Admin", "nosuchprotocol://localhost/Admin"}) {
      try {
        adapter.invoke(endpoint, "renameCustomer", new Object[]{"system1", "Name"});
        fail(endpoint);
      }
      catch (SystemException expected) {
      }
    }
  }
  
  @Test
  public void nullCustomerIdOrLicense() throws Exception {
    try {
      // A null customer id is refused by the constructor itself.
      new CWFAdapter(null);
      fail();
    }
    catch (CustomerIdNullException expected) {
    }
    try {
      // An adapter built without a licence key can be created, and the DeviceLicenseNullException
      // comes only when a licence call is made.
      new CWFAdapter("null1").inactivateLicense();
      fail();
    }
    catch (DeviceLicenseNullException expected) {
    }
  }
}
