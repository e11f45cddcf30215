// Stand-in for the publisher's SDK (vng.com.gtsdk): what the player's customer support request carries.
package vng.com.gtsdk.core.model;

public class CustomerSupportInfo {
    private String roleName;
    private String level;
    private String guild;
    private String serverId;
    private String content;

    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getGuild() { return guild; }
    public void setGuild(String guild) { this.guild = guild; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
