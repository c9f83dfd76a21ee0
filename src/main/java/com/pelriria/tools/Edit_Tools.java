package com.pelriria.tools;

import android.support.v4.app.Fragment;

public class Edit_Tools extends Fragment {
}
