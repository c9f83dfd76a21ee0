package com.pelriria.tools;

/**
 * Screen for adding a toolbox with a newly scanned barcode: Add_NewTool's form with the number of
 * tools and a description, posted to toolboxadd.php.
 */
public class Add_NewToolBox extends Add_NewTool {

	public Add_NewToolBox() {
		is_tool_box = true;
	}
}
