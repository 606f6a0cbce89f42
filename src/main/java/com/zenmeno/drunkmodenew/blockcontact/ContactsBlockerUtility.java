package com.zenmeno.drunkmodenew.blockcontact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zenmeno.drunkmodenew.datamodels.ContactData;
import com.zenmeno.drunkmodenew.datamodels.ContactsListContainer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ContactsBlockerUtility
{

	private static final String TAG = ContactsBlockerUtility.class.getSimpleName();
	private static ArrayList<Integer> mContactPhoneTypes;



	/**
	 * Get the contacts name from a unique phonenumberstring
	 * @param number the phone number to look up
	 * @return the display name, or null if no contact matches
	 */
	public static String getContactName(Context context, String number) {
		// Stays null when the cursor is null or has no rows. If several contacts share the number,
		// only the first row's name is returned.
		String name = null;
		ContentResolver contentResolver = context.getContentResolver();
		Cursor contactLookup = contentResolver.query(Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[]{ContactsContract.Data.DISPLAY_NAME},
				null,
				null,
				null);

		if (contactLookup != null) {
			if (contactLookup.moveToFirst()) {
				name = contactLookup.getString(0);
			}

			if (contactLookup != null && !contactLookup.isClosed())
				contactLookup.close();
		}

		return name;
	}



	/**
	 * get all relevant infos for contacts and someother data
	 * @return false if the query or reading the cursor failed
	 */
	private static boolean getIndividualContactData(Context context, Uri contacturi)
	{
		Cursor cursor = null;
		boolean tryok = false;
		try
		{
			cursor = context
					.getContentResolver()
					.query(contacturi, null, null, null, null);


			// getColumnIndex returns -1 for a column the URI does not provide. The getString calls
			// below then throw, and the method returns false.
			int idIdx = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			int nameIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int nameIdxPrimary = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY);
			int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int photoIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_ID);
			int lookupKeyIdx = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);

			// set the contactData
			ContactData contactData = new ContactData();

			contactData.setColIndices(idIdx, nameIdx, phoneIdx, photoIdx);

			if (cursor.moveToFirst())
			{
				String idCOntact = cursor.getString(idIdx);
				String strName = cursor.getString(nameIdx);
				String strNamePrimary = cursor.getString(nameIdxPrimary);
				String phoneNumber = cursor.getString(phoneIdx);
				String photoIDUri = cursor.getString(photoIdx);

				// save all infos to the new created ContactData object
				ContactData data = new ContactData();
				data.setIdContact(idCOntact);
				data.setName(strName);
				data.setNamePrimary(strNamePrimary);
				data.setPhoneNumber(phoneNumber);
				data.setPhotoIdUri(photoIDUri);
			}

			// Also true when the cursor has no rows.
			tryok = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			tryok = false;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return tryok;
	}



	/**
	 * Remove a batch of contacts numbers form the users phonebook
	 * @param contacts the contacts whose numbers are replaced
	 * @return false if the batch could not be applied
	 */
	public static boolean removeContactPhoneNumbers(ContextWrapper contextWrapper, ArrayList<ContactData> contacts)
	{
		boolean updated = true;

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		int size = contacts.size();
		for(int i=0; i<size;i++)
		{
			String strnumber = contacts.get(i).getPhoneNumber();

			// The number is reversed character by character and prefixed with "000", so "12345" is
			// stored as "00054321". Reversing the part after the prefix gives the original back,
			// but putBackContactPhoneNumber writes whatever it is passed, so callers must keep the
			// original number.
			strnumber = PhoneNumberUtils.stripSeparators(strnumber);

			StringBuilder str = new StringBuilder(strnumber);

			str = str.reverse();

			// the stored number becomes "000" followed by the reversed number
			String editedNumber = "000"+str.toString();
			// Phone._ID is a data-row id, not a contact id. The MIMETYPE clause limits the update
			// to phone rows, so a non-phone row with that id is never touched. With no expected
			// count set, an id that matches nothing updates zero rows and still counts as success.
			operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(ContactsContract.CommonDataKinds.Phone._ID
							+ "=? "
							+ "AND "
							+ ContactsContract.Data.MIMETYPE + "='"+ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE+"'",
					new String[] {
							contacts.get(i).getIdContact() })

					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)

					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
							editedNumber).build());


			Log.e(TAG, contacts.get(i).getIdContact()
					+ "\n" + contacts.get(i).getPhoneNumber());
		}

		try
		{
			// All updates go in one batch. If any operation fails, the method returns false for
			// the whole list. An empty list gives an empty batch and returns true.
			contextWrapper.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			updated = false;
		}
		catch (OperationApplicationException e)
		{
			// Log exception
			e.printStackTrace();
			updated = false;
		}

		catch(Exception e)
		{
			e.printStackTrace();
			updated = false;
		}


		return updated;
	}





	/**
	 * remove the contacts Phonenumber from the users phonebook
	 * @param idToEdit id of the phone data row to edit
	 * @return false if the batch could not be applied
	 */
	public static boolean removeContactPhoneNumber(Context context, String strnumber
			, String strName,ArrayList<ContactData> arrContactData,String idToEdit)
	{
		boolean updated = true;

		mContactPhoneTypes = new ArrayList<Integer>();
		mContactPhoneTypes.add(ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
		mContactPhoneTypes.add(ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		mContactPhoneTypes.add(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		mContactPhoneTypes.add(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// The number is overwritten with "#" and the old value is not kept here, so the caller
		// must hold on to it before calling this method to restore it later.
		String onenumberToset = "#";
		operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.CommonDataKinds.Phone._ID
						+ "=? "
						+ "AND "
						+ ContactsContract.Data.MIMETYPE + "='"+ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE+"'",
				new String[] {
						idToEdit })

				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)

				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
						onenumberToset ).build());


		try
		{
			// Only RemoteException and OperationApplicationException are caught. Any other
			// exception from applyBatch goes to the caller.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			updated = false;
		}
		catch (OperationApplicationException e)
		{
			// Log exception
			e.printStackTrace();
			updated = false;
		}
		return updated;

	}



	/**
	 * add the blocked contacts number back to the phonebook contact
	 * @param idContact id of the phone data row to edit
	 * @param remappingNumber the number to write back
	 * @return false if the batch could not be applied
	 */
	public static boolean putBackContactPhoneNumber(Context context,
			String idContact, String remappingNumber)
	{
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		Log.e(TAG, idContact
				+ "\n" + remappingNumber);

		// The first operation matches the row by phone data-row id while it still has the phone MIME
		// type, the second one after a block step made it a name row; both write the phone type back.
		ContentProviderOperation phoneRowOperation = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.CommonDataKinds.Phone._ID
						+ "=? "
						+ "AND "
						+ ContactsContract.Data.MIMETYPE + "='"+ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE+"'",
				new String[] {idContact})

				.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)

				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
						remappingNumber).build();

		operations.add(phoneRowOperation);
		ContentProviderOperation nameRowOperation = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.CommonDataKinds.Phone._ID
						+ "=? "
						+ "AND "
						+ ContactsContract.Data.MIMETYPE + "='"+ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE+"'",
				new String[] {idContact })

				.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)

				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
						remappingNumber).build();
		operations.add(nameRowOperation);

		boolean updated = true;
		try
		{
			// An id with no matching row updates nothing and still returns true.
			context.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, operations);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			updated = false;
		}
		catch (OperationApplicationException e)
		{
			// Log exception
			e.printStackTrace();
			updated = false;
		}
		return updated;

	}




	/**
	 * get all relevant contacts infos by query through the Phonebook
	 * via cursor
	 * @return false if the query or reading the cursor failed
	 */
	private static boolean getCursorInfo(Context context, Uri contacturi)
	{
		Cursor cursor = null;
		boolean tryok = false;
		try
		{
			// A null cursor throws on moveToFirst. The catch turns that into false.
			cursor = context.getContentResolver()
					.query(contacturi, null, null, null, null);

			// Only the first row is read. A cursor with no rows leaves the preferences unchanged
			// and still returns true.
			if (cursor.moveToFirst())
			{
				int idIdx = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				int nameIdx = cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				int nameIdxPrimary = cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY);
				int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				int photoUriColumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
				int lookupKeyIndex = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
				// This and rawNumberIDIndexPhone read the same RAW_CONTACT_ID column, so both
				// fields get the same value.
				int rawNumberIDIndex = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
				int normalizedNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);
				int rawNumberIDIndexPhone = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);


				int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				// set all relevant indices of the return data cursor

				ContactData data = new ContactData();
				data.setColIndices(idIdx, nameIdx,
						nameIdxPrimary, phoneIdx, photoUriColumIndex,
						contacturi, lookupKeyIndex);

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				Gson gson = new Gson();
				String idCOntact = cursor.getString(idIdx);
				String strName = cursor.getString(nameIdx);
				String strNamePrimary = cursor.getString(nameIdxPrimary);
				String phoneNumber = cursor.getString(phoneIdx);
				String photoIDUri = cursor.getString(photoUriColumIndex);
				String lookkey = cursor.getString(lookupKeyIndex);
				String rawNumberStr = cursor.getString(rawNumberIDIndex);
				String rawNumberPhoneStr = cursor.getString(rawNumberIDIndexPhone);
				String normalizedNumberStr = cursor.getString(normalizedNumberIndex);
				ContactsListContainer listContainer = new ContactsListContainer();
				ArrayList<ContactData> listcontactData = new ArrayList<ContactData>();

				// save all infos to the ContactData object and save them
				// to the preferences
				data.setIdContact(idCOntact);
				data.setName(strName);
				data.setNamePrimary(strNamePrimary);
				data.setPhoneNumber(phoneNumber);
				data.setPhonetype(type);
				data.setPhotoIdUri(photoIDUri);
				data.setLookupKey(lookkey);

				data.setRawnumberID(rawNumberStr);
				data.setRawNumberIDPhone(rawNumberPhoneStr);
				data.setNormalizedMumber(normalizedNumberStr);

				listcontactData.add(data);

				listContainer.setContactDataArrayList(listcontactData);
				String json = gson.toJson(listContainer, ContactsListContainer.class);
				// The stored list always holds exactly one contact and replaces any earlier value
				// under this key. commit() writes before returning.
				preferences.edit().putString("drunkmode_contacts", json).commit();
			}
			tryok = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			tryok = false;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return tryok;
	}




	/**
	 * create the .vcf
	 * @return the vCard body with CRLF line breaks
	 */
	public static String createVCFBodyAsString(String strFirstName, String strLastName, String strDisplayName, String strPhoneNumber)
	{

		ArrayList<String> sBody = new ArrayList<>();

		// BEGIN:VCARD
		sBody.add("BEGIN:VCARD");
		// VERSION:2.1
		sBody.add("VERSION:2.1");
		// N:
		if((strFirstName != null) && (strLastName != null) )
			sBody.add("N:" + strLastName+ ";" + strFirstName+";;;");
		else
			sBody.add("N:" + ""+ ";" + strDisplayName+";;;");
		// FN:
		sBody.add("FN:" + strDisplayName);


		// TEL:CELL
		sBody.add("TEL;CELL:" + strPhoneNumber);
		// END:VCARD
		sBody.add("END:VCARD");


		return getStringVersionFormatted(sBody);
	}



	/**
	 * Build together single lines of .vcf entries for the
	 * given collection of data
	 */
	private static String getStringVersionFormatted(ArrayList<String> sBody)
	{

		// CRLF
		String CRLF = "\r\n";

		// Lines are joined with CRLF between them, with no break after the last line, so the body
		// ends right after END:VCARD.
		StringBuilder sb = new StringBuilder();

		for (String itemString : sBody)
		{

			// indexOf finds the first equal string. This treats only the opening line as first as
			// long as no later line repeats it, which holds for the fixed BEGIN:VCARD line.
			if (sBody.indexOf(itemString) == 0)
			{
				sb.append(itemString);
			}
			else
			{
				// Next line
				sb.append(CRLF);
				sb.append(itemString);
			}
		}

		return sb.toString();
	}


	/**
	 * Save a String as a .vcf file
	 * @param sFileName name of the file in the DModeBlockedContacts folder
	 * @param sBody the content to write
	 * @return false if writing failed
	 */
	public static boolean saveVCFStringAsFileToDisk(Context context, String sFileName, String sBody)
	{

		Log.e("ReportUtils","sBody = "+sBody);
		Log.e("ReportUtils","sFileName"+sFileName);
		Log.e("ReportUtils","sFileName with time and date"+sFileName);

		FileWriter out = null;
		boolean saved = false;
		try
		{
			// check if ExternalStorage is writeable
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTABLE) || (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED) ) )
			{
				Log.e(TAG,"Environment.getExternalStorageState() =  "+ Environment.getExternalStorageState());
			}

			File root;

			root = new File(Environment.getExternalStorageDirectory(), "DModeBlockedContacts");

			if(!root.exists())
			{
				root.mkdirs();
			}


			// An existing file with the same name is overwritten, not appended to.
			File vcfFile = new File(root, sFileName);

			Log.e("ReportUtils ROOT",root.toString()+"\n"+ root.toURI().toString()+"\n"
					+root.toURI().toASCIIString());
			Log.e("ReportUtils GPX",vcfFile.toString()+"\n"+ vcfFile.toURI().toString()+"\n"
					+vcfFile.toURI().toASCIIString());
			out = new FileWriter(vcfFile);
			out.append(sBody);
			out.flush();

			out.close();
			saved = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.e("ReportUtils", e.getMessage(), e);
			saved = false;
		}
		return saved;
	}
}
