/*
 * Holds one jobsite's fields as strings plus a boolean check flag, with three constructors that
 * fill different subsets. The four-argument one sets name, geolocation, address and company but no
 * id. The nine-argument one sets id, name, address, company, user, in-charge id and name, tool
 * count and the flag. The five-argument one sets only id, name, address, company and the flag.
 * Fields a constructor skips stay null, or false for the flag, until their setters run.
 */
package com.pelriria.others;

public class Jobsite {

	private String Job_id = null;
	private String Job_jobsite = null;
	/**
	 * Only the four-argument constructor or setJobLocation fills this, so getJobLocation returns
	 * null for sites built the other two ways.
	 */
	private String Job_geolocation = null;
	private String Job_address = null;
	private String Job_company_id = null;
	private String Job_userId = null;
	private String Job_incharge_id = null;
	private String Job_incharge_name = null;
	/**
	 * The tool count is kept as text, not as a number.
	 */
	private String Job_cnt_tool = null;
	private boolean chk = false;
	
	public Jobsite(String jsite, String jlocation, String jcity,
			String jcompany) {
		Job_jobsite = jsite;
		Job_geolocation = jlocation;
		// The city argument is stored as the address.
		Job_address = jcity;
		Job_company_id = jcompany;
	}
	
	public Jobsite (String jsiteID, String jsite, String jAdress,
			String jcompany, String juserid, String jinchargID,String jinChrgName,
			String jCntTool , boolean check) {
		Job_id = jsiteID;
		Job_jobsite = jsite;
		Job_address = jAdress;
		Job_company_id = jcompany;
		Job_userId = juserid;
		Job_incharge_id = jinchargID;
		Job_incharge_name = jinChrgName;
		Job_cnt_tool = jCntTool;
		chk = check;
	}

	public Jobsite(String id, String jobsitename, String city,
			String companyId,boolean b) {
		Job_id = id;
		Job_jobsite = jobsitename;
		Job_address = city;
		Job_company_id = companyId;
		chk = b;
	}

	public boolean getchk() {
		return chk;
	}

	public void setchk(boolean _chk) {
		chk = _chk;
	}

	public String getJob_userId() {
		return Job_userId;
	}

	public void setJob_userId(String _id) {
		Job_userId = _id;
	}

	public String getJob_incharge_id() {
		return Job_incharge_id;
	}

	public void setJob_incharge_id(String _id) {
		Job_incharge_id = _id;
	}

	public String getJob_incharge_name() {
		return Job_incharge_name;
	}

	public void setJob_incharge_name(String _name) {
		Job_incharge_name = _name;
	}

	public String getJob_cnt_tool() {
		return Job_cnt_tool;
	}

	public void setJob_cnt_tool(String _cnt) {
		Job_cnt_tool = _cnt;
	}

	public String getJobID() {
		return Job_id;
	}

	public void setJobID(String _id) {
		Job_id = _id;
	}
	
	
	public String getJobSite() {
		return Job_jobsite;
	}
	
	public void setJobSite(String _js) {
		Job_jobsite = _js;
	}
	
	public String getJobLocation() {
		return Job_geolocation;
	}
	
	public void setJobLocation(String _loc) {
		Job_geolocation = _loc;
	}
	
	public String getJobAddress() {
		return Job_address;
	}
	
	public void setJobAddress(String _address) {
		Job_address = _address;
	}
	
	public String getJobCompanyID() {
		return Job_company_id;
	}
	
	public void setJobCompanyID(String _compID) {
		Job_company_id = _compID;
	}
	
	
}
