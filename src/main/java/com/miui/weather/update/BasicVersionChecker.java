/*
 * Checks a remote version file and, when it names a newer versionCode, offers, downloads and opens
 * an upgrade package. checkNewVersion downloads and parses the file into mRemoteAppVersion.
 * hasNewAppVersion compares that value with the installed versionCode, and startUpgrade,
 * getUpgradeMessage and startDownload use it to choose their files. Subclasses supply the URLs and
 * the dialog texts, looked up by numeric key. The downloaded package is opened for install only if
 * its package name matches this app and its signer set equals the installed one.
 */
package com.miui.weather.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import java.util.HashSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import com.weather.Whole.update.Network;
import com.weather.Whole.update.SaxXmlParserWrapper;

public abstract class BasicVersionChecker {
    /**
     * Stays -1 until checkNewVersion parses a file, so hasNewAppVersion is false before then for
     * any non-negative installed versionCode.
     */
    protected int mRemoteAppVersion = -1;

    public boolean checkNewVersion(final Context context) {
        try {
            String xml = Network.downloadXml(context,
                    new URL(getVersionableFileUrl()));
            // A null or empty download leaves mRemoteAppVersion unchanged. A file with no version
            // element sets it to 0, the parser's default.
            if (xml != null && !"".equals(xml)) {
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
        // Only an IOException returns false; a malformed URL is logged and the method still
        // returns true.
        return true;
    }

    public boolean hasNewAppVersion(Context context) {
        PackageInfo pInfo = getPackageInfo(context);

        // Example: installed versionCode 12 with remote appVer 13 gives true. Equal values,
        // missing package info, or a remote value of -1 or 0 against a non-negative installed code
        // give false.
        return pInfo != null && pInfo.versionCode < mRemoteAppVersion;
    }

    public void startUpgrade(final Context context) {
        new AlertDialog.Builder(context)
                .setView(getInfoView(context))
                .setTitle(getLocalizedText(1))
                .setMessage(getLocalizedText(2))
                .setPositiveButton(getLocalizedText(3),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                startDownload(context);
                            }
                        })
                .setNegativeButton(getLocalizedText(4),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Declining sets the remote version to 0, so hasNewAppVersion
                                // reports false until checkNewVersion runs again.
                                mRemoteAppVersion = 0;
                            }
                        }).create().show();
    }

    /**
     * Keys used here: 1 is the title, 2 the message, 3 and 4 the positive and negative buttons, 11
     * the download progress text and 12 the failure toast.
     */
    public abstract CharSequence getLocalizedText(int key);

    public abstract String getVersionableFileUrl();

    public abstract String getRemoteApkFileUrl(int remoteVersion);

    private View getInfoView(Context context) {
        TextView lInfoView = new TextView(context);
        lInfoView.setTextSize(15);
        lInfoView.setBackgroundColor(Color.TRANSPARENT);
        lInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());
        lInfoView.setMaxHeight(200);
        lInfoView.setPadding(20, 0, 10, 0);
        // CRLF line ends in the downloaded text become plain newlines, and long text scrolls
        // within the 200-pixel maximum height.
        lInfoView.setText(getUpgradeMessage(context).replace("\r\n", "\n"));
        lInfoView.setTextColor(Color.WHITE);
        return lInfoView;
    }

    public String getUpgradeMessage(Context context) {
        // The default getUpgradeMessageFile returns null, so without an override nothing is
        // downloaded and the view shows an empty string; download errors also fall back to "".
        String lFileUrl = getUpgradeMessageFile(mRemoteAppVersion);
        if (!TextUtils.isEmpty(lFileUrl)) {
            try {
                return Network.downloadXml(context, new URL(lFileUrl));

            } catch (MalformedURLException e) {
                Log.e("common/BasicVersionChecker", "error in url...", e);

            } catch (IOException e) {
                Log.e("common/BasicVersionChecker", "error in downloading...", e);
            }
        }
        return "";
    }

    public String getUpgradeMessageFile(int remoteVersion) {
        return null;
    }

    private void startDownload(final Context context) {
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "",
                getLocalizedText(11),
                true);
        FileOutputStream output = null;
        // The package is written to the app's private files directory;
        // getFileStreamPath(localFileName) later resolves the same file for the signature check
        // and the install intent.
        final String localFileName = context.getPackageName() + ".apk";

        try {
            // If the file cannot be opened, the progress dialog is closed and the failure toast
            // shown here. output then stays null, so no download starts.
            output = context.openFileOutput(localFileName, Context.MODE_WORLD_READABLE);

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(context, getLocalizedText(12), Toast.LENGTH_LONG).show();
        }

        if (output != null) {
            // Fetched before the download starts, so the callback only uses the captured value.
            final CharSequence failedText = getLocalizedText(12);
            String downloadUrl = getRemoteApkFileUrl(mRemoteAppVersion);
            Network.beginDownloadFile(downloadUrl, output, new Network.PostDownloadHandler() {
                public void OnPostDownload(boolean sucess) {

                    progressDialog.dismiss();

                    // A failed download and a package that fails hasMatchingSignature end in the
                    // same failure toast. Only a passing file is handed to the system package
                    // viewer through ACTION_VIEW.
                    if (sucess && hasMatchingSignature(context,
                            context.getFileStreamPath(localFileName).getAbsolutePath())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(context.
                                        getFileStreamPath(localFileName)),
                                "application/vnd.android.package-archive");
                        context.startActivity(intent);

                    } else {
                        Toast.makeText(context, failedText, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * SAX handler that keeps the appVer attribute of a version element; mAppVersion stays 0 when
     * no such element is seen.
     */
    private static class RemoteVersionParser extends DefaultHandler {
        private int mAppVersion;

        public int getAppVersion() {
            return mAppVersion;
        }

        public RemoteVersionParser() {

        }

        public void parseXML(String xml) {
            try {
                SaxXmlParserWrapper.parse(new ByteArrayInputStream(xml.getBytes()), this);

            } catch (SaxXmlParserWrapper.ConfigParserException e) {
                Log.e("common/BasicVersionChecker", "Failed to parse XML " + xml);
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            if (localName.equalsIgnoreCase("version")) {
                // Tag matching ignores case, and with several version elements the last one wins.
                // A non-numeric or missing appVer makes Integer.valueOf throw
                // NumberFormatException.
                mAppVersion = Integer.valueOf(attributes.getValue("appVer"));
            }
        }

    }

    private static boolean hasMatchingSignature(Context context, String archivePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        // Rejects an unreadable archive, one with no signatures, or one whose package name differs
        // from this app's, before any signers are compared.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so order and duplicates don't matter. The archive
            // must have exactly the same distinct signers as the installed app, not just one in
            // common.
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                            .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("common/BasicVersionChecker", e.getMessage());
            return false;
        }
    }

    /**
     * Returns null when the package lookup fails; hasNewAppVersion treats that as no update.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("common/BasicVersionChecker", e.getMessage());
        }
        return pInfo;
    }
}
