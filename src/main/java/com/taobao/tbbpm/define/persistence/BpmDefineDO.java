/*
 * Plain data holder for one stored definition row, with one field per column and a getter and
 * setter for each. BpmDefineManagerImpl fills it from a BpmDefine on deploy, setting content to
 * the serialized XML bytes. BpmDefineQueryImpl builds it from result sets. getContentStr turns
 * content back into text for callers that need the XML.
 */
package com.taobao.tbbpm.define.persistence;

import java.util.Date;

/**
 * A row of BPM_DEFINE. content holds the definition XML as bytes in the platform default
 * charset, the same charset the DAO uses when it writes them.
 */
public class BpmDefineDO {

	/**
	 * Assigned from ConnectionUtils.getId on deploy rather than generated by the database.
	 */
	private long id;
	private String name;
	private String code;
	private String domain;
	private String bpmType;
	private byte[] content;
	private long version;
	/**
	 * Deploy sets 1 on a new row, and the manager also passes 1 when it ends the previously active
	 * row.
	 */
	private int status;
	private Date gmtCreate;
	private Date gmtModified;
	private String createNick;
	private String modifiedNick;
	private String description;
	/**
	 * Together with code, it selects the active row; the manager passes it as the environment in
	 * the lookup by code and time.
	 */
	private String ownSign;
	/**
	 * With endTime it bounds when the row is active; deploying ends the earlier active row at the
	 * new row's startTime.
	 */
	private Date startTime;
	private Date endTime;

	/**
	 * The stored XML as text, null when there is no content.
	 */
	public String getContentStr() {
		if (content == null) {
			return null;
		}
		// Uses the platform default charset, the same one the bare getBytes() in deploy encodes
		// with. Reader and writer must run with the same default for non-ASCII text to round-trip.
		return new String(content);
	}

	/**
	 * Same as getContentStr.
	 */
	public String getContextXml() {
		// Alias for callers that ask for the XML under this name; it returns null in the same
		// case.
		return getContentStr();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getBpmType() {
		return bpmType;
	}

	public void setBpmType(String bpmType) {
		this.bpmType = bpmType;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Date getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}

	public String getCreateNick() {
		return createNick;
	}

	public void setCreateNick(String createNick) {
		this.createNick = createNick;
	}

	public String getModifiedNick() {
		return modifiedNick;
	}

	public void setModifiedNick(String modifiedNick) {
		this.modifiedNick = modifiedNick;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOwnSign() {
		return ownSign;
	}

	public void setOwnSign(String ownSign) {
		this.ownSign = ownSign;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
