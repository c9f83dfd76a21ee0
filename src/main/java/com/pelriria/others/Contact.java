/*
 * Holds one contact's strings: display name, email, phone, company, role id, role name, contact id
 * and user name. Both constructors set id, user name, email, display name, company and role id.
 * Only the seven-argument one sets the role name, and the phone number is set only through
 * setPhNo.
 */
package com.pelriria.others;

import android.content.Context;

public class Contact {

	/**
	 * Both constructors overwrite this initial value, so the display name always comes from the
	 * constructor argument until a setter changes it.
	 */
	private String Display_name = "bbb";
	private String User_Email = null;
	private String PhNo = null;
	private String CompanyId = null;
	private String RoleID = null;
	private String contactId  = null;
	private String rolename  = null;
	private String UserName;
	
	Context mContext;

	public Contact(String _id, String _userName, String _email, String _Display_name, String _companyId, String _roleId) {
		this.Display_name = _Display_name;
		this.User_Email = _email;
		this.RoleID = _roleId;
		this.contactId = _id;
		this.UserName = _userName;
		this.CompanyId = _companyId;
  }
	
public Contact(String _id, String _userName, String _email, String _Display_name, String _companyId, String _roleId,String rolename) {
	// With the six-argument constructor the role name stays null, and getRoleName then returns
	// null.
	this.rolename = rolename;
		this.Display_name = _Display_name;
		this.User_Email = _email;
		this.RoleID = _roleId;
		this.contactId = _id;
		this.UserName = _userName;
		this.CompanyId = _companyId;
}
	

	public String getRoleId() {
		return RoleID;
	}
	
	public void setRoleId(String _RoleId) {
		RoleID = _RoleId;
	}
	
	public String getRoleName() {
		return rolename;
	}
	
	public void setRoleName(String _RoleName) {
		rolename = _RoleName;
	}
	
	

	public String getContactId() {
		return contactId;
	}
	
	public void setContactId(String _ContactId) {
		contactId = _ContactId;
	}
	
	
	
	public String getCompanyId() {
		return CompanyId;
	}
	
	public void setCompanyId(String _CompanyId) {
		CompanyId = _CompanyId;
	}
	
	
	public String getUserName() {
		return UserName;
	}
	
	public void setUserName(String _Username) {
		UserName = _Username;
	}
	
	
	public String getDisplay_name() {
		return Display_name;
	}
	
	public void setDisplay_name(String _Display_name) {
		Display_name = _Display_name;
	}
	
	
	public String getUser_Email() {
		return User_Email;
	}
	
	public void setUser_Email(String _User_Email) {
		User_Email = _User_Email;
	}

	
	public String getPhNo() {
		return PhNo;
	}
	
	public void setPhNo(String _PhNo) {
		PhNo = _PhNo;
	}
	
	
	/**
	 * Reads and writes the same RoleID field as getRoleId and setRoleId, so the two pairs are
	 * interchangeable.
	 */
	public String getRole() {
		return RoleID;
	}
	
	public void setRole(String _Role) {
		RoleID = _Role;
	}
	
}
