package com.zalnevan;

import androidx.fragment.app.Fragment;

/** A visit tab whose content is not part of this code; the visit screens only construct it. */
public class PromoteNew extends Fragment {
}
