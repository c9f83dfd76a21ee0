package com.pelriria.settings;

import android.support.v4.app.Fragment;

public class Setting extends Fragment {
}
