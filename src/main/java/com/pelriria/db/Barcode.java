/*
 * Holds one barcode row as plain mutable fields: database id, date, number, type, company id and a
 * tool-box flag, all text except the id. DatabaseHandler builds these from cursor rows and reads
 * them back through the getters when inserting or updating.
 */
package com.pelriria.db;

public class Barcode {
	// fields
	int _id;
	String _date;
	/**
	 * Type, company and the tool-box flag start as empty strings, so a Barcode made by the empty
	 * or id-taking constructor carries an empty is_tool_box, which matches neither the "true" nor
	 * the "false" filter in DatabaseHandler.
	 */
	String _barcode_type="";
	String _company_id="";
	String _barcode_number;
	String is_tool_box="";

	// Empty constructor
	public Barcode() {
	}

	// constructor
	public Barcode(int id,String date,String barcode_number ,String type,String CompanyId) {
		this._id = id;
		this._date = date;
		this._barcode_number = barcode_number;
		this._barcode_type=type;
		this._company_id=CompanyId;
	}

	// constructor
	public Barcode(String date, String barcode_number, String type,String CompanyId,String is_tool_box) {
		// Leaves _id at 0; SQLite assigns the real id on insert, and addBarcode does not write it
		// back here.
		this._date = date;
		this._barcode_number = barcode_number;
		this._barcode_type=type;
		this._company_id=CompanyId;
		this.is_tool_box = is_tool_box;
	}
	// is tool box
	public String is_tool_box() {
		return is_tool_box;
	}

	// getting ID
	public int getID() {
		return this._id;
	}

	// setting id
	public void setID(int id) {
		this._id = id;
	}

	// getting date
	public String getDate() {
		return this._date;
	}

	// setting date
	public void setDate(String date) {
		this._date = date;
	}


	// getting barcode_number
	public String getBarcodeNumber() {
		return this._barcode_number;
	}

	// setting barcode_number
	public void setBarcodeNumber(String barcode_number) {
		this._barcode_number = barcode_number;
	}

	public String getBarcodeType(){ return _barcode_type;}

	public void setBarcodeType(String type){ _barcode_type= type;}

	public String getCompanyId(){ return _company_id;}

	public void setCompanyId(String CompanyId){ _company_id= CompanyId;}
}
