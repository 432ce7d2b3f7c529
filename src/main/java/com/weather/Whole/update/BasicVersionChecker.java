/*
 * Compares the installed app's versionCode with a version number read from a remote XML file, then
 * drives the upgrade. checkNewVersion must run first, because hasNewAppVersion, getUpgradeMessage
 * and startDownload all read the mRemoteAppVersion it sets. startUpgrade shows a dialog, and
 * accepting it downloads the APK into app-private storage. The installer opens only if the APK's
 * package name and signatures match the installed app. Subclasses supply the URLs and the dialog
 * texts by numeric id.
 */
package com.weather.Whole.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Check app version
 */
public abstract class BasicVersionChecker {

    
    /**
     * Stays -1 until a version is parsed, and the decline button sets it to 0. Either value keeps
     * hasNewAppVersion false for any installed versionCode of 0 or more.
     */
    protected int mRemoteAppVersion = -1;

    /**
     * Returns false only on an IOException during the download. A malformed URL is logged and
     * returns true, and an empty download leaves mRemoteAppVersion unchanged.
     */
    public boolean checkNewVersion(Context context) {
        try {
            // 下载XML
            String xml = Network.downloadXml(context, new URL(this.getVersionableFileUrl()));

            if (!TextUtils.isEmpty(xml)) {
            	final RemoteVersionParser remoteVersion = new RemoteVersionParser();
            	remoteVersion.parseXML(xml);
            	
            	mRemoteAppVersion = remoteVersion.getAppVersion();
            }
                  
        } catch (MalformedURLException e) {
            Log.e("common/BasicVersionChecker", "error in url...", e);
        } catch (IOException e) {
            Log.e("common/BasicVersionChecker", "error in downloading...", e);
            return false;
        }
        return true;
    }
    
    public boolean hasNewAppVersion(Context context){
    	
    	final PackageInfo pInfo = getPackageInfo(context);
    	
    	// False when the package info can't be read. For example, installed 12 with remote 13
    	// gives true, and remote 12 gives false.
    	return pInfo != null && pInfo.versionCode < mRemoteAppVersion;
    }

    public void startUpgrade(final Context context) {
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(context)
    		.setView(getInfoView(context))
    		.setTitle(getLocalizedText(1))
    		.setMessage(getLocalizedText(2))
    		.setPositiveButton(getLocalizedText(3), new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int whichButton) {
    				startDownload(context);
    			}
    		  })
    		.setNegativeButton(getLocalizedText(4), new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int whichButton) {
    				// Setting the remote version to 0 makes this checker's hasNewAppVersion false
    				// from then on.
    				mRemoteAppVersion = 0;
    			}
    		});
    	
    	builder.create().show();
    }

	/**
	 * Builds a scrollable text view showing the upgrade message.
	 */
	private View getInfoView(Context context) {
		
		final TextView lInfoView = new TextView(context);
		lInfoView.setTextSize(15);
		lInfoView.setBackgroundColor(Color.TRANSPARENT);
		lInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());
		lInfoView.setMaxHeight(200);
		lInfoView.setPadding(20, 0, 10, 0);
		// CRLF pairs in the downloaded message become plain newlines before display.
		lInfoView.setText(getUpgradeMessage(context).replace("\r\n", "\n"));
		lInfoView.setTextColor(Color.WHITE);

		return lInfoView;
	}
	
	 /**
	  * Downloads the message for the current remote version from the URL that
	  * getUpgradeMessageFile returns. It returns an empty string when that URL is null or empty
	  * (the base implementation returns null) or when the download fails.
	  */
	 public String getUpgradeMessage(Context context){
	    
		 final String lFileUrl = getUpgradeMessageFile(mRemoteAppVersion);
		 
		 if(!TextUtils.isEmpty(lFileUrl)){
			 try {
		         // 下载XML
		         return Network.downloadXml(context, new URL(lFileUrl));
		         
		     } catch (MalformedURLException e) {
		    	 Log.e("common/BasicVersionChecker", "error in url...", e);
		     } catch (IOException e) {
		    	 Log.e("common/BasicVersionChecker", "error in downloading...", e);
		     }
		 }
		 
		 return "";
	 }
	
	/**
	 * Subclasses override this to supply a message URL; the null default means the dialog has no
	 * message text.
	 */
	public String getUpgradeMessageFile(int remoteVersion){
		return null;
	}

	private void startDownload(final Context context) {
		
		// An indeterminate progress dialog, dismissed when the download callback runs.
		final ProgressDialog progressDialog = ProgressDialog.show(context, "", getLocalizedText(11), true);

		// The APK goes to the app's files directory as "<package>.apk". The callback later
		// verifies this same file and hands it to the installer.
		final String localFileName = context.getPackageName() + ".apk";
		
		FileOutputStream output = null;

		try {
			output = context.openFileOutput(localFileName, Context.MODE_WORLD_READABLE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			progressDialog.dismiss();
			Toast.makeText(context, getLocalizedText(12), Toast.LENGTH_LONG).show();
		}

		// A null stream means openFileOutput failed, and the dialog and failure toast were already
		// handled in the catch.
		if (output != null) {
			
			final CharSequence failedText = getLocalizedText(12);
			
			String downloadUrl = getRemoteApkFileUrl(mRemoteAppVersion);
			
			Network.beginDownloadFile(downloadUrl, output, new Network.PostDownloadHandler() {
				
				@Override
				public void OnPostDownload(boolean sucess) {
					
					progressDialog.dismiss();
					
					// The installer opens only if the download succeeded and the archive passes
					// hasMatchingSignature; otherwise the failure text is shown.
					if(sucess && hasMatchingSignature(context,
							context.getFileStreamPath(localFileName).getAbsolutePath())){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						
						intent.setDataAndType(
								Uri.fromFile(context.getFileStreamPath(localFileName)),
								"application/vnd.android.package-archive");
						
						context.startActivity(intent);
					}else{
						Toast.makeText(context, failedText, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
    
    public abstract String getVersionableFileUrl();
    public abstract String getRemoteApkFileUrl(int remoteVersion);
    public abstract CharSequence getLocalizedText(int textId);
    
	/**
	 * SAX handler that records the appVer attribute of a "version" element. If there are several
	 * such elements the last one wins, and if there are none the value stays 0.
	 */
	private static class RemoteVersionParser extends DefaultHandler {
		
		private int mAppVersion;
		
		public int getAppVersion(){return mAppVersion;}
		
		public RemoteVersionParser(){
			super();
		}
		
		public void parseXML(String xml) {
	        try {
	            // getBytes encodes with the platform default charset.
	            SaxXmlParserWrapper.parse(new ByteArrayInputStream(xml.getBytes()), this);
	        } catch (SaxXmlParserWrapper.ConfigParserException e) {
	        	Log.e("common/BasicVersionChecker", "Failed to parse XML " + xml);
	        }
	    }
		
        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            // The element name match ignores case, so <Version appVer="13"/> yields 13.
            if (localName.equalsIgnoreCase("version")) {
            	mAppVersion = Integer.valueOf(attributes.getValue("appVer"));
            }
        }
	}
	
	/**
	 * Returns true only when the archive can be read, declares this app's package name, and has a
	 * signature array equal element by element, in order, to the installed app's. Any failed
	 * lookup gives false.
	 */
	private static boolean hasMatchingSignature(Context context, String apkPath) {
		final PackageManager pm = context.getPackageManager();
		final PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			final PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installedInfo.signatures != null
					&& Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Logs and returns null if the package can't be found.
	 */
	private static PackageInfo getPackageInfo(Context context){ 
		PackageInfo pInfo = null;  
        try { 
        	pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);  
        } catch (PackageManager.NameNotFoundException e) { 
        	Log.e("common/BasicVersionChecker", e.getMessage());
        } 
        
        return pInfo;
	}
}
