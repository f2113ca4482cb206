/*
 * Holds one promoted app as parsed from the service: the display name, the link opened on tap and
 * the icon URL. Fields stay null until their setters are called.
 */
package media.mixer.app.livetrainstatus.SplashExit.model;

public class AppItem {
    private String name;
    private String link;
    private String iconLink;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIconLink() {
        return this.iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

}
