/*
 * Extends the support-library FileProvider without overriding or adding any behavior.
 */
package com.torbevo.blbs.utils;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
