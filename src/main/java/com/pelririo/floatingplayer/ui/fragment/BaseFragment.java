/*
 * Declares an empty abstract base class for support-library fragments.
 */
package com.pelririo.floatingplayer.ui.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

}
