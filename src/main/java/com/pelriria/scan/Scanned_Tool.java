package com.pelriria.scan;

import android.support.v4.app.Fragment;

public class Scanned_Tool extends Fragment {
}
