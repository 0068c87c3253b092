/*
 * Implemented by the hosting service to name the paths a package may read and to store incoming
 * file data. NoteAidlServiceProvider calls both methods and also casts the implementation to
 * Context.
 */
package com.evmerel.cloud.aidl.contract;

import java.io.InputStream;
import java.util.List;

public interface FileShareProvider {
    List<String> getSharedPaths(String packageName);
    boolean writeFile(String fileName, InputStream inputStream);
}
