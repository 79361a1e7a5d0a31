package com.mivorio.dev545411.app889172;

import android.support.v4.content.FileProvider;

/**
 * A wrapper for the FileProvider class.
 */
public class FileProviderWrapper extends FileProvider {
}
