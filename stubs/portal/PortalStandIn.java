/*
 * Stand-in of the partner portal's Admin and License SOAP services, which can't be had here.
 * It is not the portal: it keeps customers, device admins and licences in memory for the life
 * of the process, shared by both services, and answers a String that contains "Success" when
 * done, else says why not. Partner id and partner credentials are not checked (sign-in is not
 * rebuilt). Served by Axis's SimpleAxisServer on loopback at
 * http://localhost:PORT/axis/services/Admin and .../License, over HTTPS when it is started with
 * -Djavax.net.ssl.keyStore=... -Djavax.net.ssl.keyStorePassword=...
 * Start: PortalStandIn PORT
 */
package portal;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLServerSocketFactory;

import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class PortalStandIn {

  static class Customer {
    String name, adminName, adminPassword;
  }

  static class License {
    String customerId, productName;
    boolean active = true;
  }

  private static final Map<String, Customer> customers = new HashMap<String, Customer>();
  private static final Map<String, License> licenses = new HashMap<String, License>();

  private static String answer(String call, String result) {
    System.out.println("PortalStandIn: " + call + " -> " + result);
    return result;
  }

  // Admin

  public static synchronized String createCustomer(Integer partnerId, String partnerAdminName, String partnerAdminPassword,
      String customerName, String customerType, String customerId, String customerPassword,
      String deviceAdminName, String deviceAdminPassword) {
    String call = "createCustomer(" + customerId + ", " + customerName + ")";
    if (customers.containsKey(customerId)) {
      return answer(call, "Customer id " + customerId + " is already taken");
    }
    Customer customer = new Customer();
    customer.name = customerName;
    customer.adminName = deviceAdminName;
    customer.adminPassword = deviceAdminPassword;
    customers.put(customerId, customer);
    return answer(call, "Success");
  }

  public static synchronized String renameCustomer(Integer partnerId, String partnerAdminName, String partnerAdminPassword,
      String customerId, String newCustomerName) {
    String call = "renameCustomer(" + customerId + ", " + newCustomerName + ")";
    Customer customer = customers.get(customerId);
    if (customer == null) {
      return answer(call, "Unknown customer " + customerId);
    }
    customer.name = newCustomerName;
    return answer(call, "Success");
  }

  // the customer that a licence belongs to, or null for an unknown licence
  private static Customer customerOf(String license) {
    License lic = licenses.get(license);
    return lic == null ? null : customers.get(lic.customerId);
  }

  public static synchronized String renameCustomerAdmin(String license, String adminName, String newAdminName, String newAdminPassword) {
    String call = "renameCustomerAdmin(" + license + ", " + adminName + ", " + newAdminName + ")";
    Customer customer = customerOf(license);
    if (customer == null) {
      return answer(call, "Unknown licence " + license);
    }
    if (!customer.adminName.equals(adminName)) {
      return answer(call, "Device admin name " + adminName + " does not match");
    }
    customer.adminName = newAdminName;
    customer.adminPassword = newAdminPassword;
    return answer(call, "Success");
  }

  public static synchronized String changeCustomerAdminPassword(String license, String adminName, String oldPassword, String newPassword) {
    String call = "changeCustomerAdminPassword(" + license + ", " + adminName + ")";
    Customer customer = customerOf(license);
    if (customer == null) {
      return answer(call, "Unknown licence " + license);
    }
    if (!customer.adminName.equals(adminName) || !customer.adminPassword.equals(oldPassword)) {
      return answer(call, "Device admin name or password does not match");
    }
    customer.adminPassword = newPassword;
    return answer(call, "Success");
  }

  // License

  public static synchronized String createLicense(Integer partnerId, String partnerAdminName, String partnerAdminPassword,
      String customerId, String productName, String licenseKey, Long daysBeforeExpire, String location, String timeZone) {
    String call = "createLicense(" + customerId + ", " + productName + ", " + licenseKey + ")";
    if (!customers.containsKey(customerId)) {
      return answer(call, "Unknown customer " + customerId);
    }
    if (licenses.containsKey(licenseKey)) {
      return answer(call, "Licence key " + licenseKey + " is already taken");
    }
    License lic = new License();
    lic.customerId = customerId;
    lic.productName = productName;
    licenses.put(licenseKey, lic);
    return answer(call, "Success");
  }

  private static License licenseOf(String customerId, String license) {
    License lic = licenses.get(license);
    return lic != null && lic.customerId.equals(customerId) ? lic : null;
  }

  public static synchronized String inactivateLicense(Integer partnerId, String partnerAdminName, String partnerAdminPassword,
      String customerId, String license) {
    return setActive(customerId, license, false);
  }

  public static synchronized String reactivateLicense(Integer partnerId, String partnerAdminName, String partnerAdminPassword,
      String customerId, String license) {
    return setActive(customerId, license, true);
  }

  private static String setActive(String customerId, String license, boolean active) {
    String call = (active ? "reactivateLicense(" : "inactivateLicense(") + customerId + ", " + license + ")";
    License lic = licenseOf(customerId, license);
    if (lic == null) {
      return answer(call, "Unknown licence " + license + " for customer " + customerId);
    }
    if (lic.active == active) {
      return answer(call, "Licence " + license + " is already " + (active ? "active" : "inactive"));
    }
    lic.active = active;
    return answer(call, "Success");
  }

  public static synchronized String modifyLicense(Integer partnerId, String partnerAdminName, String partnerAdminPassword,
      String customerId, String productName, String license) {
    String call = "modifyLicense(" + customerId + ", " + productName + ", " + license + ")";
    License lic = licenseOf(customerId, license);
    if (lic == null) {
      return answer(call, "Unknown licence " + license + " for customer " + customerId);
    }
    lic.productName = productName;
    return answer(call, "Success");
  }

  private static SOAPService service(String methods) {
    SOAPService service = new SOAPService(new RPCProvider());
    service.setOption("className", PortalStandIn.class.getName());
    service.setOption("allowedMethods", methods);
    return service;
  }

  public static SimpleAxisServer start(int port) throws Exception {
    SimpleProvider config = new SimpleProvider();
    config.deployService("Admin", service("createCustomer renameCustomer renameCustomerAdmin changeCustomerAdminPassword"));
    config.deployService("License", service("createLicense inactivateLicense reactivateLicense modifyLicense"));
    InetAddress loopback = InetAddress.getLoopbackAddress();
    boolean secure = System.getProperty("javax.net.ssl.keyStore") != null;
    ServerSocket socket = secure
        ? SSLServerSocketFactory.getDefault().createServerSocket(port, 50, loopback)
        : new ServerSocket(port, 50, loopback);
    SimpleAxisServer server = new SimpleAxisServer();
    server.setMyConfig(config);
    server.setServerSocket(socket);
    server.start(false);
    System.out.println("PortalStandIn: listening on " + (secure ? "https" : "http")
        + "://localhost:" + port + "/axis/services/Admin and .../License");
    return server;
  }

  public static void main(String[] args) throws Exception {
    start(Integer.parseInt(args[0]));
  }
}
