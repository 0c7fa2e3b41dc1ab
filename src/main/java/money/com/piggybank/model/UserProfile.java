/*
 * Gson model for a user profile: name, picture URL, points kept as a string, and a creation time.
 */
package money.com.piggybank.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("username")
    public String username;

    @SerializedName("picture_url")
    public String pictureUrl;

    @SerializedName("point_user")
    public String pointUser;

    @SerializedName("created_at")
    public long createdAt;

    public long getCreatedAt() {
        return createdAt;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPointUser() {
        return pointUser;
    }

    public String getDisplayName() {
        // A null or empty username falls back to a fixed Chinese placeholder, so getDisplayName
        // never returns null.
        if (username != null && !username.isEmpty()) return username;
        else return "你的朋友";
    }

}
