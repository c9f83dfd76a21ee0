package com.pelriria.maintenance;

import android.support.v4.app.Fragment;

public class UnderMainTenanceDetails extends Fragment {
}
