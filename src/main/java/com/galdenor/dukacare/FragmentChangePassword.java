/*
 * An empty Fragment subclass with no layout or behaviour of its own.
 */
package com.galdenor.dukacare;

import android.support.v4.app.Fragment;

public class FragmentChangePassword extends Fragment {
}
