/*
 * Client for a remote SOAP admin and license service, calling its operations through Apache Axis
 * for one customer id fixed at construction. Each operation builds a positional parameter array
 * and passes it to invoke. invoke posts to the admin or license endpoint and reports failures as
 * ApplicationException or SystemException. Partner-level operations lead with the partner id and
 * partner credentials, while device-admin operations lead with the license. The license field is
 * shared state: operations given a license store it, and the no-argument variants reuse the last
 * stored one.
 */
package com.telvetor.zssw.adapter.talbetor;

import com.telvetor.zssw.adapter.ApplicationException;
import com.telvetor.zssw.adapter.SystemException;

import java.net.MalformedURLException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;

public class CWFAdapter {
  
  /**
   * Boxed because it travels inside the Object arrays passed to invoke.
   */
  public static final Integer PARTNER_ID = new Integer(91);
  
  public static final String ZSSW_ADMIN_NAME_FOR_TALBETOR = "<partner-admin-name>";
  public static final String ZSSW_ADMIN_PWD_FOR_TALBETOR = "<partner-admin-password>";
  
  
  public static final String SUCCESS = "Success";
  
  public static final String TALBETOR_SECURE_WEB_ADMIN_SERVICE = "https://admin.partner-portal.example/services/Admin";
  public static final String TALBETOR_SECURE_WEB_LICENSE_SERVICE = "https://admin.partner-portal.example/services/License";
  
  public static final String TALBETOR_TESTING_WEB_ADMIN_SERVICE = "http://admin.test.partner-portal.example/services/Admin";
  public static final String TALBETOR_TESTING_WEB_LICENSE_SERVICE = "http://admin.test.partner-portal.example/services/License";
  
  /**
   * Read once at class load; the system properties override the https endpoints, so setting a
   * property later has no effect.
   */
  public static final String TALBETOR_WEB_ADMIN_SERVICE = System.getProperty("talbetor.web.admin.service", TALBETOR_SECURE_WEB_ADMIN_SERVICE);
  public static final String TALBETOR_WEB_LICENSE_SERVICE = System.getProperty("talbetor.web.license.service", TALBETOR_SECURE_WEB_LICENSE_SERVICE);
  
  
  public static final String SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";
  
  /**
   * Null until set by the two-argument constructor, by any operation that receives a license, or
   * by direct assignment.
   */
  public String license = null;
  
  public String customerId = null;
  
  
  /**
   * customerId is checked first, so passing null for both arguments throws
   * CustomerIdNullException, not DeviceLicenseNullException.
   */
  public CWFAdapter(String customerId, String license) throws CustomerIdNullException, DeviceLicenseNullException {
    if (null == customerId) {
      throw new CustomerIdNullException();
    }
    else {
      this.customerId = customerId;
    }
    
    if (null == license) {
      throw new DeviceLicenseNullException();
    }
    else {
      this.license = license;
    }
  }
  
  /**
   * Leaves license null, so license-dependent operations throw DeviceLicenseNullException until a
   * license is supplied.
   */
  public CWFAdapter(String customerId) throws CustomerIdNullException {
    if (null == customerId) {
      throw new CustomerIdNullException();
    }
    else {
      this.customerId = customerId;
    }
  }
  
  public void createCustomer(String license, String customerName, String deviceAdminName, String deviceAdminPassword) throws 
  DeviceLicenseNullException, ApplicationException, SystemException {
    if (null != license) {
      // Stored before the remote call, so it stays set even if that call fails.
      this.license = license;
      // The nine values are positional and must match the remote operation; deviceAdminPassword
      // fills both the seventh and the ninth slot.
      invoke(TALBETOR_WEB_ADMIN_SERVICE, "createCustomer", 
          new Object[]{PARTNER_ID, ZSSW_ADMIN_NAME_FOR_TALBETOR, ZSSW_ADMIN_PWD_FOR_TALBETOR, 
                       customerName, "C", customerId, deviceAdminPassword, deviceAdminName, deviceAdminPassword});
    }
    else {
      throw new DeviceLicenseNullException("Device license is null for customer " + customerName);
    }
  }
  
  public void createCustomer(String customerName, String deviceAdminName, String deviceAdminPassword) throws 
  DeviceLicenseNullException, CustomerIdNullException, ApplicationException, SystemException {
    // The four-argument overload repeats this null check before doing the work.
    if (null != license) {
      createCustomer(license, customerName, deviceAdminName, deviceAdminPassword);
    }
    else {
      throw new DeviceLicenseNullException("Device license is null for customer " + customerName);
    }
  }
  
  public void renameCustomer(String newCustomerName) throws ApplicationException, SystemException {
    // No license needed; partner credentials and customerId identify the customer.
    invoke(TALBETOR_WEB_ADMIN_SERVICE, "renameCustomer", 
        new Object[]{PARTNER_ID, ZSSW_ADMIN_NAME_FOR_TALBETOR, ZSSW_ADMIN_PWD_FOR_TALBETOR, customerId, newCustomerName});
  }
  
  
  public void renameDeviceAdmin(String adminName, String newAdminName, String newAdminPassword) throws DeviceLicenseNullException, ApplicationException, SystemException {
    if (null != license) {
      // The license takes the place of the partner id and credentials, and the remote operation is
      // named renameCustomerAdmin.
      invoke(TALBETOR_WEB_ADMIN_SERVICE, "renameCustomerAdmin", new Object[]{license, adminName, newAdminName, newAdminPassword});
    }
    else {
      throw new DeviceLicenseNullException(); 
    }
  }
  
  public void changeDeviceAdminPassword(String adminName, String oldPassword, String newPassword) throws DeviceLicenseNullException, ApplicationException, SystemException {
    if (null != license) {
      invoke(TALBETOR_WEB_ADMIN_SERVICE, "changeCustomerAdminPassword", 
                 new Object[]{license, adminName, oldPassword, newPassword});
    }
    else {
      throw new DeviceLicenseNullException(); 
    }
  }
  
  public void createLicense(String productName, String licenseKey, long daysBeforeExpire, String location, String timeZone) throws ApplicationException, SystemException {
    // Sent to the license endpoint; the license field is neither read nor changed, and
    // daysBeforeExpire is boxed as Long to fit the array.
    invoke(TALBETOR_WEB_LICENSE_SERVICE, "createLicense", 
           new Object[]{PARTNER_ID, ZSSW_ADMIN_NAME_FOR_TALBETOR, ZSSW_ADMIN_PWD_FOR_TALBETOR, customerId, 
                        productName, licenseKey, new Long(daysBeforeExpire), location, timeZone});
  }
  
  public void createLicense(String productName, String licenseKey, String location, String timeZone) throws ApplicationException, SystemException {
	  // Delegates with 0 as daysBeforeExpire.
	  createLicense(productName, licenseKey, 0, location, timeZone);
  }
  
  public void inactivateLicense() throws DeviceLicenseNullException, ApplicationException, SystemException {
    if (null != license) {
      // Delegating stores the same license again, so the field is unchanged.
      inactivateLicense(license);
    }
    else {
      throw new DeviceLicenseNullException(); 
    }
  }
  /**
   * The parameter shadows the field, so the null check applies to the argument; for example, an
   * adapter holding "L0" called with "L1" keeps "L1" for later no-argument calls.
   */
  public void inactivateLicense(String license) throws DeviceLicenseNullException, ApplicationException, SystemException {
    if (null != license) {
      this.license = license;
      invoke(TALBETOR_WEB_LICENSE_SERVICE, "inactivateLicense", new Object[]{PARTNER_ID, ZSSW_ADMIN_NAME_FOR_TALBETOR,
          ZSSW_ADMIN_PWD_FOR_TALBETOR, customerId, license});
    }
    else {
      throw new DeviceLicenseNullException();
    }
  }
  public void reactivateLicense() throws DeviceLicenseNullException, ApplicationException, SystemException {
    if (null != license) {
      reactivateLicense(license);
    }
    else {
      throw new DeviceLicenseNullException(); 
    }
  }
  public void reactivateLicense(String license) throws DeviceLicenseNullException, ApplicationException, SystemException {
    if (null != license) {
      this.license = license;
      // Same parameter order as inactivateLicense: partner id, partner credentials, customerId,
      // then license.
      invoke(TALBETOR_WEB_LICENSE_SERVICE, "reactivateLicense", new Object[]{PARTNER_ID, ZSSW_ADMIN_NAME_FOR_TALBETOR,
          ZSSW_ADMIN_PWD_FOR_TALBETOR, customerId, license});
    }
    else {
      throw new DeviceLicenseNullException();
    }
  }
  public void modifyLicense(String productName) throws DeviceLicenseNullException, ApplicationException, SystemException {
    if (null != license) {
      modifyLicense(license, productName);
    }
    else {
      throw new DeviceLicenseNullException(); 
    }
  }
  public void modifyLicense(String license, String productName) throws DeviceLicenseNullException, ApplicationException, SystemException {
    if (null != license) {
      this.license = license;
      // Unlike inactivate and reactivate, productName comes before license in this array.
      invoke(TALBETOR_WEB_LICENSE_SERVICE, "modifyLicense", new Object[]{PARTNER_ID, 
             ZSSW_ADMIN_NAME_FOR_TALBETOR, ZSSW_ADMIN_PWD_FOR_TALBETOR, customerId, productName, license});
    }
    else {
      throw new DeviceLicenseNullException();
    }
  }
  
  
  protected void invoke(String targetEndpoint, String methodName, Object[] params) throws ApplicationException, SystemException {
    try {
        // A fresh Call per invocation, so no state is kept between operations.
        Call    call    = new Call(targetEndpoint);
        
        call.setEncodingStyle(SOAP_ENCODING);

        // any reply that does not contain SUCCESS is reported as an application error
        Object result = call.invoke(methodName, params);
        // Substring match: a reply "Operation Success" passes, while "Failed: bad key" throws
        // ApplicationException with that text as its message.
        if (-1 == result.toString().indexOf(SUCCESS))
          throw new ApplicationException(result.toString());
        
    } catch (MalformedURLException e) {
    	// Raised when the endpoint string from the system property is not a valid URL.
    	throw new SystemException(e.getMessage());
    } catch (AxisFault e) {
    	// Only the fault string is passed on; the other fault details are dropped.
    	throw new SystemException(e.getFaultString());
    }
  }
  
  
  /**
   * Uses a fixed product, location and time zone; failures are printed rather than rethrown.
   */
  public void testCreateLicense(String licenseKey) {
    try {
      createLicense("CMR_DRT", licenseKey, "HQ building 2 lab", "(UTC+08:00) Taipei");
    }
    catch (ApplicationException e) {
      System.out.println("CWFAdapter.testCreateLicense: ApplicationException, message = " + e.getMessage());
    }
    catch (SystemException e) {
      System.out.println("CWFAdapter.testCreateLicense: SystemException, message = " + e.getMessage());
    }
  }
  
  /**
   * Prints each failure type with its own label; as a side effect createCustomer stores the
   * license in this adapter.
   */
  public void testCreateCustomer(String license, String customerName, String adminName, String adminPassword) {
    try {
      createCustomer(license, customerName, adminName, adminPassword);
    }
    catch (DeviceLicenseNullException e) {
      System.out.println("CWFAdapter.testCreateCustomer: DeviceLicenseNullException, message = " + e.getMessage());
    }
    catch (ApplicationException e) {
      System.out.println("CWFAdapter.testCreateCustomer: ApplicationException, message = " + e.getMessage());
    }
    catch (SystemException e) {
      System.out.println("CWFAdapter.testCreateCustomer: SystemException, message = " + e.getMessage());
    }
    
  }
  
  /**
   * Renames the customer to the fixed value customerNewName and prints the stack trace on failure.
   */
  public void testRenameCustomer() {
    String newCustomerName = "customerNewName";
    try {
      renameCustomer(newCustomerName);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Uses the stored license; any exception, including DeviceLicenseNullException, is discarded
   * without output.
   */
  public void testInactivateLicense() {
    try {
      inactivateLicense();
    }
    catch (Exception e) {
    }
  }
  /**
   * Same pattern as testInactivateLicense: stored license, exceptions discarded.
   */
  public void testReactivateLicense() {
    try {
      reactivateLicense();
    }
    catch (Exception e) {
    }
  }
  /**
   * Sets the stored license's product to CMR_DRT_RPT; exceptions are discarded.
   */
  public void testModifyLicense() {
    String productName = "CMR_DRT_RPT";
    try {
      modifyLicense(productName);
    }
    catch (Exception e) {
    }
  }
  /**
   * Failures print a stack trace instead of propagating.
   */
  public void testRenameDeviceAdmin(String adminName, String newAdminName, String newAdminPassword) {
    try {
      renameDeviceAdmin(adminName, newAdminName, newAdminPassword);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Failures print a stack trace instead of propagating.
   */
  public void  testChangeDeviceAdminPassword(String adminName, String oldPassword, String newPassword) {
    try {
      changeDeviceAdminPassword(adminName, oldPassword, newPassword);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public static void main(String[] args) {
    // A non-null literal, so the constructor below does not throw here.
    String customerId = "bbbbbbbb";
    CWFAdapter cwfAdapter = null;
    try {
      cwfAdapter = new CWFAdapter(customerId);
    }
    catch (CustomerIdNullException e) {
      System.out.println("CWFAdapter.ctor: CustomerIdNullException, message = " + e.getMessage());
    }
    
    String licenseKey = "ZYX00a0c5555555";

    String customerName = "TestCustomer55";
    
    String deviceAdminName = "deviceAdmin";
    String deviceAdminPassword = "deviceAdminPwd";
    
    
    String newDeviceAdminName = "DeviceAdminNewName";
    String newDeviceAdminPassword = "DeviceAdminNewPwd";
    
    // Passing licenseKey here also stores it in this adapter's license field.
    cwfAdapter.testCreateCustomer(licenseKey, customerName, deviceAdminName, deviceAdminPassword);
    
    
    
    try {
      // Replaces the adapter with one holding both values; no operation runs on it afterwards.
      cwfAdapter = new CWFAdapter(customerId, licenseKey);
    }
    catch (CustomerIdNullException e) {
      System.out.println("CWFAdapter.ctor: CustomerIdNullException, message = " + e.getMessage());
    }
    catch (DeviceLicenseNullException e) {
      System.out.println("CWFAdapter.ctor: DeviceLicenseNullException, message = " + e.getMessage());
    }
  }
}
