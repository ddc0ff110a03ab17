/*
 * Declares a support-library Fragment subclass with no members of its own.
 */
package com.galdenor.dukacare;

import android.support.v4.app.Fragment;

public class SalesFragment extends Fragment {
}
