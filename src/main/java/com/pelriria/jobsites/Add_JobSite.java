package com.pelriria.jobsites;

import android.support.v4.app.Fragment;

public class Add_JobSite extends Fragment {
}
