/*
 * Holds the header fields shared by every response type and fills them from the attributes of one
 * element. Subclasses call parse from their own element handlers, for the response element and, in
 * the account response, for userInfo. Each attribute with a known local name is copied into its
 * field through the setter, and unknown ones are skipped. Fields start as empty strings and
 * userLevel as "-1", so a getter returns null only after a null was set.
 */
package com.elneren.services.response;

import org.xml.sax.Attributes;

public class BaseResponser implements IResponserTools {

	private String error = "";

	private String description = "";

	private String updateVersion = "";

	private String updateInfo = "";

	private String updateUrl = "";

	private String invalidateDomain = "";

	private String domainGroup = "";

	private String domainZBFlag = "";

	private String updateDomain = "";

	private String rollMsg = ""; // 公告小喇叭信息

	private String popMsg = "";// 用户登陆返回信息

	/**
	 * Starts at "-1" rather than empty, so a response without a userLevel attribute still reports
	 * that value.
	 */
	private String userLevel = "-1";

	private String account = "";

	private String password = "";

	private String recommentdedAccount = "";

	private String voipaddress = "";

	private String nickname = "";
	
	private String sign = "";
	
	private String sex = "";
	
	private String pinfo = "";
	
	private String sut = "";

	public String getSut() {
		return sut;
	}

	public void setSut(String sut) {
		this.sut = sut;
	}

	public String getPinfo() {
		return pinfo;
	}

	public void setPinfo(String pinfo) {
		this.pinfo = pinfo;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getInvalidateDomain() {
		return invalidateDomain;
	}

	public void setInvalidateDomain(String invalidateDomain) {
		this.invalidateDomain = invalidateDomain;
	}

	public String getUpdateDomain() {
		return updateDomain;
	}

	public void setUpdateDomain(String updateDomain) {
		this.updateDomain = updateDomain;
	}


	public String getRollMsg() {
		return rollMsg;
	}

	public void setRollMsg(String rollMsg) {
		this.rollMsg = rollMsg;
	}

	public String getRecommentdedAccount() {
		return recommentdedAccount;
	}

	public void setRecommentdedAccount(String recommentdedAccount) {
		this.recommentdedAccount = recommentdedAccount;
	}

	public String getVoipaddress() {
		return voipaddress;
	}

	public void setVoipaddress(String voipaddress) {
		this.voipaddress = voipaddress;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPopMsg() {
		return popMsg;
	}

	public void setPopMsg(String popMsg) {
		this.popMsg = popMsg;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDomainGroup() {
		return domainGroup;
	}

	public void setDomainGroup(String domainGroup) {
		this.domainGroup = domainGroup;
	}

	public String getDomainZBFlag() {
		return domainZBFlag;
	}

	public void setDomainZBFlag(String domainZBFlag) {
		this.domainZBFlag = domainZBFlag;
	}

	/**
	 * Walks all attributes by index and matches each local name against a fixed set. Repeated
	 * calls, such as one for response and one for userInfo, overwrite only the fields whose
	 * attributes appear again and keep the rest. A null attribute set or any other exception is
	 * caught and reported as false, while unmatched names still give true.
	 */
	@Override
	public boolean parse(String nodeName, Attributes attributes) {

		boolean isSucessful = false;
		try {

			int count = attributes.getLength();
			for (int i = 0; i < count; i++) {
				// Matching uses the local name; SAX may report it empty when namespace processing
				// is off, and then no field is set.
				String name = attributes.getLocalName(i);
				String value = attributes.getValue(i);
				if (name.equals("error")) {
					setError(value);
				}
				else if(name.equals("description")){
					setDescription(value);
				}
				else if(name.equals("updateVersion")){
					setUpdateVersion(value);
				}
				else if(name.equals("updateInfo")){
					setUpdateInfo(value);
				}
				else if(name.equals("updateUrl")){
					setUpdateUrl(value);
				}
				else if(name.equals("invalidateDomain")){
					setInvalidateDomain(value);
				}
				else if(name.equals("updateDomain")){
					setUpdateDomain(value);
				}
				else if(name.equals("domainGroup")){
					setDomainGroup(value);
				}
				else if(name.equals("domainZBFlag")){
					setDomainZBFlag(value);
				}
				else if (name.equals("rollMsg")) {
					setRollMsg(value);
				}
				else if (name.equals("popMsg")) {
					setPopMsg(value);
				} 
				else if(name.equals("userLevel")){
					setUserLevel(value);
				}
				else if(name.equals("account")){
					setAccount(value);
				}
				else if(name.equals("pwd")){
					setPassword(value);
				}
				else if(name.equals("recommentdedAccount")){
					setRecommentdedAccount(value);
				}
				else if(name.equals("voipaddress")){
					setVoipaddress(value);
				}
				else if(name.equals("nickname")){
					setNickname(value);
				}
				else if(name.equals("sex")){
					setSex(value);
				}
				else if(name.equals("sign")){
					setSign(value);
				}
				else if(name.equals("sut")){
					setSut(value);
				}
				else if(name.equals("pinfo")){
					setPinfo(value);
				}
			}
			// Success is set only after the whole loop ends, so an exception on any attribute
			// discards the true result, though fields set earlier in that loop keep their new
			// values.
			isSucessful = true;
		} catch (Exception e) {
			isSucessful = false;
		}
		return isSucessful;
	}
}
