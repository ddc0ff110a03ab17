/*
 * Declares an empty support-library Fragment with no layout or behaviour.
 */
package com.galdenor.dukacare;

import android.support.v4.app.Fragment;

public class OrderPlaced extends Fragment {
}
