package money.com.piggybank.model;

import na.c_2;

public class UserProfile {

    @c_2("username")
    public String username;

    @c_2("picture_url")
    public String pictureUrl;

    @c_2("point_user")
    public String pointUser;

    @c_2("created_at")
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

    /**
     * Returns the fixed placeholder only when username is null or empty; a username of spaces is
     * returned unchanged.
     */
    public String getDisplayName() {
        if (username != null && !username.isEmpty()) return username;
        else return "你的朋友";
    }

}
