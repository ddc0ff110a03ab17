/*
 * Declares an empty support Fragment with no view or behaviour of its own.
 */
package com.galdenor.dukacare;

import android.support.v4.app.Fragment;

public class EditProfileFragment extends Fragment{

}
