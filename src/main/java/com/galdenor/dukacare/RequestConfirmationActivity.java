/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.galdenor.dukacare;

public class RequestConfirmationActivity {
}
