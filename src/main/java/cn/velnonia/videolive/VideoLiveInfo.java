/*
 * Holds one video live row, filled once through the constructor and read through getters; the
 * DAO's filtered lookup builds these from cursor rows.
 */
package cn.velnonia.videolive;

public class VideoLiveInfo {

	private String selfId;
  	private String groupId;
    private String url;
    private String creatorId;
    private String creatorName;

    public VideoLiveInfo(String selfId, String groupId, String url, String creatorId, String creatorName) {
        this.selfId = selfId;

        this.groupId = groupId;

        this.url = url;
        this.creatorId = creatorId;
        this.creatorName = creatorName;
    }


    public String getSelfId() {
        return selfId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUrl() {
        return url;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }
}
