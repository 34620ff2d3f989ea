package com.synera.android.Utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.synera.android.R;
import com.synera.android.models.productDetail.WhatsappContact;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtil {

    /**
     * Writes the store's WhatsApp numbers into the phone book, one local contact per number, so a
     * WhatsApp chat with the store can be opened. Each contact is named after the app ("App",
     * or "App 1", "App 2", ... when there are several). All contacts go in one batch, so either
     * all are added or, on an exception, none. Needs the WRITE_CONTACTS permission; without it
     * the provider throws SecurityException.
     */
    public static void addSyneraContacts(Context context, List<WhatsappContact> contacts)
            throws RemoteException, OperationApplicationException {
        String appName = context.getString(R.string.app_name);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            int rawContactIndex = operations.size();
            operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .build());
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, contacts.size() > 1 ? appName + " " + (i + 1) : appName)
                    .build());
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, contacts.get(i).getMobileNumber())
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                    .build());
        }
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
    }
}
