/*
 * Holds a banner's title, image and link, and works out from the link which Action to take, plus
 * the URL or market suffix that action needs. The constructor runs processAction once. The
 * setters, setLink included, do not rerun it, so a caller that changes link must call
 * processAction itself.
 */
package money.com.piggybank.model;

import java.io.Serializable;

public class ObjBannerData implements Serializable {
    public static final String TAG = ObjBannerData.class.getSimpleName();
    public static final String LINK_REGEX = "::";
    public static final String LINK_MARKET = "market";
    public static final String LINK_MARKET_SUFFIX = "market";
    public static final String LINK_HTTP = "http";
    public static final String LINK_EXTERNAL = "external";

    public enum Action {
        WEBVIEW,
        BROWSER,
        MARKET,
        MARKET_SUFFIX,
        DEFAULT
    }

    public String title = "";
    public String image = "";
    public String link = "";

    public String marketSuffix = "";
    public String webviewUrl = "";
    public Action action = Action.DEFAULT;

    public ObjBannerData(String title, String image, String link) {
        this.title = title;
        this.image = image;
        this.link = link;

        processAction();
    }

    public Action getAction() { return action; }
    public String getImage() {
        return image;
    }
    public String getLink() {
        return link;
    }
    public String getMarketSuffix() {
        return marketSuffix;
    }
    public String getTitle() {
        return title;
    }
    public String getWebviewUrl() {
        return webviewUrl;
    }



    /**
     * Tests for "http" before "market", so a link that holds both becomes a web action. The link
     * must be non-null, because contains is called on it.
     */
    public void processAction() {
        if (link.contains(LINK_HTTP)) {
            if (link.contains(LINK_EXTERNAL)) {
                String url = link.substring(10, link.length());
                action = Action.BROWSER;
                webviewUrl = url;
            } else {
                action = Action.WEBVIEW;
                webviewUrl = link;
            }
        } else if (link.contains(LINK_MARKET)) {
            // For example, "market::abc" splits into two parts and gives MARKET_SUFFIX with suffix
            // "abc". Plain "market", or "market::" (split drops the trailing empty part), gives
            // MARKET, and any parts after the second are ignored.
            String[] split = link.split(LINK_REGEX);
            if (split.length == 1) {
                action = Action.MARKET;
            } else {
                String suffix = split[1];
                action = Action.MARKET_SUFFIX;
                marketSuffix = suffix;
            }
        } else {
            action = Action.DEFAULT;

        }
    }

    public void setAction(Action action) { this.action = action; }
    public void setImage(String image) {
        this.image = image;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public void setMarketSuffix(String marketSuffix) {
        this.marketSuffix = marketSuffix;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setWebviewUrl(String webviewUrl) {
        this.webviewUrl = webviewUrl;
    }

}
