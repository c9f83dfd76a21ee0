/*
 * Carries one tool's data as strings, plus a boolean check flag and three tool-box strings. Every
 * field is public and also reachable through getters and setters, so callers may read or write
 * either way and both see the same value. The ten-argument constructor fills only the core tool
 * fields. It leaves jobsite, address, category name and display name null, the check flag false
 * and the tool-box strings empty. The eighteen-argument constructor sets all of them.
 */
package com.pelriria.others;

public class AllToolList {
	public String ToolId = null;
	public String ToolName = null;
	public String ToolCatId = null;
	public String ToolJobId = null;
	public String ToolAssign = null;
	public String ToolBarcode = null;
	public String ToolImagePath = null;
	public String ToolEntryDate = null;
	public String ToolStatus = null;
	public String Tool_cid = null;		
	
	/**
	 * These four stay null after the ten-argument constructor; only the full constructor or their
	 * setters fill them.
	 */
	public String Tooljobsite = null;
	public String Tooladdress = null;		
	public String Toolcat_name = null;
	public String Tool_display_name = null;
	
	/**
	 * Selection flag read and written through getChecked and setChecked; false unless the full
	 * constructor or setChecked sets it.
	 */
	public boolean chkME = false;
	
	
	/**
	 * Tool-box fields start empty rather than null, so a tool built by a shorter constructor
	 * returns empty text from their getters. No setters exist, so they change only through the
	 * full constructor or direct field writes.
	 */
	public String no_of_tool_in_box = "";
	public String is_tool_box = "";
	public String tool_box_description = "";
	
	
	//Constructor
	public AllToolList() {
		super();
	}
	
	public AllToolList( String _id, String _toolname, String _catid, String _jobid, String _assign, 
			String _barcode, String _imagepath, String _date, String _status, String _cid) {
		ToolId = _id;
		ToolName = _toolname;
		ToolCatId = _catid;
		ToolJobId = _jobid;
		ToolAssign = _assign;		
		ToolBarcode = _barcode;
		ToolImagePath = _imagepath;
		ToolEntryDate = _date;		
		ToolStatus = _status;
		Tool_cid = _cid;
	}
	
	
	public AllToolList( String _id, String _toolname, String _catid, String _jobid, String _assign, 
			String _barcode, String _imagepath, String _date, String _status, String _cid, 
			String _Tooljobsite, String _Tooladdress, String _Toolcat_name,String _Tool_display_name,
			boolean chk, String no_of_tool_in_box, String is_tool_box, String tool_box_description) {
		ToolId = _id;
		ToolName = _toolname;
		ToolCatId = _catid;
		ToolJobId = _jobid;
		ToolAssign = _assign;	
		ToolBarcode = _barcode;
		ToolImagePath = _imagepath;
		ToolEntryDate = _date;
		ToolStatus = _status;
		Tool_cid = _cid;
		Tooljobsite = _Tooljobsite;
		Tooladdress = _Tooladdress;
		Toolcat_name = _Toolcat_name;
		Tool_display_name = _Tool_display_name;
		chkME = chk;
		// The this qualifier is needed because these parameters share the fields' names and would
		// otherwise shadow them; the assignments above use underscore-prefixed parameters and need
		// none.
		this.no_of_tool_in_box=no_of_tool_in_box;
		this.is_tool_box = is_tool_box;
		this.tool_box_description=tool_box_description;
	}
	public boolean getChecked() {
		return chkME;
	}

	public void setChecked(boolean chk) {
		this.chkME = chk;
	}
	public String gettool_box_description() {
		return tool_box_description;
	}
	
	public String get_no_of_tool_in_box() {
		return no_of_tool_in_box;
	}

	/**
	 * Returns the stored string unchanged, not a boolean, despite the is-prefix; an instance that
	 * never had it set gives empty text.
	 */
	public String is_tool_box() {
		return is_tool_box;
	}
	
	public String getToolcat_name() {
		return Toolcat_name;
	}

	
	public void setToolcat_name(String _Toolcat_name) {
		Toolcat_name = _Toolcat_name;
	}
	
	
	
	public String getTool_display_name() {
		return Tool_display_name;
	}

	
	public void setTool_display_name(String _Tool_display_name) {
		Tool_display_name = _Tool_display_name;
	}
	
	
	public String getTooladdress() {
		return Tooladdress;
	}
	
	public void setTooladdress(String _Tooladdress) {
		Tooladdress = _Tooladdress;
	}
	
	
	public String getTooljobsite() {
		return Tooljobsite;
	}
	
	public void setTooljobsite(String _Tooljobsite) {
		Tooljobsite = _Tooljobsite;
	}	
	
	
	public String getToolId() {
		return ToolId;
	}
	
	public void setToolId(String _ToolId) {
		ToolId = _ToolId;
	}
	
	
	public String getToolName() {
		return ToolName;
	}
	public void setToolName(String _ToolName) {
		ToolName = _ToolName;
	}

	
	
	public String getToolCatId() {
		return ToolCatId;
	}
	
	public void setToolCatId(String _ToolCatId) {
		ToolCatId = _ToolCatId;
	}
	
	
	
	public String getToolJobId() {
		return ToolJobId;
	}
	
	public void setToolJobId(String _ToolJobId) {
		ToolJobId = _ToolJobId;
	}
	
	
	
	public String getToolAssign() {
		return ToolAssign;
	}
	
	public void setToolAssign(String _ToolAssign) {
		ToolAssign = _ToolAssign;
	}
	
	
	
	public String getToolBarcode() {
		return ToolBarcode;
	}
	
	public void setToolBarcode(String _ToolBarcode) {
		ToolBarcode = _ToolBarcode;
	}
	
	
	
	public String getToolImagePath() {
		return ToolImagePath;
	}
	
	public void setToolImagePath(String _ToolImagePath) {
		ToolImagePath = _ToolImagePath;
	}
	
	
	public String getToolEntryDate() {
		return ToolEntryDate;
	}
	
	public void setToolEntryDate(String _ToolEntryDate) {
		ToolEntryDate = _ToolEntryDate;
	}
	
	
	
	
	public String getToolStatus() {
		return ToolStatus;
	}
	
	public void setToolStatus(String _ToolStatus) {
		ToolStatus = _ToolStatus;
	}
	
	
	public String getTool_cid() {
		return Tool_cid;
	}
	
	public void setTool_cid(String _Tool_cid) {
		Tool_cid = _Tool_cid;
	}
	
	
	
	
	
}
