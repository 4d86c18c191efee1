/*
 * Declares the storage operations the app relies on: building paths in its folder on external
 * storage, saving and checking the hand image, writing bitmaps and streams, reading cached files
 * with an asset fallback, and expanding partial asset paths into full URLs. DefaultFileModule
 * implements it.
 */
package com.bravafen.engagement.module;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public interface FileModule extends Module {
	File getFileInTiffanyFolder( String name );
	void clearTiffanyFolder();
	boolean fileExistsInTiffanyFolder( String name );
	void deleteSavedHandImage();
	void deleteSavedFile( String fullFilePath );
	String getHandImageFilePath();
	boolean doesHandImageFileExist();
	boolean saveHandImage( byte[] imgBytes );
	File constructTryItOnImageFile();
	String getFullUrl( String partalURl );
	void writeBitmapToFile( Bitmap bm, String bitmapName )
			throws IOException;
	void writeStreamToFile( InputStream inputStream, String fileName )
			throws IOException;
	InputStream getFileInputStream( String fileName )
			throws FileNotFoundException;
	File getFile( String fullPath );
}
