// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
package io.lorrerel.channel;

public class LorreRelUserInfo {
    private final String userId;
    private final String name;
    private final String profileUrl;
    private final String email;
    private final String token;
    private String memberid;

    public LorreRelUserInfo(String userId, String name, String profileUrl, String email, String token) {
        this.userId = userId;
        this.name = name;
        this.profileUrl = profileUrl;
        this.email = email;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    /** The platform's member id, given at login. */
    public String getMemberid() {
        return memberid;
    }

    void setMemberid(String memberid) {
        this.memberid = memberid;
    }
}
