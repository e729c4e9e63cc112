package cn.velnonia.webrtc;

/**
 * A person in the conference member picker list (SortAdapter): sorted by the first letter of the name.
 */
public class SelectWebRtcMember {
    private String userId;
    private String name;
    private String headId;
    private String sortLetters;
    private boolean checkboxEnable;
    private boolean selected;

    public SelectWebRtcMember(String userId, String name, String headId, String sortLetters, boolean checkboxEnable) {
        this.userId = userId;
        this.name = name;
        this.headId = headId;
        this.sortLetters = sortLetters;
        this.checkboxEnable = checkboxEnable;
    }

    public String getUserId() { return userId; }
    public String getName() { return name; }
    public String getHeadId() { return headId; }
    public String getSortLetters() { return sortLetters; }
    public boolean isCheckboxEnable() { return checkboxEnable; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
