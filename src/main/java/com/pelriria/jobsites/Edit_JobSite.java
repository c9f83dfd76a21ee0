package com.pelriria.jobsites;

import android.support.v4.app.Fragment;

public class Edit_JobSite extends Fragment {
}
