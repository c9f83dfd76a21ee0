/*
 * Holds one static Add_NewTool reference, null until some code assigns it.
 */
package com.pelriria.others;

import com.pelriria.tools.Add_NewTool;

public class AppDataFragmentHolder{
public static	Add_NewTool objAdd_NewTool;
}
