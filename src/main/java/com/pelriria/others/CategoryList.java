/*
 * Holds one category as three strings, id, company id and name, which stay null unless the
 * three-argument constructor or the setters fill them.
 */
package com.pelriria.others;

import android.content.Context;

public class CategoryList  {

	
	private String id  = null;
	private String CompanyId = null;
	private String cat_name = null;
	
	Context mContext;
	/**
	 * Leaves all three fields null.
	 */
	public CategoryList(){}
	
	public CategoryList(
				String _id, 
				String _CompanyId, 
				String _catName) {
		id  = _id;
		CompanyId = _CompanyId;
		cat_name = _catName;
	}
	
	public String getid() {
		return id;
	}
	
	public void setid(String _id) {
		id = _id;
	}
	
	
	
	public String getCompanyId() {
		return CompanyId;
	}
	
	public void setCompanyId(String _CompanyId) {
		CompanyId = _CompanyId;
	}
	
	public String getcat_name() {
		return cat_name;
	}
	
	public void setcat_name(String _cat_name) {
		cat_name = _cat_name;
	}
	

	
	
}
