/*
 * Holds a login result string and a company id as a mutable pair, set by the constructor and
 * changed through setters.
 */
package com.pelriria.register;

import android.content.Context;

public class LoginResult{
	Context mContext;
	private String Result=null;
	private String CompanyId=null;
	
	public LoginResult(String _Result,String _CompanyId) {
		super();
		this.Result=_Result;
		this.CompanyId=_CompanyId;
		
	}
	
	
	public String getResult() {
		return Result;
	}


	public void setResult(String _Result) {
		Result = _Result;
	}


	public String getCompanyId() {
		return CompanyId;
	}

	public void setCompanyId(String _CompanyId) {
		CompanyId = _CompanyId;
	}

}
