package com.pelriria.scan;

import android.support.v4.app.Fragment;

public class Scan extends Fragment {
}
