package com.zenmeno.drunkmodenew.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils{
	private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * Writes to app-private storage and replaces any file of that name. String.getBytes uses the
	 * platform default charset. Failures are only logged and never reach the caller.
	 */
	public static void writeFile(Context context, String filename, String string){
		FileOutputStream outputStream = null;
		try{
			outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			outputStream.write(string.getBytes());
		}catch (Exception e){
			Log.e(TAG, e.toString());
		}finally{
			try{
				if (outputStream != null){
					outputStream.close();
				}
			}catch (IOException e){
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * Reads from getFilesDir. readLine strips line terminators, so "a\nb" comes back as "ab". A
	 * missing file gives "".
	 */
	public static String readFile(Context context, String filename){
		StringBuffer stringBuffer = new StringBuffer();
		try{
			File f = new File(context.getFilesDir(), filename);
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			try{
				String inputString;
				while ((inputString = inputReader.readLine()) != null){
					stringBuffer.append(inputString);
				}
			}finally{
				inputReader.close();
			}
		}catch (IOException e){
			Log.e(TAG, e.toString());
		}
		return stringBuffer.toString();
	}

	public static String getPathFromFileUri(Uri fileUri){
		return fileUri.toString().replace("file://", "");
	}

	/**
	 * The buffer is sized from file.length(), so a missing file yields an empty array. Errors are
	 * printed, not thrown.
	 */
	public static byte[] readFileBytes(String path){
		File file = new File(path);
		byte[] fileData = new byte[(int) file.length()];
		try{
			BufferedInputStream buffInputStream = new BufferedInputStream(new FileInputStream(file));
			buffInputStream.read(fileData, 0, fileData.length);
			buffInputStream.close();
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
		return fileData;
	}

	/**
	 * Get a file path from a Uri. This will get the the path for Storage Access
	 * Framework Documents, as well as the _data field for the MediaStore and
	 * other file-based ContentProviders.
	 *
	 * @param context The context.
	 * @param uri     The Uri to query.
	 */
	public static String getRealPath(final Context context, final Uri uri){
		// DocumentsContract exists only from KitKat, so older releases skip the document branch.
		final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

		// DocumentProvider
		if (isKitKat && DocumentsContract.isDocumentUri(context, uri)){
			// ExternalStorageProvider
			if (isExternalStorageDocument(uri)){
				// Ids look like "primary:DCIM/a.jpg". Only the "primary" volume is mapped; other
				// volumes end at the final null.
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];

				if ("primary".equalsIgnoreCase(type)){
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			}
			// DownloadsProvider
			else if (isDownloadsDocument(uri)){
				// The id is parsed as a numeric row id, so a non-numeric id throws
				// NumberFormatException.
				final String id = DocumentsContract.getDocumentId(uri);
				final Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

				return getDataColumn(context, contentUri, null, null);
			}
			// MediaProvider
			else if (isMediaDocument(uri)){
				// Ids have the form "type:rowId", so "image:42" queries the images table with
				// _id=42.
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];

				Uri contentUri = null;
				if ("image".equals(type)){
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}else if ("video".equals(type)){
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}else if ("audio".equals(type)){
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				final String selection = "_id=?";
				final String[] selectionArgs = new String[]{
						split[1]
				};

				return getDataColumn(context, contentUri, selection, selectionArgs);
			}
		}
		// MediaStore (and general)
		else if ("content".equalsIgnoreCase(uri.getScheme())){

			// Google Photos: use the last path segment
			if (isGooglePhotosUri(uri)){
				// For this authority the last path segment itself is returned, not a looked-up
				// file path.
				return uri.getLastPathSegment();
			}

			return getDataColumn(context, uri, null, null);
		}
		// File
		else if ("file".equalsIgnoreCase(uri.getScheme())){
			return uri.getPath();
		}

		// Any other scheme, or a document not matched above, gives null.
		return null;
	}

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	public static boolean isExternalStorageDocument(Uri uri){
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	public static boolean isDownloadsDocument(Uri uri){
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	public static boolean isMediaDocument(Uri uri){
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is Google Photos.
	 */
	public static boolean isGooglePhotosUri(Uri uri){
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}

	/**
	 * Get the value of the data column for this Uri. This is useful for
	 * MediaStore Uris, and other file-based ContentProviders.
	 *
	 * @param context       The context.
	 * @param uri           The Uri to query.
	 * @param selection     (Optional) Filter used in the query.
	 * @param selectionArgs (Optional) Selection arguments used in the query.
	 * @return The value of the _data column, which is typically a file path.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection,
									   String[] selectionArgs){

		// Returns the first row's _data value, or null when the query gives no cursor or no rows.
		// The cursor is always closed.
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = {column};

		try{
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
					null);
			if (cursor == null) return null;
			if (!cursor.moveToFirst()) return null;
			// Throws IllegalArgumentException if the provider has no _data column.
			final int column_index = cursor.getColumnIndexOrThrow(column);
			return cursor.getString(column_index);
		}finally{
			if (cursor != null) cursor.close();
		}
	}

}
