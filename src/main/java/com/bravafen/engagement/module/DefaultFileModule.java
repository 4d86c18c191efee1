/*
 * Manages the app's files on external storage and expands partial asset paths into full URLs. A
 * root folder and a try-it-on subfolder are created lazily on first use and cached in fields, and
 * every path-building method goes through those getters. writeStreamToFile, getFileInputStream,
 * fileExistsInTiffanyFolder and the hand image store files under the String.hashCode of their
 * logical name. getFileInTiffanyFolder and writeBitmapToFile use the raw name, so a file must be
 * looked up with the same naming it was written with. Reads fall back to the bundled precache
 * assets when there is no local copy.
 */
package com.bravafen.engagement.module;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.ResourcesURLHelper;
import com.bravafen.engagement.URLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultFileModule implements FileModule {

    private static final boolean DEBUG = true;
    private static final String TAG = DefaultFileModule.class.getName();
    private static void logd( String msg )
    {
        if( DEBUG ) Log.d( TAG, msg );
    }
    private static final String TIFFANY_FOLDER = File.separator + "Tiffany";
    private static final String TRY_IT_ON_FOLDER = TIFFANY_FOLDER + File.separator + "tryiton";
    private static final String ENGAGEMENT_ASSETS_FOLDER = "/EngagementAssets";
    private static final String HAND_IMAGE_FILE_NAME = "handimg.jpg";

    private File tiffanyFolder = null;
    private File tryItOnFolder = null;

    public DefaultFileModule( )
    {
    }
    
    /**
     * Tiffany folder is packing together different folders (for example Diamonds, PowerImages)
     * @return the path to the tiffany root folder
     */
    private File getTiffanyFolder()
    {
        // The folder is resolved once per instance. mkdir creates only this one level and its
        // boolean result is ignored, so if creation fails, the error shows up only when a later
        // write into the folder fails.
        if( tiffanyFolder == null )
        {
            tiffanyFolder = new File( Environment.getExternalStorageDirectory() + TIFFANY_FOLDER );
            if( !tiffanyFolder.exists() )
            {
                logd( "Tiffany folder doesn't exist, create it first" );
                tiffanyFolder.mkdir();
            }
            else
            {
                logd( ">>>>> FOUND Tiffany folder!" );
            }
        }
    	return tiffanyFolder;
    }
    
    /* (non-Javadoc)
     * @see com.bravafen.engagement.module.FileModule#getFileInTiffanyFolder(java.lang.String)
     */
    @Override
	public File getFileInTiffanyFolder( String name )
    {
        // The name is used as given, not hashed. getFile leaves the path unchanged because it
        // already contains the external storage path.
        return getFile( getTiffanyFolder().getAbsolutePath() + "/" + name );
    }
    
    /* (non-Javadoc)
     * @see com.bravafen.engagement.module.FileModule#clearTiffanyFolder()
     */
    @Override
    public void clearTiffanyFolder()
    {
    	File tiffanyFolder = getTiffanyFolder();
    	File[] filesInFolder = tiffanyFolder.listFiles();
    	// listFiles returns null when the folder cannot be listed. Only direct children are
    	// deleted, and File.delete leaves any non-empty subfolder in place.
    	if( filesInFolder != null && filesInFolder.length > 0 )
    	{
    		for( File curFile : filesInFolder )
    		{
    			curFile.delete();
    		}
    	}
    	
    }
    
    private String convertName( String fileName )
    {
        // The on-disk name is the decimal String.hashCode of the logical name, which can be
        // negative and so start with a minus sign. Two names with the same hash map to one file.
        return (Integer.toString( fileName.hashCode() ));
    }
    

    /* (non-Javadoc)
     * @see com.bravafen.engagement.module.FileModule#fileExistsInTiffanyFolder(java.lang.String)
     */
    @Override
	public boolean fileExistsInTiffanyFolder( String name )
    {
        File curFile = new File( getTiffanyFolder().getAbsolutePath() + "/" + convertName(name) );
        return curFile.exists();
    }
    
    /* (non-Javadoc)
     * @see com.bravafen.engagement.module.FileModule#deleteSavedHandImage()
     */
    @Override
	public void deleteSavedHandImage()
    {
       deleteSavedFile( getHandImageFilePath() );
    }
    
    /* (non-Javadoc)
     * @see com.bravafen.engagement.module.FileModule#deleteSavedFile(java.lang.String)
     */
    @Override
	public void deleteSavedFile( String fullFilePath )
    {
    	File file = new File( fullFilePath );
    	file.delete();
    }
    
    /* (non-Javadoc)
     * @see com.bravafen.engagement.module.FileModule#getHandImageFilePath()
     */
    @Override
	public String getHandImageFilePath()
    {
        return (getTiffanyFolder().getAbsolutePath() + "/" + convertName(HAND_IMAGE_FILE_NAME));
    }
    
    /* (non-Javadoc)
     * @see com.bravafen.engagement.module.FileModule#doesHandImageFileExist()
     */
    @Override
	public boolean doesHandImageFileExist()
    {
        return fileExistsInTiffanyFolder( HAND_IMAGE_FILE_NAME );
    }

    /* (non-Javadoc)
     * @see com.bravafen.engagement.module.FileModule#saveHandImage(byte[])
     */
    @Override
	public boolean saveHandImage( byte[] imgBytes )
    {
        // Returns true only after all bytes are written and the stream is closed. Any IOException,
        // including one from opening the file, is printed and yields false. An existing hand image
        // is overwritten.
        boolean success = false;
        File file = new File( getHandImageFilePath());
        FileOutputStream fOut = null;
        try
        {
            fOut = new FileOutputStream( file );
            fOut.write( imgBytes );
            fOut.close();
            success = true;
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        finally
        {
            if( fOut != null )
            {
                try
                {
                    fOut.close();
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /* (non-Javadoc)
     * @see com.bravafen.engagement.module.FileModule#constructTryItOnImageFile()
     */
    @Override
	public File constructTryItOnImageFile()
    {
        // The name comes from the current time in milliseconds, so 1000 becomes 1000.jpg. The file
        // itself is not created here, and two calls in the same millisecond return the same path.
        String fileName = Long.toString( System.currentTimeMillis() ) + ".jpg";
        return new File( getTryItOnFolder(), fileName );
    }

    /**
     * Prefixes partial paths with the CloudFront URL; paths already
     * starting with http are returned unchanged.
     * @param partalURl
     * @return
     */
    @Override
	public String getFullUrl( String partalURl ) {
    	
    	// Paths starting with http are left as they are; any other path containing "graphics" is
    	// prefixed. Otherwise "/ring.png" becomes the CloudFront base plus
    	// "/EngagementAssets/ring.png".
    	String url = partalURl;
        // A null partalURl throws NullPointerException at the first contains call.
        URLHelper helper = new ResourcesURLHelper();

        if( url.contains( "graphics" ) && !url.startsWith( "http" ) ) 
        {
            url = helper.getURL( URLHelper.URLType.CLOUDFRONT ) + url ;
        }
        else if( !url.startsWith( "http" ) ) 
        {
            // A path that already names EngagementAssets, such as /EngagementAssets/a.png, gets
            // only the base prefix, so the folder does not appear twice.
            if( url.contains( "EngagementAssets" ) )
            	url = helper.getURL( URLHelper.URLType.CLOUDFRONT ) + url ;
            else
                url = helper.getURL( URLHelper.URLType.CLOUDFRONT ) + ENGAGEMENT_ASSETS_FOLDER + url;

        }
        return url;
    }
    
    /* (non-Javadoc)
     * @see com.bravafen.engagement.module.FileModule#writeBitmapToFile(android.graphics.Bitmap, java.lang.String)
     */
    @Override
	public void writeBitmapToFile( Bitmap bm, String bitmapName ) throws IOException
    {
        File file = new File( getTiffanyFolder().getAbsolutePath() + "/" + bitmapName );
        // The stream is opened before the try, so an open failure propagates with nothing to
        // close. Once open, the stream is closed even if compress throws. JPEG quality is 85 of
        // 100, and the name is used raw, not hashed.
        FileOutputStream fOut = new FileOutputStream( file );
        try
        {
            bm.compress( Bitmap.CompressFormat.JPEG, 85, fOut );
            fOut.flush();
        }
        finally
        {
            fOut.close();
        }
    }
    
    /* (non-Javadoc)
     * @see com.bravafen.engagement.module.FileModule#writeStreamToFile(java.io.InputStream, java.lang.String)
     */
    @Override
	public void writeStreamToFile( InputStream inputStream, String fileName ) throws IOException
    {
        // The target name is hashed, so getFileInputStream and fileExistsInTiffanyFolder find this
        // file when given the same fileName. The copy closes the stream passed in.
        File file = new File( getTiffanyFolder().getAbsolutePath() + "/" + convertName(fileName) );
        copyInputStreamToFile( inputStream, file );
    }

    @Override
    public InputStream getFileInputStream( String fileName ) throws FileNotFoundException {
        // The local copy is looked up by hashed name, but the precache is searched by the raw
        // fileName. Returns null when there is no local file and opening the precache asset fails,
        // because that IOException is caught here.
        File f = new File( getTiffanyFolder().getAbsolutePath() + "/" + convertName(fileName) );
        InputStream in = null;
        if( f.exists() ) { //if we have a local copy, pass that back as an input stream.
            in = new FileInputStream(f);
        } else { //pass the string to the precache and return an input stream from the asset cache .
            try {
                in = fetchInputStreamFromPrecache(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return in;
    }

    private InputStream fetchInputStreamFromPrecache( String fileName ) throws IOException {
        String precachePath = null;
        // The region code selects the per-region asset subfolder. For region xx and name list.json
        // the path is precache/json/xx/list.json, and names ending in xml go under precache/newxml
        // instead.
        String pkg = EngagementApp.instance().getRegionCode();
        if( fileName.endsWith( "json" ) ) {

            precachePath = "precache/json"+ "/"+pkg+"/"+ fileName;
        } else if ( fileName.endsWith( "xml" )) {
            precachePath = "precache/newxml"+ "/"+pkg+"/"+ fileName;
        }
        logd("fetch file '" + precachePath + "' from precache" );
        return EngagementApp.instance().getAssets().open(precachePath);
    }

    private File getTryItOnFolder()
    {
        if( tryItOnFolder == null )
        {
            // mkdirs also creates the root folder if it is missing, because this folder sits
            // inside it.
            tryItOnFolder = new File( Environment.getExternalStorageDirectory() + TRY_IT_ON_FOLDER );
            if( !tryItOnFolder.exists() )
            {
            	tryItOnFolder.mkdirs();
            }
        }
        return (tryItOnFolder);
    }

	private static void copyInputStreamToFile(InputStream in, File destFile) throws IOException {  
	    copyInputStreamToOutputStream(in, new FileOutputStream(destFile));  
	}  
      
	private static void copyInputStreamToOutputStream(InputStream in, OutputStream out) throws IOException {  
	    try {  
	        // Copies in 1 KB chunks until read returns -1. The nested finally closes out first and
	        // then in, so in is still closed if closing out throws.
	        byte[] buf = new byte[1024];  
	        int n = in.read(buf);  
	        while (n != -1) {  
	            out.write(buf, 0, n);  
	            n = in.read(buf);  
	        }  
	    } finally {  
	        try {
	            out.close();  
	        } finally {  
	            in.close();  
	        }
	    }  
	} 

    /* (non-Javadoc)
     * @see com.bravafen.engagement.module.FileModule#getFile(java.lang.String)
     */
    @Override
	public File getFile(String fullPath) {
		// A path that does not contain the external storage path is made relative to it, adding a
		// leading separator when missing: foo/a.png becomes the external storage path plus
		// /foo/a.png. A path that contains it anywhere is used unchanged.
		if (!(fullPath.contains(Environment.getExternalStorageDirectory().getPath()))) {
			if (!(fullPath.startsWith(File.separator))) {
				fullPath = File.separator + fullPath;
			}
			fullPath = Environment.getExternalStorageDirectory() + fullPath;
		}
		return new File(fullPath);
	}
}
