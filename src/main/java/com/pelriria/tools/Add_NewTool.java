package com.pelriria.tools;

import android.support.v4.app.Fragment;

public class Add_NewTool extends Fragment {
}
