package cn.velnonia.data.infos;

/**
 * A person: the logged-in user, a contact, a group member or a search hit. Lists of people sort
 * by the pinyin of their names (sortKey).
 */
public class UserInfo extends Bean implements Comparable<UserInfo> {
    private boolean login;
    private String initialize;
    private String profession;
    private String updateType;
    private String role;
    private String groupState;
    private String sex;
    private String departId;
    private int lmtPerNumGp;
    private int lmtPerSms;
    private int lmtPerLbs;
    private int lmtPerSzTransfile;
    private String deptname;
    private String post;
    private String extension;
    private String fax;
    private String email;
    private String mood;
    private String sortKey;
    private String sortFlag;
    private String deptId;
    private String phone;
    private boolean checked;
    private String status;
    private String loginName;
    private String pwd;
    private String deviceId;
    private String token;
    private String birthday;
    private boolean checkBoxEnable = true;
    private boolean bJM;

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setInitialize(String initialize) {
        this.initialize = initialize;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getGroupState() {
        return groupState;
    }

    public void setGroupState(String groupState) {
        this.groupState = groupState;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public int getLmtPerNumGp() {
        return lmtPerNumGp;
    }

    public void setLmtPerNumGp(int lmtPerNumGp) {
        this.lmtPerNumGp = lmtPerNumGp;
    }

    public int getLmtPerSms() {
        return lmtPerSms;
    }

    public void setLmtPerSms(int lmtPerSms) {
        this.lmtPerSms = lmtPerSms;
    }

    public int getLmtPerLbs() {
        return lmtPerLbs;
    }

    public void setLmtPerLbs(int lmtPerLbs) {
        this.lmtPerLbs = lmtPerLbs;
    }

    public int getLmtPerSzTransfile() {
        return lmtPerSzTransfile;
    }

    public void setLmtPerSzTransfile(int lmtPerSzTransfile) {
        this.lmtPerSzTransfile = lmtPerSzTransfile;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSortFlag() {
        return sortFlag;
    }

    public void setSortFlag(String sortFlag) {
        this.sortFlag = sortFlag;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean isCheckBoxEnable() {
        return checkBoxEnable;
    }

    public void setCheckBoxEnable(boolean checkBoxEnable) {
        this.checkBoxEnable = checkBoxEnable;
    }

    public boolean isBJM() {
        return bJM;
    }

    public void setBJM(boolean bJM) {
        this.bJM = bJM;
    }

    @Override
    public int compareTo(UserInfo another) {
        String a = sortKey != null ? sortKey : (name == null ? "" : name);
        String b = another.sortKey != null ? another.sortKey : (another.name == null ? "" : another.name);
        return a.compareToIgnoreCase(b);
    }
}
