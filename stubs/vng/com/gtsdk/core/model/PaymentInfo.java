// Stand-in for the publisher's SDK (vng.com.gtsdk): a payment request.
package vng.com.gtsdk.core.model;

public class PaymentInfo {
    private String userID;
    private String serverID;
    private String addInfo;
    private double amount;
    private String appTransID;
    private String itemID;
    private String roleID;
    private String itemDisplayName;

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getServerID() { return serverID; }
    public void setServerID(String serverID) { this.serverID = serverID; }
    public String getAddInfo() { return addInfo; }
    public void setAddInfo(String addInfo) { this.addInfo = addInfo; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getAppTransID() { return appTransID; }
    public void setAppTransID(String appTransID) { this.appTransID = appTransID; }
    public String getItemID() { return itemID; }
    public void setItemID(String itemID) { this.itemID = itemID; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getItemDisplayName() { return itemDisplayName; }
    public void setItemDisplayName(String itemDisplayName) { this.itemDisplayName = itemDisplayName; }
}
